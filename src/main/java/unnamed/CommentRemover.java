/*
 * Visitor that acts only per move: onMove blanks the pre-move and post-move comments and drops the
 * NAGs, while select and clear events are ignored.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * ChessGame.reverseVariations' visitor (was MultiTypeStyle kind 14): clears both comments and the
 * NAGs of every move.
 */
public final class CommentRemover implements MoveListener2 {

    @Override
    public void onSelect(int depth) {
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onMove(ChessMove move, int ply, int depth, boolean hasNext) {
        move.setPreMoveComment("");
        move.setPostMoveComment("");
        move.clearNags();
    }
}
