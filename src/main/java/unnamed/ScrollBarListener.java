/*
 * Recomputes the owner's scroll bar geometry on every RecyclerView scroll and writes it into the
 * ScrollBarDecoration's fields. An axis needs a bar when its content range is larger than the
 * view's size and that size is at least scrollbarMinimumRange. When no bar is needed, the owner
 * drops to state 0. Otherwise a state of 0 or 1 becomes 1, and any other state is left as it is.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollBarListener extends RecyclerScrollListener {
    public final ScrollBarDecoration owner;

    public ScrollBarListener(ScrollBarDecoration owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        ScrollBarDecoration scrollBar = this.owner;
        int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
        int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
        int minRange = scrollBar.scrollbarMinimumRange;
        int computeVerticalScrollRange = scrollBar.recyclerView.computeVerticalScrollRange();
        int height = scrollBar.recyclerViewHeight;
        scrollBar.needVerticalScrollbar = computeVerticalScrollRange - height > 0 && height >= minRange;
        int computeHorizontalScrollRange = scrollBar.recyclerView.computeHorizontalScrollRange();
        int width = scrollBar.recyclerViewWidth;
        scrollBar.needHorizontalScrollbar = (computeHorizontalScrollRange - width > 0) && width >= minRange;
        boolean vertical = scrollBar.needVerticalScrollbar;
        if (!vertical && !scrollBar.needHorizontalScrollbar) {
            if (scrollBar.state != 0) {
                scrollBar.setState(0);
                return;
            }
            return;
        }
        if (vertical) {
            float f = height;
            // Thumb center is (size/2 + offset) * size / range, and thumb length is
            // size*size/range capped at size. For height 1000, range 4000 and offset 1000, the
            // center is (500+1000)*1000/4000 = 375 and the length is 250.
            scrollBar.verticalThumbCenterY = (int) ((((f / 2.0f) + computeVerticalScrollOffset) * f) / computeVerticalScrollRange);
            scrollBar.verticalThumbHeight = Math.min(height, (height * height) / computeVerticalScrollRange);
        }
        if (scrollBar.needHorizontalScrollbar) {
            float f2 = width;
            scrollBar.horizontalThumbCenterX = (int) ((((f2 / 2.0f) + computeHorizontalScrollOffset) * f2) / computeHorizontalScrollRange);
            scrollBar.horizontalThumbWidth = Math.min(width, (width * width) / computeHorizontalScrollRange);
        }
        byte b = scrollBar.state;
        if (b == 0 || b == 1) {
            scrollBar.setState(1);
        }
    }
}
