/*
 * Picks one AnimationImpl by platform API level when the class loads. Both static setters delegate
 * to that shared instance.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

public abstract class AnimationCompat {

    public static void setClipBounds(View view, int i, int i2, int i3, int i4) {
        sImpl.setFrame(view, i, i2, i3, i4);
    }

    public static void setVisibilityAlpha(View view, int i) {
        sImpl.setViewFlags(view, i);
    }
    public static AnimationImpl sImpl;
    public static final nc TRANSLATION_ALPHA;

    static {
        // The checks run from newest to oldest level, so API 30 takes the API 29 branch, API 22
        // takes the API 22 branch and API 21 gets the base AnimationImpl.
        if (Build.VERSION.SDK_INT >= 29) {
            sImpl = new AnimationImplApi29((byte) 23);
        } else if (Build.VERSION.SDK_INT >= 23) {
            sImpl = new AnimationImplApi23((byte) 23);
        } else if (Build.VERSION.SDK_INT >= 22) {
            sImpl = new AnimationImplApi22((byte) 23);
        } else {
            sImpl = new AnimationImpl((byte) 23);
        }
        TRANSLATION_ALPHA = new nc(Float.class, "translationAlpha", (byte) 6);
        new nc(Rect.class, "clipBounds", (byte) 7);
    }
}
