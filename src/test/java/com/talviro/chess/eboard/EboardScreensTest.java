/*
 * Robolectric tests that start the game viewer with a stored board address, give the GATT shadow
 * the board's services so the e-board controller connects, then push board frames through the
 * notify callback and check the screens the viewer menu opens: free analysis, the position editor
 * and the Chessnut game import. open must run first in every test, since it sets activity,
 * controller, gatt and notify, which send, board and menu all use. Each frame goes straight into
 * the GATT callback, and the main looper is then idled so the work the controller posts gets to
 * run.
 */
package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorActivity;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;
import unnamed.ChessEngineAdapter;
import unnamed.EboardController;
import unnamed.FragmentUtils;

/** The e-board screens opened from the viewer, fed by a ChessLink or Chessnut board over BLE (Robolectric's GATT shadow). */
@RunWith(RobolectricTestRunner.class)
public class EboardScreensTest {
    /**
     * Stored as the board address before the viewer starts, and used again to look up the GATT
     * objects that the controller opened for that device.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Ranks go from 1 to 8, with upper case for white; board() reverses each rank into the frame's
     * h-to-a order.
     */
    static final String[] START = {"RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"};
    /**
     * Holds the engine's lib folder, which JUnit deletes after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    GameListActivity activity;
    EboardController controller;
    BluetoothGatt gatt;
    /**
     * The first notify-only characteristic that open sees; send sets its value on every frame.
     */
    BluetoothGattCharacteristic notify;

