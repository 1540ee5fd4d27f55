/*
 * Adapts platform WindowInsets to the WindowInsetsCompat2 layer. Consume calls wrap the platform's
 * consumed copies in new compat objects, and stable insets are built from the platform values on
 * first request and cached in stableInsets unless setStableInsets has already supplied them.
 */
package unnamed;

import android.view.WindowInsets;

public class WindowInsetsImpl extends WindowInsetsBase {
    public InsetsCompat stableInsets = null;

    public WindowInsetsImpl(WindowInsetsCompat2 compat, WindowInsets insets) {
        super(compat, insets);
    }

    @Override
    public WindowInsetsCompat2 consumeStableInsets() {
        return WindowInsetsCompat2.toWindowInsetsCompat(null, this.platformInsets.consumeStableInsets());
    }

    @Override
    public WindowInsetsCompat2 consumeSystemInsets() {
        return WindowInsetsCompat2.toWindowInsetsCompat(null, this.platformInsets.consumeSystemWindowInsets());
    }

    @Override
    public final InsetsCompat getStableInsets() {
        InsetsCompat stableInsets = this.stableInsets;
        // Computed once; later calls return the same InsetsCompat until setStableInsets replaces
        // it.
        if (stableInsets == null) {
            WindowInsets insets = this.platformInsets;
            stableInsets = InsetsCompat.of(insets.getStableInsetLeft(), insets.getStableInsetTop(), insets.getStableInsetRight(), insets.getStableInsetBottom());
            this.stableInsets = stableInsets;
        }

        return stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(InsetsCompat stableInsets) {
        this.stableInsets = stableInsets;
    }
}
