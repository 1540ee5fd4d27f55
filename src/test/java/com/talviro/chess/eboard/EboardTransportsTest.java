/*
 * Plays the board's side of USB and classic Bluetooth e-board links against the running app. open
 * writes a one-game PGN and the board preferences, then starts GameListActivity. For USB,
 * connectUsb attaches a device and grants permission, and the OpenedUsb shadow keeps the
 * connection the app opens, so tests can feed it bytes and read what the app wrote. The app reads
 * on its own threads, so every check goes through await, and sent drains earlier output before the
 * bytes under test are checked.
 */
package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import unnamed.BluetoothService;
import unnamed.EboardController;
import unnamed.FragmentUtils;
import unnamed.HexUtils;
import unnamed.LedBoardController;

/** The USB serial and classic Bluetooth boards: connecting, following a move played on them, sending the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EboardTransportsTest.OpenedUsb.class)
public class EboardTransportsTest {
    /**
     * Stored as the device address for the Bluetooth test; the USB tests store an empty one.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    final Application app = RuntimeEnvironment.getApplication();
    GameListActivity activity;
    EboardController controller;

    /** Keeps the connection the app opens, so the test can play the device's side of it. */
    @Implements(UsbManager.class)
    public static class OpenedUsb extends ShadowUsbManager {
        /**
         * Static so the test can read the connection the app opened from its own code; each open
         * overwrites it.
         */
        static UsbDeviceConnection connection;

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            return connection = super.openDevice(device);
        }
    }

    /**
     * Preferences are saved with commit, which writes before returning. The activity is built
     * last, after permissions are granted and the adapter is enabled, so the board settings are in
     * place when it starts.
     */
    void open(String boardType, String storedAddress) throws Exception {
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", boardType).putString("bluetoothDeviceAddress", storedAddress).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        EboardDriversTest.idle(10);
        controller = FragmentUtils.getGameViewerFragment(activity).eboardController;
    }

    /**
     * A serial board on USB (bulk IN endpoint of the given packet size, bulk OUT), connected from the e-board menu:
     * the app asks for permission, the user grants it.
     */
    void connectUsb(int packetSize, boolean withEndpoints) throws Exception {
        // A bulk IN endpoint at 0x81 (bit 7 set marks device-to-host) of packetSize bytes and a
        // bulk OUT endpoint at 0x02.
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, packetSize, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        config.setInterfaces(new Parcelable[]{data});
        // Without endpoints the device has no configuration at all, which the cannot-be-opened
        // test relies on.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24577, 0, 0, 0, "FTDI", "board", "1.0",
                withEndpoints ? new UsbConfiguration[]{config} : new UsbConfiguration[0], "0001", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "0001"; }
                });
        UsbManager usb = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        // The device is attached without permission, so the menu action makes the app ask for it;
        // granting it in the manager and broadcasting ACTION_USB_PERMISSION with
        // EXTRA_PERMISSION_GRANTED then gives the user's answer.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_eboard, 0);
        EboardDriversTest.idle(2);
        usb.grantPermission(device);
        app.sendBroadcast(new Intent(EboardController.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        EboardDriversTest.idle(10);
    }

    /**
     * Reads whatever is pending and returns it as hex, empty if nothing is pending; reading
     * consumes the bytes, so a call whose result is ignored clears old output.
     */
    static String sent(InputStream out) {
        try {
            byte[] bytes = new byte[out.available()];
            if (bytes.length > 0) out.read(bytes);
            return HexUtils.toHex(bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    String moves() {
        return controller.game.toPgn();
    }

    /** Bytes fed to a pipe wake its blocked reader within a second: the main looper runs until they are handled. */
    static void await(java.util.function.BooleanSupplier handled) throws Exception {
        // At most 30 rounds of idle(3), then a final assert, so a condition that is never met
        // fails the test instead of hanging it.
        for (int i = 0; i < 30 && !handled.getAsBoolean(); i++) EboardDriversTest.idle(3);
        assertTrue(handled.getAsBoolean());
    }

    @Test
    public void dgtUsbBoardFollowsBoardDumpsAndEndsWhenUnplugged() throws Exception {
        open("8", "");
        connectUsb(64, true); // a 67-byte board dump is longer than a packet
        await(controller::isConnected);
        UsbDeviceConnection board = OpenedUsb.connection;
        // reset, board dump, update mode, battery requests
        assertTrue(sent(shadowOf(board).getOutgoingDataStream()).startsWith(HexUtils.toHex(new byte[]{0x40, 0x42, 0x44, 0x4C})));
        // Dumps are listed from rank 1, uppercase for white: the start, then the e2 pawn on e4,
        // which is read as 1. e4.
        shadowOf(board).writeIncomingData(EboardDriversTest.dgtBoard("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        shadowOf(board).writeIncomingData(EboardDriversTest.dgtBoard("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        await(() -> moves().startsWith("1. e4"));
        // field updates (0x8E, size 5, field a8 = 0 .. h1 = 63, piece): a white queen put on e5 and taken off, then e7-e5
        shadowOf(board).writeIncomingData(new byte[]{(byte) 0x8E, 0, 5, 28, 6});
        await(() -> !controller.boardState.matchesBoard(controller.game.getCurrentPosition()));
        for (byte[] update : new byte[][]{{28, 0}, {12, 0}, {28, 7}}) shadowOf(board).writeIncomingData(new byte[]{(byte) 0x8E, 0, 5, update[0], update[1]});
        await(() -> moves().startsWith("1. e4 e5"));
        // unplugged: the read thread ends
        Thread reader = (Thread) controller.usbConnection.source;
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).setPackage(app.getPackageName()));
        EboardDriversTest.idle(5);
        reader.join(2000);
        assertFalse(reader.isAlive());
        assertFalse(controller.isConnected());
    }

    /** A Certabo report: 5 stone-id numbers per square, a8..h8 first, h1 last; a stone's id here is its piece code and 1 2 3 4. */
    static String certabo(String fen) {
        // ChessPosition's array starts at a1, so report square i maps to (7 - i / 8) × 8 + i % 8:
        // a8 (i = 0) is index 56 and h1 (i = 63) is index 7.
        int[] board = new ChessPosition(fen).getBoard();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            int code = board[(7 - i / 8) * 8 + i % 8];
            // Empty squares send five zeros; occupied ones send the piece code followed by 1 2 3
            // 4, the same form as the registry keys.
            line.append(code == 0 ? "0 0 0 0 0 " : code + " 1 2 3 4 ");
        }
        return line.append('\n').toString();
    }

    @Test
    public void certaboUsbBoardFollowsMoveAndLightsTheAppsMove() throws Exception {
        // stones already calibrated: each id stands for its piece
        JSONObject registry = new JSONObject();
        // Key '[code, 1, 2, 3, 4]' maps to code; repeated codes put the same entry again.
        for (int code : new ChessPosition(START).getBoard()) if (code != 0) registry.put("[" + code + ", 1, 2, 3, 4]", code);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("certaboPieceRegistry", registry.toString()).commit();
        open("6", "");
        String start = certabo(START);
        String afterE4 = certabo("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq - 0 1");
        // The packet size equals the length of one report.
        connectUsb(start.length(), true);
        await(controller::isConnected);
        UsbDeviceConnection board = OpenedUsb.connection;
        shadowOf(board).writeIncomingData(start.getBytes());
        shadowOf(board).writeIncomingData(afterE4.getBytes());
        await(() -> moves().startsWith("1. e4"));
        assertEquals("Certabo", controller.boardId);
        // Drains what the app sent while connecting.
        sent(shadowOf(board).getOutgoingDataStream());
        // the engine's (app's) move: one LED byte per rank from rank 8, bit 7 - file; e2 and e4 lit
        controller.onMove(controller.game.getCurrentMove());
        EboardDriversTest.idle(2);
        // Byte 4 is rank 4 and byte 6 is rank 2, each 0x08, since bit 7 - 4 = 3 marks file e.
        assertEquals("0000000008000800", sent(shadowOf(board).getOutgoingDataStream()).replace(" ", ""));
    }

    @Test
    public void usbBoardThatCannotBeOpenedEndsNotConnectedWithMessage() throws Exception {
        open("6", "");
        connectUsb(64, false);
        await(() -> ShadowToast.showedToast(app.getString(R.string.unable_to_connect_eboard)));
        assertFalse(controller.isConnected());
        assertFalse(controller.boardConnection.isPresent());
    }

    @Test
    public void dgtRevelationOnClassicBluetoothFollowsSquareUpdatesLightsMovesAndReportsBattery() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName("PCS-REVII-081500");
        open("2", ADDRESS);
        await(controller::isConnected);
        // The socket's input feeder carries what the app reads; its output sink holds what the app
        // wrote.
        BluetoothService service = (BluetoothService) ((LedBoardController) controller.boardConnection.get()).connection;
        BluetoothSocket socket = service.connectedThread.socket;
        java.io.OutputStream board = shadowOf(socket).getInputStreamFeeder();
        board.write(EboardDriversTest.dgtBoard("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        // field updates (0x8E, size 5, field a8 = 0 .. h1 = 63, piece): e2 emptied, white pawn on e4
        board.write(new byte[]{(byte) 0x8E, 0, 5, 52, 0});
        board.write(new byte[]{(byte) 0x8E, 0, 5, 36, 1});
        await(() -> moves().startsWith("1. e4"));
        sent(shadowOf(socket).getOutputStreamSink());
        // the engine's (app's) move lights its from and to squares (0x60 LED frames, fields 52 and 36)
        controller.onMove(controller.game.getCurrentMove());
        // Each sent call drains the sink, so every read is appended to leds and the two frames are
        // matched across rounds.
        StringBuilder leds = new StringBuilder();
        await(() -> leds.append(' ').append(sent(shadowOf(socket).getOutputStreamSink())).toString().contains(HexUtils.toHex(new byte[]{0x60, 4, 1, 52, 52, 0, 0x60, 4, 1, 36, 36, 0})));
        // battery frame 0xA0, size 12: level 88 (of 255 scaled by 1.1375), discharging
        board.write(new byte[]{(byte) 0xA0, 0, 12, 88, 0, 0, 0, 0, 0, 0, 0, 2});
        // 88 × 1.1375 = 100.1, which is reported as 100.
        await(() -> controller.batteryStatus.level == 100);
        assertEquals(Battery.DISCHARGING, controller.batteryStatus.battery);
        // the board closes its end of the link: the connection is lost
        board.close();
        await(() -> ShadowToast.showedToast(app.getString(R.string.lost_connection)));
        assertFalse(controller.isConnected());
    }
}
