/*
 * Walks a game's moves with a shared BoardWalker and clears legal when a non-null move is not
 * among the legal moves of the position before it. The caller passes previous and legal in and
 * reads legal after the traversal. previous carries the last post-move position, for nodes that
 * have no parent.
 */
package unnamed;

import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.MoveNode;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ChessGame.isLegal's visitor (was EngineProviderScanner): clears the flag when a stored move is
 * not a legal move of the position before it. previous holds the last position seen; null moves
 * pass.
 */
public final class LegalityScanner implements MoveListener2 {
    private final AtomicReference<ChessPosition> previous;
    private final AtomicBoolean legal;
    private final BoardWalker walker;

    public LegalityScanner(AtomicReference<ChessPosition> previous, AtomicBoolean legal, BoardWalker walker) {
        this.previous = previous;
        this.legal = legal;
        this.walker = walker;
    }

    @Override
    public void onSelect(int depth) {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onMove(ChessMove move, int ply, int depth, boolean hasNext) {
        // The walker stands on the reported move, so its parent holds the position before it.
        MoveNode node = walker.getCurrentNode();
        // A root move has no parent node, so the position stored by the previous call, or the one
        // the caller seeded, is used.
        ChessPosition before = node.hasParent() ? ((MoveNode) node.getParent()).data.getPostMovePosition() : previous.get();
        com.talviro.chess.pgn.wrapper.ChessMove m = move.getWrappedMove();
        if (m != null && !m.isNullMove()) {
            boolean found = false;
            for (com.talviro.chess.pgn.wrapper.ChessMove candidate : before.legalMoves()) {
                // Squares and moving piece are compared rather than object identity, so a stored
                // move can match a freshly generated legal move.
                found |= candidate.matchesSquares(m) && candidate.getPiece() == m.getPiece();
            }
            // Once cleared, the flag stays false: later legal moves never set it back.
            if (!found) {
                legal.set(false);
            }
        }
        // Stored even for null moves, so the next root-level move has a position to check against.
        previous.set(move.getPostMovePosition());
    }
}
