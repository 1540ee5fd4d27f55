/*
 * Pairs an arrow's two squares with a Paint built once at construction, ready for the board to
 * draw each time.
 */
package unnamed;

import android.graphics.Paint;

import com.talviro.chess.view.Board;

/**
 * An arrow the board draws for an engine line, from square to square, in the given colour and
 * alpha.
 */
public final class EngineArrow {
    public final int from;
    public final int to;
    public final Paint paint = new Paint();

    public EngineArrow(int from, int to, int color, int alpha) {
        this.from = from;
        this.to = to;
        paint.setColor(color);
        // Alpha is set after the colour because Paint.setColor also replaces the alpha with the
        // colour's own alpha channel.
        paint.setAlpha(alpha);
        Board.configureArrowPaint(paint);
    }
}
