/*
 * Runs one of four tasks on a target object, chosen by the type byte. Types 0 and 0xe are polling
 * loops: each run checks whether the fragment is ready, may move the game on the board, and
 * reposts itself on the target's handler after 500 ms. The loop stops only when a run finds the
 * fragment not ready. Types 9 and 0xd hide a fragment's two multipv buttons once, and any other
 * type value does nothing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;


public final class TaskRunnable2 implements Runnable {
    // Selects which task run() performs on the target.
    public final byte type;
    /**
     * The target's runtime class must match the type: AutoPlayer for 0,
     * EboardPositionEditorFragment for 9, GameViewerFragment for 0xd, and AutoAdvanceController
     * for 0xe. A mismatch fails with ClassCastException in run().
     */
    public final Object target;

    public TaskRunnable2(Object target, byte type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        byte currentState = type;

        switch (currentState) {
            case 0x0:
            {
                AutoPlayer player = (AutoPlayer) target;
                EboardController controller = player.controller;
                SharedPreferences prefs = player.prefs;

                // If the fragment is not ready, the case ends without reposting, which stops the
                // autoplay loop until this runnable is posted again.
                boolean isReady = player.fragment.isReady();
                if (isReady) {
                    // Autoplay waits while the e-board controller is suspended (free analysis or
                    // position set-up open); without a board it is never suspended.
                    if (!controller.suspended) {
                        // The delay pref is in seconds, defaults to 1 and is scaled to
                        // milliseconds in long arithmetic. With a value of 3 and lastPlayTime T, a
                        // step happens once the clock reaches T + 3000.
                        long plusStartTime = prefs.getInt("autoPlayTimeDelay", 1) * 1000L + player.lastPlayTime;

                        if (plusStartTime <= System.currentTimeMillis()) {
                            // The time is recorded before the move is made, so the next interval
                            // counts from the start of this step.
                            player.lastPlayTime = System.currentTimeMillis();
                            ChessGame game = player.game;
                            Board board = player.board;

                            // When a next move exists, a main line with more than one entry plus
                            // the includeVariationsInAutoPlay pref (default false) selects playing
                            // the walker's current variation move; otherwise the board is moved
                            // with stepBack.
                            if (game.hasNext()) {
                                if (game.getMainLine().size() > 1 && prefs.getBoolean("includeVariationsInAutoPlay", false)) {
                                    if (!controller.suspended) {
                                        // When an engine is attached and its connection reports
                                        // busy, the move is first sent to the e-board through the
                                        // controller, and the on-screen board moves only if the
                                        // controller reports the move as not handled.
                                        if (controller.hasEngine() && controller.hasEngine() && ((EngineCallbacks) controller.boardConnection.get()).isBusy()) {
                                            ChessMove lastMove = game.getLastMove();
                                            // The checks keep a missing move or a null move from
                                            // being sent to the e-board.
                                            if (lastMove != null && lastMove.getWrappedMove() != null && !lastMove.isNullMove()) {
                                                controller.sendMoveToBoard(lastMove);
                                            }
                                            if (!controller.isMoveHandled()) {
                                                ChessMove currentVariationMove = board.walker.getCurrentVariationMove();
                                                if (currentVariationMove != null) {
                                                    board.playMove(currentVariationMove, 1);
                                                }
                                            }
                                        } else {
                                            ChessMove currentMove = board.walker.getCurrentVariationMove();
                                            if (currentMove != null) {
                                                board.playMove(currentMove, 1);
                                            }
                                        }
                                    }
                                } else if (!controller.suspended) {
                                    if (controller.hasEngine() && controller.hasEngine() && ((EngineCallbacks) controller.boardConnection.get()).isBusy()) {
                                        ChessMove currentMove2 = game.getCurrentMove();
                                        if (currentMove2.getWrappedMove() != null && !currentMove2.isNullMove()) {
                                            controller.sendMoveToBoard(currentMove2);
                                        }
                                        if (!controller.isMoveHandled()) {
                                            board.stepBack();
                                        }
                                    } else {
                                        board.stepBack();
                                    }
                                }
                            } else if (game.hasNoAnnotation() && prefs.getBoolean("includeVariationsInAutoPlay", false)) {
                                if (!AndroidHelpers.advanceToNextMove(game, board, game.getLeafMoveData())) {
                                    game.deleteCurrentMove();
                                    if (game.hasNext()) {
                                        board.stepBack();
                                    }
                                }
                            } else if (prefs.getBoolean("autoPlayNextGame", false)) {
                                player.fragment.goToNextGame();
                            }
                        }
                    } else {
                        // Resetting the time while suspended means that after resuming, a full
                        // delay passes before the next step instead of one playing at once.
                        player.lastPlayTime = System.currentTimeMillis();
                    }
                    // Reposted every 500 ms whether or not a move was played, so the seconds delay
                    // is honoured only to within about half a second; a 1 s setting steps after
                    // 1000 to 1500 ms.
                    player.handler.postDelayed(this, 500L);
                }

                break;
            }
            case 0x9:
            {
                EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) target;

                // Each button is null-checked on its own, so either one may be absent and the
                // other is still hidden.
                FloatingActionButton increaseMultipvButton = fragment.increaseMultipvButton;
                if (increaseMultipvButton != null) {
                    boolean fromUser = true;
                    increaseMultipvButton.hide();
                }

                FloatingActionButton decreaseMultipvButton = fragment.decreaseMultipvButton;
                if (decreaseMultipvButton != null) {
                    decreaseMultipvButton.hide();
                }

                break;
            }
            case 0xd:
            {
                // Same as type 9, but for the game viewer's buttons.
                GameViewerFragment fragment = (GameViewerFragment) target;

                FloatingActionButton increaseMultipvButton2 = fragment.increaseMultipvButton;
                if (increaseMultipvButton2 != null) {
                    increaseMultipvButton2.hide();
                }

                FloatingActionButton decreaseMultipvButton2 = fragment.decreaseMultipvButton;
                if (decreaseMultipvButton2 != null) {
                    decreaseMultipvButton2.hide();
                }
                break;
            }
            case 0xe:
            {
                // Guess-the-move auto advance: it has the same readiness and suspension gates as
                // type 0, but it is throttled by lastCheck and driven by the
                // guessTheMoveModeVariations pref.
                AutoAdvanceController controller4 = (AutoAdvanceController) target;
                EboardController controller2 = (EboardController) controller4.controller;

                SharedPreferences prefs2 = (SharedPreferences) controller4.prefs;

                boolean isReady = ((GameViewerFragment) controller4.fragment).isReady();

                if (isReady) {
                    advance: {
                        if (!controller2.suspended) {
                            // Proceeds only once at least 1000 ms have passed since the time
                            // stored in lastCheck; otherwise this run just reposts.
                            if ((((AtomicLong) controller4.lastCheck).get() + 1000L) <= System.currentTimeMillis()) {
                                controller4.markChecked(0);
                                ChessGame game = (ChessGame) controller4.game;
                                Board board = (Board) controller4.board;
                                // When canAdvance is false, only the end-of-line case in the
                                // else-if below is handled, so the mode 2 leaf check still runs
                                // when there is no next move and no annotation.
                                if (controller4.canAdvance(game)) {
                                    if (game.hasNext()) {
                                        ArrayList<ChessMove> mainLine = game.getMainLine();
                                        variations: {
                                            // With more than one main-line entry, the mode decides
                                            // what happens: 1 picks a random entry, 2 plays the
                                            // walker's current variation move, and any other value
                                            // falls through to the step-back path.
                                            if (mainLine.size() > 1) {
                                                // The pref is stored as a string (default "0"), and
                                                // an unparsable value is treated as 0; the same
                                                // parse is repeated each time the mode is read.
                                                String guessVarMode = prefs2.getString("guessTheMoveModeVariations", "0");
                                                int modeVarInt = 0;
                                                try {
                                                    modeVarInt = Integer.parseInt(guessVarMode);
                                                } catch (NumberFormatException ignore) {
                                                }
                                                if (modeVarInt != 1) {
                                                    String guessVarMode2 = prefs2.getString("guessTheMoveModeVariations", "0");
                                                    int modeVarInt2 = 0;
                                                    try {
                                                        modeVarInt2 = Integer.parseInt(guessVarMode2);
                                                    } catch (NumberFormatException ignore) {
                                                    }
                                                    if (modeVarInt2 != 2) {
                                                        // Modes other than 1 and 2 leave the variations
                                                        // block and take the step-back path, the same as a
                                                        // main line with a single entry.
                                                        break variations;
                                                    }
                                                }
                                                String guessVarMode3 = prefs2.getString("guessTheMoveModeVariations", "0");
                                                int modeVarInt3 = 0;
                                                try {
                                                    modeVarInt3 = Integer.parseInt(guessVarMode3);
                                                } catch (NumberFormatException ignore) {
                                                }
                                                if (modeVarInt3 == 2) {
                                                    ChessMove nextMoveStepped = board.walker.getCurrentVariationMove();
                                                    if (nextMoveStepped != null) {
                                                        board.playMove(nextMoveStepped, 1);
                                                    }
                                                    // Breaking out of advance skips the step-back path
                                                    // and goes straight to reposting.
                                                    break advance;
                                                }
                                                // pick one of the variations at random
                                                int nextIndex = new Random().nextInt(game.getMainLine().size());
                                                // The random index lies in [0, size); with three
                                                // entries it is 0, 1 or 2, and that index is passed
                                                // to playMove along with the chosen move.
                                                board.playMove((ChessMove) mainLine.get(nextIndex), nextIndex);
                                                break advance;
                                            }
                                        }
                                        // On the default path the board steps first, then the move
                                        // returned by game.getMove() is sent to the e-board unless
                                        // it is missing or a null move.
                                        if (!controller2.suspended) {
                                            board.stepBack();
                                            ChessMove currentMove = game.getMove();
                                            if (currentMove.getWrappedMove() != null && !currentMove.isNullMove()) {
                                                controller2.sendMoveToBoard(currentMove);
                                            }
                                        }
                                    } else if (game.hasNoAnnotation()) {
                                        String guessModeVar = prefs2.getString("guessTheMoveModeVariations", "0");
                                        int guessModeVarInt = 0;
                                        try {
                                            guessModeVarInt = Integer.parseInt(guessModeVar);
                                        } catch (NumberFormatException ignore) {
                                        }

                                        // Only mode 2 handles the end of an unannotated line. The
                                        // leaf's side to move must match board orientation, which
                                        // is 0 when the board is not flipped and 1 when it is.
                                        // With the board not flipped and a leaf whose pre-move
                                        // side to move is 1, the short-circuit skips advancing and
                                        // deletes the move.
                                        if (guessModeVarInt == 2) {
                                            int requiredSide = board.flipped ? 1 : 0;
                                            ChessMove leafMove = game.getLeafMoveData();
                                            if (leafMove.getPreMovePosition().getSideToMove() != requiredSide
                                                    || !AndroidHelpers.advanceToNextMove(game, board, leafMove)) {
                                                game.deleteCurrentMove();
                                                // After a deletion the board steps only if a next
                                                // move exists and advancing is allowed; otherwise it
                                                // is just redrawn with invalidate.
                                                if (game.hasNext() && controller4.canAdvance(game)) {
                                                    board.stepBack();
                                                } else {
                                                    board.invalidate();
                                                }
                                            }
                                        }
                                    }
                                } else if (!game.hasNext() && game.hasNoAnnotation()) {
                                    String guessModeVar = prefs2.getString("guessTheMoveModeVariations", "0");
                                    int guessModeVarInt = 0;
                                    try {
                                        guessModeVarInt = Integer.parseInt(guessModeVar);
                                    } catch (NumberFormatException ignore) {
                                    }

                                    if (guessModeVarInt == 2) {
                                        int requiredSide = board.flipped ? 1 : 0;
                                        ChessMove leafMove = game.getLeafMoveData();
                                        if (leafMove.getPreMovePosition().getSideToMove() != requiredSide
                                                || !AndroidHelpers.advanceToNextMove(game, board, leafMove)) {
                                            game.deleteCurrentMove();
                                            if (game.hasNext() && controller4.canAdvance(game)) {
                                                board.stepBack();
                                            } else {
                                                board.invalidate();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            controller4.markChecked(0);
                        }
                    }
                    ((Handler) controller4.handler).postDelayed(this, 500L);
                }

                break;
            }
        }
    }
}
