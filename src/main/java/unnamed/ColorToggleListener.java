/*
 * Acts as both the toggle group's checked listener and the clear button's click listener, reading
 * the fragment's board each time. Selection rereads the group's single checked id instead of using
 * the event's id and flag, so unchecking the last button maps to OFF.
 */
package unnamed;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;

/**
 * The colouring bar: a checked colour button sets the board's colour mode (taps then mark squares,
 * swipes draw arrows), no checked button turns colouring off. The clear button removes the marks
 * of that colour from the current move.
 */
public final class ColorToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener, View.OnClickListener {
    public final GameViewerFragment fragment;

    public ColorToggleListener(GameViewerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        Board board = fragment.board;
        // The event fires on both check and uncheck; the group's current checked id decides the
        // mode, and View.NO_ID means no button is checked.
        int id = group.getCheckedButtonId();
        if (id == R.id.colorRed) {
            board.setColorMode(Board.ColorMode.RED);
        } else if (id == R.id.colorGreen) {
            board.setColorMode(Board.ColorMode.GREEN);
        } else if (id == R.id.colorBlue) {
            board.setColorMode(Board.ColorMode.BLUE);
        } else if (id == R.id.colorYellow) {
            board.setColorMode(Board.ColorMode.YELLOW);
        } else {
            board.setColorMode(Board.ColorMode.OFF);
        }
    }

    @Override
    public final void onClick(View view) {
        Board board = fragment.board;
        ChessMove move = board.walker.getCurrentMove();
        // With no current move, nothing is cleared or flagged.
        if (move != null) {
            // Clears only the marks in the board's current colour; marks in other colours stay on
            // the move.
            move.clearColorMarks(board.getBoardColor());
            // Marks the app's game as modified, then redraws so the removed marks disappear at
            // once.
            fragment.app.modified = true;
            board.invalidate();
        }
    }
}
