/*
 * Checks that the viewer drives this board through a bound service, here a Binder registered with
 * Robolectric for the launcher's service component. Its onTransact answers transaction 1 with the
 * start placement, keeps every callback binder sent with transaction 6, and keeps the third byte
 * array of every transaction 2. open() must run first: it writes a one-game file, stores board
 * type "9", starts the viewer and picks the e-board menu action, which binds and registers a
 * callback. play() then reports a placement through the newest callback, and the tests read the
 * game, the collected LED arrays, the callback count, a dialog and the free-analysis screen.
 */
package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import unnamed.EboardController;
import unnamed.FragmentUtils;

/** The Chessnut EVO's built-in board, played by a stand-in of its launcher's bound service. */
@RunWith(RobolectricTestRunner.class)
public class EboardEvoTest {
    /**
     * enforceInterface compares this descriptor with the one the caller wrote and throws on a
     * mismatch, so every transaction must carry it.
     */
    static final String TOKEN = "com.chessnutech.chessnutevo.ChessnutServiceInterface";
    final Application app = RuntimeEnvironment.getApplication();
    GameListActivity activity;
    EboardController controller;
    /**
     * Grows by one with each registration, so its size counts the binds made; play() always uses
     * the last entry.
     */
    final List<IBinder> callbacks = new ArrayList<>();
    /**
     * Filled on the binder's calling thread and read by the test, so every access is synchronized
     * on the list itself.
     */
    final List<byte[]> greens = new ArrayList<>();

    /** Binds the stand-in service (position 1, register callback 6, LEDs 2), then connects from the viewer's menu. */
    void open() throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.chessnutech.chessnutevo.launcher",
                "com.chessnutech.chessnutevo.chessnutservice.ChessnutService"), new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(TOKEN);
                if (code == 6) callbacks.add(data.readStrongBinder());
                if (code == 2) {
                    // The first two arrays of transaction 2 are read only to move the parcel on to
                    // the third, the 64-entry array the first test compares.
                    data.createBooleanArray();
                    data.createByteArray();
                    synchronized (greens) { greens.add(data.createByteArray()); }
                }
                // The exception header goes before any result, as the reading side expects; only
                // transaction 1 then writes a value.
                reply.writeNoException();
                // Answering with the start placement lets the board begin in sync with the empty
                // game.
                if (code == 1) reply.writeString("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR");
                return true;
            }
        });
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
        // The intensity 100 stored here is the value later expected on each lit square; commit()
        // writes it before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", "9").putInt("chessnutEvoLedIntensity", 100).commit();
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        EboardConnectionTest.idle(10);
        controller = FragmentUtils.getGameViewerFragment(activity).eboardController;
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_eboard, 0);
        // Lets the bind, the placement query and the callback registration run before a test goes
        // on.
        EboardConnectionTest.idle(10);
    }

    /** The board reports its placement to the registered callback (the callback stub's first call transaction). */
    void play(String placement) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessboardCallback");
        data.writeString(placement);
        // FIRST_CALL_TRANSACTION is 1, the callback's first method; the reply parcel is never
        // read.
        callbacks.get(callbacks.size() - 1).transact(IBinder.FIRST_CALL_TRANSACTION, data, Parcel.obtain(), 0);
        EboardConnectionTest.idle(5);
    }

    @Test
    public void evoFollowsMovePlayedOnBoardAndLightsAppMove() throws Exception {
        open();
        // Only the e-pawn moved, from e2 to e4, relative to the start placement, so the game
        // should begin with 1. e4.
        play("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR");
        assertTrue(controller.game.toPgn(), controller.game.toPgn().startsWith("1. e4"));
        // the app's move is lit on e2 and e4 in green at the set intensity
        synchronized (greens) { greens.clear(); }
        // Replays the current move as though the app had played it; only arrays sent after the
        // clear count.
        controller.onMove(controller.game.getCurrentMove());
        // Gives work done off the main looper real time to run before the looper is idled.
        Thread.sleep(200);
        EboardConnectionTest.idle(3);
        byte[] lit = new byte[64];
        // Squares are counted from a1 = 0 along each rank: e2 is 1 × 8 + 4 = 12 and e4 is 3 × 8 +
        // 4 = 28.
        lit[12] = lit[28] = 100;
        boolean found = false;
        // Other arrays may also have been sent, so one equal match is enough.
        synchronized (greens) { for (byte[] g : greens) found |= java.util.Arrays.equals(lit, g); }
        assertTrue(found);
    }

    @Test
    public void evoRebindsWhenBindingDies() throws Exception {
        open();
        // Keeps unbindService from calling onServiceDisconnected, so only onBindingDied drives
        // what follows.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        ServiceConnection connection = (ServiceConnection) controller.boardConnection.get();
        // Called directly with a null component name, as the connection would receive it when the
        // binding dies.
        connection.onBindingDied(null);
        EboardConnectionTest.idle(5);
        // One registration from open() and one from the rebind.
        assertEquals(2, callbacks.size()); // bound again: the callback is registered anew
        // The placement goes to the newest callback, so the game following it shows the new
        // binding is in use.
        play("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR");
        assertTrue(controller.game.toPgn(), controller.game.toPgn().startsWith("1. e4"));
    }

    @Test
    public void evoWithChessnutVisionOnAsksToTurnItOff() throws Exception {
        // These two secure settings make the launcher's accessibility service appear enabled
        // before open() runs.
        Settings.Secure.putString(app.getContentResolver(), "accessibility_enabled", "1");
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                "com.chessnutech.chessnutevo.launcher/com.chessnut.chessnutnext.ChessnutAccessibilityService");
        open();
        assertEquals(app.getString(R.string.turn_off_chessnut_vision), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void evoFreeAnalysisKeepsScreenOnAndFollowsBoard() throws Exception {
        open();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_free_analysis, 0);
        EboardConnectionTest.idle(8);
        // Robolectric only records the started intent, so the screen is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EboardFreeAnalysisActivity screen = Robolectric.buildActivity(EboardFreeAnalysisActivity.class, intent).setup().get();
        EboardConnectionTest.idle(5);
        // The screen's window must carry FLAG_KEEP_SCREEN_ON.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) screen.getSupportFragmentManager().findFragmentById(R.id.free_analysis);
        assertEquals(2, callbacks.size()); // the screen binds the board itself
        play("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR");
        // The " b" after the placement means black to move, the side to play after white's e4.
        assertTrue(fragment.position.toFen(), fragment.position.toFen().startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
    }
}
