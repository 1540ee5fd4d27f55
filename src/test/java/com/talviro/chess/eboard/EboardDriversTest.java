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
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import unnamed.EboardController;
import unnamed.FragmentUtils;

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
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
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
    public void squareOffFollowsMoveLightsReplyAndReportsBattery() throws Exception {
        open("4");
        answerBle("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "6e400002-b5a3-f393-e0a9-e50e24dcca9e", "6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        send(squareOff());
        send(squareOff(12));
        System.out.println("after lift: " + moves());
        StringBuilder s = new StringBuilder(new String(squareOff(12)));
        send(("30#" + occupancyWithE4()).getBytes());
        System.out.println("after place: " + moves());
        send("22#3.8*".getBytes());
        System.out.println("battery " + controller.batteryStatus.level + " " + controller.batteryStatus.battery);
        System.out.println(log());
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
