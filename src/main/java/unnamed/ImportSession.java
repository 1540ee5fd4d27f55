/*
 * Builds a game move by move from successive board readings: addMove asks the reading's builder
 * for a move that leads on from the reading's currentPosition, and appends that move to game.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.util.Optional;

/**
 * One game being read from a Chessnut board's stored (OTB) games: each board reading that follows
 * from the game's position by a legal move adds that move.
 */
public final class ImportSession {
    public final ChessGame game = new ChessGame();
    public long startTime = -1L;

    public final void addMove(MoveContext context) {
        // A reading that matches no move is ignored, so the game stays unchanged.
        Optional match = context.builder.findMatchingMove(context.currentPosition);
        if (match.isPresent()) {
            game.tryAddMove(((ChessMove) match.get()).getWrappedMove());
        }
    }
}
