/*
 * Touch listener that, in mode 0, reports each finger lift to a DoubleTapHandler and marks whether
 * it came soon enough after the previous lift to count as a double tap. Other modes do nothing,
 * and the event is never consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * The library branch of GameTextTouchListener (mode 0: the double-tap detection of an R8-merged Material text-field
 * internal, DoubleTapHandler, which is not public library API), moved here as it stood. This file stays outside the
 * build (README, "Outside the build"); the app creates only mode 1, which GameTextTouchListener keeps.
 */
final class GameTextTouchListenerLibrary implements View.OnTouchListener {

    public final byte mode;
    public final Object target;

    GameTextTouchListenerLibrary(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        switch (mode) {
            case 0:
                DoubleTapHandler doubleTapHandler = (DoubleTapHandler) target;
                if (ev.getAction() == MotionEvent.ACTION_UP) {

                    // The clock is read once to measure the gap. lastTapTime is read again after
                    // handleTap, so time spent in handleTap does not count toward the next gap.
                    final long time = System.currentTimeMillis();

                    // A tap pairs with the previous one only if the last ACTION_UP came at most
                    // 300 ms earlier. A negative gap also breaks the pair. Taps at 1000 and 1250
                    // ms pair; taps at 1000 and 1400 ms do not.
                    long diff = time - doubleTapHandler.lastTapTime;
                    if (diff < 0 || diff > 300) {
                        doubleTapHandler.isDoubleTap = false;
                    }

                    // handleTap reads isDoubleTap before it is set true, so it sees true only when
                    // the previous tap fell inside the window.
                    doubleTapHandler.handleTap();
                    doubleTapHandler.isDoubleTap = true;

                    doubleTapHandler.lastTapTime = System.currentTimeMillis();
                }
                break;
        }
        // Returning false leaves the touch to the view's own handling.
        return false;
    }
}
