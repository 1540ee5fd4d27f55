package com.talviro.chess.view;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Detects horizontal and vertical swipes across a view.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        INCOMPLETE, // when movement passed the incomplete threshold but not the swipe threshold
        NONE // when no action was detected
    }

    private int incompleteThreshold = 50;
    private int swipeThreshold = 100;

    private Action action = Action.NONE;
    private float downX, upX, downY, upY;

    /**
     * Deltas are down minus up, so a negative deltaX means the finger moved right. INCOMPLETE is
     * set first and overwritten when the swipe threshold is also passed. Example: deltaX 70 gives
     * INCOMPLETE, deltaX -120 gives LR. Both comparisons are strict, so a delta equal to a
     * threshold does not count.
     */
    private void resolveHorizontal(float deltaX) {
        if (Math.abs(deltaX) > incompleteThreshold) {
            action = Action.INCOMPLETE;
            Log.d("SwipeDetector", "Swipe incomplete");
        }

        if (Math.abs(deltaX) > swipeThreshold) {
            // horizontal swipe detection
            if (deltaX < 0) {
                Log.i("SwipeDetector", "Swipe Left to Right");
                action = Action.LR;
            }
            if (deltaX > 0) {
                Log.i("SwipeDetector", "Swipe Right to Left");
                action = Action.RL;
            }
        }
    }

    private void resolveVertical(float deltaY) {
        if (Math.abs(deltaY) > incompleteThreshold) {
            action = Action.INCOMPLETE;
            Log.d("SwipeDetector", "Swipe incomplete");
        }

        if (Math.abs(deltaY) > swipeThreshold) {
            // vertical swipe detection
            if (deltaY < 0) {
                Log.i("SwipeDetector", "Swipe Top to Bottom");
                action = Action.TB;
            }
            if (deltaY > 0) {
                Log.i("SwipeDetector", "Swipe Bottom to Top");
                action = Action.BT;
            }
        }

    }

    public Action getAction() {
        return action;
    }

    float getDownX() {
        return downX;
    }

    float getDownY() {
        return downY;
    }

    float getUpX() {
        return upX;
    }

    float getUpY() {
        return upY;
    }

    public void setIncompleteThreshold(int incompleteThreshold) {
        this.incompleteThreshold = incompleteThreshold;
    }

    public void setSwipeThreshold(int swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    boolean hasAction() {
        return action != Action.NONE;
    }

    /**
     * Coordinates are in view pixels. Returning false on DOWN means UP is delivered only if the
     * view itself keeps the gesture, for example by being clickable.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                action = Action.NONE;
                return false; // allow other events like Click to be processed
            }

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // Only the dominant axis is judged. When the two deltas are equal, the vertical
                // check is used.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    resolveHorizontal(deltaX);
                } else {
                    resolveVertical(deltaY);
                }

                return false; // allow other events like Click to be processed
            }
            // A cancelled gesture never reports a swipe.
            case MotionEvent.ACTION_CANCEL: {
                action = Action.NONE;
                return false; // allow other events like Click to be processed
            }
        }
        return false;
    }
}
