/*
 * Times guess-the-move replies in the game viewer. start arms a handler loop with the task, and
 * lastCheck carries the earliest moment the next reply may come. canAdvance tells whether the
 * position is waiting for the other side. The task reaches the handler, preferences, board and
 * e-board controller through this object.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Guess-the-move mode: while running, task (TaskRunnable2 kind 14) plays the game's reply to the
 * user's move once the side to move is not the user's. lastCheck holds the time from which the
 * next reply may come (one second later).
 */
public final class AutoAdvanceController {
    public final Handler handler = new Handler();
    public final TaskRunnable2 task = new TaskRunnable2(this, (byte) 14);
    /**
     * An AtomicLong lets any thread set or read the stamp without locking.
     */
    public final AtomicLong lastCheck = new AtomicLong(0L);
    public final GameViewerFragment fragment;
    public final EboardController controller;
    public final Board board;
    public final SharedPreferences prefs;
    public ChessGame game;
    public boolean running = false;

    public AutoAdvanceController(GameViewerFragment fragment, EboardController controller, Board board) {
        this.fragment = fragment;
        this.controller = controller;
        this.board = board;
        this.prefs = fragment.settings.preferences;
    }

    /**
     * The next reply waits ms more than usual; 0 lets it come after the usual second.
     */
    public final void setDelay(int ms) {
        markChecked(ms);
    }

    public final void markChecked(long delay) {
        // The stamp is absolute wall-clock time: a delay of 500 taken at time T stores T+500.
        lastCheck.set(System.currentTimeMillis() + delay);
    }

    public final void start() {
        running = true;
        markChecked(0);
        // Removing first keeps a repeated start from queuing a second copy of the task.
        handler.removeCallbacks(task);
        handler.post(task);
    }

    /**
     * The user plays the side at the bottom of the board; the reply is due when the other side is
     * to move.
     */
    public final boolean canAdvance(ChessGame game) {
        // Comparing with 1 when flipped and 0 otherwise makes the answer follow the board
        // orientation: with the board flipped, a reply is due when getToPlay() returns 1.
        return game.getCurrentPosition().getToPlay() == (board.flipped ? 1 : 0);
    }
}
