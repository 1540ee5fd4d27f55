/*
 * Routes a click by kind. Kinds 0 and 1 pause and resume the viewer's engine through
 * setEnginePaused. Any other kind forwards the click to the e-board position editor activity.
 */
package unnamed;

import android.view.View;

import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorActivity;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

/**
 * Kinds 0 and 1 raise and lower the engine's MultiPV in the viewer. Any other kind is the set
 * button of the e-board position editor.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final Object target;
    public final byte kind;

    public ButtonClickListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((GameViewerFragment) target).setEnginePaused(true);
                break;
            case 1:
                ((GameViewerFragment) target).setEnginePaused(false);
                break;
            default:
                ((EboardPositionEditorActivity) ((EboardPositionEditorFragment) target).getActivity()).onSetPositionClick(view);
                break;
        }
    }
}
