/*
 * Sends a MultiPV button press to the engine session of whichever e-board fragment owns the
 * button, as a step of +1 or -1 lines.
 */
package unnamed;

import android.view.View;

import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

/**
 * The +/- MultiPV buttons of the e-board screens: kind 0 shows one more engine line, kind 1 one
 * fewer.
 */
public final class MultipvButtonListener implements View.OnClickListener {
    public final Object target;
    public final byte kind;

    public MultipvButtonListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any target that is not a free analysis fragment is cast to the position editor fragment,
        // so a target of another type throws ClassCastException.
        EngineSession engine = target instanceof EboardFreeAnalysisFragment
                ? ((EboardFreeAnalysisFragment) target).engine
                : ((EboardPositionEditorFragment) target).engine;
        // The engine may be null when no engine is running, and the press is then ignored.
        if (engine != null) {
            engine.changeMultiPv(kind == 0 ? 1 : -1);
        }
    }
}
