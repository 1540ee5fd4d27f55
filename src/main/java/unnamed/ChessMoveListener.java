/*
 * Callbacks a board view receives to show moves and hint moves, highlight or clear squares, reset,
 * flip and track the move index.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessMove;

import java.util.HashSet;

public interface ChessMoveListener {

    void highlightSquares(HashSet squares, int modifier);
    void reset();
    void showMove(ChessMove chessMove, int depth);
    void clearHighlights();
    void setFlipped(boolean z);
    void setMoveIndex(int index);
    void showHintMove(ChessMove chessMove, int i);
}
