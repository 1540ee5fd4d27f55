/*
 * Sets a view's frame through ViewFrameHelper; after the first NoSuchMethodError it clears a
 * static flag shared by all instances, so every later call does nothing.
 */
package unnamed;

import android.view.View;

public class AnimationImplApi22 extends ViewUtils {
    public static boolean nativeAvailable = true;

    @Override
    public void setFrame(View view, int left, int top, int right, int bottom) {
        if (nativeAvailable) {
            try {
                ViewFrameHelper.setFrame(view, left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                nativeAvailable = false;
            }
        }
    }

    public AnimationImplApi22(byte b) {
        super(b);
    }
}
