/*
 * Fills a caller-owned Stack<Integer> through a boolean latch. onSelect arms the latch, and the
 * next onMove pushes that move's hashCode and disarms it. depth, ply and hasNext are never read.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

import java.util.Stack;

/**
 * ChessGame.visitAllVariations' collector (was ChessUiHelper kind 11, whose body was lost): pushes
 * the hash of each variation's first move, that is the move reported right after onSelect.
 */
public final class VariationCollector implements MoveListener2 {
    private final Stack<Integer> heads;
    /**
     * Several onSelect calls before one move still push only once. Moves reported while the latch
     * is off push nothing.
     */
    private boolean selected;

    public VariationCollector(Stack<Integer> heads) {
        this.heads = heads;
    }

    @Override
    public void onSelect(int depth) {
        selected = true;
    }

    /**
     * Leaves the latch as it is, so a selection still pending across a clear records the next
     * move.
     */
    @Override
    public void onClear() {
    }

    @Override
    public void onMove(ChessMove move, int ply, int depth, boolean hasNext) {
        if (selected) {
            heads.push(move.hashCode());
            selected = false;
        }
    }
}