    /**
     * Each step advances the looper clock by 100 ms and also sleeps 20 ms of real time, so threads
     * off the main looper can post their results; 10 steps give 1 s of looper time.
     */
    static void idle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }

    /**
     * Links the engine file name inside a temporary folder to a stockfish binary on the system and
     * makes that folder the app's native library folder, so the analysis screen can start an
     * engine process.
     */
    @Before
    public void installEngine() throws Exception {
        File lib = tmp.newFolder("lib");
        Files.createSymbolicLink(new File(lib, ChessEngineAdapter.engineFileName()).toPath(), Paths.get("/usr/games/stockfish"));
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
    }

    /** A GATT service of the board with its write and notify characteristics. */
    static BluetoothGattService service(String uuid, String write, String... notifies) {
        // Service type 0 is a primary service.
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString(uuid), 0);
        // Property 8 is write and permission 16 is write; passing null leaves a notify-only
        // service, which the Chessnut board-state service uses.
        if (write != null) svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write), 8, 16));
        for (String n : notifies) {
            // Property 16 is notify and permission 1 is read; the 0x2902 descriptor gets
            // permissions 17, read plus write, so the driver can turn notifications on.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(n), 16, 1);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 17));
            svc.addCharacteristic(c);
        }
        return svc;
    }

    /** Starts the viewer with a stored board of the type, which then accepts the link with its services. */
    void open(String boardType, BluetoothGattService... services) throws Exception {
        File f = new File(app.getCacheDir(), "one.pgn");
        // The move text is only the result "*", so the game starts with no moves.
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
        // commit() writes synchronously, so the viewer reads the board type and address as soon as
        // it starts and then connects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", boardType).putString("bluetoothDeviceAddress", ADDRESS).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle(10);
        controller = FragmentUtils.getGameViewerFragment(activity).eboardController;
        // Starting the viewer made the controller open a GATT link to ADDRESS; the last one in the
        // list is the newest.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        for (BluetoothGattService svc : services) {
            for (BluetoothGattCharacteristic c : svc.getCharacteristics()) {
                // Only characteristics whose properties are exactly 16 (notify) pass this check,
                // so write characteristics are skipped. For Chessnut the board-state service comes
                // first, so notify becomes its 1b7e8262 characteristic.
                if (c.getProperties() != 16) continue;
                shadowOf(gatt).allowCharacteristicNotification(c);
                if (notify == null) notify = c;
            }
            shadowOf(gatt).addDiscoverableService(svc);
        }
        // Reports the link as connected, which lets the controller go on to discover the services
        // added above.
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(10);
        assertTrue(controller.isConnected());
    }

    /** A connected ChessLink board holding the start position. */
    void openChessLink() throws Exception {
        // Board type "3" is ChessLink.
        open("3", service("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616"));
        // The start position on the board gives the controller its first board state.
        board(START);
    }

    void send(int... frame) throws Exception {
        byte[] bytes = new byte[frame.length];
        // The cast keeps the low 8 bits, so 0xBE becomes the byte -66.
        for (int i = 0; i < frame.length; i++) bytes[i] = (byte) frame[i];
        send(bytes);
    }

    void send(byte[] frame) throws Exception {
        // The value is set first, because the callback reads the characteristic it is handed.
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(5);
    }

    /** A ChessLink board frame ('s', ranks 1..8 each from h to a, XOR checksum) through the GATT callback. */
    void board(String... ranks) throws Exception {
        StringBuilder s = new StringBuilder("s");
        for (String r : ranks) s.append(new StringBuilder(r).reverse());
        int x = 0;
        // The checksum is the XOR of every char from 's' through the last square, written as two
        // upper-case hex digits.
        for (char c : s.toString().toCharArray()) x ^= c;
        send(s.append(String.format("%02X", x)).toString().getBytes());
    }

    /** Picks a viewer menu item, lets the board sync settle, and returns the screen it starts. */
    Intent menu(int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // The controller must be suspended, so that only the started screen follows the board.
        // getNextStartedActivity returns null if no screen was started.
        idle(8);
        assertTrue(controller.suspended);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void freeAnalysisShowsBoardPositionWithEngineLineAndReturnsIt() throws Exception {
        openChessLink();
        Intent intent = menu(R.id.item_free_analysis);
        assertEquals(EboardFreeAnalysisActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept, so the test can pause, stop and destroy the screen at its end.
        org.robolectric.android.controller.ActivityController<EboardFreeAnalysisActivity> started = Robolectric.buildActivity(EboardFreeAnalysisActivity.class, intent).setup();
        EboardFreeAnalysisActivity screen = started.get();
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) screen.getSupportFragmentManager().findFragmentById(R.id.free_analysis);
        // 1. e4 played on the board: white moved, so black is to play
        board("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr");
        // The screen builds its position from the board frame alone and picks the side to move
        // from which side's pieces moved.
        String fen = fragment.position.toFen();
        assertTrue(fen, fen.startsWith("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b"));
        // the engine's line is for black's move in that position
        for (int i = 0; i < 50 && !fragment.engineOutput.getText().toString().contains(" 1..."); i++) idle(2);
        assertTrue(fragment.engineOutput.getText().toString(), fragment.engineOutput.getText().toString().contains(" 1..."));
        // the game in the viewer did not follow the board meanwhile
        assertFalse(controller.game.toPgn().contains("e4"));
        // 1... d5 2. exd5 Qxd5: a capture is made by the side whose count stays
        board("RNBQKBNR", "PPPP.PPP", "........", "....P...", "...p....", "........", "ppp.pppp", "rnbqkbnr");
        // The white pawn takes on d5, so black's piece count drops and white's stays, which marks
        // the move as white's capture.
        board("RNBQKBNR", "PPPP.PPP", "........", "........", "...P....", "........", "ppp.pppp", "rnbqkbnr");
        assertTrue(fragment.position.toFen(), fragment.position.toFen().startsWith("rnbqkbnr/ppp1pppp/8/3P4/8/8/PPPP1PPP/RNBQKBNR b"));
        // The black queen goes from d8 to d5 and takes the pawn there, so white is to move next.
        board("RNBQKBNR", "PPPP.PPP", "........", "........", "...q....", "........", "ppp.pppp", "rnb.kbnr");
        fen = fragment.position.toFen();
        assertTrue(fen, fen.startsWith("rnb1kbnr/ppp1pppp/8/3q4/8/8/PPPP1PPP/RNBQKBNR w"));
        // Stores the position as the result, with the FEN in the intent's action.
        screen.onSetPositionClick(null);
        started.pause().stop().destroy(); // the engine process ends with the screen
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(fen, shadowOf(screen).getResultIntent().getAction());
        // Passing the result back to the viewer makes the controller follow the board again.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertFalse(controller.suspended);
    }

    @Test
    public void positionSetUpOnBoardTakesSideToMoveFromFirstKingAndReturnsFen() throws Exception {
        openChessLink();
        Intent intent = menu(R.id.item_edit_position);
        assertEquals(EboardPositionEditorActivity.class.getName(), intent.getComponent().getClassName());
        EboardPositionEditorActivity screen = Robolectric.buildActivity(EboardPositionEditorActivity.class, intent).setup().get();
        EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) screen.getSupportFragmentManager().findFragmentById(R.id.position_editor);
        // the board is cleared, then the black king is put back first, then the rest
        board("........", "........", "........", "........", "........", "........", "........", "........");
        board("........", "........", "........", "........", "........", "........", "........", "....k...");
        // The black king went back on the board before the white king, so black is to move.
        assertEquals(R.id.position_color_black, ((RadioGroup) screen.findViewById(R.id.to_play)).getCheckedRadioButtonId());
        // one king only is no legal position: it can't be set
        assertFalse(screen.findViewById(R.id.button_set_position).isEnabled());
        // Rank 1 has the white king on e1, rank 7 the white queen on d7, and rank 8 the black king
        // on e8, which gives 4k3/3Q4/8/8/8/8/8/4K3.
        board("....K...", "........", "........", "........", "........", "........", "...Q....", "....k...");
        assertTrue(screen.findViewById(R.id.button_set_position).isEnabled());
        screen.findViewById(R.id.button_set_position).performClick();
        String fen = shadowOf(screen).getResultIntent().getAction();
        assertTrue(fen, fen.startsWith("4k3/3Q4/8/8/8/8/8/4K3 b"));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The returned FEN becomes the starting position of the viewer's current game.
        ChessGame game = (ChessGame) ((PgnViewerApplication) app).getCurrentGame().get();
        assertEquals(fen, game.getFen().get());
    }

    @Test
    public void gamesStoredOnChessnutAreImportedIntoChosenFile() throws Exception {
        // Board type "7" is Chessnut. The board-state service has no write characteristic, while
        // the operation service has both write and notify.
        open("7", service("1b7e8261-2877-41c3-b46e-cf057c562023", null, "1b7e8262-2877-41c3-b46e-cf057c562023"),
                service("1b7e8271-2877-41c3-b46e-cf057c562023", "1b7e8272-2877-41c3-b46e-cf057c562023", "1b7e8273-2877-41c3-b46e-cf057c562023"));
        send(0x2A, 0x02, 80, 0); // battery: a regular Chessnut board, whose stored games are then counted
        send(0x32, 0x01, 2);     // two stored games
        // the viewer's e-board dialog item, shown while connected, offers the import
        activity.invalidateOptionsMenu();
        idle(2);
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_eboard_dialog);
        assertTrue(item.isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_eboard_dialog, 0);
        // The dialog's import button starts a document chooser for the target file.
        ShadowDialog.getLatestDialog().findViewById(R.id.eboard_import_existing).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        File out = new File(app.getCacheDir(), "imported.pgn");
        // The target file must be empty, either created now or left empty earlier.
        assertTrue(out.createNewFile() || out.length() == 0);
        // Handing back the chosen file starts the upload from the board.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        idle(3);
        // upload mode: the board counts its files, then sends each game as its positions between file start and end
        send(0x32, 0x01, 2);
        for (int g = 0; g < 2; g++) {
            // 0xBE marks the start of a stored game and 0xED its end; between them come the start
            // position, 1. e4 and 1... e5.
            send(0x37, 0x01, 0xBE);
            send(EboardDriversTest.chessnut("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
            send(EboardDriversTest.chessnut("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
            send(EboardDriversTest.chessnut("RNBQKBNR", "PPPP.PPP", "........", "....P...", "....p...", "........", "pppp.ppp", "rnbqkbnr"));
            send(0x37, 0x01, 0xED);
        }
        // A count of 0 ends the upload.
        send(0x32, 0x01, 0);
        String pgn = new String(Files.readAllBytes(out.toPath()));
        // With limit -1, split keeps trailing empty strings, so the number of parts minus one is
        // the exact number of matches: two games, each "1. e4 e5 *".
        assertEquals(pgn, 2, pgn.split("1\\. e4 e5 \\*", -1).length - 1);
        assertEquals(app.getString(R.string.import_complete), ShadowToast.getTextOfLatestToast());
    }
}
