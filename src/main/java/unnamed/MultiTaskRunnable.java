package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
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
 * Runs one of several unrelated tasks, chosen by type. Target and payload are cast to whatever
 * that branch expects, so a mismatched pairing fails with ClassCastException when run, not when
 * built. Any type other than 0 to 12 falls through to the corrupt-game dialog.
 */
public final class MultiTaskRunnable implements Runnable {
    public final byte type;
    public final Object target;
    public final Object payload;

    public MultiTaskRunnable(Object target, Object payload, byte type) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        byte type = this.type;
        String html = "";
        Object payload = this.payload;
        Object target = this.target;
        switch (type) {
            case 0: {
                SerialExecutor serialExecutor = (SerialExecutor) target;
                Runnable runnable = (Runnable) payload;
                // scheduleNext sits in finally so the serial queue keeps draining even when this
                // task throws. The exception still propagates after the next task has been
                // scheduled.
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
                ArrayList arrayList = bluetoothBoardScanner.devices;
                int size = arrayList.size();
                int i = 0;
                // Devices are deduplicated by address, so repeated scan results for one device add
                // nothing.
                while (i < size) {
                    Object obj = arrayList.get(i);
                    i++;
                    if (((BluetoothDevice) obj).getAddress().equals(bluetoothDevice.getAddress())) {
                        return;
                    }
                }
                // Devices with a null or empty name are never listed. Once one is added, the
                // status line is hidden and the list is refreshed.
                if (!(bluetoothDevice.getName() == null || bluetoothDevice.getName().isEmpty())) {
                    bluetoothBoardScanner.devices.add(bluetoothDevice);
                    bluetoothBoardScanner.statusView.setVisibility(4);
                    bluetoothBoardScanner.listener.notifyDataSetChanged();
                }
                return;
            }
            case 2: {
                BluetoothBoardScanner bluetoothBoardScanner2 = (BluetoothBoardScanner) target;
                androidx.appcompat.app.AlertDialog alertDialog2 = (androidx.appcompat.app.AlertDialog) payload;
                // Ends a scan: clears the flag, stops the callback and puts the button text back
                // to the scan label.
                bluetoothBoardScanner2.scanning = false;
                bluetoothBoardScanner2.adapter.stopLeScan(bluetoothBoardScanner2.scanCallback);
                alertDialog2.getButton(-1).setText(R.string.scan);
                bluetoothBoardScanner2.statusView.setVisibility(4);
                return;
            }
            case 3: {
                BleConnection bleConnection = (BleConnection) target;
                Runnable runnable2 = (Runnable) payload;
                // Only Exception is caught. A failing command is logged and drops the whole
                // connection, while Errors still propagate.
                try {
                    runnable2.run();
                    return;
                } catch (Exception e) {
                    Log.e("h9", "ERROR: Command exception", e);
                    bleConnection.disconnect();
                    return;
                }
            }
            case 4: {
                ChessboardCallback boardDriverHolder = (ChessboardCallback) target;
                String str = (String) payload;
                ChessnutBoardDriver chessnutBoardDriver = boardDriverHolder.driver;
                BoardEventListener boardCallbacks = chessnutBoardDriver.boardController;
                // The payload holds only the piece placement. Appending " w - - 0 1" makes a full
                // FEN with white to move, no castling, no en passant and move 1, so the parsed
                // side to move is always white.
                int[] board = new ChessPosition(str + " w - - 0 1").getBoard();
                boolean z = chessnutBoardDriver.pendingLedsOn;
                // The LEDs are written only when the resolved state differs from the pending one,
                // which avoids a redundant write on every update. The position callback fires
                // either way.
                boolean resolveLeds = ContextDrawables.flipBoardIfNeeded(board, z, chessnutBoardDriver);
                chessnutBoardDriver.pendingLedsOn = resolveLeds;
                if (resolveLeds != z) {
                    chessnutBoardDriver.onFlipChanged(resolveLeds);
                }
                boardCallbacks.onPositionUpdate(board);
                return;
            }
            case 5: {
                LedBoardController ledBoardController = (LedBoardController) target;
                byte[] bArr = (byte[]) payload;
                ByteSink byteSink = ledBoardController.connection;
                // With no connection the bytes are dropped silently, not queued.
                if (byteSink != null) {
                    byteSink.write(bArr);
                }
                return;
            }
            case 6: {
                ChessGameListener boardEventListener = (ChessGameListener) target;
                BatteryStatus batteryStatus = (BatteryStatus) payload;
                Log.i("zl", "Battery level " + batteryStatus.level);
                EboardController eboardController = boardEventListener.controller;
                // The stored status object is updated in place rather than replaced, so every
                // holder of that reference sees the new values. getClass() throws if it is null.
                // The listener receives the incoming object, not the stored one.
                BatteryStatus copy = eboardController.batteryStatus;
                copy.getClass();
                copy.level = batteryStatus.level;
                copy.battery = batteryStatus.battery;
                eboardController.batteryListener.onBatteryStatus(batteryStatus);
                return;
            }
            case 7: {
                ChessGameListener boardEventListener2 = (ChessGameListener) target;
                Toast.makeText((Activity) payload, boardEventListener2.controller.strings.getString(R.string.calibration_complete), 0).show();
                return;
            }
            case 8: {
                EboardFreeAnalysisFragment eboardFreeAnalysisFragment = (EboardFreeAnalysisFragment) target;
                List<EvaluationScore> list = (List) payload;
                // An invalid position leaves html empty. That clears the engine text and the
                // arrows, and resets the evaluation bar to 0.
                ChessPosition chessPosition = new ChessPosition(eboardFreeAnalysisFragment.position);
                if (chessPosition.isValid()) {
                    StringBuilder sb = new StringBuilder();
                    if (!list.isEmpty()) {
                        for (EvaluationScore evaluationScore : list) {
                            List<ChessMove> list2 = evaluationScore.moves;
                            int i2 = evaluationScore.moveNumber;
                            if (!list2.isEmpty()) {
                                ChessPosition evaluatedPosition = evaluationScore.position;
                                // A score computed for a position other than the one shown is
                                // stale, and its line is skipped entirely.
                                if (!eboardFreeAnalysisFragment.isSamePosition(evaluatedPosition)) {
                                    evaluatedPosition = null;
                                }
                                if (evaluatedPosition != null) {
                                    String str2 = evaluationScore.scoreText;
                                    if (!str2.isEmpty()) {
                                        String concatStringInt;
                                        // Only an entry equal to the first one gets the depth and
                                        // speed suffix. Depth is omitted when not above 0, and
                                        // speed when getTimeSeconds is not above 0.
                                        if (list.get(0).equals(evaluationScore)) {
                                            concatStringInt = i2 > 0 ? (" d" + i2) : "";
                                            if (evaluationScore.getTimeSeconds() > 0) {
                                                concatStringInt = concatStringInt + " " + evaluationScore.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            concatStringInt = "";
                                        }
                                        sb.append("(<b>");
                                        sb.append(str2);
                                        sb.append("</b>");
                                        sb.append(concatStringInt);
                                        sb.append(") ");
                                    }
                                    int size2 = list.size();
                                    // The move cap per line shrinks as more lines are shown: 2
                                    // lines give 10 moves, 3 give 8, 4 give 6, and 1 or 5 and more
                                    // give 99. With 3 lines of 12 moves each, every line is cut to
                                    // 8. A single-move line is never cut.
                                    int i3 = size2 != 2 ? size2 != 3 ? size2 != 4 ? 99 : 6 : 8 : 10;
                                    List<ChessMove> list3 = evaluationScore.moves;
                                    boolean useFigurineNotation = eboardFreeAnalysisFragment.settings.isFigurineNotation();
                                    String str3 = "";
                                    if (!list3.isEmpty()) {
                                        List arrayList2 = new ArrayList(list3);
                                        // Without the full version every line is cut to its first
                                        // move and followed by the trial note. The note is left
                                        // out when the fragment has no context.
                                        if (!eboardFreeAnalysisFragment.settings.isProVersion()) {
                                            arrayList2 = arrayList2.subList(0, 1);
                                        } else if (list3.size() > 1 && arrayList2.size() > i3) {
                                            arrayList2 = arrayList2.subList(0, i3);
                                        }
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
                if (eboardFreeAnalysisFragment.settings.preferences.getBoolean("displayArrows", true)) {
                    if (chessPosition.isValid()) {
                        ArrayList<EngineArrow> arrayList3 = new ArrayList<>();
                        Iterator<EvaluationScore> it = list.iterator();
                        int i4 = 0;
                        while (it.hasNext()) {
                            EvaluationScore next = it.next();
                            ChessPosition chessPosition2 = next.position;
                            List<ChessMove> list4 = next.moves;
                            // Only the first four entries can produce arrows. i4 counts every
                            // entry, including skipped ones, so the weight follows the rank in the
                            // list: 175, 132, 89, 46.
                            if (!list4.isEmpty() && i4 < 4) {
                                ChessMove chessMove = (ChessMove) list4.get(0);
                                if (eboardFreeAnalysisFragment.isSamePosition(chessPosition2)) {
                                    arrayList3.add(new EngineArrow(chessMove.getSourceMove(), chessMove.getWrappedMove().getTo(), -16776961, 175 - (i4 * 43)));
                                }
                            }
                            i4++;
                        }
                        // Existing arrows are kept when this update yields none.
                        if (!arrayList3.isEmpty()) {
                            eboardFreeAnalysisFragment.board.setEngineArrows(arrayList3);
                            eboardFreeAnalysisFragment.board.invalidate();
                        }
                    } else {
                        eboardFreeAnalysisFragment.board.clearEngineArrows();
                        eboardFreeAnalysisFragment.board.invalidate();
                    }
                }
                if (!chessPosition.isValid()) {
                    eboardFreeAnalysisFragment.evaluationView.setScore(0.0F, !eboardFreeAnalysisFragment.board.flipped);
                    return;
                } else if (list.isEmpty()) {
                    return;
                } else {
                    EvaluationScore evaluationScore2 = list.get(0);
                    List<ChessMove> list5 = evaluationScore2.moves;
                    ChessPosition chessPosition3 = evaluationScore2.position;
                    // The evaluation bar follows only the first entry. It is left untouched when
                    // that entry has no moves, belongs to another position, is mate or stalemate,
                    // or gives no numeric score.
                    if (list5.isEmpty() || !eboardFreeAnalysisFragment.isSamePosition(chessPosition3) || chessPosition3.isMate() || chessPosition3.isStalemate()) {
                        return;
                    }
                    Double numericScore = evaluationScore2.toNumericScore();
                    if (numericScore != null) {
                        eboardFreeAnalysisFragment.evaluationView.setScore(numericScore.floatValue(), !eboardFreeAnalysisFragment.board.flipped);
                        return;
                    }
                    return;
                }
            }
            case 9: {
                // Same flow as case 8, but a score computed for the position one step before the
                // shown one is also accepted.
                EboardPositionEditorFragment eboardPositionEditorFragment = (EboardPositionEditorFragment) target;
                List<EvaluationScore> list6 = (List) payload;
                ChessPosition chessPosition4 = new ChessPosition(eboardPositionEditorFragment.position);
                if (chessPosition4.isValid()) {
                    StringBuilder sb2 = new StringBuilder();
                    if (!list6.isEmpty()) {
                        for (EvaluationScore evaluationScore3 : list6) {
                            List<ChessMove> list7 = evaluationScore3.moves;
                            int i5 = evaluationScore3.moveNumber;
                            if (!list7.isEmpty()) {
                                ChessPosition evaluatedPosition2 = evaluationScore3.position;
                                ChessPosition chessPosition5 = new ChessPosition(evaluatedPosition2);
                                // The copy is advanced with makeMove(null). If that throws
                                // IllegalStateException, the copy keeps the original position, so
                                // it matches only when the original does.
                                try {
                                    chessPosition5.makeMove(null);
                                } catch (IllegalStateException unused) {
                                }
                                boolean z;
                                // A direct match wins. A match only through the advanced copy sets
                                // z, which prepends a placeholder move and passes false instead of
                                // true to formatMoveList.
                                if (eboardPositionEditorFragment.isSamePosition(evaluatedPosition2)) {
                                    z = false;
                                } else if (eboardPositionEditorFragment.isSamePosition(chessPosition5)) {
                                    evaluatedPosition2 = chessPosition5;
                                    z = true;
                                } else {
                                    evaluatedPosition2 = null;
                                    z = false;
                                }
                                if (evaluatedPosition2 != null) {
                                    String str4 = evaluationScore3.scoreText;
                                    if (str4.length() > 0) {
                                        String concatStringInt2;
                                        if (list6.get(0).equals(evaluationScore3)) {
                                            concatStringInt2 = i5 > 0 ? (" d" + i5) : "";
                                            if (evaluationScore3.getTimeSeconds() > 0) {
                                                concatStringInt2 = concatStringInt2 + " " + evaluationScore3.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            concatStringInt2 = "";
                                        }
                                        sb2.append("(<b>");
                                        sb2.append(str4);
                                        sb2.append("</b>");
                                        sb2.append(concatStringInt2);
                                        sb2.append(") ");
                                    }
                                    int size3 = list6.size();
                                    int i6 = size3 != 2 ? size3 != 3 ? size3 != 4 ? 99 : 6 : 8 : 10;
                                    List<ChessMove> list8 = evaluationScore3.moves;
                                    boolean useFigurineNotation2 = eboardPositionEditorFragment.settings.isFigurineNotation();
                                    String str5 = "";
                                    if (!list8.isEmpty()) {
                                        List arrayList4 = new ArrayList(list8);
                                        if (!eboardPositionEditorFragment.settings.isProVersion()) {
                                            arrayList4 = arrayList4.subList(0, 1);
                                        } else if (list8.size() > 1 && arrayList4.size() > i6) {
                                            arrayList4 = arrayList4.subList(0, i6);
                                        }
                                        if (z) {
                                            // The placeholder is inserted after truncation, so it
                                            // does not count against the cap or the trial limit.
                                            arrayList4.add(0, new ChessMove(new com.talviro.chess.pgn.wrapper.ChessMove(), new char[0], 0, null, null));
                                        }
                                        String concatStringInt3 = "" + GameFileUtils.toFigurineNotation(GameFileUtils.formatMoveList(evaluatedPosition2, 1, arrayList4, !z), useFigurineNotation2);
                                        if (!eboardPositionEditorFragment.settings.isProVersion()) {
                                            Context context2 = eboardPositionEditorFragment.getContext();
                                            if (context2 != null) {
                                                concatStringInt3 = concatStringInt3 + " " + ((Object) context2.getText(R.string.movetext_trial_version));
                                            }
                                        }
                                        str5 = concatStringInt3;
                                    }
                                    sb2.append(str5);
                                    sb2.append("<br/>");
                                }
                            }
                        }
                    }
                    html = sb2.toString();
                }
                TextView textView2 = eboardPositionEditorFragment.engineOutput;
                if (textView2 != null) {
                    textView2.setText(AndroidHelpers.fromHtml(html));
                }
                if (eboardPositionEditorFragment.settings.preferences.getBoolean("displayArrows", true)) {
                    if (chessPosition4.isValid()) {
                        ArrayList<EngineArrow> arrayList5 = new ArrayList<>();
                        Iterator<EvaluationScore> it2 = list6.iterator();
                        int i7 = 0;
                        while (it2.hasNext()) {
                            EvaluationScore next2 = it2.next();
                            ChessPosition chessPosition6 = next2.position;
                            List<ChessMove> list9 = next2.moves;
                            ChessPosition chessPosition7 = new ChessPosition(chessPosition6);
                            try {
                                chessPosition7.makeMove(null);
                            } catch (IllegalStateException unused2) {
                            }
                            if (!list9.isEmpty() && i7 < 4) {
                                ChessMove chessMove2 = (ChessMove) list9.get(0);
                                // Arrows are drawn only for direct matches. Entries matching one
                                // step earlier still use up one of the four ranks.
                                if (eboardPositionEditorFragment.isSamePosition(chessPosition6)) {
                                    arrayList5.add(new EngineArrow(chessMove2.getSourceMove(), chessMove2.getWrappedMove().getTo(), -16776961, 175 - (i7 * 43)));
                                }
                            }
                            i7++;
                        }
                        if (!arrayList5.isEmpty()) {
                            eboardPositionEditorFragment.board.setEngineArrows(arrayList5);
                            eboardPositionEditorFragment.board.invalidate();
                        }
                    } else {
                        eboardPositionEditorFragment.board.clearEngineArrows();
                        eboardPositionEditorFragment.board.invalidate();
                    }
                }
                if (!chessPosition4.isValid()) {
                    eboardPositionEditorFragment.evaluationView.setScore(0.0F, !eboardPositionEditorFragment.board.flipped);
                    return;
                } else if (list6.isEmpty()) {
                    return;
                } else {
                    EvaluationScore evaluationScore4 = list6.get(0);
                    List<ChessMove> list10 = evaluationScore4.moves;
                    ChessPosition chessPosition8 = evaluationScore4.position;
                    if (list10.isEmpty() || !eboardPositionEditorFragment.isSamePosition(chessPosition8) || chessPosition8.isMate() || chessPosition8.isStalemate()) {
                        return;
                    }
                    Double numericScore2 = evaluationScore4.toNumericScore();
                    if (numericScore2 != null) {
                        eboardPositionEditorFragment.evaluationView.setScore(numericScore2.floatValue(), !eboardPositionEditorFragment.board.flipped);
                        return;
                    }
                    return;
                }
            }
            case 10: {
                String str6 = (String) target;
                Violation violation = (Violation) payload;
                // Logs and then rethrows, so the violation ends the thread this runs on.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ".concat(str6), violation);
                throw violation;
            }
            case 11: {
                GameViewerFragment gameViewerFragment = (GameViewerFragment) target;
                List<EvaluationScore> list11 = (List) payload;
                // variations is stored before the branch, so both modes keep the latest list.
                gameViewerFragment.variations = list11;
                if (gameViewerFragment.opMode == OpMode.PLAY_ENGINE) {
                    gameViewerFragment.updateEvaluation(list11);
                    if (!list11.isEmpty()) {
                        // In engine-play mode the first move of the first entry is played at once,
                        // so that entry must have at least one move or get(0) throws. The board
                        // controller is told only after the move is made locally.
                        ChessMove chessMove3 = (ChessMove) list11.get(0).moves.get(0);
                        Log.d("GameViewerFragment", "making engine move " + chessMove3.getMoveString());
                        gameViewerFragment.makeMove(chessMove3, true);
                        gameViewerFragment.eboardController.onMove(chessMove3);
                    }
                } else {
                    StringBuilder sb3 = new StringBuilder();
                    if (!list11.isEmpty()) {
                        for (EvaluationScore evaluationScore5 : list11) {
                            List<ChessMove> list12 = evaluationScore5.moves;
                            int i8 = evaluationScore5.moveNumber;
                            if (!list12.isEmpty()) {
                                ChessPosition evaluatedPosition3 = evaluationScore5.position;
                                ChessPosition copyPosition = GameViewerFragment.copyPosition(evaluatedPosition3);
                                boolean z2;
                                // Same matching as case 9, done here with copyPosition.
                                if (gameViewerFragment.isCurrentPosition(evaluatedPosition3)) {
                                    z2 = false;
                                } else if (gameViewerFragment.isCurrentPosition(copyPosition)) {
                                    evaluatedPosition3 = copyPosition;
                                    z2 = true;
                                } else {
                                    evaluatedPosition3 = null;
                                    z2 = false;
                                }
                                if (evaluatedPosition3 != null) {
                                    String str7 = evaluationScore5.scoreText;
                                    if (str7.length() > 0) {
                                        String concatStringInt4;
                                        if (list11.get(0).equals(evaluationScore5)) {
                                            concatStringInt4 = i8 > 0 ? (" d" + i8) : "";
                                            if (evaluationScore5.getTimeSeconds() > 0) {
                                                concatStringInt4 = concatStringInt4 + " " + evaluationScore5.getTimeSeconds() + "kn/s";
                                            }
                                        } else {
                                            concatStringInt4 = "";
                                        }
                                        sb3.append("(<b>");
                                        sb3.append(str7);
                                        sb3.append("</b>");
                                        sb3.append(concatStringInt4);
                                        sb3.append(") ");
                                    }
                                    int size4 = list11.size();
                                    int i9 = size4 != 2 ? size4 != 3 ? size4 != 4 ? 99 : 6 : 8 : 10;
                                    sb3.append(gameViewerFragment.formatVariations(evaluatedPosition3, evaluationScore5.moves, gameViewerFragment.settings.isFigurineNotation(), true, z2, i9));
                                    sb3.append("<br/>");
                                }
                            }
                        }
                    }
                    String sb4 = sb3.toString();
                    TextView textView3 = gameViewerFragment.engineOutputView;
                    if (textView3 != null) {
                        textView3.setText(AndroidHelpers.fromHtml(sb4));
                    }
                    if (gameViewerFragment.settings.preferences.getBoolean("displayArrows", true)) {
                        ArrayList<EngineArrow> arrayList6 = new ArrayList<>();
                        Iterator<EvaluationScore> it3 = list11.iterator();
                        int i10 = 0;
                        while (it3.hasNext()) {
                            EvaluationScore next3 = it3.next();
                            ChessPosition chessPosition9 = next3.position;
                            List<ChessMove> list13 = next3.moves;
                            ChessPosition copyPosition2 = GameViewerFragment.copyPosition(chessPosition9);
                            if (!list13.isEmpty() && i10 < 4) {
                                ChessMove chessMove4 = (ChessMove) list13.get(0);
                                // A direct match and a match through the copy build arrows from
                                // different squares and pass different constants, which keeps the
                                // two kinds apart.
                                if (gameViewerFragment.isCurrentPosition(chessPosition9)) {
                                    arrayList6.add(new EngineArrow(chessMove4.getSourceMove(), chessMove4.getWrappedMove().getTo(), -16776961, 175 - (i10 * 43)));
                                } else if (gameViewerFragment.isCurrentPosition(copyPosition2)) {
                                    arrayList6.add(new EngineArrow(chessMove4.getWrappedMove().getFrom(), chessMove4.getMoveDestination(), -65536, 175 - (i10 * 43)));
                                }
                            }
                            i10++;
                        }
                        if (!arrayList6.isEmpty()) {
                            gameViewerFragment.board.setEngineArrows(arrayList6);
                            gameViewerFragment.board.invalidate();
                        }
                    }
                    // Outside engine play, the evaluation is refreshed only after the text and
                    // arrows.
                    gameViewerFragment.updateEvaluation(list11);
                }
                return;
            }
            case 12:
                ((AndroidHelpers) target).setTypeface((Typeface) payload);
                return;
            default: {
                Activity activity = (Activity) target;
                ChessGame chessGame = (ChessGame) payload;
                // Nothing is shown while the activity is finishing, so no dialog is attached to a
                // window that is going away.
                if (activity.isFinishing()) {
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                // The send button hands the activity and game to CalibrateListener with type 2.
                // Cancel only closes the dialog.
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
