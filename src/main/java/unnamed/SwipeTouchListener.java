/*
 * Classifies a touch gesture as a swipe by comparing where it went down with where it came up, and
 * stores the result in action for other code to read. Every event returns false, so the view's own
 * touch handling still runs.
 */
package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talviro.chess.view.SwipeDetector;

public final class SwipeTouchListener implements View.OnTouchListener {
    public SwipeDetector.Action action;
    /**
     * Minimum travel along the main axis for INCOMPLETE; swipeThreshold is checked afterwards and
     * overwrites that result with a direction when it is exceeded.
     */
    public int incompleteThreshold;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public int swipeThreshold;


    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            default:
                return false;
            case MotionEvent.ACTION_DOWN:
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.action = SwipeDetector.Action.NONE;
                return false;
            case MotionEvent.ACTION_CANCEL:
                this.action = SwipeDetector.Action.NONE;
                return false;
            case MotionEvent.ACTION_UP:
                this.upX = motionEvent.getX();
                this.upY = motionEvent.getY();
                // Deltas are down minus up, so a negative value means the finger moved right or
                // down.
                float f = downX - upX;
                float f2 = downY - upY;
                // The axis with the larger travel decides the gesture; equal travel falls to the
                // vertical branch.
                if (Math.abs(f) > Math.abs(f2)) {
                    if (Math.abs(f) > this.incompleteThreshold) {
                        this.action = SwipeDetector.Action.INCOMPLETE;
                        Log.d("SwipeDetector", "Swipe incomplete");
                    }
                    if (Math.abs(f) > this.swipeThreshold) {
                        // Example: down at x 100 and up at x 300 gives -200; with thresholds 50
                        // and 120 the action becomes INCOMPLETE, then LR, and the method returns
                        // just below.
                        if (f < 0.0f) {
                            Log.i("SwipeDetector", "Swipe Left to Right");
                            this.action = SwipeDetector.Action.LR;
                        }
                        if (f <= 0.0f) {
                            return false;
                        }
                        Log.i("SwipeDetector", "Swipe Right to Left");
                        this.action = SwipeDetector.Action.RL;
                    }
                } else {
                    if (Math.abs(f2) > this.incompleteThreshold) {
                        this.action = SwipeDetector.Action.INCOMPLETE;
                        Log.d("SwipeDetector", "Swipe incomplete");
                    }
                    if (Math.abs(f2) > this.swipeThreshold) {
                        if (f2 < 0.0f) {
                            Log.i("SwipeDetector", "Swipe Top to Bottom");
                            this.action = SwipeDetector.Action.TB;
                        }
                        if (f2 <= 0.0f) {
                            return false;
                        }
                        Log.i("SwipeDetector", "Swipe Bottom to Top");
                        this.action = SwipeDetector.Action.BT;
                    }
                }
                return false;
        }
    }
}
