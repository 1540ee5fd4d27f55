/*
 * Measures and lays out a scrolling view below the header that CoordinatorLayout resolves for it.
 * onMeasureChild sizes the child from the available height and the header's scroll range.
 * layoutChild then places it under the header's bottom edge, applies gravity and horizontal
 * insets, and shifts it up by getAppBarOffset. The two Rect fields are scratch space for
 * layoutChild, and lastChildOffset keeps the last gap between header and child.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

public abstract class HeaderScrollingBehavior extends ViewOffsetBehavior {
    /**
     * Scratch rectangles that layoutChild overwrites on every pass, so they only ever hold the
     * latest layout.
     */
    public final Rect childBounds = new Rect();
    public final Rect outBounds = new Rect();
    public int lastChildOffset = 0;
    /**
     * When 0, getAppBarOffset returns 0 and the child is not shifted upward.
     */
    public int maxOffset;

    public HeaderScrollingBehavior() {}

    public HeaderScrollingBehavior(int ignored) {
        super(0);
    }

    @Override
    public final boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec) {
        int childLpHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are handled; a fixed height returns
        // false and leaves measuring to the parent.
        if (childLpHeight != -1 && childLpHeight != -2) {
            return false;
        }
        AppBarLayout dependency = AppBarLayout.ScrollingViewBehavior.v(parent.k(child));
        if (dependency == null) {
            return false;
        }
        int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
        // A spec with no size falls back to the parent's current height; otherwise, when the
        // header fits system windows, the top and bottom insets are added back.
        if (availableHeight <= 0) {
            availableHeight = parent.getHeight();
        } else {
            if (dependency.getFitsSystemWindows()) {
                WindowInsetsCompat2 windowInsets = parent.getLastWindowInsets();
                if (windowInsets != null) {
                    availableHeight += windowInsets.getTopInset() + windowInsets.getBottomInset();
                }
            }
        }
        int availableHeight2 = dependency.getTotalScrollRange();
        int dependencyHeight = dependency.getMeasuredHeight();
        int childHeight;

        // The search bar's scrolling view is pulled up underneath the bar instead of being shrunk.
        if (this instanceof SearchBar.ScrollingViewBehavior) {
            child.setTranslationY((float) -dependencyHeight);
            childHeight = availableHeight2;
        } else {
            child.setTranslationY(0.0F);
            childHeight = availableHeight2 - dependencyHeight;
        }
        // Size is the available height plus childHeight, with EXACTLY for MATCH_PARENT and AT_MOST
        // for WRAP_CONTENT; e.g. available 1000, scroll range 200 and header 250 give 950, or 1200
        // with a -250 translation for the search bar.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(availableHeight + childHeight, childLpHeight == -1 ? 1073741824 : Integer.MIN_VALUE);
        parent.r(child, parentWidthMeasureSpec, widthUsed, heightSpec);
        return true;
    }

    @Override
    public final void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        View dependency = AppBarLayout.ScrollingViewBehavior.v(parent.k(child));
        if (dependency != null) {
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
            int availableWidth = parent.getPaddingLeft() + lp.leftMargin;
            int availableHeight = dependency.getBottom() + lp.topMargin;
            int availableRight = parent.getWidth() - parent.getPaddingRight() - lp.rightMargin;
            // The bottom edge is also pushed down by the header's bottom, so the area keeps the
            // padded parent height: H - paddingBottom - bottomMargin - topMargin tall.
            int availableBottom = parent.getHeight() - parent.getPaddingBottom() + dependency.getBottom() - lp.bottomMargin;
            Rect childBounds = this.childBounds;
            childBounds.set(availableWidth, availableHeight, availableRight, availableBottom);
            WindowInsetsCompat2 windowInsets = parent.getLastWindowInsets();
            // Horizontal insets are applied only when the parent fits system windows and the child
            // does not.
            if (windowInsets != null && parent.getFitsSystemWindows() && !child.getFitsSystemWindows()) {
                childBounds.left += windowInsets.getLeftInset();
                childBounds.right -= windowInsets.getRightInset();
            }

            int gravity = lp.gravity;
            if (gravity == 0) {
                // Zero gravity defaults to START | TOP.
                gravity = 8388659;
            }

            Rect outBounds = this.outBounds;
            Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), childBounds, outBounds, layoutDirection);
            int offset = this.getAppBarOffset(dependency);
            child.layout(outBounds.left, outBounds.top - offset, outBounds.right, outBounds.bottom - offset);
            // Gap between the gravity-placed top and the header's bottom, before the scroll shift;
            // it is reset to 0 when no header is found.
            this.lastChildOffset = outBounds.top - dependency.getBottom();
        } else {
            parent.q(child, layoutDirection);
            this.lastChildOffset = 0;
            return;
        }
    }

    // Overlap of the child with the header, scaled by how far the app bar has scrolled.
    public final int getAppBarOffset(View dependency) {
        if (this.maxOffset == 0) {
            return 0;
        } else {
            float appBarOffset = 0.0F;
            if (dependency instanceof AppBarLayout) {
                AppBarLayout appBarLayout = (AppBarLayout) dependency;
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                int preScrollRange = appBarLayout.getDownNestedPreScrollRange();
                LayoutBehavior behavior = ((CoordinatorLayoutParams) appBarLayout.getLayoutParams()).behavior;
                int verticalOffset = (behavior instanceof AppBarLayout.BaseBehavior) ? ((AppBarLayout.BaseBehavior) behavior).u() : 0;
                // Fraction is verticalOffset / (totalScrollRange - preScrollRange) + 1, e.g. range
                // 300, no pre-scroll, offset -150 gives 0.5. It stays 0 for a non-AppBarLayout
                // header, a zero range, or when range plus offset does not exceed a nonzero
                // pre-scroll range (300 - 250 = 50 against 100).
                if (preScrollRange == 0 || totalScrollRange + verticalOffset > preScrollRange) {
                    int range = totalScrollRange - preScrollRange;
                    if (range != 0) {
                        appBarOffset = (float) verticalOffset / (float) range + 1.0F;
                    }
                }
            }

            int maxOffset = this.maxOffset;
            // With maxOffset 40 and fraction 0.5 the product is 20, which is then passed to
            // clampInt with the limits 0 and maxOffset.
            return AndroidHelpers.clampInt((int) (appBarOffset * maxOffset), 0, maxOffset);
        }
    }

}
