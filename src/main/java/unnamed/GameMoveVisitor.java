/*
 * Replays move events into a ChessGame, merging each incoming move's comments and NAG symbols into
 * the game unless writeOutput is set. onSelect and onClear work as a pair through the shared
 * history stack. onSelect saves the current move's hash and steps up to the parent, and onClear
 * pops that hash to return to the same child, so each onClear needs an earlier unmatched onSelect.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;

import java.util.Stack;

public final class GameMoveVisitor implements MoveListener2 {
    public final boolean writeOutput;
    public final ChessGame startGame;
    public final Stack history;
    public boolean first;
    public final ChessGame game;

    public GameMoveVisitor(ChessGame game, boolean writeOutput, ChessGame startGame, Stack history) {
        this.writeOutput = writeOutput;
        this.startGame = startGame;
        this.history = history;
        this.game = game;
        this.first = true;
    }

    @Override
    public final void onClear() {
        int hash = (Integer)this.history.pop();
        this.game.selectChild(hash);
    }

    @Override
    public final void onMove(ChessMove move, int ply, int level, boolean flag) {
        // This is worked out before tryAddMove because it compares against the next mainline move
        // from the position the move is played from.
        boolean sameAsNext = false;
        ChessGame game = this.game;
        boolean hasNext = game.hasNext();
        if (hasNext && move.getWrappedMove().matchesSquares(game.getNextMainlineMove().getWrappedMove())) {
            sameAsNext = true;
        }

        game.tryAddMove(move.getWrappedMove());
        // With writeOutput set, the move is only added; no notes, comments or symbols are copied.
        if (!this.writeOutput) {
            // Only on the first move is startGame's position suffix attached. When the move
            // matched the mainline, the suffix is appended to the walker's current post-move
            // comment; otherwise it is set as the move note.
            if (this.first) {
                this.first = false;
                ChessGame start = this.startGame;
                if (sameAsNext) {
                    ChessMove current = ChessGame.getWalker(game).getMove();
                    String comment;
                    String existing;
                    if (current.getPostMoveComment().isEmpty()) {
                        comment = start.getPositionSuffix();
                    } else {
                        existing = current.getPostMoveComment();
                        String suffix = start.getPositionSuffix();
                        comment = existing + " " + suffix;
                    }

                    current.setPostMoveComment(comment);
                } else {
                    game.setMoveNote(start.getPositionSuffix());
                }
            }

            // Pre-move text is joined to the current annotation with a space, and post-move text
            // to the current comment. An empty existing value is replaced outright, so no leading
            // space appears.
            String note;
            if (game.getMoveAnnotation().isEmpty()) {
                note = move.getPreMoveComment();
            } else {
                String annotation = game.getMoveAnnotation();
                note = annotation + " " + move.getPreMoveComment();
            }

            game.setMoveNote(note);
            String moveComment;
            if (game.getMoveComment().isEmpty()) {
                moveComment = move.getPostMoveComment();
            } else {
                String existingComment = game.getMoveComment();
                moveComment = existingComment + " " + move.getPostMoveComment();
            }

            game.setMoveComment(moveComment);
            char[] nags = move.getNags();
            int count = nags.length;

            for(int index = 0; index < count; ++index) {
                char nag = nags[index];
                game.addSymbol(nag);
            }
        }

    }

    @Override
    public final void onSelect(int index) {
        ChessGame game = this.game;
        Integer hash = game.getMove().hashCode();
        this.history.push(hash);
        game.moveToParentIfVariation();
    }
}
