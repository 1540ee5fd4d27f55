/*
 * Receives callbacks from an electronic board link and turns them into changes on the controller
 * it was built with: the board view, the game state, an export log file and stored preferences.
 * Callbacks that touch views either act at once or wrap their data in a runnable posted to the
 * fragment's activity UI thread, and such posts are skipped while the fragment has no activity.
 * Move, clear, reset, navigate and position callbacks change state first, then call refreshState
 * before updateViews. Export works in pairs: exportToFile for each piece of text, then
 * onExportFinished to restore the controls and open the log.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;
import android.widget.Toast;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.R;

import java.io.IOException;

/**
 * Holds no state of its own; every callback reads or writes fields of the shared controller.
 */
public final class ChessGameListener implements BoardEventListener {
    public final EboardController controller;

    public ChessGameListener(EboardController eboardController) {
        this.controller = eboardController;
    }

    @Override
    public void exportToFile(String text, int total, int done) {
        EboardController eboardController = this.controller;
        Context context = eboardController.fragment.getActivity();
        // Nothing is written when there is no activity or no log file URI, and no message is shown
        // in that case.
        if (context != null && eboardController.logFileUri.isPresent()) {
            try {
                androidx.documentfile.provider.DocumentFile documentSource = AndroidHelpers.wrapUri(context, (Uri) eboardController.logFileUri.get());
                // Separate the new text from existing content with a blank line
                String content = documentSource.exists() && FragmentUtils.getFileLength(context.getContentResolver(), documentSource) > 0L ? "\n\n".concat(text) : text;
                // The current file length, cast to int, is passed as the position, so the new
                // content goes after what the file already holds.
                AndroidHelpers.replaceLinesInUri(context.getContentResolver(), documentSource, context.getCacheDir(), (int) FragmentUtils.getFileLength(context.getContentResolver(), documentSource), -1, content, "UTF8");
                EboardHelper eboardHelper = eboardController.boardHelper;
                // Percent done by integer division, e.g. done 3 of total 12 gives 300 / 12 = 25;
                // total must not be zero, as the ArithmeticException that would raise is not among
                // the caught types.
                eboardHelper.progressBar.setProgress(done * 100 / total);
                // 0 is View.VISIBLE; the button stays disabled until onExportFinished enables it
                // again.
                eboardHelper.progressBar.setVisibility(0);
                eboardHelper.actionButton.setEnabled(false);
            } catch (IOException | SecurityException e) {
                // Length 1 is Toast.LENGTH_LONG; a failed write only shows a message, leaving
                // progress bar and button as they were.
                Toast.makeText(context, "2131886247\n" + e.getLocalizedMessage(), 1).show();
            }
        }
    }

