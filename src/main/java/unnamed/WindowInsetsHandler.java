/*
 * Converts incoming window insets to the compat form and passes them to the callback, returning
 * the callback's result. Below API 30 it first notifies the insets animation helper, then returns
 * early when the insets equal the last ones seen. Otherwise it stores them, applies them and asks
 * the view for another insets pass. On API 30 and above it always stores the insets and returns
 * the result directly.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class WindowInsetsHandler implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final ItemInfoStore insetsCallback;
    public WindowInsetsCompat2 lastInsets;

    public WindowInsetsHandler(View view, ItemInfoStore insetsCallback) {
        this.view = view;
        this.insetsCallback = insetsCallback;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
        WindowInsetsCompat2 rootWindowInsets = WindowInsetsCompat2.toWindowInsetsCompat(v, windowInsets);
        int sdkInt = Build.VERSION.SDK_INT;
        ItemInfoStore view = this.insetsCallback;
        // The animation notification and the equality check run only on older platforms.
        if (sdkInt < 30) {
            InsetsAnimationHelper.notifyCallback(windowInsets, this.view);
            // unchanged insets skip storing and re-requesting
            if (rootWindowInsets.equals(this.lastInsets)) {
                return view.onApplyWindowInsets(v, rootWindowInsets).toWindowInsets();
            }
        }
        this.lastInsets = rootWindowInsets;
        WindowInsetsCompat2 applied = view.onApplyWindowInsets(v, rootWindowInsets);
        // From API 30 on, no further insets request is made after applying.
        if (sdkInt >= 30) {
            return applied.toWindowInsets();
        }
        WeakHashMap views = ViewRegistry.views;
        InsetsRequestHelper.requestApplyInsets(v);
        return applied.toWindowInsets();
    }
}
