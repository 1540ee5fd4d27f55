/*
 * Immutable bundle of one board reading's inputs to the e-board move matcher, built once per
 * reading and read through its public fields.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.List;

/**
 * What the e-board move matcher needs about one board reading: the board (builder), the game's
 * position and move, the position shown, the next position, the line's moves and three flags.
 */
public final class MoveContext {
    public final PgnBuilder builder;
    public final ChessPosition position;
    public final Optional move;
    /**
     * ImportSession matches readings against currentPosition, not position.
     */
    public final ChessPosition currentPosition;
    public final Optional expectedPosition;
    public final List moves;
    public final boolean forward;
    public final boolean engineActive;
    public final boolean hasSelection;

    /**
     * Values are stored as given, with no checks. The Optional fields carry absence, so pass
     * Optional.EMPTY rather than null.
     */
    public MoveContext(PgnBuilder builder, ChessPosition position, Optional move, ChessPosition currentPosition,
                       Optional expectedPosition, List moves, boolean forward, boolean engineActive, boolean hasSelection) {
        this.builder = builder;
        this.position = position;
        this.move = move;
        this.currentPosition = currentPosition;
        this.expectedPosition = expectedPosition;
        this.moves = moves;
        this.forward = forward;
        this.engineActive = engineActive;
        this.hasSelection = hasSelection;
    }
}