    @Override
    public void onBoardUpdate(int i, int i2) {
        EboardController eboardController = this.controller;
        // The flag is set before the activity check, so it is recorded even when the UI post is
        // skipped.
        if (i2 != 0) {
            eboardController.boardUpdated = true;
        }
        Activity activity = eboardController.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new BoardUpdateRunnable(this, i, i2));
        }
    }

    @Override
    public void onCalibrationError() {
        androidx.fragment.app.Fragment baseFragment = this.controller.fragment;
        AndroidHelpers.linkifyAndShow(baseFragment.getActivity(), new SpannableString(baseFragment.getString(R.string.calibration_error)));
    }

    @Override
    public void onClear() {
        EboardController eboardController = this.controller;
        eboardController.board.playCurrentMove();
        eboardController.refreshState();
        eboardController.updateViews();
    }

    @Override
    public void onEBoardId(String id) {
        // The id is logged between angle brackets, so an empty or padded id stays visible in the
        // log.
        Log.i("zl", "E-Board id=<" + id + ">");
        Activity activity = this.controller.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new DelayedRequest(this, id));
        }
    }

    @Override
    public void onExportFinished() {
        EboardController eboardController = this.controller;
        EboardHelper eboardHelper = eboardController.boardHelper;
        // 4 is View.INVISIBLE, which hides the bar but keeps its layout space.
        eboardHelper.progressBar.setVisibility(4);
        eboardHelper.actionButton.setEnabled(true);
        UriHolder dialog = eboardHelper.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // Optional.get throws NoSuchElementException when no log URI is set, so this must only
        // follow an export that had one.
        eboardController.openImportedFile((Uri) eboardController.logFileUri.get());
    }

    @Override
    public void onHighlight(int i, int i2, int i3) {
        // The one Board member taking three ints: the side to move, from and to of a promotion read from the board.
        this.controller.board.showPromotionDialog(i, i2, i3);
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Applies the move, then refreshes state before redrawing; onMoveAdded does the same and
     * ignores its Integer argument.
     */
    @Override
    public void onMove(ChessMove chessMove) {
        EboardController eboardController = this.controller;
        eboardController.applyMove(chessMove);
        eboardController.refreshState();
        eboardController.updateViews();
    }

    @Override
    public void onMoveAdded(ChessMove chessMove, Integer num) {
        EboardController eboardController = this.controller;
        eboardController.applyMove(chessMove);
        eboardController.refreshState();
        eboardController.updateViews();
    }

    /**
     * The board holds the position shown: the viewer stays, and the sync state is shown again.
     */
    @Override
    public void onNavigate() {
        EboardController eboardController = this.controller;
        eboardController.refreshState();
        eboardController.updateViews();
    }

    @Override
    public void onPieceDataUpdate(int[] board8x8) {
        Activity activity = this.controller.fragment.getActivity();
        if (activity != null) {
            // Posts the board array with flag 0, while onPositionUpdate posts the same runnable
            // with 1; only that flag separates the two paths.
            activity.runOnUiThread(new PositionRunnable(this, board8x8, (byte) 0));
        }
    }

    @Override
    public void onPositionSet(int i, int i2, int[] board8x8) {
        EboardController eboardController = this.controller;
        // Written straight into boardState without a UI-thread post, unlike the array passed to
        // onPositionUpdate.
        eboardController.boardState.setSquare(i, i2, board8x8);
        eboardController.refreshState();
        eboardController.updateViews();
    }

    @Override
    public void onPositionUpdate(int[] board8x8) {
        Activity activity = this.controller.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PositionRunnable(this, board8x8, (byte) 1));
        }
    }

    @Override
    public void onRefresh() {
        Activity activity = this.controller.fragment.getActivity();
        if (activity != null) {
            // Code 7 here and 6 in onResult choose what MultiTaskRunnable does; here the activity
            // itself is its payload.
            activity.runOnUiThread(new MultiTaskRunnable(this, activity, (byte) 7));
        }
    }

    @Override
    public void onReset() {
        EboardController eboardController = this.controller;
        Board board = eboardController.board;
        board.walker.reset();
        board.invalidate();
        board.notifyMoveChanged();
        eboardController.refreshState();
        eboardController.updateViews();
    }

    @Override
    public void onResult(BatteryStatus chessLinkOptions) {
        Activity activity = this.controller.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new MultiTaskRunnable(this, chessLinkOptions, (byte) 6));
        }
    }

    @Override
    public void onBoardSync() {
        // Feeds the game's current position through onPositionUpdate, so it takes the same
        // UI-thread path as a position read from the board.
        onPositionUpdate(this.controller.game.getCurrentPosition().getBoard());
    }

    @Override
    public void onToggle(boolean enabled) {
    }

    @Override
    public void saveEBoardReversed(boolean reversed) {
        EboardController eboardController = this.controller;
        SharedPreferences.Editor edit = eboardController.preferences.edit();
        edit.putBoolean("eBoardReversed", reversed);
        // commit writes synchronously and returns whether it succeeded; that result is not
        // checked.
        edit.commit();
    }
}
