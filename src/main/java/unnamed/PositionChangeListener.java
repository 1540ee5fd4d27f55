/*
 * Callback contract from the board to its listeners. Only onPositionChanged must be implemented,
 * and each default leaves its event unhandled, so a listener overrides just the events it cares
 * about.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

/**
 * Told by the board when the set-up position is edited. The other events (moves, clearing,
 * undo/redo from a position source) are optional for a listener.
 */
public interface PositionChangeListener {
    void onPositionChanged(ChessPosition position);

    default void onMoveAdded(ChessMove move) {
    }

    default void onMoveRemoved(ChessMove move) {
    }

    default void onBoardCleared() {
    }

    default void onUndo() {
    }

    default void onRedo() {
    }
}
