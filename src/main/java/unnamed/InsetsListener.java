/*
 * Applies the system-bar insets as view padding and keeps the view's own padding on the sides that
 * its kind does not set.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a view by the system bars: kind 25 (drawer list) at top and bottom, the other kinds
 * (content below the app bar) at the sides and bottom.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final byte kind;

    public InsetsListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only the systemBars type is read, so the keyboard and display cutouts do not change the
        // padding.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        switch (kind) {
            case 25:
                view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), bars.bottom);
                break;
            default:
                view.setPadding(bars.left, view.getPaddingTop(), bars.right, bars.bottom);
                break;
        }
        // The insets are returned unconsumed, so views further down still receive them.
        return insets;
    }
}
