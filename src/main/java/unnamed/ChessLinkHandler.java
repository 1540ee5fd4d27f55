/*
 * Dispatches Handler messages three ways, chosen by the kind byte fixed at construction, with
 * target holding the object each way works on. Kind 0 forwards dialog button codes to a click
 * listener carried in the message, or dismisses a dialog. Kind 1 turns e-board connection-state,
 * data and error messages into calls on an EboardController: its engine callbacks, its preferences
 * and toasts. Any other kind drains a PgnDataFile's queue of pending broadcasts and delivers each
 * intent to its live receivers.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talviro.bluetooth.ConnectionState;
import com.talviro.chess.eboard.EBoardType;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class ChessLinkHandler extends Handler {
    /**
     * Selects the branch taken in handleMessage; it is final, so one handler serves one purpose
     * for its whole life.
     */
    public final byte kind;
    /**
     * Its expected type depends on kind: a WeakReference to the dialog for 0, an EboardController
     * for 1 and a PgnDataFile otherwise. A mismatch fails with ClassCastException in
     * handleMessage.
     */
    public Object target;

    /**
     * Binds to the calling thread's looper through Handler's no-argument constructor and leaves
     * target null.
     */
    public ChessLinkHandler() {
        kind = 0;
    }

    /**
     * Messages are handled on the given looper; b becomes kind and obj becomes target.
     */
    public ChessLinkHandler(Object obj, Looper looper, byte b) {
        super(looper);
        kind = b;
        target = obj;
    }

    @Override
    public final void handleMessage(Message message) {
        // kind 0: dialog buttons, 1: e-board connection, otherwise pending broadcasts
        switch (kind) {
            case 0:
                switch (message.what) {
                    // -1, -2 and -3 are DialogInterface's positive, negative and neutral button
                    // codes. The listener comes from obj and the dialog from the weak reference,
                    // which yields null once the dialog is collected; the listener receives that
                    // value as it is.
                    case -3:
                    case -2:
                    case -1:
                        ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference<DialogInterface>) target).get(), message.what);
                        return;
                    // Here obj carries the dialog itself; other what codes are ignored.
                    case 1:
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    default:
                        return;
                }
            case 1:
                EboardController eboardController = (EboardController) target;
                // getActivity() is null once the fragment is detached, so every toast branch below
                // checks hostActivity first.
                androidx.fragment.app.Fragment baseFragment = eboardController.fragment;
                Activity hostActivity = baseFragment.getActivity();
                int what = message.what;
                // Cached locals for the two board types that the connection-state branch treats
                // specially.
                EBoardType certabo = EBoardType.CERTABO;
                EBoardType dgtClassicBluetooth = EBoardType.DGT_CLASSIC_BLUETOOTH;
                // what 1 is a connection-state change, handled in the final else; 2 and 3 carry
                // byte arrays; 5, 6 and 7 go to the switch below.
                if (what != 1) {
                    if (what == 2) {
                        byte[] bytes = (byte[]) message.obj;
                        ChessGame chessGame = eboardController.game;
                        // useBoardPosition picks which position of the game is passed to
                        // setSearchState, together with a copy of the board state.
                        ChessPosition boardPosition = eboardController.useBoardPosition ? chessGame.getBoardPosition() : chessGame.getMovePosition();
                        // Without callbacks the bytes are dropped and not logged. When callbacks
                        // are present they receive a clone, so they own an array separate from the
                        // message's.
                        if (eboardController.boardConnection.isPresent()) {
                            ((EngineCallbacks) eboardController.boardConnection.get()).setSearchState(boardPosition, eboardController.boardState.copyBoard(), (byte[]) bytes.clone());
                            Log.d("zl", "bluetooth:<-- " + HexUtils.toHex((byte[]) bytes));
                        }
                    } else if (what != 3) {
                        switch (what) {
                            // Shows the lost_connection string as a short toast (duration 0 is
                            // Toast.LENGTH_SHORT).
                            case 5:
                                if (hostActivity != null) {
                                    Toast.makeText(hostActivity, baseFragment.getString(R.string.lost_connection), 0).show();
                                    return;
                                }
                                return;
                            case 6:
                                if (hostActivity != null) {
                                    Toast.makeText(hostActivity, baseFragment.getString(R.string.unable_to_connect_eboard), 0).show();
                                    return;
                                }
                                return;
                            case 7:
                                // Overwrites the stored bluetoothDeviceAddress preference with an
                                // empty string. commit writes synchronously and its result is
                                // ignored; nothing is written when no activity is attached.
                                if (hostActivity != null) {
                                    SharedPreferences.Editor edit = eboardController.preferences.edit();
                                    edit.putString("bluetoothDeviceAddress", "");
                                    edit.commit();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    } else {
                        byte[] bytes2 = (byte[]) message.obj;
                        // Logged before the presence check, unlike what 2, so these bytes are
                        // logged even when no callbacks exist.
                        Log.d("zl", "bluetooth:--> " + HexUtils.toHex((byte[]) bytes2));
                        if (eboardController.boardConnection.isPresent()) {
                            ((EngineCallbacks) eboardController.boardConnection.get()).onDataReceived((byte[]) bytes2.clone());
                        }
                    }
                } else {
                    EBoardType boardType = eboardController.getBoardType();
                    // arg1 indexes the ConnectionState values array, which is cached lazily in
                    // ConnectionState.cachedValues so values() is not cloned on every message. An
                    // out-of-range arg1 throws ArrayIndexOutOfBoundsException.
                    int stateIndex = message.arg1;
                    ConnectionState[] states = ConnectionState.cachedValues;
                    if (states == null) {
                        states = ConnectionState.values();
                        ConnectionState.cachedValues = states;
                    }
                    switch (states[stateIndex].ordinal()) {
                        // Ordinal 2 gives the two cached board types, and any type
                        // EboardController.isSupported accepts, the same start-up as ordinal 3;
                        // other types are marked not connected. updateStatus runs in both cases,
                        // unlike in ordinal 3.
                        case 2:
                            if (boardType == dgtClassicBluetooth || boardType == certabo || EboardController.isSupported(boardType)) {
                                eboardController.connected = true;
                                // The scanner is dismissed and then nulled, so a later state
                                // message does not dismiss it a second time.
                                if (eboardController.scanner != null) {
                                    eboardController.scanner.dismiss();
                                    eboardController.scanner = null;
                                }
                                Log.i("zl", "sendInit");
                                // Engine callbacks are paused before startSession. With no
                                // callbacks present, connected stays true but no session starts.
                                if (eboardController.boardConnection.isPresent()) {
                                    ((EngineCallbacks) eboardController.boardConnection.get()).pause();
                                    eboardController.startSession();
                                }
                            } else {
                                eboardController.connected = false;
                            }
                            eboardController.updateStatus();
                            Log.i("zl", "Bluetooth connecting...");
                            return;
                        // Ordinal 0 always closes the connection; only board types other than the
                        // two cached ones also release the engine and reset the connection.
                        case 0:
                            eboardController.closeConnection();
                            Log.i("zl", "Bluetooth disconnected...");
                            if (boardType != dgtClassicBluetooth && boardType != certabo) {
                                eboardController.releaseEngine();
                                eboardController.resetConnection();
                                return;
                            }
                            return;
                        // Repeats the start-up of ordinal 2, but without the board-type check and
                        // without calling updateStatus.
                        case 3:
                            Log.i("zl", "Bluetooth connected to " + eboardController.deviceAddress);
                            eboardController.connected = true;
                            if (eboardController.scanner != null) {
                                eboardController.scanner.dismiss();
                                eboardController.scanner = null;
                            }
                            Log.i("zl", "sendInit");
                            if (eboardController.boardConnection.isPresent()) {
                                ((EngineCallbacks) eboardController.boardConnection.get()).pause();
                                eboardController.startSession();
                                return;
                            }
                            return;
                        // Closes the connection and lets the controller handle the unsupported
                        // device, then shows a long toast (duration 1 is Toast.LENGTH_LONG) if an
                        // activity is attached.
                        case 4:
                            eboardController.closeConnection();
                            Log.i("zl", "Bluetooth unsupported");
                            eboardController.handleUnsupported();
                            if (hostActivity != null) {
                                Toast.makeText(hostActivity, baseFragment.getString(R.string.device_not_supported), 1).show();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                return;
            default:
                // Only what 1 drains broadcasts; any other message goes to Handler's default
                // handling.
                if (message.what != 1) {
                    super.handleMessage(message);
                    return;
                } else {
                    PgnDataFile pgnDataFile = (PgnDataFile) target;
                    // Repeats until the pending list is empty, so broadcasts queued during
                    // delivery are handled in a later pass of the same message.
                    while (true) {
                        BroadcastReceiverEntry broadcastReceiverEntry;
                        int size;
                        ChessUiHelper[] chessUiHelperArr;
                        // The pending list in state is copied out and cleared while holding the
                        // lock on pgnDataFile.data; delivery runs after the lock is released, so
                        // it is not held while receivers run.
                        synchronized (((HashMap) pgnDataFile.data)) {
                            size = ((ArrayList) pgnDataFile.state).size();
                            if (size <= 0) {
                                return;
                            }
                            chessUiHelperArr = new ChessUiHelper[size];
                            ((ArrayList) pgnDataFile.state).toArray(chessUiHelperArr);
                            ((ArrayList) pgnDataFile.state).clear();
                        }
                        int i = 0;
                        while (i < size) {
                            // Each pending entry pairs an Intent, held in target, with its
                            // receiver entries, held in state.
                            ChessUiHelper chessUiHelper = chessUiHelperArr[i];
                            int size2 = ((ArrayList) chessUiHelper.state).size();
                            for (int j = 0; j < size2; j++) {
                                broadcastReceiverEntry = (BroadcastReceiverEntry) ((ArrayList) chessUiHelper.state).get(j);
                                // Entries flagged dead are skipped; each live receiver gets the
                                // PgnDataFile's index as its Context.
                                if (!broadcastReceiverEntry.dead) {
                                    broadcastReceiverEntry.receiver.onReceive((Context) pgnDataFile.index, (Intent) chessUiHelper.target);
                                }
                            }
                            i++;
                        }
                    }
                }
        }
    }
}
