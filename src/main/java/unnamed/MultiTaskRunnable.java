/*
 * Runs one of fourteen callbacks chosen by a type byte: serial task chaining, Bluetooth scanning
 * and command handling, e-board position, LED, battery and calibration updates, engine output
 * display on three screens, a strict-mode penalty, a typeface change and a corrupt-game dialog.
 * The constructor stores a target, a payload and the type. run() switches on the type, casts
 * target and payload to what that branch expects, and acts on them. No state is shared between
 * branches beyond the objects passed in. Branches 8, 9 and 11 turn a list of engine evaluation
 * lines into HTML text, coloured board arrows and an evaluation-bar value for their screens.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.strictmode.Violation;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All three fields are final and set once. If the runtime type of target or payload does not match
 * what the selected branch casts to, run throws ClassCastException before doing any work.
 */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Values 0 through 12 each pick a dedicated branch. Every other value, including negative
     * bytes, falls through to the default branch that shows the corrupt-game dialog.
     */
    public final byte type;
    public final Object target;
    public final Object payload;

    /**
     * The parameter order is target, payload, type, which differs from the field declaration
     * order. Callers must pass them in this order.
     */
    public MultiTaskRunnable(Object target, Object payload, byte type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Does all its work on the calling thread and returns nothing. Only branch 10 always throws.
     * The other branches throw only when the action they run throws or when a cast or precondition
     * fails.
     */
    @Override
    public final void run() {
        byte type = this.type;
        // Only branches 8 and 9 overwrite this. When their position is invalid it stays empty, so
        // the engine output view is cleared rather than left showing stale text.
        String html = "";
        Object payload = this.payload;
        Object target = this.target;
        switch (type) {
            case 0: {
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Runnable runnable = (Runnable) payload;
                // Because scheduleNext sits in finally, the executor advances to its next queued
                // task even when this runnable throws. The exception still propagates to the
                // caller after scheduling.
                try {
                    runnable.run();
                    return;
                } finally {
                    serialExecutor.scheduleNext();
                }
            }
            case 1: {
                BluetoothBoardScanner bluetoothBoardScanner = (BluetoothBoardScanner) target;
                BluetoothDevice bluetoothDevice = (BluetoothDevice) payload;
                // Devices are deduplicated by hardware address with a linear scan, so a device
                // reported repeatedly during one scan is listed only once.
                ArrayList knownDevices = bluetoothBoardScanner.devices;
                int size = knownDevices.size();
                int i = 0;
                while (i < size) {
                    Object knownDevice = knownDevices.get(i);
                    i++;
                    if (((BluetoothDevice) knownDevice).getAddress().equals(bluetoothDevice.getAddress())) {
                        return;
                    }
                }
                // Devices with a null or empty name are never added, even on first sighting, so
                // nameless advertisers stay out of the list.
                if (!(bluetoothDevice.getName() == null || bluetoothDevice.getName().isEmpty())) {
                    bluetoothBoardScanner.devices.add(bluetoothDevice);
                    // 4 is View.INVISIBLE. It hides the status view once at least one named device
                    // is listed. notifyDataSetChanged then redraws the list with the new entry.
                    bluetoothBoardScanner.statusView.setVisibility(4);
                    bluetoothBoardScanner.listener.notifyDataSetChanged();
                }
                return;
            }
            case 2: {
                BluetoothBoardScanner bluetoothBoardScanner = (BluetoothBoardScanner) target;
                androidx.appcompat.app.AlertDialog scanDialog = (androidx.appcompat.app.AlertDialog) payload;
                // Clears the scanning flag, stops the LE scan with the same callback it was
                // started with, and relabels the dialog's positive button (-1 is
                // DialogInterface.BUTTON_POSITIVE) back to the scan label.
                bluetoothBoardScanner.scanning = false;
                bluetoothBoardScanner.adapter.stopLeScan(bluetoothBoardScanner.scanCallback);
                scanDialog.getButton(-1).setText(R.string.scan);
                bluetoothBoardScanner.statusView.setVisibility(4);
                return;
            }
            case 3: {
                BleConnection bleConnection = (BleConnection) target;
                Runnable command = (Runnable) payload;
                try {
                    command.run();
                    return;
                } catch (Exception e) {
                    Log.e("h9", "ERROR: Command exception", e);
                    bleConnection.disconnect();
                    return;
                }
            }
            case 4: {
                ChessboardCallback boardDriverHolder = (ChessboardCallback) target;
                String piecePlacement = (String) payload;
                ChessnutBoardDriver chessnutBoardDriver = boardDriverHolder.driver;
                BoardEventListener boardCallbacks = chessnutBoardDriver.boardController;
                // The payload carries only the piece-placement field. A fixed suffix of white to
                // move, no castling rights, no en-passant square and move counters 0 1 completes
                // it into a full FEN that ChessPosition can parse.
                int[] board = new ChessPosition(piecePlacement + " w - - 0 1").getBoard();
                boolean pendingLedsOn = chessnutBoardDriver.pendingLedsOn;
                // The helper's boolean result replaces pendingLedsOn. onFlipChanged fires only
                // when that value actually changes, so repeated identical updates do not repeat
                // the notification. The position update is always forwarded afterwards.
                boolean resolveLeds = ContextDrawables.flipBoardIfNeeded(board, pendingLedsOn, chessnutBoardDriver);
                chessnutBoardDriver.pendingLedsOn = resolveLeds;
                if (resolveLeds != pendingLedsOn) {
                    chessnutBoardDriver.onFlipChanged(resolveLeds);
                }
                boardCallbacks.onPositionUpdate(board);
                return;
            }
            case 5: {
                LedBoardController ledBoardController = (LedBoardController) target;
                byte[] bytes = (byte[]) payload;
                ByteSink byteSink = ledBoardController.connection;
                // With no connection the bytes are silently dropped. There is no queuing or retry.
                if (byteSink != null) {
                    byteSink.write(bytes);
                }
                return;
            }
            case 6: {
                ChessGameListener boardEventListener = (ChessGameListener) target;
                BatteryStatus batteryStatus = (BatteryStatus) payload;
                Log.i("zl", "Battery level " + batteryStatus.level);
                EboardController eboardController = boardEventListener.controller;
                BatteryStatus copy = eboardController.batteryStatus;
                // getClass here fails fast with NullPointerException if the controller holds no
                // stored status, before any field is copied.
                copy.getClass();
                // The incoming values are copied into the controller's existing status object
                // rather than replacing it, so any holder of that object sees the new level and
                // battery fields.
                copy.level = batteryStatus.level;
                copy.battery = batteryStatus.battery;
                // The listener receives the incoming payload object, not the controller's stored
                // copy.
                eboardController.batteryListener.onBatteryStatus(batteryStatus);
                return;
            }
            case 7: {
                ChessGameListener boardEventListener = (ChessGameListener) target;
                // Duration 0 is Toast.LENGTH_SHORT. The payload supplies the activity used as the
                // toast context.
                Toast.makeText((Activity) payload, boardEventListener.controller.strings.getString(R.string.calibration_complete), 0).show();
                return;
            }
            case 8: {
                EboardFreeAnalysisFragment eboardFreeAnalysisFragment = (EboardFreeAnalysisFragment) target;
                List<EvaluationScore> scores = (List) payload;
                // The fragment's current position is copied and validated. An invalid position
                // yields empty engine text, cleared arrows and a zero evaluation bar.
                ChessPosition chessPosition = new ChessPosition(eboardFreeAnalysisFragment.position);
                if (chessPosition.isValid()) {
                    StringBuilder sb = new StringBuilder();
                    if (!scores.isEmpty()) {
                        for (EvaluationScore evaluationScore : scores) {
                            List<ChessMove> moves = evaluationScore.moves;
                            int depth = evaluationScore.moveNumber;
                            if (!moves.isEmpty()) {
                                ChessPosition evaluatedPosition = evaluationScore.position;
                                // A line computed for a different position is skipped entirely, so
                                // stale engine output for an earlier position never appears.
                                if (!eboardFreeAnalysisFragment.isSamePosition(evaluatedPosition)) {
                                    evaluatedPosition = null;
                                }
                                if (evaluatedPosition != null) {
                                    String scoreText = evaluationScore.scoreText;
                                    if (!scoreText.isEmpty()) {
                                        String infoSuffix;
                                        // Only entries equal to the first entry carry depth and
                                        // speed. Example: depth 20 and getTimeSeconds() 150 give
                                        // the suffix " d20 150kn/s", rendered as "(<b>S</b> d20
                                        // 150kn/s) " for score text S.
                                        if (scores.get(0).equals(evaluationScore)) {
                                            infoSuffix = depth > 0 ? (" d" + depth) : "";
                                            if (evaluationScore.getTimeSeconds() > 0) {
                                                infoSuffix = infoSuffix + " " + evaluationScore.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            infoSuffix = "";
                                        }
                                        sb.append("(<b>");
                                        sb.append(scoreText);
                                        sb.append("</b>");
                                        sb.append(infoSuffix);
                                        sb.append(") ");
                                    }
                                    int lineCount = scores.size();
                                    // Caps principal-variation length by the number of lines
                                    // shown: 2 lines allow 10 moves, 3 allow 8, 4 allow 6. One
                                    // line, or five or more, allow 99.
                                    int i3 = lineCount != 2 ? lineCount != 3 ? lineCount != 4 ? 99 : 6 : 8 : 10;
                                    List<ChessMove> list3 = evaluationScore.moves;
                                    boolean useFigurineNotation = eboardFreeAnalysisFragment.settings.isFigurineNotation();
                                    String str3 = "";
                                    if (!list3.isEmpty()) {
                                        List arrayList2 = new ArrayList(list3);
                                        // Without the pro version each line is cut to its first
                                        // move and a trial-version note is appended. That note is
                                        // added only while the fragment is attached to a context.
                                        if (!eboardFreeAnalysisFragment.settings.isProVersion()) {
                                            arrayList2 = arrayList2.subList(0, 1);
                                        } else if (list3.size() > 1 && arrayList2.size() > i3) {
                                            arrayList2 = arrayList2.subList(0, i3);
                                        }
                                        // The possibly truncated copy is formatted from the
                                        // evaluated position, then converted according to the
                                        // figurine-notation setting.
                                        str3 = "" + GameFileUtils.toFigurineNotation(GameFileUtils.formatMoveList(evaluatedPosition, 1, arrayList2, true), useFigurineNotation);
                                        if (!eboardFreeAnalysisFragment.settings.isProVersion()) {
                                            Context context = eboardFreeAnalysisFragment.getContext();
                                            if (context != null) {
                                                str3 = str3 + " " + ((Object) context.getText(R.string.movetext_trial_version));
                                            }
                                        }
                                    }
                                    sb.append(str3);
                                    sb.append("<br/>");
                                }
                            }
                        }
                    }
                    html = sb.toString();
                }
                TextView textView = eboardFreeAnalysisFragment.engineOutput;
                if (textView != null) {
                    textView.setText(AndroidHelpers.fromHtml(html));
                }
                // Arrows default to on when the preference has never been set. With the preference
                // off, existing arrows are left untouched.
                if (eboardFreeAnalysisFragment.settings.preferences.getBoolean("displayArrows", true)) {
                    if (chessPosition.isValid()) {
                        ArrayList<EngineArrow> arrows = new ArrayList<>();
                        Iterator<EvaluationScore> it = scores.iterator();
                        int rank = 0;
                        while (it.hasNext()) {
                            EvaluationScore entry = it.next();
                            ChessPosition scorePosition = entry.position;
                            List<ChessMove> moves = entry.moves;
                            // Only the first four entries can produce arrows. rank counts every
                            // entry, including skipped ones, so the weight follows the rank in the
                            // list: 175, 132, 89, 46.
                            if (!moves.isEmpty() && rank < 4) {
                                ChessMove chessMove = (ChessMove) moves.get(0);
                                if (eboardFreeAnalysisFragment.isSamePosition(scorePosition)) {
                                    arrows.add(new EngineArrow(chessMove.getSourceMove(), chessMove.getWrappedMove().getTo(), Color.BLUE, 175 - (rank * 43)));
                                }
                            }
                            rank++;
                        }
                        // If no entry produced an arrow, the previously drawn arrows stay on the
                        // board. They are replaced only when at least one new arrow exists.
                        if (!arrows.isEmpty()) {
                            eboardFreeAnalysisFragment.board.setEngineArrows(arrows);
                            eboardFreeAnalysisFragment.board.invalidate();
                        }
                    } else {
                        // An invalid position always removes all engine arrows.
                        eboardFreeAnalysisFragment.board.clearEngineArrows();
                        eboardFreeAnalysisFragment.board.invalidate();
                    }
                }
                // The bar is reset to 0 for an invalid position. The second argument is the
                // inverse of the board's flipped flag.
                if (!chessPosition.isValid()) {
                    eboardFreeAnalysisFragment.evaluationView.setScore(0.0F, !eboardFreeAnalysisFragment.board.flipped);
                    return;
                } else if (scores.isEmpty()) {
                    return;
                } else {
                    EvaluationScore topScore = scores.get(0);
                    List<ChessMove> topMoves = topScore.moves;
                    ChessPosition topPosition = topScore.position;
                    // The bar keeps its previous value when the top line has no moves, belongs to
                    // another position, or its position is already checkmate or stalemate.
                    if (topMoves.isEmpty() || !eboardFreeAnalysisFragment.isSamePosition(topPosition) || topPosition.isMate() || topPosition.isStalemate()) {
                        return;
                    }
                    Double numericScore = topScore.toNumericScore();
                    // A null numeric score also leaves the bar unchanged.
                    if (numericScore != null) {
                        eboardFreeAnalysisFragment.evaluationView.setScore(numericScore.floatValue(), !eboardFreeAnalysisFragment.board.flipped);
                        return;
                    }
                    return;
                }
            }
            case 9: {
                EboardPositionEditorFragment eboardPositionEditorFragment = (EboardPositionEditorFragment) target;
                List<EvaluationScore> scores = (List) payload;
                ChessPosition chessPosition = new ChessPosition(eboardPositionEditorFragment.position);
                if (chessPosition.isValid()) {
                    StringBuilder sb = new StringBuilder();
                    if (!scores.isEmpty()) {
                        for (EvaluationScore evaluationScore : scores) {
                            List<ChessMove> moves = evaluationScore.moves;
                            int depth = evaluationScore.moveNumber;
                            if (!moves.isEmpty()) {
                                ChessPosition evaluatedPosition = evaluationScore.position;
                                // A copy advanced by a null move (makeMove(null)) lets a line
                                // computed for the other side to move still match the editor
                                // position. If the move is refused with IllegalStateException, the
                                // copy stays identical to the original.
                                ChessPosition nullMovePosition = new ChessPosition(evaluatedPosition);
                                try {
                                    nullMovePosition.makeMove(null);
                                } catch (IllegalStateException unused) {
                                }
                                boolean matchedViaNullMove;
                                // A direct match wins. A match only through the advanced copy sets
                                // matchedViaNullMove, which prepends a placeholder move and passes false instead of
                                // true to formatMoveList.
                                if (eboardPositionEditorFragment.isSamePosition(evaluatedPosition)) {
                                    matchedViaNullMove = false;
                                } else if (eboardPositionEditorFragment.isSamePosition(nullMovePosition)) {
                                    evaluatedPosition = nullMovePosition;
                                    matchedViaNullMove = true;
                                } else {
                                    evaluatedPosition = null;
                                    matchedViaNullMove = false;
                                }
                                if (evaluatedPosition != null) {
                                    String scoreText = evaluationScore.scoreText;
                                    if (scoreText.length() > 0) {
                                        String infoSuffix;
                                        if (scores.get(0).equals(evaluationScore)) {
                                            infoSuffix = depth > 0 ? (" d" + depth) : "";
                                            if (evaluationScore.getTimeSeconds() > 0) {
                                                infoSuffix = infoSuffix + " " + evaluationScore.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            infoSuffix = "";
                                        }
                                        sb.append("(<b>");
                                        sb.append(scoreText);
                                        sb.append("</b>");
                                        sb.append(infoSuffix);
                                        sb.append(") ");
                                    }
                                    int lineCount = scores.size();
                                    int i6 = lineCount != 2 ? lineCount != 3 ? lineCount != 4 ? 99 : 6 : 8 : 10;
                                    List<ChessMove> list8 = evaluationScore.moves;
                                    boolean useFigurineNotation = eboardPositionEditorFragment.settings.isFigurineNotation();
                                    String str5 = "";
                                    if (!list8.isEmpty()) {
                                        // Truncation and the placeholder insertion operate on this
                                        // copy, so the entry's own move list is never modified.
                                        List arrayList4 = new ArrayList(list8);
                                        if (!eboardPositionEditorFragment.settings.isProVersion()) {
                                            arrayList4 = arrayList4.subList(0, 1);
                                        } else if (list8.size() > 1 && arrayList4.size() > i6) {
                                            arrayList4 = arrayList4.subList(0, i6);
                                        }
                                        if (matchedViaNullMove) {
                                            // The placeholder is inserted after truncation, so it
                                            // does not count toward the move cap. A non-pro line
                                            // therefore ends up with two entries: the placeholder
                                            // and the first engine move.
                                            arrayList4.add(0, new ChessMove(new com.talviro.chess.pgn.wrapper.ChessMove(), new char[0], 0, null, null));
                                        }
                                        String concatStringInt3 = "" + GameFileUtils.toFigurineNotation(GameFileUtils.formatMoveList(evaluatedPosition, 1, arrayList4, !matchedViaNullMove), useFigurineNotation);
                                        if (!eboardPositionEditorFragment.settings.isProVersion()) {
                                            Context context2 = eboardPositionEditorFragment.getContext();
                                            if (context2 != null) {
                                                concatStringInt3 = concatStringInt3 + " " + ((Object) context2.getText(R.string.movetext_trial_version));
                                            }
                                        }
                                        str5 = concatStringInt3;
                                    }
                                    sb.append(str5);
                                    sb.append("<br/>");
                                }
                            }
                        }
                    }
                    html = sb.toString();
                }
                TextView textView = eboardPositionEditorFragment.engineOutput;
                if (textView != null) {
                    textView.setText(AndroidHelpers.fromHtml(html));
                }
                if (eboardPositionEditorFragment.settings.preferences.getBoolean("displayArrows", true)) {
                    if (chessPosition.isValid()) {
                        ArrayList<EngineArrow> arrows = new ArrayList<>();
                        Iterator<EvaluationScore> it = scores.iterator();
                        int rank = 0;
                        while (it.hasNext()) {
                            EvaluationScore entry = it.next();
                            ChessPosition scorePosition = entry.position;
                            List<ChessMove> moves = entry.moves;
                            ChessPosition nullMovePosition = new ChessPosition(scorePosition);
                            try {
                                nullMovePosition.makeMove(null);
                            } catch (IllegalStateException unused) {
                            }
                            // Unlike the text, arrows are drawn only for lines that match the
                            // editor position directly. A match only through the null-move copy
                            // produces no arrow.
                            if (!moves.isEmpty() && rank < 4) {
                                ChessMove chessMove = (ChessMove) moves.get(0);
                                if (eboardPositionEditorFragment.isSamePosition(scorePosition)) {
                                    arrows.add(new EngineArrow(chessMove.getSourceMove(), chessMove.getWrappedMove().getTo(), Color.BLUE, 175 - (rank * 43)));
                                }
                            }
                            rank++;
                        }
                        if (!arrows.isEmpty()) {
                            eboardPositionEditorFragment.board.setEngineArrows(arrows);
                            eboardPositionEditorFragment.board.invalidate();
                        }
                    } else {
                        eboardPositionEditorFragment.board.clearEngineArrows();
                        eboardPositionEditorFragment.board.invalidate();
                    }
                }
                if (!chessPosition.isValid()) {
                    eboardPositionEditorFragment.evaluationView.setScore(0.0F, !eboardPositionEditorFragment.board.flipped);
                    return;
                } else if (scores.isEmpty()) {
                    return;
                } else {
                    EvaluationScore topScore = scores.get(0);
                    List<ChessMove> topMoves = topScore.moves;
                    ChessPosition topPosition = topScore.position;
                    if (topMoves.isEmpty() || !eboardPositionEditorFragment.isSamePosition(topPosition) || topPosition.isMate() || topPosition.isStalemate()) {
                        return;
                    }
                    Double numericScore = topScore.toNumericScore();
                    if (numericScore != null) {
                        eboardPositionEditorFragment.evaluationView.setScore(numericScore.floatValue(), !eboardPositionEditorFragment.board.flipped);
                        return;
                    }
                    return;
                }
            }
            case 10: {
                String fragmentName = (String) target;
                Violation violation = (Violation) payload;
                // Logs the violation with the fragment name, then rethrows it. It propagates out
                // of run, so the penalty takes effect on the thread running this task.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ".concat(fragmentName), violation);
                throw violation;
            }
            case 11: {
                GameViewerFragment gameViewerFragment = (GameViewerFragment) target;
                List<EvaluationScore> scores = (List) payload;
                // Stores the received lines on the fragment in every mode before any mode-specific
                // handling.
                gameViewerFragment.variations = scores;
                // In engine-play mode nothing is printed. The evaluation is updated, then the
                // first move of the first line is played on the board and forwarded to the e-board
                // controller. The first line must contain at least one move, or get(0) throws.
                if (gameViewerFragment.opMode == OpMode.PLAY_ENGINE) {
                    gameViewerFragment.updateEvaluation(scores);
                    if (!scores.isEmpty()) {
                        ChessMove engineMove = (ChessMove) scores.get(0).moves.get(0);
                        Log.d("GameViewerFragment", "making engine move " + engineMove.getMoveString());
                        gameViewerFragment.makeMove(engineMove, true);
                        gameViewerFragment.eboardController.onMove(engineMove);
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    if (!scores.isEmpty()) {
                        for (EvaluationScore evaluationScore : scores) {
                            List<ChessMove> moves = evaluationScore.moves;
                            int depth = evaluationScore.moveNumber;
                            if (!moves.isEmpty()) {
                                ChessPosition evaluatedPosition = evaluationScore.position;
                                // The alternate position comes from
                                // GameViewerFragment.copyPosition. A line matching only through it
                                // is passed to formatVariations with the matched flag set.
                                ChessPosition copyPosition = GameViewerFragment.copyPosition(evaluatedPosition);
                                boolean matchedViaNullMove;
                                if (gameViewerFragment.isCurrentPosition(evaluatedPosition)) {
                                    matchedViaNullMove = false;
                                } else if (gameViewerFragment.isCurrentPosition(copyPosition)) {
                                    evaluatedPosition = copyPosition;
                                    matchedViaNullMove = true;
                                } else {
                                    evaluatedPosition = null;
                                    matchedViaNullMove = false;
                                }
                                if (evaluatedPosition != null) {
                                    String scoreText = evaluationScore.scoreText;
                                    if (scoreText.length() > 0) {
                                        String infoSuffix;
                                        if (scores.get(0).equals(evaluationScore)) {
                                            infoSuffix = depth > 0 ? (" d" + depth) : "";
                                            if (evaluationScore.getTimeSeconds() > 0) {
                                                infoSuffix = infoSuffix + " " + evaluationScore.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            infoSuffix = "";
                                        }
                                        sb.append("(<b>");
                                        sb.append(scoreText);
                                        sb.append("</b>");
                                        sb.append(infoSuffix);
                                        sb.append(") ");
                                    }
                                    int lineCount = scores.size();
                                    // Uses the same move cap as the other screens: 2 lines give 10
                                    // moves, 3 give 8, 4 give 6, and any other count gives 99.
                                    int maxMoves = lineCount != 2 ? lineCount != 3 ? lineCount != 4 ? 99 : 6 : 8 : 10;
                                    sb.append(gameViewerFragment.formatVariations(evaluatedPosition, evaluationScore.moves, gameViewerFragment.settings.isFigurineNotation(), true, matchedViaNullMove, maxMoves));
                                    sb.append("<br/>");
                                }
                            }
                        }
                    }
                    String engineText = sb.toString();
                    TextView textView = gameViewerFragment.engineOutputView;
                    if (textView != null) {
                        textView.setText(AndroidHelpers.fromHtml(engineText));
                    }
                    if (gameViewerFragment.settings.preferences.getBoolean("displayArrows", true)) {
                        ArrayList<EngineArrow> arrows = new ArrayList<>();
                        Iterator<EvaluationScore> it = scores.iterator();
                        int rank = 0;
                        while (it.hasNext()) {
                            EvaluationScore entry = it.next();
                            ChessPosition scorePosition = entry.position;
                            List<ChessMove> moves = entry.moves;
                            ChessPosition copyPosition = GameViewerFragment.copyPosition(scorePosition);
                            if (!moves.isEmpty() && rank < 4) {
                                ChessMove chessMove = (ChessMove) moves.get(0);
                                // A direct match draws a blue arrow from the source move to the
                                // target square. A match only through the copied position draws a
                                // red arrow from the wrapped move's origin to the move
                                // destination. Both use weights 175, 132, 89 and 46 by rank.
                                if (gameViewerFragment.isCurrentPosition(scorePosition)) {
                                    arrows.add(new EngineArrow(chessMove.getSourceMove(), chessMove.getWrappedMove().getTo(), Color.BLUE, 175 - (rank * 43)));
                                } else if (gameViewerFragment.isCurrentPosition(copyPosition)) {
                                    arrows.add(new EngineArrow(chessMove.getWrappedMove().getFrom(), chessMove.getMoveDestination(), Color.RED, 175 - (rank * 43)));
                                }
                            }
                            rank++;
                        }
                        // Unlike the eboard screens, this screen never clears arrows. When no
                        // arrow is produced, the previous ones remain.
                        if (!arrows.isEmpty()) {
                            gameViewerFragment.board.setEngineArrows(arrows);
                            gameViewerFragment.board.invalidate();
                        }
                    }
                    // The evaluation is refreshed after the text and arrows, with the full list,
                    // including when it is empty.
                    gameViewerFragment.updateEvaluation(scores);
                }
                return;
            }
            case 12:
                ((AndroidHelpers) target).setTypeface((Typeface) payload);
                return;
            default: {
                Activity activity = (Activity) target;
                ChessGame chessGame = (ChessGame) payload;
                // Nothing is shown once the activity is finishing, so no dialog is created for an
                // activity that is going away.
                if (activity.isFinishing()) {
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                // Cancel only dismisses the dialog. Send hands the activity and the game to a
                // CalibrateListener created with type 2.
                dialogBuilder.setPositiveButton(R.string.send, new CalibrateListener(activity, chessGame, (byte) 2));
                dialogBuilder.setTitle(activity.getString(android.R.string.dialog_alert_title));
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogBuilder.setMessage(activity.getString(R.string.game_corrupt));
                dialogBuilder.create().show();
                return;
            }
        }
    }
}
