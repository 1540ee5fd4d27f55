/*
 * Drives an electronic chess board from the game screens. startConnection builds one driver for
 * the board type stored in preferences and wraps it in a UciEngine. connect then reaches the
 * device over the transport that type needs, and the drivers report back through handler, which
 * runs on the main looper, and listener, both built around this controller. Game positions and
 * moves go out through updateBoard and sendMoveToBoard. boardConnection holds the driver and gates
 * almost every method, while connected, suspended and syncRequested decide whether anything is
 * sent. releaseEngine must run before another board type can take effect, because startConnection
 * keeps an existing driver.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.talviro.chess.eboard.Battery;
import com.talviro.chess.eboard.EBoardType;
import com.talviro.chess.eboard.notification.EBoardNotificationReceiver;
import com.talviro.chess.eboard.notification.EBoardNotificationService;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.R;
import com.talviro.util.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-board hub: creates the driver for the chosen board type (pref "eBoard") with its transport
 * (BLE, classic Bluetooth, USB serial or the Chessnut EVO service), receives the e-board handler's
 * messages, keeps the board state, mirrors the game to the board and runs the foreground
 * notification while a board is connected.
 */
public final class EboardController implements BatteryListener {
    /**
     * Action of the permission-result broadcast: requestUsbPermission puts it in the PendingIntent
     * and usbReceiver listens for it.
     */
    public static final String ACTION_USB_PERMISSION = "com.talviro.pgnviewer.USB_PERMISSION";

    public final Fragment fragment;
    public final Board board;
    public final boolean inViewer;
    public final SharedPreferences preferences;
    public final ChessLinkHandler handler;
    public final ChessLogger logger;
    public final BoardEventListener listener;
    public final Context strings;
    /**
     * The last position read from the board. isMoveHandled compares it with the game, and
     * resetState replaces it with a fresh PgnBuilder.
     */
    public PgnBuilder boardState = new PgnBuilder((byte) 0);
    /**
     * Holds the current EngineCallbacks driver or is EMPTY. Being present means a driver exists,
     * not that the board is connected; the connected flag tracks that.
     */
    public Optional boardConnection = Optional.EMPTY;
    public ChessGame game;
    public BluetoothBoardScanner scanner;
    /**
     * The Bluetooth address, or the USB device name for USB boards. resetConnection clears it to
     * empty.
     */
    public String deviceAddress = "";
    /**
     * Level -1 marks an unknown battery; the e-board dialog only shows the level when it is 0 or
     * more.
     */
    public BatteryStatus batteryStatus = new BatteryStatus(-1, Battery.EXHAUSTED);
    public BatteryListener batteryListener;
    public EboardHelper boardHelper = new EboardHelper();
    public Optional logFileUri = Optional.EMPTY;
    public Runnable pendingAction;
    public OpMode opMode = OpMode.VIEW;
    public int playerColor = -1;
    public boolean liveMode;
    public boolean resetOnStart;
    public boolean active;
    public boolean connected;
    /**
     * Set by pause. While it is set, updateBoard sends nothing, onBoardSquare ignores squares and
     * onBoardPosition broadcasts the reading instead of matching it.
     */
    public boolean suspended;
    public boolean syncRequested;
    public boolean inForeground = true;
    /**
     * Stops repeated connect calls from opening a second enable-Bluetooth request while one is
     * pending; onBluetoothEnabled clears it.
     */
    public boolean enablingBluetooth;
    public boolean useBoardPosition;
    public boolean boardUpdated;
    /**
     * True between a successful startService and stopService. It keeps the notification receiver
     * from being registered or unregistered twice.
     */
    public boolean serviceStarted;
    /**
     * Transport shared with the USB drivers. startConnection creates it, connectUsb hands it a
     * SerialConnectThread, and releaseEngine stops it and sets it to null.
     */
    public PgnDataFile usbConnection;
    public String boardId = "";
    public UciEngine engine;
    public final CommandQueue commandQueue;
    public final EBoardNotificationReceiver notificationReceiver;
    public final BroadcastReceiver bluetoothReceiver;
    public final BroadcastReceiver usbReceiver;

