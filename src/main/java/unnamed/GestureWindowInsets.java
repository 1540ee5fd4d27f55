/*
 * Window insets wrapper that reads the mandatory gesture, system gesture and tappable element
 * insets from the wrapped platform WindowInsets on first request. Each value is converted to
 * InsetsCompat and cached, and a null cache field means it has not been computed yet.
 */
package unnamed;

import android.view.WindowInsets;

public class GestureWindowInsets extends WindowInsetsBase2 {
    public InsetsCompat mandatoryGestureInsets;
    public InsetsCompat systemGestureInsets;
    public InsetsCompat tappableInsets;

    public GestureWindowInsets(WindowInsetsCompat2 windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
        // Each getter fills its own cache on the first call and returns the same object after
        // that.
        this.systemGestureInsets = null;
        this.mandatoryGestureInsets = null;
        this.tappableInsets = null;
    }

    @Override 
    public InsetsCompat getMandatorySystemGestureInsets() {
        if (this.mandatoryGestureInsets == null) {
            this.mandatoryGestureInsets = InsetsCompat.fromPlatform(this.platformInsets.getMandatorySystemGestureInsets());
        }
        return this.mandatoryGestureInsets;
    }

    @Override 
    public InsetsCompat getSystemGestureInsets() {
        if (this.systemGestureInsets == null) {
            this.systemGestureInsets = InsetsCompat.fromPlatform(this.platformInsets.getSystemGestureInsets());
        }
        return this.systemGestureInsets;
    }

    @Override 
    public InsetsCompat getTappableElementInsets() {
        if (this.tappableInsets == null) {
            this.tappableInsets = InsetsCompat.fromPlatform(this.platformInsets.getTappableElementInsets());
        }
        return this.tappableInsets;
    }

    @Override 
    public WindowInsetsCompat2 inset(int left, int top, int right, int bottom) {
        // Returns a new wrapper around the platform's inset result, with no compat owner passed.
        // This object and its caches are left unchanged.
        return WindowInsetsCompat2.wrap(null, this.platformInsets.inset(left, top, right, bottom));
    }

    @Override 
    public void setStableInsets(InsetsCompat insetsCompat) {
    }
}
