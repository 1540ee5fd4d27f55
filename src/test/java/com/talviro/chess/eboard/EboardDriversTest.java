package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import unnamed.EBoardController;
import unnamed.EboardController;
import unnamed.FragmentUtils;
import unnamed.HexUtils;

/** Each board type's driver with a stand-in board on its transport: moves played on the board, LEDs, battery. */
@RunWith(RobolectricTestRunner.class)
public class EboardDriversTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final Application app = RuntimeEnvironment.getApplication();
    GameViewerFragment viewer;
    EboardController controller;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notify;

    static void idle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }

    /** Starts the viewer with the board type and a stored board address, so it connects on start. */
    void open(String boardType) throws Exception {
        open(boardType, "*");
    }

    /** The same, on a game with the given move text (its result last). */
    void open(String boardType, String moveText) throws Exception {
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n" + moveText + "\n"); }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", boardType).putString("bluetoothDeviceAddress", ADDRESS).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle(10);
        viewer = FragmentUtils.getGameViewerFragment(activity);
        controller = viewer.eboardController;
    }

    /** The BLE board accepts the link with its service (write and notify characteristics). */
    void answerBle(String service, String write, String... notifies) throws Exception {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService svc = new BluetoothGattService(UUID.fromString(service), 0);
        svc.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write), 8, 16));
        for (String n : notifies) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(n), 16, 1);
            c.addDescriptor(new BluetoothGattDescriptor(CCC, 17));
            if (svc.getCharacteristic(c.getUuid()) == null) svc.addCharacteristic(c);
            shadowOf(gatt).allowCharacteristicNotification(c);
            if (notify == null) notify = c;
        }
        shadowOf(gatt).addDiscoverableService(svc);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(10);
        assertTrue(controller.isConnected());
    }

    void send(byte[] frame) throws Exception {
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(5);
    }

    String log() throws Exception {
        return new String(Files.readAllBytes(new File(app.getCacheDir(), "logs/eboard.log").toPath()));
    }

    String moves() {
        return controller.game.toPgn();
    }

    /** Square Off column-major occupancy of the given squares (a1 = 0). */
    static byte[] squareOff(int... empty) {
        StringBuilder s = new StringBuilder("30#");
        for (int k = 0; k < 64; k++) {
            int sq = (k % 8) * 8 + k / 8;
            boolean occupied = sq < 16 || sq >= 48;
            for (int e : empty) if (e == sq) occupied = false;
            s.append(occupied ? '1' : '0');
        }
        return s.append('*').toString().getBytes();
    }

    @Test
    public void squareOffFollowsMoveLightsItAndReportsBattery() throws Exception {
        open("4");
        answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        send(squareOff());
        send(squareOff(12));
        assertFalse(moves().contains("e4"));
        // a frame may come in short pieces: they are joined once each
        send("3".getBytes());
        send("0".getBytes());
        send(("#" + occupancyWithE4()).getBytes());
        assertTrue(moves(), moves().startsWith("1. e4"));
        // the engine's (app's) move is shown on the board: from and to squares lit
        controller.onMove(controller.game.getCurrentMove());
        idle(5);
        assertTrue(log(), log().contains("--> 25#e2e4*"));
        send("22#3.8*".getBytes());
        assertEquals(100, controller.batteryStatus.level);
        assertEquals(Battery.DISCHARGING, controller.batteryStatus.battery);
    }

    /** A ChessLink board frame: 's', ranks 1..8 each from h to a, XOR checksum as two hex digits. */
    static byte[] chessLink(String... ranks) {
        StringBuilder s = new StringBuilder("s");
        for (String r : ranks) s.append(new StringBuilder(r).reverse());
        int x = 0;
        for (char c : s.toString().toCharArray()) x ^= c;
        return s.append(String.format("%02X", x)).toString().getBytes();
    }

    @Test
    public void chessLinkFollowsFullPositionAndLightsMove() throws Exception {
        open("3");
        answerBle("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        send(chessLink("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        send(chessLink("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertTrue(moves(), moves().startsWith("1. e4"));
        Thread.sleep(1500); // the LED queue's 1200 ms gap runs in real time
        idle(10);
        // LED frames: "L15" + 81 corner cells as hex + checksum, odd parity on every byte; the
        // move's target square is lit (its 4 corners)
        java.util.List<Integer> lit = new java.util.ArrayList<>();
        for (String line : log().split("\n")) {
            if (!line.contains("--> 4C 31 B5")) continue;
            StringBuilder text = new StringBuilder();
            for (String hex : line.substring(line.indexOf("--> ") + 4).split(" ")) {
                int b = Integer.parseInt(hex, 16);
                assertEquals(1, Integer.bitCount(b) % 2);
                text.append((char) (b & 0x7F));
            }
            assertEquals(3 + 162 + 2, text.length());
            lit.add(text.substring(3, 165).replace("00", "").length() / 2);
        }
        assertEquals(log(), java.util.Arrays.asList(4), lit);
        // once the board holds the game's position the LEDs go off: 'X' + checksum
        assertTrue(log(), log().contains("--> 58 B5 38"));
    }

    @Test
    public void boardSetUpReversedIsFlippedAndFollowed() throws Exception {
        open("3");
        answerBle("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        // white sits on the far side of the board: every square comes rotated by 180 degrees
        send(chessLink("rnbkqbnr", "pppppppp", "........", "........", "........", "........", "PPPPPPPP", "RNBKQBNR"));
        send(chessLink("rnbkqbnr", "pppppppp", "........", "........", "...P....", "........", "PPP.PPPP", "RNBKQBNR"));
        assertTrue(moves(), moves().startsWith("1. e4"));
    }

    /** Another board type chosen while a ChessLink is connected: the new type's driver stands and the e-board item connects it. */
    @Test
    public void boardTypeChangedWhileConnectedKeepsNewDriver() throws Exception {
        open("3");
        answerBle("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-8841-43F4-A8D4-ECBE34729BB3", "49535343-1E4D-4BD9-BA61-23C647249616");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", "10").commit();
        idle(5);
        assertTrue(controller.boardConnection.isPresent() && controller.boardConnection.get() instanceof unnamed.IChessOneController);
        // the board picked in the scan dialog is stored; the e-board item then opens its link
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bluetoothDeviceAddress", ADDRESS).commit();
        ((androidx.appcompat.widget.Toolbar) viewer.getActivity().findViewById(com.talviro.pgnviewer.R.id.toolbar)).getMenu().performIdentifierAction(com.talviro.pgnviewer.R.id.action_eboard, 0);
        idle(5);
        answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /** A DGT board dump: 0x86, length 67 (hi*128 + lo), then fields a8..h1 in DGT piece codes. */
    static byte[] dgtBoard(String... ranks) {
        String codes = ".PRNBKQprnbkq";
        byte[] frame = new byte[67];
        frame[0] = (byte) 0x86;
        frame[2] = 67;
        for (int f = 0; f < 64; f++) frame[3 + f] = (byte) codes.indexOf(ranks[7 - f / 8].charAt(f % 8));
        return frame;
    }

    @Test
    public void dgtPegasusFollowsBoardDump() throws Exception {
        open("1");
        answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        send(dgtBoard("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        send(dgtBoard("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertTrue(moves() + log(), moves().startsWith("1. e4"));
    }

    /** A Chessnut board frame 01 24 + 32 nibble-packed squares (ranks 1..8 given a..h) + 4 time bytes. */
    static byte[] chessnut(String... ranks) {
        String codes = ".qkbpnRPrBNQK";
        byte[] frame = new byte[38];
        frame[0] = 1;
        frame[1] = 0x24;
        for (int k = 0; k < 64; k++) {
            int code = codes.indexOf(ranks[k / 8].charAt(k % 8));
            int at = 2 + (7 - k / 8) * 4 + 3 - (k % 8) / 2;
            frame[at] |= (byte) (k % 2 == 0 ? code << 4 : code);
        }
        return frame;
    }

    /** The Chessnut board accepts the link with its board-state and operation services. */
    void answerChessnut() throws Exception {
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService board = new BluetoothGattService(UUID.fromString("1b7e8261-2877-41c3-b46e-cf057c562023"), 0);
        BluetoothGattService op = new BluetoothGattService(UUID.fromString("1b7e8271-2877-41c3-b46e-cf057c562023"), 0);
        notify = new BluetoothGattCharacteristic(UUID.fromString("1b7e8262-2877-41c3-b46e-cf057c562023"), 16, 1);
        BluetoothGattCharacteristic opNotify = new BluetoothGattCharacteristic(UUID.fromString("1b7e8273-2877-41c3-b46e-cf057c562023"), 16, 1);
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[]{notify, opNotify}) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, 17));
            shadowOf(gatt).allowCharacteristicNotification(c);
        }
        board.addCharacteristic(notify);
        op.addCharacteristic(opNotify);
        op.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("1b7e8272-2877-41c3-b46e-cf057c562023"), 8, 16));
        shadowOf(gatt).addDiscoverableService(board);
        shadowOf(gatt).addDiscoverableService(op);
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(10);
        assertTrue(controller.isConnected());
    }

    @Test
    public void chessnutFollowsFullPositionAndReportsBattery() throws Exception {
        open("7");
        answerChessnut();
        send(chessnut("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        send(chessnut("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertTrue(moves() + log(), moves().startsWith("1. e4"));
        // the app's move lights from and to: LED frame 0A 08, a byte per rank from 8 to 1, the same file bit on ranks 4 and 2
        controller.onMove(controller.game.getCurrentMove());
        idle(3);
        byte[] leds = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(HexUtils.toHex(leds), "0A08", HexUtils.toHex(leds).replace(" ", "").substring(0, 4).toUpperCase());
        assertTrue(HexUtils.toHex(leds), leds[6] != 0 && leds[6] == leds[8] && Integer.bitCount(leds[6] & 0xff) == 1);
        assertEquals(2, java.util.stream.IntStream.range(2, 10).filter(i -> leds[i] != 0).count());
        // battery: level 8 while charging reads as LOW
        send(new byte[]{0x2A, 0x02, 8, 1});
        assertEquals(8, controller.batteryStatus.level);
        assertEquals(Battery.LOW, controller.batteryStatus.battery);
        // a frame in two chunks whose time bytes read 01 24, like a frame start
        byte[] e5 = chessnut("RNBQKBNR", "PPPP.PPP", "........", "....P...", "....p...", "........", "pppp.ppp", "rnbqkbnr");
        e5[34] = 1;
        e5[35] = 0x24;
        send(Arrays.copyOf(e5, 37));
        send(Arrays.copyOfRange(e5, 37, 38));
        assertTrue(moves(), moves().startsWith("1. e4 e5"));
        // the board initialised again: the LED timer it replaces is stopped
        EBoardController board = (EBoardController) controller.boardConnection.get();
        java.util.Timer ledTimer = board.ledController.timer;
        board.pause();
        assertThrows(IllegalStateException.class, () -> ledTimer.schedule(new java.util.TimerTask() { public void run() { } }, 0));
    }

    /** A Chessnut Move (identified by its 41 03 0C battery frame) sets up the position of a game opened in the app. */
    @Test
    public void chessnutMoveArrangesTheOpenedGamesPosition() throws Exception {
        open("7");
        answerChessnut();
        send(new byte[]{65, 3, 12, 1, 80});
        ((android.widget.ListView) viewer.getActivity().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        idle(5);
        // the 35-byte frame (42 21, two squares a byte from rank 8 down, 00) goes out in 20-byte writes: its tail holds ranks 2 and 1
        String tail = HexUtils.toHex(shadowOf(gatt).getLatestWrittenBytes()).replace(" ", "").toUpperCase();
        assertEquals("000000000000" + "77777777" + "A6C99B6A" + "00", tail);
    }

    /** An iChessOne "=p" frame: 32 bytes, rows 8..1, two squares a byte (high nibble first), Chessnut codes. */
    static byte[] iChessOne(String... ranks) {
        String codes = ".qkbpnRPrBNQK";
        byte[] frame = new byte[34];
        frame[0] = '=';
        frame[1] = 'p';
        for (int k = 0; k < 64; k++) {
            int code = codes.indexOf(ranks[k / 8].charAt(k % 8));
            frame[2 + (7 - k / 8) * 4 + (k % 8) / 2] |= (byte) (k % 2 == 0 ? code << 4 : code);
        }
        return frame;
    }

    @Test
    public void iChessOneFollowsFullPosition() throws Exception {
        open("10");
        answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        assertTrue(log(), log().contains("--> 52 48")); // "RH", the version request
        send(iChessOne("RNBQKBNR", "PPPPPPPP", "........", "........", "........", "........", "pppppppp", "rnbqkbnr"));
        send(iChessOne("RNBQKBNR", "PPPP.PPP", "........", "....P...", "........", "........", "pppppppp", "rnbqkbnr"));
        assertTrue(moves() + log(), moves().startsWith("1. e4"));
    }

    static String occupancyWithE4() {
        StringBuilder s = new StringBuilder();
        for (int k = 0; k < 64; k++) {
            int sq = (k % 8) * 8 + k / 8;
            boolean occupied = (sq < 16 || sq >= 48) && sq != 12 || sq == 28;
            s.append(occupied ? '1' : '0');
        }
        return s.append('*').toString();
    }
}
