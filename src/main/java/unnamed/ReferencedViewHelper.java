/*
 * Abstract base for a ReferencingView that can pass its own visibility and elevation on to the
 * views it references in a parent ConstraintLayout. Two flags read from the layout attributes
 * decide which values are passed on when the view attaches, and setVisibility and setElevation
 * call refreshReferencedViews after storing the new value. Subclasses supply resolveLayout.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class ReferencedViewHelper extends ReferencingView {
    public boolean applyVisibility;
    public boolean applyElevation;

    public ReferencedViewHelper(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    public void readAttributes(AttributeSet set) {
        super.readAttributes(set);
        if (set != null) {
            TypedArray array = this.getContext().obtainStyledAttributes(set, ConstraintAttrs.layoutAttributes);
            int indexCount = array.getIndexCount();

            for (int i = 0; i < indexCount; ++i) {
                int index = array.getIndex(i);
                // Only the presence of the attribute at index 6 or 13 is checked; its value is
                // never read.
                if (index == 6) {
                    this.applyVisibility = true;
                } else if (index == 13) {
                    this.applyElevation = true;
                }
            }

        }
    }

    public abstract void resolveLayout(ConstraintGridLayout layout, int widthSpec, int heightSpec);

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.applyVisibility || this.applyElevation) {
            ViewParent parent = this.getParent();
            if (parent != null && parent instanceof ConstraintLayout) {
                ConstraintLayout layout = (ConstraintLayout) parent;
                int visibility = this.getVisibility();
                float elevation = this.getElevation();

                // ids[0] to ids[count - 1] are looked up by id in the parent; ids with no child
                // are skipped.
                for (int i = 0; i < this.count; ++i) {
                    int id = this.ids[i];
                    View view = (View) layout.mChildrenByIds.get(id);
                    if (view != null) {
                        if (this.applyVisibility) {
                            view.setVisibility(visibility);
                        }

                        if (this.applyElevation && elevation > 0.0F) {
                            // Elevation is added to the view's current translationZ, e.g. 2 plus 4
                            // gives 6, and zero or negative elevation changes nothing.
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void setElevation(float elevation) {
        // Runs after super, so the new value is already set when references are refreshed.
        super.setElevation(elevation);
        this.refreshReferencedViews();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        this.refreshReferencedViews();
    }
}
