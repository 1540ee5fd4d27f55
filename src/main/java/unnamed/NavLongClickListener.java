/*
 * Dispatches long presses by kind, either to the game viewer's board navigation or to a timed
 * reveal of the free analysis MultiPV buttons; the long press is always reported as handled.
 */
package unnamed;

import android.view.View;

import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;

/**
 * Long press on the move buttons: kind 0 jumps to the start, kind 1 to the end of the line. Kind 2
 * shows the MultiPV buttons of the free analysis for 3 s.
 */
public final class NavLongClickListener implements View.OnLongClickListener {
    public final Object target;
    public final byte kind;

    public NavLongClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Kinds 0 and 1 need a GameViewerFragment target and every other kind needs an
        // EboardFreeAnalysisFragment; a wrong pairing throws ClassCastException.
        switch (kind) {
            case 0:
                ((GameViewerFragment) target).board.goToStart();
                break;
            case 1:
                ((GameViewerFragment) target).board.goToRoot();
                break;
            default: {
                EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) target;
                // Clearing the handler first drops an earlier pending hide, so repeated long
                // presses restart the 3 s window instead of hiding the buttons early; it also
                // drops anything else queued on engineHandler.
                fragment.engineHandler.removeCallbacksAndMessages(null);
                fragment.increaseMultipvButton.show();
                fragment.decreaseMultipvButton.show();
                fragment.engineHandler.postDelayed(() -> {
                    fragment.increaseMultipvButton.hide();
                    fragment.decreaseMultipvButton.hide();
                }, 3000L);
                break;
            }
        }
        // Returning true consumes the event, so no ordinary click follows the long press.
        return true;
    }
}
