/*
 * Static pass-throughs to VelocityTracker that read velocity along an axis, for all pointers or
 * for one pointer id, and check whether an axis is supported.
 */
package unnamed;

import android.view.VelocityTracker;

public abstract class VelocityTrackerHelper {
    public static float getAxisVelocity(VelocityTracker velocityTracker, int axis) {
        return velocityTracker.getAxisVelocity(axis);
    }

    public static float getAxisVelocityWithId(VelocityTracker velocityTracker, int axis, int id) {
        return velocityTracker.getAxisVelocity(axis, id);
    }

    public static boolean isAxisSupported(VelocityTracker velocityTracker, int axis) {
        return velocityTracker.isAxisSupported(axis);
    }
}
