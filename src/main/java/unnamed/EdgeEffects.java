/*
 * Calls EdgeEffect methods that older platform levels lack, falling back when the call throws: the
 * two-argument constructor to the context-only one, getDistance to 0 and onPullDistance to onPull.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffects {
    public static EdgeEffect createEdgeEffect(Context context, AttributeSet set) {
        try {
            return new EdgeEffect(context, set);
        } catch (Throwable e) {
            return new EdgeEffect(context);
        }
    }

    public static float getEdgeDistance(EdgeEffect effect) {
        try {
            return effect.getDistance();
        } catch (Throwable e) {
            return 0.0F;
        }
    }

    public static float pullEdge(EdgeEffect effect, float deltaDistance, float displacement) {
        try {
            return effect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable e) {
            // The fallback still applies the pull but reports 0 as the distance consumed.
            effect.onPull(deltaDistance, displacement);
            return 0.0F;
        }
    }
}
