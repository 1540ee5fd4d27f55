/*
 * Measures child views of a RecyclerView layout manager along one axis chosen by direction: 0
 * means horizontal and any other value vertical. Edge values add the view's item decoration and
 * the margin from its MarginLayoutParams to the raw view bounds. The space methods read the layout
 * manager's size and padding. Callers can therefore compare a child's outer extent with the padded
 * range of the container on the same axis.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class EdgeMeasurer {
    public final byte direction;
    public final RecyclerView.LayoutManager layoutHost;

    public EdgeMeasurer(RecyclerView.LayoutManager layoutHost, byte direction) {
        this.direction = direction;
        this.layoutHost = layoutHost;
    }

    /**
     * Outer end edge including decoration and margin. For example, right 300, right decoration 4
     * and right margin 8 give 312. Layout params must be MarginLayoutParams or the cast throws
     * ClassCastException.
     */
    public final int getEndEdge(View view) {
        switch (this.direction) {
            case 0: // horizontal
                return view.getRight() +
                        (this.layoutHost.getRightDecorationWidth(view) + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin);
            default: // vertical
                return view.getBottom() +
                        (this.layoutHost.getBottomDecorationHeight(view) + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin);
        }
    }

    /**
     * Mirrors getEndEdge by subtracting decoration and margin from the left or top. For example,
     * left 20, decoration 4 and margin 8 give 8.
     */
    public final int getStartEdge(View view) {
        switch (this.direction) {
            case 0: // horizontal
                return view.getLeft() - (this.layoutHost.getLeftDecorationWidth(view) + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
            default: // vertical
                return view.getTop() - (this.layoutHost.getTopDecorationHeight(view) + ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
        }
    }

    /**
     * Returns the end limit of the padded area as a coordinate. For example, width 1080 with right
     * padding 24 gives 1056, and the vertical case uses height and bottom padding.
     */
    public final int getAvailableSpace() {
        byte direction = this.direction;
        RecyclerView.LayoutManager host = this.layoutHost;
        int limit;
        switch (direction) {
            case 0: // horizontal
                limit = host.getWidth();
                break;
            default: // vertical
                limit = host.getHeight();
                break;
        }
        host = this.layoutHost;
        int position;
        switch (direction) {
            case 0: // horizontal
                position = host.getPaddingRight();
                break;
            default: // vertical
                position = host.getPaddingBottom();
                break;
        }
        return limit - position;
    }

    /**
     * Returns the left or top padding, which is the start side of the chosen axis.
     */
    public final int getEndPadding() {
        switch (this.direction) {
            case 0: // horizontal
                return this.layoutHost.getPaddingLeft();
            default: // vertical
                return this.layoutHost.getPaddingTop();
        }
    }
}
