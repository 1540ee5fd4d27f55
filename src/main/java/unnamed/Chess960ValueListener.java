/*
 * Connects a NumberPicker to the position editor: each new picker value becomes a FEN through
 * ChessPosition.chess960Fen, which is loaded with setFen.
 */
package unnamed;

import android.widget.NumberPicker;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.activity.PositionEditorFragment;

/**
 * Choosing a number in the position editor's Chess960 picker sets up that Chess960 start
 * position.
 */
public final class Chess960ValueListener implements NumberPicker.OnValueChangeListener {
    public final PositionEditorFragment fragment;

    public Chess960ValueListener(PositionEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only newVal is used, so scrolling through the picker loads every position it passes.
        fragment.setFen(ChessPosition.chess960Fen(newVal));
    }
}
