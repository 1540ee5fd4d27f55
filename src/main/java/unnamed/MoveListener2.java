/*
 * Callbacks for selecting an index, clearing the selection, and reporting a move.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

public interface MoveListener2 {
    void onSelect(int i);

    void onClear();

    void onMove(ChessMove move, int from, int to, boolean machineThinking);
}
