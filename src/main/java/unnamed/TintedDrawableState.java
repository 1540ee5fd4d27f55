/*
 * Holds the shared constant state of a tinted wrapper drawable: its own changing-configuration
 * flags, the wrapped drawable's constant state, and a tint list and mode. Each newDrawable call
 * builds a fresh WrappedDrawable that points back at this state. When a wrapped state exists, that
 * wrapper also gets a new drawable made from it.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Constant state of a tinted wrapper drawable; new drawables created from it share this state.
 */
public final class TintedDrawableState extends Drawable.ConstantState {

    public int changingConfigurations;

    public Drawable.ConstantState wrappedState;

    public ColorStateList tintList;

    public PorterDuff.Mode tintMode;

    @Override
    public int getChangingConfigurations() {
        // ORs in the wrapped state's flags, and treats a missing wrapped state as contributing no
        // flags.
        return changingConfigurations |
                (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        WrappedDrawable wrapper = new WrappedDrawable();
        wrapper.state = this;

        if (wrappedState != null) {
            Drawable wrapped = wrappedState.newDrawable(res);
            wrapper.setWrappedDrawable(wrapped);
        }

        WrappedDrawable.initialize();
        return wrapper;
    }
}
