/*
 * Tests each board type's settings dialog, reached from the viewer's e-board dialog, by the
 * preferences it writes and by the LED frames the board then receives. Calibration for board type
 * "11" is fed reading lines through the board's notify characteristic and checked by the registry
 * it stores. It reuses an EboardDriversTest for the viewer, controller, GATT shadow, send and log.
 * open() must run before settings(), and the app's move comes from e4(), which moves the game to
 * its last move.
 */
package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import com.talviro.pgnviewer.R;

/** The board settings dialogs opened from the viewer's e-board dialog, and the Certabo calibration. */
@RunWith(RobolectricTestRunner.class)
public class EboardSettingsTest {
    /**
     * Service, write and notify UUIDs shared by board types "11", "1" and "10" below.
     */
    static final String UART = "6e400001-b5a3-f393-e0a9-e50e24dcca9e", UART_W = "6e400002-b5a3-f393-e0a9-e50e24dcca9e", UART_N = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    final EboardDriversTest board = new EboardDriversTest();
    final Application app = board.app;
    /**
     * The default preferences, which the dialogs write and the asserts read.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Starts the viewer on the game with the board type stored, and the BLE board accepts the link. */
    void open(String boardType, String moveText, String service, String write, String notifyUuid) throws Exception {
        board.open(boardType, moveText);
        board.answerBle(service, write, notifyUuid);
    }

