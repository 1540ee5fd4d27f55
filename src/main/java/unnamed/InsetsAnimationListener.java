/*
 * Drives one frame of an inset animation on each animator update: the controller's animation gets
 * the raw fraction, and its interpolated fraction blends start and end insets per type. The
 * blended insets are built on an SDK-specific consumer seeded with the start insets, then
 * dispatched to the view with the controller as the only animation.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;

import java.util.Collections;

public final class InsetsAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final InsetsAnimationController controller;
    public final WindowInsetsCompat2 startInsets;
    public final WindowInsetsCompat2 endInsets;
    public final int typeMask;
    public final View view;

    public InsetsAnimationListener(InsetsAnimationController controller, WindowInsetsCompat2 startInsets, WindowInsetsCompat2 endInsets, int typeMask, View view) {
        this.controller = controller;
        this.startInsets = startInsets;
        this.endInsets = endInsets;
        this.typeMask = typeMask;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedFraction = valueAnimator.getAnimatedFraction();
        InsetsAnimationController insetsAnimationController = this.controller;
        insetsAnimationController.animation.setFraction(animatedFraction);
        // Read back after setFraction, so it reflects the fraction just set.
        float interpolatedFraction = insetsAnimationController.animation.getInterpolatedFraction();
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsCompat2 start1 = this.startInsets;
        InsetsConsumer insetsConsumer;
        // API 30 and 29 get their own consumers; anything older uses the legacy one.
        if (sdk >= 30) {
            insetsConsumer = new InsetsConsumer30(start1);
        } else if (sdk >= 29) {
            insetsConsumer = new InsetsConsumer29(start1);
        } else {
            insetsConsumer = new LegacyInsetsConsumer(start1);
        }
        // Types outside the mask keep their start insets; the others move towards the end insets
        for (int i = 1; i <= 256; i <<= 1) {
            // The loop visits the nine single-bit type masks 1, 2, 4 up to 256.
            int i2 = this.typeMask & i;
            WindowInsets2 windowInsets = start1.windowInsets;
            if (i2 == 0) {
                insetsConsumer.setInsets(i, windowInsets.getInsets(i));
            } else {
                Insets insets = windowInsets.getInsets(i);
                Insets end1 = this.endInsets.windowInsets.getInsets(i);
                // Each side's delta is (start - end) × (1 - fraction), rounded by adding 0.5 and
                // truncating; e.g. start top 100, end top 0, fraction 0.25 gives 100 × 0.75 + 0.5
                // = 75.5, so 75, and at fraction 1 every delta is 0.
                float f = 1.0f - interpolatedFraction;
                insetsConsumer.setInsets(i, WindowInsetsCompat2.fromInsetDeltas(insets, (int) (((insets.left - end1.left) * f) + 0.5d), (int) (((insets.top - end1.top) * f) + 0.5d), (int) (((insets.right - end1.right) * f) + 0.5d), (int) (((insets.bottom - end1.bottom) * f) + 0.5d)));
            }
        }
        WindowInsetsCompat2 insets2 = insetsConsumer.getInsets();
        View view = this.view;
        ViewInsetsHelper.dispatchInsets(view, insets2, Collections.singletonList(insetsAnimationController));
    }
}
