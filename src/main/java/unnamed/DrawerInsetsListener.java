/*
 * Applies window insets to the DrawerLayout it is set on, then consumes the system-window insets
 * so they are not passed further.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

import androidx.drawerlayout.widget.DrawerLayout;

public final class DrawerInsetsListener implements View.OnApplyWindowInsetsListener {
    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        DrawerLayout layout = (DrawerLayout) view;
        boolean drawStatusBar = insets.getSystemWindowInsetTop() > 0;
        layout.setChildInsets(insets, drawStatusBar);
        boolean willNotDraw;
        // The layout is marked as not drawing only when there is no top inset and no background; a
        // top inset of 24, for example, keeps drawing on.
        if (!drawStatusBar && layout.getBackground() == null) {
            willNotDraw = true;
        } else {
            willNotDraw = false;
        }

        layout.setWillNotDraw(willNotDraw);
        layout.requestLayout();

        return insets.consumeSystemWindowInsets();
    }
}
