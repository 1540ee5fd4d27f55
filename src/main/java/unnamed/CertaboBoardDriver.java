/*
 * Drives a sensor chessboard through a ByteSink. Raw frames arrive in setSearchState and go to a
 * BoardCalibrator while one is installed, or otherwise to a PositionScanner that is reconfigured
 * for each frame. Callbacks such as onPositionUpdate, onSensorUpdate and onCalibrationError
 * forward to the BoardEventListener. Move, square, clear and reset requests go through a
 * LedController at the intensity stored under certaboLedIntensity, default 8. A piece registry
 * loaded from preferences as JSON feeds the scanner, and once stop nulls the connection, every
 * method that checks it does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CertaboBoardDriver implements EngineCallbacks, PositionListener {
    /**
     * Field initializers and the instance block run before this body, so pieceRegistry already
     * exists when it is cleared and refilled. isLedCapable is called here, so an override runs
     * before a subclass's own fields are set. The muted flag sets both the scanner's muted field
     * and tagsEnabled.
     */
    public CertaboBoardDriver(final Activity activity, final ChessLinkHandler handler, final ByteSink connection, final BoardEventListener delegate, final boolean muted, final ChessLogger callbacks) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.handler = handler;
        this.connection = connection;
        this.delegate = delegate;
        this.positionScanner = new PositionScanner(this, this, this.isLedCapable());
        this.positionScanner.muted = muted;
        this.callbacks = callbacks;
        this.tagsEnabled = muted;
        this.ledController = new LedController(connection);
        try {
            this.pieceRegistry.clear();
            // A missing preference defaults to an empty JSON object and leaves the registry empty.
            // A stored {"a":3} yields one entry, StyleUnit("a") mapped to 3.
            final String pieceRegistry = this.prefs.getString("certaboPieceRegistry", new JSONObject().toString());
            final JSONObject jsonObject = new JSONObject(pieceRegistry);
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                final String next = keys.next();
                final int intValue = jsonObject.getInt(next);
                // Each stored key becomes a StyleUnit mapped to its int value. A non-int value
                // throws, and the entries read before it are kept.
                this.pieceRegistry.put(new StyleUnit(next), intValue);
            }
        }
        catch (JSONException ex) {
            // Both a malformed string and a non-int value land here. The error goes to the
            // ChessLogger and to logcat, and construction continues with whatever entries were
            // read.
            this.callbacks.log("Error reading stones from piece registry");
            Log.e("hc", "Error reading stones from piece registry");
        }
    }

    /**
     * Can be overridden. The result is passed to the PositionScanner here and to each
     * BoardCalibrator that flush creates.
     */
    public boolean isLedCapable() {
        return true;
    }

    @Override
    public void pause() {
        if (this.connection != null) {
            // release clears scan state only while not connected. After that, a new eight-byte
            // buffer is written and two CertaboDelayedTasks are posted on the handler, at 600 ms
            // and at 3000 ms.
            this.release();
            this.connection.write(new byte[8]);
            this.handler.postDelayed(new CertaboDelayedTask(this, (byte)0), 600L);
            this.handler.postDelayed(new CertaboDelayedTask(this, (byte)1), 3000L);
        }
    }

    @Override
    public final void setLevels(final int[] array) {
        // Placing the white king on a3..h3 selects LED intensity 1..8.
        if (this.rgbLeds && !this.connected) {
            // The incoming board must equal the start position exactly, except that the white king
            // has moved from e1 to the third rank. Any other array changes nothing, as does any
            // board while connected or without RGB LEDs.
            if (Arrays.equals(array, CertaboBoardDriver.kingOnA3Position)) {
                this.setLedIntensity(1);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnB3Position)) {
                this.setLedIntensity(2);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnC3Position)) {
                this.setLedIntensity(3);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnD3Position)) {
                this.setLedIntensity(4);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnE3Position)) {
                this.setLedIntensity(5);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnF3Position)) {
                this.setLedIntensity(6);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnG3Position)) {
                this.setLedIntensity(7);
            }
            else if (Arrays.equals(array, CertaboBoardDriver.kingOnH3Position)) {
                this.setLedIntensity(8);
            }
        }
    }

    public final void setLedIntensity(final int n) {
        // Writes only when the value differs, so repeating the same level skips an apply. Every
        // reader in this class uses the same default of 8, so an unset preference behaves as 8.
        if (this.prefs.getInt("certaboLedIntensity", 8) != n) {
            final SharedPreferences.Editor edit = this.prefs.edit();
            edit.putInt("certaboLedIntensity", n);
            edit.apply();
        }
    }

    @Override
    public final boolean isBusy() {
        return true;
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void analyzePosition(final ChessPosition set) {
        // While connected, the delegate gets a blank 64-entry board if no pieces are registered
        // and the position's board otherwise. In both cases, the scanner's last board and its
        // change set are reset whenever a connection exists.
        if (this.connection != null) {
            if (this.connected) {
                if (this.pieceRegistry.isEmpty()) {
                    this.delegate.onPositionUpdate(new int[64]);
                }
                else {
                    this.delegate.onPositionUpdate(set.getBoard());
                }
            }
            this.positionScanner.lastBoard = new int[64];
            ((HashSet) this.positionScanner.changes.value).clear();
        }
    }

    @Override
    public final void onDataReceived(final byte[] array) {
    }

    public final void onBoardUpdate(final int n, final int n2) {
        this.delegate.onBoardUpdate(n, n2);
    }

    public final void onMessage(final String s) {
    }

    @Override
    public final void applyMove(final ChessMove chessMove, final int n) {
        if (this.connection != null) {
            // The intensity is read again on every LED call, so a level set by setLedIntensity
            // takes effect on the next command.
            final int int1 = this.prefs.getInt("certaboLedIntensity", 8);
            this.ledController.showMoveTarget(chessMove, int1);
        }
    }

    public final void onResult(final BatteryStatus batteryStatus) {
    }

    public final void onCalibrationError() {
        this.delegate.onCalibrationError();
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void clearMoves() {
        this.callbacks.clear();
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    public final void exportToFile(final String s, final int n, final int n2) {
    }

    public final void onExportFinished() {
    }

    @Override
    public final void setMarkedSquares(final HashSet set) {
        if (this.connection != null) {
            final int int1 = this.prefs.getInt("certaboLedIntensity", 8);
            this.ledController.showSquares(set, int1);
        }
    }

    @Override
    public final void setMuted(final boolean muted) {
        this.positionScanner.muted = muted;
    }

    public final void onRefresh() {
        this.delegate.onRefresh();
    }

    public final void onPositionUpdate(final int[] array) {
        this.delegate.onPositionUpdate(array);
    }

    public final void onSensorUpdate(final int[] array) {
        this.delegate.onPieceDataUpdate(array);
    }

    @Override
    public final void setPosition(final ChessPosition chessPosition) {
    }

    @Override
    public final void setSearchState(final ChessPosition chessPosition, final int[] array, final byte[] array2) {
        // Locks on this, the same lock flush holds while it installs a calibration session, so
        // each frame is handed to only one consumer.
        synchronized (this) {
            if (this.activeSession != null) {
                this.activeSession.helper.process(array2, this.activeSession);
            }
            else {
                final PositionScanner positionScanner = this.positionScanner;
                final HashMap pieceRegistry = this.pieceRegistry;
                final boolean connected = this.connected;
                boolean boolean1 = false;
                if (connected) {
                    // Low-gain tags are read from preferences only while connected; otherwise
                    // false is passed.
                    boolean1 = this.prefs.getBoolean("useLowGainTags", false);
                }
                // The scanner's position, board, registry and gain flag are replaced for each
                // frame before its reader processes the bytes.
                positionScanner.position = chessPosition;
                positionScanner.board = array;
                positionScanner.pieceRegistry = pieceRegistry;
                positionScanner.lowGainTags = boolean1;
                positionScanner.reader.process(array2, positionScanner.listener);
            }
        }
    }

    @Override
    public final void stop() {
        // Nulling the connection turns pause, analyzePosition and the LED methods that check it
        // into no-ops, and a second stop does nothing.
        if (this.connection != null) {
            this.connection.stop();
            this.connection = null;
        }
    }

    @Override
    public final void setDepth(final int n) {
    }

    @Override
    public final void onFlipChanged(final boolean b) {
        // Ignored unless connected. Otherwise it flips the LED square mapping and saves the choice
        // through the delegate.
        if (this.connected) {
            this.ledController.setReversed(b);
            this.delegate.saveEBoardReversed(b);
        }
    }

    public final void onBoardSync() {
    }

    @Override
    public final void release() {
        // Scanner state is cleared only while not connected, which pause relies on before it
        // writes to the board.
        if (!this.connected) {
            this.positionScanner.lastBoard = new int[64];
            ((HashSet) this.positionScanner.changes.value).clear();
        }
    }

    @Override
    public final void flush() {
        if (this.connection != null) {
            // Starts the LED calibration display at the stored intensity, then installs a fresh
            // BoardCalibrator under the lock. From then on, setSearchState gives raw frames to the
            // calibrator instead of the scanner.
            this.ledController.startCalibration(this.prefs.getInt("certaboLedIntensity", 8));
            synchronized (this) {
                this.activeSession = new BoardCalibrator(new ContentHolder(this, (byte)13), this.isLedCapable());
            }
        }
    }

    public final void onEBoardId(final String s) {
        this.delegate.onEBoardId(s);
    }

    public final void onLedTypeDetected(final boolean rgbLeds) {
        // ledsDetected is set on every report, but a LedCommandWriter is built only when the
        // controller has none. The first report therefore picks the writer kind, and later reports
        // change only rgbLeds.
        this.ledsDetected.set(true);
        final LedController ledController = this.ledController;
        final ByteSink connection = ledController.connection;
        if (!ledController.leds.isPresent()) {
            if (rgbLeds) {
                Log.i("ai", "RGB LEDs detected");
                ledController.leds = new Optional<>(new LedCommandWriter(connection, (byte)0));
            }
            else {
                Log.i("ai", "Single color LEDs detected");
                ledController.leds = new Optional<>(new LedCommandWriter(connection, (byte)1));
            }
        }
        // rgbLeds gates the king-square intensity selection in setLevels and is also the value
        // hasPendingMoves returns.
        this.rgbLeds = rgbLeds;
    }

    @Override
    public final boolean isConnected() {
        return this.connected;
    }

    @Override
    public final void sendCommand() {
    }

    @Override
    public final void playMove(final ChessMove chessMove) {
        if (this.connection != null) {
            final int int1 = this.prefs.getInt("certaboLedIntensity", 8);
            this.ledController.showMove(chessMove, int1);
        }
    }

    @Override
    public final boolean hasPendingMoves() {
        return this.rgbLeds;
    }

    @Override
    public final void reset() {
        if (this.connection != null) {
            this.ledController.reset();
        }
    }

    @Override
    public final void startEngine() {
        if (this.connection != null) {
            this.ledController.clear();
        }
    }

    /**
     * Starts false. Read by analyzePosition, release, onFlipChanged, setLevels and setSearchState.
     */
    public boolean connected = false;
    public ByteSink connection;
    /**
     * While this is non-null, setSearchState routes frames to its helper instead of the scanner.
     */
    public BoardCalibrator activeSession;
    public final boolean tagsEnabled;
    public final ChessLogger callbacks;
    public final PositionScanner positionScanner;
    public boolean rgbLeds = false;
    public final SharedPreferences prefs;
    public final BoardEventListener delegate;
    public final LedController ledController;
    public final AtomicBoolean ledsDetected;
    /**
     * Maps StyleUnit keys to ints loaded from preferences. An empty map makes analyzePosition send
     * a blank board.
     */
    public HashMap pieceRegistry;
    public final Handler handler;

    {
        this.ledsDetected = new AtomicBoolean(false);
        this.pieceRegistry = new HashMap();
    }

    // static fields
    public static final int[] kingOnA3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/K7/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();
    /**
     * Each of these eight arrays is the start position with the white king on one square of the
     * third rank, from a3 through h3. setLevels compares sensor boards against them.
     */
    public static final int[] kingOnB3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/1K6/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();
    public static final int[] kingOnC3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/2K5/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();
    public static final int[] kingOnD3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/3K4/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();
    public static final int[] kingOnE3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/4K3/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();

    public static final int[] kingOnF3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/5K2/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();

    public static final int[] kingOnG3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/6K1/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();

    public static final int[] kingOnH3Position = new ChessPosition("rnbqkbnr/pppppppp/8/8/8/7K/PPPPPPPP/RNBQ1BNR w kq - 0 1").getBoard();
}
