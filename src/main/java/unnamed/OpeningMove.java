/*
 * Plain holder read by OpeningAdapter and OpeningClickListener; its boxed counts are unboxed
 * there, so they must not be null.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * A book move of the opening explorer with its game count and White's wins and the draws.
 */
public final class OpeningMove {
    public ChessMove move;
    public Integer games;
    public Integer wins;
    public Integer draws;
}
