/*
 * Runs GameListActivity under Robolectric to check how the e-board controller connects, reconnects
 * and disconnects. Each test writes a one-game PGN and the preferences through open(), then plays
 * the board's side by hand. answer() completes the GATT link the app opened, evoBoard() registers
 * a Binder for bindService, and scan callbacks and USB intents are fired directly. idle() advances
 * the main looper between steps so posted work runs. Assertions read the controller, toolbar menu,
 * started services, toasts and the protocol log in the cache directory.
 */
package com.talviro.chess.eboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import com.talviro.chess.eboard.notification.EBoardNotificationService;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameViewerFragment;
import com.talviro.pgnviewer.activity.PgnViewerPreferencesActivity;
import com.talviro.pgnviewer.activity.UsbEventReceiverActivity;
import unnamed.ChessLinkBoard;
import unnamed.EboardController;
import unnamed.FragmentUtils;

/** Connecting an e-board from the viewer; the board is played by Robolectric's Bluetooth/USB shadows. */
@RunWith(RobolectricTestRunner.class)
public class EboardConnectionTest {
    /**
     * The tests find the GATTs the app opened by calling getRemoteDevice again with this address.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    // Square Off Pro: Nordic UART service, write and notify characteristics
    static final UUID SVC = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); menu() and the toolbar lookups read it, so open() must run first.
     */
    GameListActivity activity;
    /**
     * Set by answer(); tests give it a value and pass it to the app's GATT callback as board data.
     */
    BluetoothGattCharacteristic notify;

