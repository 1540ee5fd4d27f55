/*
 * Keyboard handler for the game viewer's variation list. It is active only while the view has
 * focus and the useKeyboardShortcuts preference (default false) is on. On key down, the up and
 * down arrows are consumed only at the ends of the list, so inside it the list moves its own
 * selection. On key up, left steps the board back to the parent node and right plays the variation
 * move that is currently selected.
 */
package unnamed;

import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.ArrayList;

public final class BoardKeyListener implements View.OnKeyListener {
    public final ArrayList moves;
    public final GameViewerFragment fragment;

    public BoardKeyListener(GameViewerFragment fragment, ArrayList arrayList) {
        this.moves = arrayList;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Action 0 is ACTION_DOWN and action 1 is ACTION_UP. A true return consumes the event;
        // false lets other handlers see it.
        if (keyEvent.getAction() == 0 && view.hasFocus() && this.fragment.settings.preferences.getBoolean("useKeyboardShortcuts", false)) {
            switch (i) {
                // Keycode 19 is DPAD_UP. It is consumed only at position 0; elsewhere, false
                // leaves the key to the list.
                case 19:
                    if (this.fragment.variationList.getSelectedItemPosition() != 0) {
                        return false;
                    }
                    break;
                // Keycode 20 is DPAD_DOWN. With 3 moves, positions 0 and 1 return false and
                // position 2 is consumed.
                case 20:
                    if (this.fragment.variationList.getSelectedItemPosition() < this.moves.size() - 1) {
                        return false;
                    }
                    break;
                default:
                    return false;
            }
        } else if (keyEvent.getAction() == 1 && view.hasFocus() && this.fragment.settings.preferences.getBoolean("useKeyboardShortcuts", false)) {
            switch (i) {
                case 21:
                    this.fragment.refreshViews();
                    Board board = this.fragment.board;
                    board.walker.goToParentNode();
                    // The redraw and notification come after the walker moves, so both see the
                    // parent node.
                    board.invalidate();
                    board.notifyMoveChanged();
                    break;
                case 22:
                    int selectedItemPosition = this.fragment.variationList.getSelectedItemPosition();
                    // With no selection the position is -1; the key is still consumed, but nothing
                    // is played.
                    if (selectedItemPosition >= 0) {
                        // findMatchingMove yields a move and an Integer that playMove needs; a
                        // null move plays nothing.
                        Pair pair = GameViewerFragment.findMatchingMove(((ChessMove) moves.get(selectedItemPosition)).getWrappedMove(), moves);
                        ChessMove move = (ChessMove) pair.first;
                        if (move != null) {
                            this.fragment.board.playMove(move, (Integer) pair.second);
                        }
                    }
                    break;
                default:
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }
}