    /** Viewer menu "e-board" dialog, then its settings button: the board type's settings dialog. */
    Dialog settings() throws Exception {
        board.viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_eboard_dialog));
        // Idles so the e-board dialog is showing before its settings button is clicked.
        EboardDriversTest.idle(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.eboard_settings).performClick();
        EboardDriversTest.idle(2);
        // The newest dialog is the board type's settings dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** A Certabo reading line: 5 id numbers per square a8..h1; stones on ranks 1, 2, 7, 8 except the missing squares. */
    static byte[] certabo(int... missing) {
        StringBuilder s = new StringBuilder();
        for (int sq = 0; sq < 64; sq++) {
            // An effectively final copy of sq, which the lambda needs.
            final int at = sq;
            // Squares 0..15 are ranks 8 and 7 and squares 48..63 ranks 2 and 1; passing 4 as
            // missing empties e8.
            boolean stone = (sq < 16 || sq >= 48) && Arrays.stream(missing).noneMatch(m -> m == at);
            // A stone's id is its square plus one, then four 7s: e8, square 4, gives "5 7 7 7 7";
            // an empty square gives five zeros.
            s.append(stone ? (sq + 1) + " 7 7 7 7 " : "0 0 0 0 0 ");
        }
        // 64 squares × 5 = 320 numbers, ended by a newline.
        return s.append("\n").toString().getBytes();
    }

    /** Presses the Certabo dialog's "calibrate" and checks the calibration squares are lit (ranks 1, 2, 7, 8). */
    void calibrate(Dialog d) throws Exception {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EboardDriversTest.idle(2);
        // Only the latest write is compared, so this frame must be the last one sent after the
        // click.
        assertArrayEquals(new byte[]{-1, -1, 0, 0, 0, 0, -1, -1}, shadowOf(board.gatt).getLatestWrittenBytes());
    }

    @Test
    public void certaboDialogWritesLowGainTagsAndCalibrationRefusesPartialThenAcceptsFullReading() throws Exception {
        open("11", "*", UART, UART_W, UART_N);
        Dialog d = settings();
        // The option is stored as soon as it is clicked.
        d.findViewById(R.id.lowGainTags).performClick();
        assertTrue(prefs.getBoolean("useLowGainTags", false));
        calibrate(d);
        // the black king's stone (e8) is missing: refused after 16 readings, LEDs off
        for (int i = 0; i < 15; i++) board.send(certabo(4));
        // Fifteen partial readings leave the settings dialog the newest, with no verdict yet.
        assertSame(d, ShadowDialog.getLatestDialog());
        board.send(certabo(4));
        // The sixteenth brings up the error dialog; its standard message view holds the text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.calibration_error), message.getText().toString());
        // Eight zero bytes turn all LEDs off.
        assertArrayEquals(new byte[8], shadowOf(board.gatt).getLatestWrittenBytes());
        assertFalse(prefs.contains("certaboPieceRegistry"));
        // all stones in place: 7 readings calibrate them, each stone's id keyed to its piece
        calibrate(settings());
        // Seven full readings complete the calibration.
        for (int i = 0; i < 7; i++) board.send(certabo());
        JSONObject registry = new JSONObject(prefs.getString("certaboPieceRegistry", "{}"));
        // One entry per stone: 16 on ranks 1 and 2, 16 on ranks 7 and 8.
        assertEquals(32, registry.length());
        // Keys are the five numbers in list form: e8 is square 4, so its id starts with 5; e1 is
        // square 60, so its id starts with 61.
        assertEquals(134, registry.getInt("[5, 7, 7, 7, 7]"));
        assertEquals(6, registry.getInt("[61, 7, 7, 7, 7]"));
        assertEquals(app.getString(R.string.calibration_complete), ShadowToast.getTextOfLatestToast());
    }

    /** The game's move 1. e4, as the app (an engine move) sends it to the board. */
    com.talviro.chess.pgn.ChessMove e4() {
        // Moving to the end makes the current move the game's last, 1. e4 in the one-move game
        // opened.
        board.controller.game.moveToEnd();
        return board.controller.game.getCurrentMove();
    }

    @Test
    public void dgtPegasusDialogWritesSettingsAndMoveLedsUseThem() throws Exception {
        // Board type "1", opened on the one-move game.
        open("1", "1. e4 *", UART, UART_W, UART_N);
        Dialog d = settings();
        d.findViewById(R.id.eBoardReversed).performClick();
        ((Slider) d.findViewById(R.id.ledIntensity)).setValue(4);
        ((Slider) d.findViewById(R.id.ledSpeed)).setValue(1);
        // Clicking turns the option off; its default in the assert below is true.
        d.findViewById(R.id.enhancedPositionCheck).performClick();
        assertTrue(prefs.getBoolean("eBoardReversed", false));
        // The getInt defaults differ from the values set, so each match shows the dialog wrote it.
        assertEquals(4, prefs.getInt("dgtPegasusLedIntensity", 2));
        assertEquals(1, prefs.getInt("dgtPegasusLedSpeed", 2));
        assertFalse(prefs.getBoolean("dgtPegasusEnhancedPositionCheck", true));
        // the app's move e2e4 lights both squares at speed 1, intensity 5-4, on the reversed board
        board.controller.onMove(e4());
        EboardDriversTest.idle(3);
        // Log lines show the sent bytes as spaced hex after "-->".
        assertTrue(board.log(), board.log().contains("--> 60 07 05 01 00 01 0B 1B 00"));
    }

    @Test
    public void iChessOneDialogWritesLedIntensityUsedByMoveLeds() throws Exception {
        // Board type "10", opened on the one-move game.
        open("10", "1. e4 *", UART, UART_W, UART_N);
        ((Slider) settings().findViewById(R.id.ledIntensity)).setValue(3);
        // The default 8 differs from the 3 set, so the slider wrote it.
        assertEquals(3, prefs.getInt("iChessOneLedIntensity", 8));
        board.controller.onMove(e4());
        // Lets the LED frame be written before the log is read.
        EboardDriversTest.idle(3);
        // "LE", on/off colours, intensity 3 with the replace bit (the LED frame is a placeholder, README)
        assertTrue(board.log(), board.log().contains("--> 4C 45 00 0F 83"));
    }

    @Test
    public void chessLinkDialogTurnsOffIndicatorLedsAndAppMoveLightsFromAndTo() throws Exception {
        // Board type "3", opened on an empty game.
        open("3", "*", "49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        Dialog d = settings();
        d.findViewById(R.id.indicatorLedsForErrors).performClick();
        d.findViewById(R.id.indicatorLedsForOwnMove).performClick();
        // Both indicator options are now off; their defaults are true.
        assertFalse(prefs.getBoolean("chessLinkIndicatorLedsForErrors", true));
        assertFalse(prefs.getBoolean("chessLinkIndicatorLedsForOwnMove", true));
        board.send(EboardDriversTest.chessLink("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        // The start, then e2-e4, so the game records 1. e4.
        board.send(EboardDriversTest.chessLink("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertTrue(board.controller.game.toPgn().startsWith("1. e4"));
        // the app's (engine's) move: both its squares lit, 4 corners each, though own-move LEDs are off
        board.controller.onMove(board.controller.game.getCurrentMove());
        Thread.sleep(1500); // the LED queue's 1200 ms gap runs in real time
        EboardDriversTest.idle(5);
        // Counts LED frames starting "4C 31 B5" and checks how many values each carries.
        int frames = 0;
        for (String line : board.log().split("\n")) {
            if (!line.contains("--> 4C 31 B5")) continue;
            StringBuilder text = new StringBuilder();
            // Each spaced hex byte is masked to its low seven bits and kept as a character, giving
            // the frame's text.
            for (String hex : line.substring(line.indexOf("--> ") + 4).split(" ")) text.append((char) (Integer.parseInt(hex, 16) & 0x7F));
            // Characters 3 to 164 are 81 two-digit values; removing every "00" and halving counts
            // the rest, which must be 8, four per square.
            assertEquals(8, text.substring(3, 165).replace("00", "").length() / 2);
            frames++;
        }
        // Exactly one such frame, though own-move LEDs are off.
        assertEquals(board.log(), 1, frames);
    }
}
