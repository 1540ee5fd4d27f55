/*
 * Holds a pending smooth-scroll request for a RecyclerView and applies it in performScroll. A
 * pending target position takes priority and jumps there. Otherwise changed deltas start a smooth
 * scroll with the given duration and interpolator. A counter logs an error when updates run on
 * more than 10 consecutive calls.
 */
package unnamed;

import android.util.Log;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollAction
{
    /**
     * A value of 0 or more is a pending jump; it is reset to -1 once used.
     */
    public int targetPosition;
    public int dx;
    public int dy;
    public int duration;
    public Interpolator interpolator;
    public boolean changed;
    public int consecutiveUpdates;

    public final void performScroll(RecyclerView recyclerView) {
        int position = this.targetPosition;
        if (position >= 0) {
            this.targetPosition = -1;
            recyclerView.jumpToPositionForSmoothScroller(position);
            this.changed = false;
        } else if (changed) {
            if (interpolator != null && duration < 1)
                Logger2.warn("If you provide an interpolator, you must set a positive duration");
            else if (duration <= 0)
                Logger2.warn("Scroll duration must be a positive number");
            else {
                recyclerView.mViewFlinger.smoothScrollBy(dx, dy, duration, interpolator);
                ++consecutiveUpdates;
                // The eleventh consecutive update logs the error; a call with nothing changed
                // resets the count to 0.
                if (consecutiveUpdates > 10) {
                    Log.e("RecyclerView", "Smooth Scroll action is being updated too frequently. Make sure you are not changing it unless necessary");
                }
                
                this.changed = false;
            }
        } else
            consecutiveUpdates = 0;
    }
}
