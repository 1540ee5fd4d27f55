/*
 * Exposes the board to accessibility services through ExploreByTouchHelper as 64 virtual views
 * whose ids are square indexes 0 to 63. The board maps a touch point to a square, and each square
 * is described and bounded from the board's geometry. A click is replayed as a tap on the square's
 * centre, so it follows the same path as a finger.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;

import java.util.List;

/**
 * Accessibility of the board: the 64 squares are virtual views read as square name plus the piece
 * on it (Board.PIECE_NAMES); a click on one acts as a tap on that square.
 */
public final class BoardAccessibilityHelper extends ExploreByTouchHelper {
    public final Board board;

    public BoardAccessibilityHelper(Board board) {
        super(board);
        this.board = board;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int square = board.pointToSquare((int) x, (int) y);
        // pointToSquare returns -1 outside the squares, which becomes INVALID_ID so no virtual
        // view is reported there.
        return square == -1 ? ExploreByTouchHelper.INVALID_ID : square;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        for (int square = 0; square < 64; square++) {
            virtualViewIds.add(square);
        }
    }

    public final String describeSquare(int square) {
        // Index 0 is a1 and files vary fastest: square 12 gives 'a'+4 and '1'+1, that is "e2".
        String text = "" + (char) ('a' + square % 8) + (char) ('1' + square / 8);
        ChessPosition position = board.setupPosition;
        // A set-up position, as in an editor, wins over the game. The walker's position is read
        // only once it has a root, and with neither only the square name is given.
        if (position == null && board.walker.hasRoot()) {
            position = board.walker.getCurrentPosition();
        }
        if (position != null) {
            Integer name = Board.PIECE_NAMES.get(position.getPiece(square));
            // A piece code with no name entry adds nothing after the square name.
            if (name != null) {
                text += " " + board.getContext().getString(name);
            }
        }
        return text;
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
        node.setContentDescription(describeSquare(virtualViewId));
        Point p = board.squareToPoint(virtualViewId);
        // The bounds are the square's top-left point from squareToPoint, extended by squareSize on
        // each axis.
        node.setBoundsInParent(new Rect(p.x, p.y, p.x + board.squareSize, p.y + board.squareSize));
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, @Nullable Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            Point p = board.squareToPoint(virtualViewId);
            // The tap lands on the square's centre: point (300, 600) with squareSize 100 taps
            // (350, 650).
            board.handleTouch(p.x + board.squareSize / 2.0f, p.y + board.squareSize / 2.0f);
            // Invalidating rebuilds the node, so the new description is read after the move.
            invalidateVirtualView(virtualViewId);
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        }
        return false;
    }
}
