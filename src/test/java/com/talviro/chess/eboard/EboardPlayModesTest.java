/*
 * Tests autoplay, guess-the-move, view-mode sync and the viewer's lifecycle with a board connected
 * through an EboardDriversTest, whose app, viewer, controller, GATT shadow, send, answerBle and
 * log are reused. open() writes a three-ply game, stores the board type, device address and a zero
 * autoplay delay, grants the Bluetooth permissions, enables the adapter and starts the viewer. A
 * test then has the board accept the link and send its first state. Progress is read as the
 * viewer's ply count, and the board's traffic as the "-->" lines of the log.
 */
package com.talviro.chess.eboard;

import static com.talviro.chess.eboard.EboardDriversTest.chessLink;
import static com.talviro.chess.eboard.EboardDriversTest.idle;
import static com.talviro.chess.eboard.EboardDriversTest.occupancyWithE4;
import static com.talviro.chess.eboard.EboardDriversTest.squareOff;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import unnamed.FragmentUtils;

/** Autoplay, guess-the-move and the viewer's lifecycle with a board stand-in connected. */
@RunWith(RobolectricTestRunner.class)
public class EboardPlayModesTest {
    /**
     * Its viewer and controller fields are filled by open() below, since this class starts the
     * activity itself.
     */
    final EboardDriversTest board = new EboardDriversTest();
    /**
     * Kept as a controller rather than the activity, so the lifecycle test can pause, stop,
     * restart and destroy it.
     */
    ActivityController<GameListActivity> activity;

    /** Opens 1. e4 e5 2. Nf3 in the viewer with the board type stored, so it connects on start. */
    void open(String boardType) throws Exception {
        File f = new File(board.app.getCacheDir(), "game.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 e5 2. Nf3 *\n"); }
        PreferenceManager.getDefaultSharedPreferences(board.app).edit().putString("eBoard", boardType)
                .putString("bluetoothDeviceAddress", EboardDriversTest.ADDRESS).putInt("autoPlayTimeDelay", 0).commit();
        // Both runtime permissions and an enabled adapter let the stored board be connected when
        // the viewer starts.
        shadowOf(board.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
        idle(10);
        board.viewer = FragmentUtils.getGameViewerFragment(activity.get());
        board.controller = board.viewer.eboardController;
    }

    void openSquareOff() throws Exception {
        open("4");
        board.answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        // The board's first report once it has accepted the link.
        board.send(squareOff());
    }

    int ply() {
        // Plies played up to the viewer's current move: 0 at the game's start, 3 after 1. e4 e5 2.
        // Nf3.
        return board.viewer.getCurrentGame().getPlyCount();
    }

