/*
 * Callback for a Board, with one method for a newly made move and one for a move the user chose.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Receives the moves entered or chosen on a Board.
 */
public interface MoveListener {
    void onMoveMade(ChessMove move);

    void onMoveSelected(ChessMove move);
}