    public EboardController(Fragment fragment, Board board, boolean inViewer) {
        this.fragment = fragment;
        this.board = board;
        this.inViewer = inViewer;
        Context context = fragment.requireContext();
        this.strings = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Bound to the main looper, so any message sent to it, from any thread, is handled on the
        // UI thread where views and the menu may be touched.
        this.handler = new ChessLinkHandler(this, Looper.getMainLooper(), (byte) 1);
        this.logger = new ChessLogger(context);
        this.boardHelper.preferences = this.preferences;
        this.boardHelper.reversed = this.preferences.getBoolean("eBoardReversed", false);
        this.listener = new ChessGameListener(this);
        this.batteryListener = this;
        // The delay is converted to milliseconds, so a stored 2 becomes 2000.
        this.commandQueue = new CommandQueue(listener, preferences.getInt("eBoardMoveDelay", 0) * 1000L);
        // The receivers are built once so the same instances can be registered here and in
        // startService and later unregistered.
        this.notificationReceiver = new EBoardNotificationReceiver(this);
        this.bluetoothReceiver = new EboardReceiver(this, (byte) 0);
        this.usbReceiver = new EboardReceiver(this, (byte) 1);
        // The viewer's controller watches Bluetooth and USB; GameViewerFragment.onDestroy
        // unregisters both from the Application.
        if (inViewer) {
            Context app = context.getApplicationContext();
            // Registered on the application context rather than the fragment's, so they stay
            // registered across the fragment's view changes until they are explicitly removed.
            ContextCompat.registerReceiver(app, bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter usbFilter = new IntentFilter(ACTION_USB_PERMISSION);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            ContextCompat.registerReceiver(app, usbReceiver, usbFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    // ---- board type -------------------------------------------------------------------------

    public final EBoardType getBoardType() {
        // A missing preference defaults to "0". A non-numeric value such as "abc" falls back to
        // NONE instead of throwing.
        String value = preferences.getString("eBoard", "0");
        try {
            return EBoardType.fromValue(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return EBoardType.NONE;
        }
    }

    public static boolean isUsb(EBoardType type) {
        return type.isUsbBoard();
    }

    /**
     * Board types whose BLE driver reports CONNECTING/CONNECTED itself.
     */
    public static boolean isSupported(EBoardType type) {
        switch (type) {
            case DGT_PEGASUS:
            case CHESSLINK_BLE:
            case SQUARE_OFF_PRO:
            case CHESSNUT:
            case CHESSNUT_EVO:
            case ICHESSONE:
            case CERTABO_BLE:
                return true;
            default:
                return false;
        }
    }

    public final boolean isEnabled() {
        return getBoardType() != EBoardType.NONE;
    }

    public final boolean isDisabledForMode() {
        return false;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final boolean isActive() {
        // Connected and not paused; moveContext passes this to MoveContext as the activity flag.
        return connected && !suspended;
    }

    public final boolean hasEngine() {
        // True as soon as a driver exists, even before or without a connection.
        return boardConnection.isPresent();
    }

    public final boolean canAnalyzeFreely() {
        return isEnabled() && connected;
    }

    // ---- connecting -------------------------------------------------------------------------

    public final Activity getActivity() {
        return fragment.getActivity();
    }

    /**
     * Creates the driver (and its transport) for the chosen board type.
     */
    public final void startConnection() {
        // A second call keeps the existing driver, so a changed board type or reversed setting
        // only applies after releaseEngine has emptied boardConnection.
        if (boardConnection.isPresent()) {
            return;
        }
        Activity activity = getActivity();
        // Several drivers need the activity, so without one no driver is made.
        if (activity == null) {
            return;
        }
        // reversed is fixed into the driver when it is built; changing the preference later
        // affects only the next driver.
        boolean reversed = preferences.getBoolean("eBoardReversed", false);
        EngineCallbacks driver;
        switch (getBoardType()) {
            case DGT_PEGASUS:
                driver = new PegasusEngine(handler, listener, reversed, logger);
                break;
            case DGT_CLASSIC_BLUETOOTH:
                driver = new BluetoothDeviceConnector(new BluetoothService(handler), handler, listener, reversed, logger);
                break;
            case CHESSLINK_BLE:
                driver = new ChessLinkBoard(handler, listener, reversed, logger);
                break;
            case SQUARE_OFF_PRO:
                driver = new SquareoffProBoard(handler, listener, logger);
                break;
            case CERTABO:
                driver = new CertaboBluetoothDriver(activity, handler, new BluetoothService(handler), listener, reversed, logger);
                break;
            case CERTABO_USB:
                // USB board types share a PgnDataFile transport kept in usbConnection. connectUsb
                // later gives it its opening thread, and releaseEngine stops it.
                usbConnection = new PgnDataFile(handler);
                driver = new DeviceFilter(activity, handler, usbConnection, listener, reversed, logger);
                break;
            case CHESSNUT:
                driver = new EBoardController(handler, listener, reversed, logger);
                break;
            case DGT_USB:
                usbConnection = new PgnDataFile(handler);
                driver = new BluetoothScanListener(usbConnection, handler, listener, reversed, logger);
                break;
            case CHESSNUT_EVO:
                driver = new ChessnutBoardDriver(activity, handler, listener, reversed, logger);
                break;
            case ICHESSONE:
                driver = new IChessOneController(handler, listener, reversed, logger);
                break;
            case CERTABO_BLE:
                driver = new CertaboBleDriver(activity, handler, listener, reversed, logger);
                break;
            // NONE and any unlisted type leave boardConnection empty, which canConnect and connect
            // read as "nothing to connect".
            default:
                return;
        }
        boardConnection = new Optional<>(driver);
        // engine exists exactly while a driver does: it is set here and cleared together with
        // boardConnection in releaseEngine.
        engine = new UciEngine(driver, listener, commandQueue, true);
        // Reapplies the delay in case the preference changed after construction.
        updateMoveDelay();
    }

    public final boolean canConnect() {
        if (!isEnabled()) {
            return false;
        }
        startConnection();
        if (!boardConnection.isPresent()) {
            return false;
        }
        // Works as a toggle. It returns true only when a driver exists and no board is connected.
        // If one is connected, it schedules a disconnect with LEDs off after 1500 ms and returns
        // false.
        if (connected) {
            disconnect(true, 1500L);
            return false;
        }
        return true;
    }

    /**
     * Connects the chosen board: the stored address directly, otherwise a scan dialog (Bluetooth),
     * the attached USB device, or the EVO service.
     */
    public final void connect() {
        Activity activity = getActivity();
        if (activity == null || !isEnabled()) {
            return;
        }
        startConnection();
        if (!boardConnection.isPresent()) {
            return;
        }
        EBoardType type = getBoardType();
        // The EVO type needs no address, permission or adapter here: connected is set at once and
        // startSession resumes the driver.
        if (type == EBoardType.CHESSNUT_EVO) {
            connected = true;
            startSession();
            return;
        }
        if (type.isUsbBoard()) {
            connectUsb(activity);
            return;
        }
        // From API 31 Bluetooth scanning and connecting need their own runtime permissions;
        // earlier versions need fine location for scanning.
        String[] permissions = Build.VERSION.SDK_INT >= 31
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // connecting is tried again from the menu once granted
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 114);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth at all.
        if (adapter == null) {
            Toast.makeText(activity, R.string.device_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        if (!adapter.isEnabled()) {
            // Only the first call starts the system dialog; later calls return quietly until
            // onBluetoothEnabled clears the flag.
            if (!enablingBluetooth) {
                enablingBluetooth = true;
                fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 113);
            }
            return;
        }
        String address = preferences.getString("bluetoothDeviceAddress", "");
        // A stored address skips the scan and is turned into a device directly.
        if (!address.isEmpty()) {
            connectAddress(adapter.getRemoteDevice(address));
            return;
        }
        // The scanner is kept in a field so closeConnection can dismiss its dialog.
        scanner = new BluetoothBoardScanner(activity, this, adapter, type);
        scanner.show();
    }

    public final void start() {
        connect();
    }

    public final void onBluetoothEnabled() {
        // Reconnects automatically only when an address was stored. Without one, the user has to
        // call connect again to get the scan dialog.
        enablingBluetooth = false;
        String address = preferences.getString("bluetoothDeviceAddress", "");
        if (!address.isEmpty()) {
            connect();
        }
    }

    /**
     * Connects a device picked in the scan dialog (or stored before) and remembers its address.
     */
    public final void connectAddress(BluetoothDevice device) {
        Activity activity = getActivity();
        if (activity == null || !boardConnection.isPresent()) {
            return;
        }
        deviceAddress = device.getAddress();
        // The address is saved before connecting, so onResume and onBluetoothEnabled retry this
        // device later even if this attempt fails.
        preferences.edit().putString("bluetoothDeviceAddress", deviceAddress).apply();
        logger.log("Connecting to <" + device.getName() + "> " + deviceAddress);
        EngineCallbacks driver = (EngineCallbacks) boardConnection.get();
        // the classic Bluetooth drivers connect their BluetoothService here (the DGT one sets up
        // the Revelation II's LED queue first)
        if (!driver.connectDevice(activity, device)) {
            // A refused connection is not handled here; it is passed to handler as message 6.
            handler.sendMessage(handler.obtainMessage(6));
        }
    }

    public final void connectUsb(Activity activity) {
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        // No serial driver matched any attached device.
        if (drivers.isEmpty()) {
            Toast.makeText(activity, R.string.unable_to_connect_eboard, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first device found and its first port are used.
        UsbSerialDriver usbDriver = drivers.get(0);
        UsbDevice device = usbDriver.getDevice();
        // The permission answer arrives as an ACTION_USB_PERMISSION broadcast at usbReceiver,
        // which calls connect again once it is granted.
        if (!usbManager.hasPermission(device)) {
            requestUsbPermission(activity, usbManager, device);
            return;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        UsbSerialPort port = usbDriver.getPorts().get(0);
        // Certabo USB runs at 38400 baud; every other USB board runs at 9600.
        int baud = getBoardType() == EBoardType.CERTABO_USB ? 38400 : 9600;
        deviceAddress = device.getDeviceName();
        SerialConnectThread connectThread = new SerialConnectThread(usbConnection, connection, port, baud);
        // held while opening, so stop() closes the port (the thread clears it once open)
        usbConnection.data = connectThread;
        connectThread.start();
    }

    public static void requestUsbPermission(Activity activity, UsbManager usbManager, UsbDevice device) {
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
        // From API 31 a PendingIntent must declare its mutability. FLAG_MUTABLE lets the system
        // add the permission-granted extra, and the explicit package keeps the broadcast inside
        // this app.
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        usbManager.requestPermission(device, PendingIntent.getBroadcast(activity, 0, intent, flags));
    }

    public final void startSession() {
        logger.log("Session started with " + getBoardType());
        // Resumes the driver, starts the notification, then pushes the game position and refreshes
        // the menu, so the position is sent only after the driver is running again.
        if (boardConnection.isPresent()) {
            ((EngineCallbacks) boardConnection.get()).resume();
        }
        startService();
        updateBoard();
        updateStatus();
    }

    public final void startService() {
        Activity activity = getActivity();
        // Only the viewer's controller runs the notification, and serviceStarted prevents a second
        // start.
        if (activity == null || !inViewer || serviceStarted) {
            return;
        }
        Intent intent = new Intent(activity, EBoardNotificationService.class);
        intent.putExtra("icon", R.drawable.ic_notify_board_connected);
        // A refused foreground-service start throws a RuntimeException. It is logged, and
        // serviceStarted stays false, so a later call tries again.
        try {
            ContextCompat.startForegroundService(activity, intent);
            serviceStarted = true;
            // the notification's "disconnect" action
            ContextCompat.registerReceiver(strings, notificationReceiver, new IntentFilter("disconnect_eboard"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (RuntimeException e) {
            Log.e("zl", "could not start the notification service", e);
        }
    }

    public final void stopService() {
        // The flag is cleared first, and the receiver is unregistered only on this path, matching
        // its single registration in startService.
        if (serviceStarted) {
            serviceStarted = false;
            strings.unregisterReceiver(notificationReceiver);
            strings.stopService(new Intent(strings, EBoardNotificationService.class));
        }
    }

    public final void updateStatus() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public final void handleUnsupported() {
        // Drops the driver and the connection state at once, without the LED reset and delay that
        // disconnect uses.
        releaseEngine();
        resetConnection();
        updateStatus();
    }

    // ---- disconnecting ----------------------------------------------------------------------

    /**
     * Stops the driver (which closes its transport) and forgets it.
     */
    public final void releaseEngine() {
        // Calling it with nothing present only clears the fields, so a repeated call does no harm.
        if (boardConnection.isPresent()) {
            ((EngineCallbacks) boardConnection.get()).stop();
        }
        boardConnection = Optional.EMPTY;
        engine = null;
        if (usbConnection != null) {
            usbConnection.stop();
            usbConnection = null;
        }
    }

    public final void resetConnection() {
        // Unlike closeConnection, this also forgets the device address but leaves any scan dialog
        // open.
        connected = false;
        deviceAddress = "";
        stopService();
        updateStatus();
    }

    public final void closeConnection() {
        // Marks the board disconnected and dismisses a pending scan dialog, but keeps
        // deviceAddress and the driver; the receivers call releaseEngine right after it.
        connected = false;
        if (scanner != null) {
            scanner.dismiss();
            scanner = null;
        }
        stopService();
        updateStatus();
    }

    public final void resetState() {
        releaseEngine();
        // the released transport's queued DISCONNECTED would tear down the next driver
        handler.removeMessages(1);
        resetConnection();
        // The fresh board state and the -1 / EXHAUSTED battery values match the initial field
        // values, so the dialog hides the level again.
        boardState = new PgnBuilder((byte) 0);
        batteryStatus.level = -1;
        batteryStatus.battery = Battery.EXHAUSTED;
    }

    /**
     * Switches the LEDs off and disconnects after delayMillis (the notification's action, leaving
     * the viewer).
     */
    public final void disconnect(boolean ledsOff, long delayMillis) {
        // The LED reset goes only to a connected driver. The release itself runs after delayMillis
        // on the handler, so the reset is handed to the driver before the driver is stopped.
        if (boardConnection.isPresent() && connected && ledsOff) {
            ((EngineCallbacks) boardConnection.get()).reset();
        }
        handler.postDelayed(new EboardReceiver.Disconnect(this), delayMillis);
    }

    public final void onPause() {
        // Switches the board's display off only when inForeground is false and a driver is
        // connected.
        if (!inForeground && connected && boardConnection.isPresent()) {
            ((EngineCallbacks) boardConnection.get()).reset();
        }
    }

    public final void onResume() {
        // The !connected check runs before canConnect, so canConnect never takes its disconnect
        // branch here; it only builds the driver before connect.
        if (isEnabled() && !connected && !preferences.getString("bluetoothDeviceAddress", "").isEmpty() && canConnect()) {
            connect();
        }
        updateBoard();
    }

    public final void pause() {
        // resume clears the flag and sends the current position again, because updates were
        // skipped while paused.
        suspended = true;
    }

    public final void resume() {
        suspended = false;
        updateBoard();
    }

    // ---- game <-> board ---------------------------------------------------------------------

    public final void updateMoveDelay() {
        // the preference is in seconds
        commandQueue.delay = preferences.getInt("eBoardMoveDelay", 0) * 1000L;
    }

    /**
     * Sends the current position to the board (LEDs / robot set-up) and refreshes the menu.
     */
    public final void updateBoard() {
        // Without a connection, driver or game, only the menu is refreshed.
        if (!connected || !boardConnection.isPresent() || game == null) {
            updateSyncState();
            return;
        }
        EngineCallbacks driver = (EngineCallbacks) boardConnection.get();
        // While paused or waiting for a sync, nothing is sent and the menu is not refreshed
        // either.
        if (suspended || syncRequested) {
            return;
        }
        driver.analyzePosition(game.getCurrentPosition());
        updateSyncState();
    }

    public final void updateSyncState() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
    }

    public final void sendMoveToBoard(ChessMove move) {
        // Without a connected driver the move is dropped and only the menu is refreshed.
        if (connected && boardConnection.isPresent()) {
            ((EngineCallbacks) boardConnection.get()).playMove(move.getWrappedMove());
        }
        updateSyncState();
    }

    public final void onMove(ChessMove move) {
        sendMoveToBoard(move);
    }

    /**
     * The board has not yet reached the game's position: a move sent to it is waited for on the
     * board.
     */
    public final boolean isMoveHandled() {
        // False whenever there is no connection, driver or game. Otherwise it is true until the
        // last board reading equals the game's current position.
        return connected && boardConnection.isPresent() && game != null && !boardState.matchesBoard(game.getCurrentPosition());
    }

    public final void playEngineMove(ChessMove move) {
        sendMoveToBoard(move);
    }

    /**
     * What the move matcher needs about the board reading and the game.
     */
    public final MoveContext moveContext() {
        // Needs a non-null game, which callers check first. With no following mainline move, the
        // next position is EMPTY. The last flag is true when the shown position equals
        // getLastPosition.
        Optional nextPosition = game.hasNext() ? new Optional<>(game.getNextMainlineMove().getPosition()) : Optional.EMPTY;
        return new MoveContext(boardState, game.getBoardPosition(), Optional.ofNullable(game.getMove().getMove()),
                game.getBoardPosition(), nextPosition, game.getMainLine(),
                game.getBoardPosition().equals(game.getLastPosition()), isActive(), true);
    }

    /**
     * A square of an occupancy board changed (piece code, 0 lifted).
     */
    public final void onBoardSquare(int square, int piece) {
        if (game != null && engine != null && !suspended) {
            // The engine matches the single changed square against the context; readings are
            // ignored while paused or before a game and driver exist.
            engine.updateSquare(moveContext(), square, piece);
        }
        updateSyncState();
    }

    /**
     * A move read from the board is played in the viewer (without sending it back to the board).
     */
    public final void applyMove(ChessMove move) {
        // In any other fragment the move read from the board is dropped.
        if (fragment instanceof com.talviro.pgnviewer.activity.GameViewerFragment) {
            ((com.talviro.pgnviewer.activity.GameViewerFragment) fragment).makeMove(move, false);
        }
    }

    /**
     * The imported games file is opened in the game list.
     */
    public final void openImportedFile(Uri uri) {
        Activity activity = getActivity();
        // The toast appears even when the activity is not the game list and nothing was loaded.
        if (activity instanceof com.talviro.pgnviewer.activity.GameListActivity) {
            ((com.talviro.pgnviewer.activity.GameListActivity) activity).loadUri(uri);
        }
        if (activity != null) {
            Toast.makeText(activity, R.string.import_complete, Toast.LENGTH_SHORT).show();
        }
    }

    public final void refreshState() {
        updateSyncState();
    }

    public final void updateViews() {
        // board may be null; then only the menu is refreshed.
        if (board != null) {
            board.invalidate();
        }
        updateStatus();
    }

    /**
     * A position read from the board: while suspended (free analysis / position set-up screens)
     * it is broadcast to them; otherwise the board state is updated.
     */
    public final void onBoardPosition(int[] position) {
        // The reading is recorded in every case, so isMoveHandled and moveContext see it even
        // while it is being broadcast.
        boardState.setBoard(position);
        // If any of these flags is set, the raw int array goes out under the extra "eBoard" and
        // the engine is not told about it.
        if (suspended || liveMode || resetOnStart || active) {
            Intent intent = new Intent("com.talviro.chess.eboard");
            intent.putExtra("eBoard", position);
            PgnDataFile.getInstance(strings).sendBroadcast(intent);
            return;
        }
        if (game != null && engine != null) {
            engine.updateBoard(moveContext());
        }
        updateSyncState();
    }

    /**
     * The battery level changed (the stored status is already updated): the menu shows it.
     */
    @Override
    public final void onBatteryStatus(BatteryStatus status) {
        logger.log("Battery " + status.level + "% " + status.battery);
        updateStatus();
    }

    /**
     * The Bluetooth-state (kind 0) and USB (kind 1) receivers, and the delayed disconnect.
     */
    public static final class EboardReceiver extends BroadcastReceiver {
        public final EboardController controller;
        public final byte kind;

        public EboardReceiver(EboardController controller, byte kind) {
            this.controller = controller;
            this.kind = kind;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Kind 0 reacts only to Bluetooth switching off while a board is connected; every
            // other state change is ignored.
            if (kind == 0) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF && controller.connected) {
                    controller.closeConnection();
                    controller.releaseEngine();
                }
                return;
            }
            // USB events are ignored unless a USB board type is selected.
            if (!controller.isEnabled() || !controller.getBoardType().isUsbBoard()) {
                return;
            }
            if (ACTION_USB_PERMISSION.equals(action)) {
                // A denied permission leaves the board disconnected until the device is attached
                // again or connect is called.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && !controller.connected) {
                    controller.connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (!controller.connected) {
                    controller.connect();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Any detach closes the connection and releases the driver, without checking which
                // device was removed.
                controller.closeConnection();
                controller.releaseEngine();
            }
        }

        public static final class Disconnect implements Runnable {
            public final EboardController controller;

            public Disconnect(EboardController controller) {
                this.controller = controller;
            }

            @Override
            public final void run() {
                // The driver is released first. resetConnection then repeats stopService and
                // updateStatus, and stopService does nothing the second time because
                // serviceStarted is already false.
                controller.releaseEngine();
                controller.closeConnection();
                controller.resetConnection();
            }
        }
    }
}
