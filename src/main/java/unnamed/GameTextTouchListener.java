/*
 * Maps a finger lift on the move list text to the chess move under it and moves the current game
 * to that move. The line and character offset of the tap come from the text Layout. The move is
 * found by scanning moveTextBuilder.spansByMove for a span that contains the offset, and it is
 * accepted only if the touch x lies within 10 dp of that span's drawn extent. On a hit the span is
 * selected, the game moves, the board and display refresh and the event is consumed; every other
 * path returns false so the view handles the touch as usual.
 */
package unnamed;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.MyTextView;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.util.Optional;

import java.util.Iterator;
import java.util.Map;

/**
 * Touch listener for a GameViewerFragment whose move text was tapped. The library mode 0 (a
 * DoubleTapHandler target) is in GameTextTouchListenerLibrary.java, outside the build.
 */
public final class GameTextTouchListener
        implements View.OnTouchListener {

    public final byte mode;
    public final Object target;

    public GameTextTouchListener(Object target, byte mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        // Every mode value takes the default branch, so target has to be a GameViewerFragment or
        // the cast throws.
        switch (mode) {
            default:
                GameViewerFragment fragment = (GameViewerFragment) target;
                // Touches are ignored while opMode is PLAY_ENGINE, and any action other than
                // ACTION_UP falls through unconsumed.
                if (fragment.opMode != OpMode.PLAY_ENGINE && ev.getAction() == MotionEvent.ACTION_UP) {
                    Layout layout = ((MyTextView) view).getLayout();
                    // Layout is null before the text has been laid out, and without
                    // moveTextBuilder there are no spans to match.
                    if (layout != null && fragment.moveTextBuilder != null) {
                        int x = (int) ev.getX();
                        int y = (int) ev.getY();
                        // getLineForVertical clamps to the first or last line, so the bounds check
                        // below drops taps above or below the text block.
                        int line = layout.getLineForVertical(y);
                        int lineTop = layout.getLineTop(line);
                        int lineBottom = layout.getLineBottom(line);
                        if (y >= lineTop && y <= lineBottom) {
                            float touchX = x;
                            // This is the nearest character boundary, even when the tap lies past
                            // the end of a short line; the pixel check further down rejects such
                            // taps.
                            int offset = layout.getOffsetForHorizontal(line, touchX);
                            // find the move whose text span contains the touched character offset
                            ChessMove move = null;
                            // Both span bounds are inclusive, so an offset that equals one span's
                            // end and the next span's start matches whichever entry the map
                            // iterates first.
                            Iterator iterator = fragment.moveTextBuilder.spansByMove.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry) iterator.next();
                                ChessMove key = (ChessMove) entry.getKey();
                                SpanInfo range = (SpanInfo) entry.getValue();
                                if (range.start <= offset && range.end >= offset) {
                                    move = key;
                                    break;
                                }
                            }
                            if (move != null) {
                                SpanInfo range = (SpanInfo) fragment.moveTextBuilder.spansByMove.get(move);
                                if (range != null) {
                                    int end = range.end;
                                    int start = range.start;
                                    float startX = layout.getPrimaryHorizontal(start);
                                    float endX = layout.getPrimaryHorizontal(end);
                                    // This converts 10 dp to pixels; at a density of 2.0 the
                                    // tolerance is 20 px on each side of the span.
                                    int slop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f,
                                            view.getResources().getDisplayMetrics());
                                    // Taking min and max covers right-to-left text, where the end
                                    // can be drawn to the left of the start.
                                    float minX = Math.min(startX, endX);
                                    float tolerance = slop;
                                    if (touchX >= minX - tolerance
                                            && touchX <= Math.max(startX, endX) + tolerance) {
                                        Selection.setSelection((Spannable) fragment.moveListView.getText(), start, end);
                                        // The game is told which move to go to by the move's
                                        // hashCode, not by the object itself.
                                        int moveHash = move.hashCode();
                                        Optional game = fragment.app.getCurrentGame();
                                        // With no current game, the selection still changes and
                                        // the event is still consumed.
                                        if (game.isPresent()) {
                                            ((ChessGame) game.get()).gotoMoveWithHash(moveHash);
                                            fragment.board.reloadPreferences();
                                            fragment.updateDisplay(((ChessGame) game.get()).getCurrentMove(), false,
                                                    true);
                                        }
                                        // Cancelling the pending long press stops a tap that
                                        // picked a move from also triggering the view's long-click
                                        // action.
                                        fragment.moveListView.cancelLongPress();
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }
}