    /**
     * Each step runs 100 ms of main-looper time, then sleeps 20 ms of real time so work on other
     * threads can advance. For example, idle(10) is one second of looper time.
     */
    static void idle(int steps) throws Exception {
        for (int i = 0; i < steps; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20); }
    }

    /**
     * The PGN has tags and a result but no moves. The activity opens it through an ACTION_VIEW
     * file URI, and the returned controller belongs to its viewer fragment.
     */
    EboardController open(String boardType, String storedAddress) throws Exception {
        File f = new File(app.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"W\"]\n[Black \"B\"]\n[Result \"*\"]\n\n*\n"); }
        // commit() writes synchronously, so the activity built below already reads the board type
        // and address on start. Tests pass "" when the board is found by scanning and ADDRESS when
        // it should reconnect at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("eBoard", boardType).putString("bluetoothDeviceAddress", storedAddress).commit();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // setup() runs create, start and resume, so preferences, permissions and the enabled
        // adapter must be in place before this call.
        activity = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle(10);
        return FragmentUtils.getGameViewerFragment(activity).eboardController;
    }

    /**
     * Chooses a toolbar item as a tap would and then lets its posted work run; the e-board,
     * preferences and share actions are all reached this way.
     */
    void menu(int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(10);
    }

    /** The board's side of the GATT link: offers the UART service and accepts the link. */
    BluetoothGatt answer() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        java.util.List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT is the app's latest connect attempt. If the app has opened none, this
        // throws IndexOutOfBoundsException.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(SVC, 0);
        // These are the platform constants: 16 is PROPERTY_NOTIFY and 1 is PERMISSION_READ. The
        // write characteristic below uses PROPERTY_WRITE (8) and PERMISSION_WRITE (16), and the
        // descriptor's 17 is read plus write.
        notify = new BluetoothGattCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), 16, 1);
        // 0x2902 is the standard client characteristic configuration descriptor, which is written
        // to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 17));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"), 8, 16));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        // Lets the shadow accept the app's request to enable notifications on this characteristic.
        shadowOf(gatt).allowCharacteristicNotification(notify);
        // Fires the connected callback at the app, which then discovers the service added above.
        // The idle lets that sequence finish before the caller asserts.
        shadowOf(gatt).notifyConnection(ADDRESS);
        idle(10);
        return gatt;
    }

    /** The Chessnut EVO's own service, as the launcher app would bind it: answers the position and takes the callback. */
    static final java.util.List<Integer> evoCalls = new java.util.ArrayList<>();

    /**
     * Registers binder as the service for that component, so a bindService to it within this
     * application reaches this local Binder. It must run before the app binds, which is why tests
     * call it before open() or before storing type "9".
     */
    static android.os.Binder evoBoard() {
        android.os.Binder binder = new android.os.Binder() {
            @Override protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
                // enforceInterface fails the call unless the caller wrote this interface token
                // first. Every code is recorded and answered with success, and only code 1 gets a
                // string back.
                data.enforceInterface("com.chessnutech.chessnutevo.ChessnutServiceInterface");
                evoCalls.add(code);
                reply.writeNoException();
                if (code == 1) reply.writeString("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR");
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(
                "com.chessnutech.chessnutevo.launcher", "com.chessnutech.chessnutevo.chessnutservice.ChessnutService"), binder);
        return binder;
    }

    /**
     * Reads the whole log as one string; Files.readAllBytes throws if the controller has not
     * created logs/eboard.log yet.
     */
    String protocolLog() throws Exception {
        return new String(Files.readAllBytes(new File(app.getCacheDir(), "logs/eboard.log").toPath()));
    }

    @Test
    public void boardTypeChosenInPreferencesGetsItsDriverAndEvoHidesTheList() throws Exception {
        // Type "0" leaves the controller disabled; that is the baseline the preference change must
        // alter.
        EboardController controller = open("0", "");
        assertFalse(controller.isEnabled());
        menu(R.id.item_preferences);
        // Robolectric does not launch the preferences screen, so its intent is taken from the
        // shadow and the activity is built from it by hand.
        Intent prefsIntent = shadowOf(activity).getNextStartedActivity();
        PgnViewerPreferencesActivity prefs = Robolectric.buildActivity(PgnViewerPreferencesActivity.class, prefsIntent).setup().get();
        ListPreference list = (ListPreference) prefs.findPreference("eBoard");
        // setValue persists the choice. Within five idle steps the controller must switch its
        // driver to ChessLinkBoard and show the e-board item.
        list.setValue("3");
        idle(5);
        assertTrue(controller.boardConnection.get() instanceof ChessLinkBoard);
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_eboard).isVisible());
        // the Chessnut EVO is a board with its own service: the list is emptied
        evoBoard();
        // A fresh screen built from the same intent after "9" is stored, with the service
        // registered, must offer no board entries at all.
        list.setValue("9");
        PgnViewerPreferencesActivity evo = Robolectric.buildActivity(PgnViewerPreferencesActivity.class, prefsIntent).setup().get();
        assertEquals(0, ((ListPreference) evo.findPreference("eBoard")).getEntries().length);
    }

    @Test
    public void scannedBoardConnectsFromMenuWithNotificationWhoseActionDisconnects() throws Exception {
        // Type "4" with no stored address, so the e-board item leads to an LE scan rather than a
        // direct link.
        EboardController controller = open("4", "");
        menu(R.id.action_eboard);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Squareoff Pro");
        // Every scan callback the app registered gets the named device at RSSI -50 with an empty
        // scan record. The dialog must still list the device only once.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
        idle(2);
        ListView rows = ((androidx.appcompat.app.AlertDialog) controller.scanner.dialog).getListView();
        assertEquals(1, rows.getAdapter().getCount());
        // Picking the row starts the link, which answer() completes. The picked address must then
        // be stored.
        shadowOf(rows).performItemClick(0);
        idle(5);
        answer();
        assertTrue(controller.isConnected());
        assertEquals(ADDRESS, PreferenceManager.getDefaultSharedPreferences(app).getString("bluetoothDeviceAddress", ""));
        // the foreground notification, run as the system would start it
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(EBoardNotificationService.class.getName(), serviceIntent.getComponent().getClassName());
        EBoardNotificationService service = Robolectric.buildService(EBoardNotificationService.class, serviceIntent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.eboard_connected), notification.extras.getString(Notification.EXTRA_TITLE));
        // Sending the first action's PendingIntent must end the link, drop the board connection,
        // stop the service and leave an outgoing 25#* frame in the log. idle(25) gives it 2.5 s of
        // looper time.
        notification.actions[0].actionIntent.send();
        idle(25);
        assertFalse(controller.isConnected());
        assertFalse(controller.boardConnection.isPresent());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(protocolLog().contains("--> 25#*"));
    }

    @Test
    public void storedBoardReconnectsOnStartAndItsLogIsShared() throws Exception {
        // With ADDRESS stored, the app opens a GATT on start without any menu action, and answer()
        // completes it.
        EboardController controller = open("4", ADDRESS);
        answer();
        assertTrue(controller.isConnected());
        // The value is set and the callback called directly, as if the board had sent the frame.
        notify.setValue("22#3.8*".getBytes());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle(5);
        menu(R.id.action_share_eboard_protocol);
        // The share action starts a chooser whose EXTRA_INTENT must carry the log as EXTRA_STREAM.
        // The log must hold an outgoing 14#1* frame and the received frame, marked --> and <--.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        String log = protocolLog();
        assertTrue(log, log.contains("--> 14#1*"));
        assertTrue(log, log.contains("<-- 22#3.8*"));
    }

    @Test
    public void eboardItemPressedWhileStoredBoardReconnectsOpensNoSecondLink() throws Exception {
        EboardController controller = open("4", ADDRESS);
        menu(R.id.action_eboard);
        // The reconnect begun on open plus the menu press must leave exactly one GATT, and that
        // one must still connect.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
        answer();
        assertTrue(controller.isConnected());
    }

    @Test
    public void chessnutEvoConnectsThroughItsService() throws Exception {
        // evoCalls is static, so it is emptied before the binder is registered and the app binds.
        evoCalls.clear();
        evoBoard();
        EboardController controller = open("9", "");
        // Type "9" connects through the bound service when the item is chosen, with no GATT
        // answered at all.
        menu(R.id.action_eboard);
        assertTrue(controller.isConnected());
        // the callback is registered (6) and the board's position read (1)
        assertTrue(evoCalls.toString(), evoCalls.contains(6) && evoCalls.contains(1));
        boolean notified = false;
        // All started services are searched, so the check does not depend on which service started
        // last.
        for (Intent started : shadowOf(app).getAllStartedServices()) notified |= started.getComponent().getClassName().equals(EBoardNotificationService.class.getName());
        assertTrue(notified);
    }

    @Test
    public void boardThatDoesNotAnswerEndsNotConnectedWithMessage() throws Exception {
        EboardController controller = open("4", ADDRESS);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // get(0) is the GATT the reconnect opened on start. Its callbacks are then driven by hand
        // instead of through notifyConnection.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).setGattCallback(shadowOf(gatt).getGattCallback());
        // the link comes up but the board never answers the service discovery
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
        // A failed discovery after a successful connect must leave the controller disconnected. It
        // must also show the unable_to_connect_eboard toast and reset the item title to
        // action_bluetooth.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        idle(10);
        assertFalse(controller.isConnected());
        assertEquals(app.getString(R.string.unable_to_connect_eboard), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.action_bluetooth), ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_eboard).getTitle());
    }

    @Test
    public void attachedUsbBoardAsksForPermission() throws Exception {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 4292, 60000, 0, 0, 0, "Silicon Labs", "CP2102", "1.0",
                new UsbConfiguration[0], "0001", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "0001"; }
                });
        UsbManager usb = (UsbManager) app.getSystemService(android.content.Context.USB_SERVICE);
        // The device is registered with the shadow UsbManager before the attach intent, so the app
        // can find it there.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        // Setup runs the attach handling, after which the activity must already be finishing.
        UsbEventReceiverActivity receiver = Robolectric.buildActivity(UsbEventReceiverActivity.class, attached).setup().get();
        assertTrue(receiver.isFinishing());
        // the permission request's answer comes back to the app's USB receiver through this PendingIntent
        android.app.PendingIntent answer = android.app.PendingIntent.getBroadcast(app, 0, new Intent(EboardController.ACTION_USB_PERMISSION).setPackage(app.getPackageName()),
                android.app.PendingIntent.FLAG_NO_CREATE | android.app.PendingIntent.FLAG_MUTABLE);
        assertNotNull(answer);
    }
}
