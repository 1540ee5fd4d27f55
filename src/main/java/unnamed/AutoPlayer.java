/*
 * Runs autoplay in the game viewer. start sets running, stamps lastPlayTime and posts stepTask on
 * the handler; stop clears the flag and removes any pending stepTask. Both calls swap the play
 * button between the platform's pause and play icons. The button may be null, and then only the
 * timing changes.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ImageButton;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.activity.GameViewerFragment;

/**
 * Autoplay: while running, stepTask (TaskRunnable2 kind 0) plays a move every
 * "autoPlayTimeDelay" seconds. The play button shows pause while it runs.
 */
public final class AutoPlayer {
    public final Handler handler = new Handler();
    public final TaskRunnable2 stepTask = new TaskRunnable2(this, (byte) 0);
    public final GameViewerFragment fragment;
    public final EboardController controller;
    public final Board board;
    public final ImageButton playButton;
    public final SharedPreferences prefs;
    public ChessGame game;
    public boolean running = false;
    /**
     * Wall-clock time of the last step; start resets it so the first interval counts from the
     * moment autoplay begins.
     */
    public long lastPlayTime = 0L;

    public AutoPlayer(GameViewerFragment fragment, EboardController controller, Board board, ImageButton playButton) {
        this.fragment = fragment;
        this.controller = controller;
        this.board = board;
        this.playButton = playButton;
        this.prefs = fragment.settings.preferences;
    }

    public final void start(Activity activity) {
        running = true;
        lastPlayTime = System.currentTimeMillis();
        // The old callback is removed before posting so a second start does not leave two step
        // loops on the queue.
        handler.removeCallbacks(stepTask);
        handler.post(stepTask);
        if (playButton != null) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    public final void stop(Activity activity) {
        running = false;
        // Removing the callback also cancels a step already queued on the handler, not only later
        // ones.
        handler.removeCallbacks(stepTask);
        if (playButton != null) {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }
}