    /** With a board the autoplayed move is lit on it, and the next one waits until the board has it. */
    @Test
    public void autoplayMirrorsEachMoveAndWaitsForTheBoard() throws Exception {
        openSquareOff();
        // Starts autoplay as the options menu would.
        board.viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_autoplay_start_stop));
        idle(30);
        // One ply, then a halt: the next move has to wait until the board reports the first one
        // played.
        assertEquals(1, ply());
        assertTrue(board.log(), board.log().contains("--> 25#e2e4*"));
        assertFalse(board.log().contains("25#e7e5*"));
        board.send(squareOff(12));
        board.send(("30#" + occupancyWithE4()).getBytes());
        idle(30);
        // Only after these two frames does autoplay reach ply 2 and send the next move.
        assertEquals(2, ply());
        assertTrue(board.log(), board.log().contains("--> 25#e7e5*"));
    }

    /** In view mode, frames of a board in sync leave the viewer where it is; the game's next move on the board moves it on. */
    @Test
    public void boardInSyncLeavesTheViewerAndItsNextMoveMovesItOn() throws Exception {
        // A six-ply game on board type "3", opened through the shared helper.
        board.open("3", "1. d4 d5 2. c4 e6 3. Nc3 Nf6 *");
        board.answerBle("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        board.send(chessLink("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        // The start position, sent twice, leaves the viewer at ply 0.
        board.send(chessLink("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        assertEquals(0, ply());
        // Three clicks put the viewer after 1. d4 d5 2. c4, ply 3, ahead of the board.
        for (int i = 0; i < 3; i++) board.viewer.nextMoveButton.performClick();
        idle(3);
        // These two frames show 1. d4 d5 and then 2. c4, positions the viewer has already reached,
        // so it stays at ply 3.
        board.send(chessLink("RNBQKBNR", "PPP.PPPP", "........", "...P....", "...p....", "........", "ppp.pppp", "rnbqkbnr"));
        board.send(chessLink("RNBQKBNR", "PP..PPPP", "........", "..PP....", "...p....", "........", "ppp.pppp", "rnbqkbnr"));
        assertEquals(3, ply());
        // Black's e7-e6 is the game's next move, so the viewer follows to ply 4.
        board.send(chessLink("RNBQKBNR", "PP..PPPP", "........", "..PP....", "...p....", "....p...", "ppp..ppp", "rnbqkbnr"));
        assertEquals(4, ply());
    }

    /** A Chessnut too: the autoplayed move is lit (LED frame 0A 08) and the next one waits for the board. */
    @Test
    public void autoplayWaitsForTheChessnutAndLightsItsMove() throws Exception {
        open("7");
        board.answerChessnut();
        // The start position puts the board in sync before autoplay begins.
        board.send(EboardDriversTest.chessnut("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        board.viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_autoplay_start_stop));
        idle(30);
        assertEquals(1, ply());
        // toHex output with its spaces removed: the first four characters are the latest write's
        // first two bytes.
        assertEquals("0A08", unnamed.HexUtils.toHex(shadowOf(board.gatt).getLatestWrittenBytes()).replace(" ", "").substring(0, 4).toUpperCase());
        // The board now shows e4 played, so autoplay moves on to the second ply.
        board.send(EboardDriversTest.chessnut("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        idle(30);
        assertEquals(2, ply());
    }

    /** A move played on the board is judged against the game; the game's reply is lit on the board. */
    @Test
    public void guessTheMoveJudgesTheBoardsMoveAndMirrorsTheReply() throws Exception {
        open("3");
        board.answerBle("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        // Turns guess-the-move on.
        board.viewer.onOptionsItemSelected(new RoboMenuItem(R.id.item_guess_the_move_mode));
        // 1. d4 is not the game's first move: a toast, and the viewer stays at ply 0.
        board.send(chessLink("RNBQKBNR", "PPP.PPPP", "........", "...P....", "........", "........", "pppppppp", "rnbqkbnr"));
        assertEquals("Wrong move", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ply());
        // 1. e4 matches the game, so the viewer takes it.
        board.send(chessLink("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertEquals(1, ply());
        // split yields one more piece than there are matches, so this is the LED frame count plus
        // one, taken before the reply.
        int leds = board.log().split("--> 4C 31").length;
        Thread.sleep(1100); // the reply comes a second (real time) after the guess
        idle(10);
        // The game's reply, 1... e5, was played by the viewer.
        assertEquals("e5", board.viewer.getCurrentGame().getCurrentMove().getMoveString());
        Thread.sleep(1500); // the ChessLink LED queue's gap runs in real time
        idle(5);
        // At least one LED frame was added after the reply.
        assertTrue(board.log(), board.log().split("--> 4C 31").length > leds);
    }

    /** Backgrounded, the board stays connected (LEDs off); leaving the viewer disconnects it and drops the receivers. */
    @Test
    public void backgroundKeepsTheBoardAndDestroyDisconnectsIt() throws Exception {
        openSquareOff();
        // The baseline that destroy must bring down by exactly three.
        int receivers = shadowOf(board.app).getRegisteredReceivers().size();
        assertTrue(receivers >= 3); // Bluetooth state, USB, notification's disconnect
        // The process lifecycle event is passed in directly, so the controller sees the app in the
        // background.
        board.viewer.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_STOP);
        assertFalse(board.controller.inForeground);
        activity.pause().stop();
        idle(5);
        // Stopping the activity keeps the link; instead the frame with nothing between "#" and "*"
        // is written.
        assertTrue(board.controller.isConnected());
        assertTrue(board.log(), board.log().contains("--> 25#*"));
        // The matching ON_START brings the controller back to the foreground before the activity
        // restarts.
        board.viewer.onStateChanged(ProcessLifecycleOwner.get(), Lifecycle.Event.ON_START);
        activity.start().resume();
        idle(5);
        assertTrue(board.controller.inForeground);
        assertTrue(board.controller.isConnected());
        // Only destroy ends the link: disconnected, service no longer started, and three receivers
        // fewer.
        activity.pause().stop().destroy();
        idle(20);
        assertFalse(board.controller.isConnected());
        assertFalse(board.controller.serviceStarted);
        assertEquals(receivers - 3, shadowOf(board.app).getRegisteredReceivers().size());
    }
}
