/*
 * Connects to an external board service through Android service binding and relays between it and
 * a BoardEventListener. Binding starts in the constructor. onServiceConnected wraps the binder,
 * builds a ChessnutLeds driver, registers a ChessboardCallback over raw transactions, and fetches
 * the current FEN, which it posts to the handler. LED requests build four 64-square arrays and
 * enqueue one command, but only while active is true and a driver exists. stop clears active,
 * blanks the LEDs, unregisters the callback and unbinds, while onBindingDied unbinds and then
 * binds again.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChessnutBoardDriver implements EngineCallbacks, ServiceConnection, PositionListener {
    @Override
    public final void applyMove(final ChessMove chessMove, final int n) {
    }

    /**
     * All fields are set before bindChessnutService runs, because it reads context, handler and
     * boardController. pendingLedsOn becomes the driver's reversed flag once the service connects.
     */
    public ChessnutBoardDriver(final Activity context, final ChessLinkHandler handler, final BoardEventListener boardController, final boolean pendingLedsOn, final ChessLogger listener) {
        this.active = new AtomicBoolean(true);
        this.service = Optional.EMPTY;
        this.ledDriver = Optional.EMPTY;
        this.callback = new ChessboardCallback(this);
        this.context = context;
        this.handler = handler;
        this.boardController = boardController;
        this.pendingLedsOn = pendingLedsOn;
        this.listener = listener;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.bindChessnutService();
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final void reset() {
    }

    /**
     * Binds to an explicit component with flag 1, Context.BIND_AUTO_CREATE, and reports the board
     * id right away without waiting for the connection. A TaskRunnable is posted only when
     * accessibility is on and the named service appears in the enabled list.
     */
    public final void bindChessnutService() {
        Log.i("hd", "bindService");
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.chessnutech.chessnutevo.launcher", "com.chessnutech.chessnutevo.chessnutservice.ChessnutService"));
        this.context.bindService(intent, this, 1);
        this.boardController.onEBoardId("Chessnut EVO");
        final String string = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), "accessibility_enabled");
        final String string2 = Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
        // accessibility_enabled is compared to the string "1", and a null services list fails the
        // check instead of throwing.
        if ("1".equals(string) && string2 != null && string2.contains("com.chessnutech.chessnutevo.launcher/com.chessnut.chessnutnext.ChessnutAccessibilityService")) {
            this.handler.post(new TaskRunnable(this, (byte)3));
        }
    }

    @Override
    public final boolean connectDevice(final Activity activity, final BluetoothDevice device) {
        return false;
    }

    @Override
    public final void startEngine() {
        // Queues a command with all 64 squares unset, which switches every LED off.
        if (this.active.get() && this.ledDriver.isPresent()) {
            final ChessnutLeds fd = (ChessnutLeds)this.ledDriver.get();
            Log.i("fd", "Received LEDs off command");
            fd.enqueue(fd.buildCommand(new boolean[64], new byte[64], new byte[64], new byte[64]));
        }
    }

    @Override
    public final void clearMoves() {
        this.listener.clear();
    }

    @Override
    public final void stop() {
        // active flips only once, so repeated stop calls skip the teardown. Clearing it also stops
        // later LED methods and the FEN post in onServiceConnected from running.
        if (this.active.get()) {
            this.active.set(false);
            if (this.ledDriver.isPresent()) {
                final ChessnutLeds fd = (ChessnutLeds)this.ledDriver.get();
                // Under the driver's lock, the timer is cancelled and the queue emptied before the
                // all-off command is sent directly. The all-off command therefore does not wait
                // behind commands that were dropped.
                synchronized (fd) {
                    if (fd.timer != null) {
                        fd.timer.cancel();
                    }
                    Log.i("fd", "clearing commands");
                    fd.commands.clear();
                    if (fd.service != null) {
                        fd.send(fd.buildCommand(new boolean[64], new byte[64], new byte[64], new byte[64]));
                    }
                }
            }
            this.unregisterCallback();
            Log.i("hd", "unbindService");
            try {
                // unbindService throws IllegalArgumentException when this connection is not bound,
                // and the error is logged and ignored.
                this.context.unbindService(this);
            }
            catch (IllegalArgumentException ex) {
                Log.e("hd", "Error unbinding service", ex);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        Log.e("hd", "onServiceDisconnected");
        // Only the callback is unregistered here. The service reference is dropped, but ledDriver
        // keeps its old ChessnutLeds.
        this.unregisterCallback();
    }

    @Override
    public final void release() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void onDataReceived(final byte[] array) {
    }

    @Override
    public final boolean isConnected() {
        return true;
    }

    @Override
    public final void setLevels(final int[] array) {
    }

    @Override
    public final void onFlipChanged(final boolean b) {
        // The reversed flag reaches the LED driver only once the driver exists, but the choice is
        // saved through boardController in every case.
        if (this.ledDriver.isPresent()) {
            ((ChessnutLeds)this.ledDriver.get()).reversed.set(b);
        }
        this.boardController.saveEBoardReversed(b);
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void setPosition(final ChessPosition set) {
    }

    @Override
    public final void setMarkedSquares(final HashSet set) {
        if (this.active.get() && this.ledDriver.isPresent()) {
            final ChessnutLeds fd = (ChessnutLeds)this.ledDriver.get();
            // One LED per BoardSquare index, and an empty set builds the all-off command. Elements
            // must be BoardSquare, or the loop throws ClassCastException.
            Log.i("fd", "LEDs on for errors, diffList size=" + set.size());
            // Four parallel 64-entry arrays, one slot per square, are filled by addSquare and
            // turned into a single queued command.
            final boolean[] array = new boolean[64];
            final byte[] array2 = new byte[64];
            final byte[] array3 = new byte[64];
            final byte[] array4 = new byte[64];
            for (final BoardSquare diff : (HashSet<BoardSquare>)set) {
                fd.addSquare(array, array2, array3, array4, diff.index);
            }
            fd.enqueue(fd.buildCommand(array, array2, array3, array4));
        }
    }

    @Override
    public final void playMove(final ChessMove chessMove) {
        if (this.active.get() && this.ledDriver.isPresent()) {
            final ChessnutLeds fd = (ChessnutLeds)this.ledDriver.get();
            Log.i("fd", "LEDs on squares " + chessMove.getFrom() + ", " + chessMove.getTo());
            final boolean[] array = new boolean[64];
            final byte[] array2 = new byte[64];
            final byte[] array3 = new byte[64];
            final byte[] array4 = new byte[64];
            // Lights only the from and to squares. Their values are passed to addSquare as square
            // indexes, just like BoardSquare.index.
            fd.addSquare(array, array2, array3, array4, chessMove.getFrom());
            fd.addSquare(array, array2, array3, array4, chessMove.getTo());
            fd.enqueue(fd.buildCommand(array, array2, array3, array4));
        }
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        final int marker = ChessnutServiceStub.marker;
        ChessnutServiceApi service;
        // A local implementation is used directly when the binder lives in this process. Otherwise
        // a ChessnutServiceProxy wraps the remote binder, and a null binder leaves the service
        // empty.
        if (binder == null) {
            service = null;
        }
        else {
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.chessnutech.chessnutevo.ChessnutServiceInterface");
            if (queryLocalInterface != null && queryLocalInterface instanceof ChessnutServiceApi) {
                service = (ChessnutServiceApi)queryLocalInterface;
            }
            else {
                final ChessnutServiceProxy chessnutServiceProxy = new ChessnutServiceProxy();
                chessnutServiceProxy.remote = binder;
                service = chessnutServiceProxy;
            }
        }
        this.service = new Optional<ChessnutServiceApi>(service);
        // Brightness comes from the stored LED intensity preference, default 255, and is read once
        // per connection.
        final ChessnutLeds ledDriver = new ChessnutLeds((ChessnutServiceApi)this.service.get(), this.prefs.getInt("chessnutEvoLedIntensity", 255));
        ((ChessnutLeds)(this.ledDriver = new Optional<ChessnutLeds>(ledDriver)).get()).reversed.set(this.pendingLedsOn);
        // Registration writes the interface token and the callback's binder, then sends
        // transaction 6, and readException raises any error the service reported. A
        // RemoteException is only logged, and setup continues with the FEN request.
        try {
            final IBinder remote = ((ChessnutServiceApi)this.service.get()).asBinder();
            final ChessboardCallback callback = this.callback;
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessnutServiceInterface");
                data.writeStrongInterface(callback);
                remote.transact(6, data, reply, 0);
                reply.readException();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }
        catch (RemoteException ex) {
            Log.e("hd", "Error registering chessboard callback");
        }
        try {
            final IBinder remote = ((ChessnutServiceApi)this.service.get()).asBinder();
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            String fen;
            try {
                // Transaction 1 returns the board's current position as FEN.
                data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessnutServiceInterface");
                remote.transact(1, data, reply, 0);
                reply.readException();
                fen = reply.readString();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            Log.d("hd", "onServiceConnected: fen = " + fen);
            final ChessboardCallback callback = this.callback;
            // The FEN is posted to the handler thread only while active, so nothing is posted
            // after stop.
            if (callback.driver.active.get()) {
                callback.driver.handler.post(new MultiTaskRunnable(callback, fen, (byte)4));
            }
        }
        catch (RemoteException ex) {
        }
    }

    @Override
    public final void flush() {
    }

    @Override
    public final void analyzePosition(final ChessPosition set) {
    }

    /**
     * Does nothing when no service is held. Otherwise it sends transaction 7 with the same
     * callback binder that registration sent, and on success it clears callback. The service
     * reference is dropped whether or not the call failed.
     */
    public final void unregisterCallback() {
        if (this.service.isPresent()) {
            try {
                Log.i("hd", "Unregistering chessboard callback");
                final IBinder remote = ((ChessnutServiceApi)this.service.get()).asBinder();
                final ChessboardCallback callback = this.callback;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessnutServiceInterface");
                    data.writeStrongInterface(callback);
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                this.callback = null;
            }
            catch (RemoteException ex) {
                Log.e("hd", "Error unregistering chessboard callback");
            }
            this.service = Optional.EMPTY;
        }
    }

    @Override
    public final void resume() {
    }

    /**
     * Unbinds the dead binding, ignoring a not-bound error, and binds again. ledDriver keeps its
     * old value until onServiceConnected replaces it.
     */
    @Override
    public final void onBindingDied(final ComponentName name) {
        ServiceConnection.super.onBindingDied(name);
        try {
            this.context.unbindService(this);
        }
        catch (IllegalArgumentException ex) {
            Log.e("hd", "Error unbinding service", ex);
        }
        this.bindChessnutService();
    }

    @Override
    public final void sendCommand() {
    }

    @Override
    public final boolean hasPendingMoves() {
        return true;
    }

    @Override
    public final void setDepth(final int n) {
    }

    @Override
    public final void setSearchState(final ChessPosition chessPosition, final int[] array, final byte[] array2) {
    }

    @Override
    public final boolean isBusy() {
        return true;
    }

    @Override
    public final void setMuted(final boolean muted) {
    }

    public final Handler handler;

    public final BoardEventListener boardController;

    /**
     * Holds a ChessnutServiceApi while bound. It is empty before the first connection and after
     * unregisterCallback.
     */
    public Optional service;

    /**
     * Holds the ChessnutLeds built on each connection, and every LED method checks isPresent
     * before using it.
     */
    public Optional ledDriver;

    public boolean pendingLedsOn;

    public final ChessLogger listener;

    public final Activity context;

    public final SharedPreferences prefs;
    /**
     * Set to null after a successful unregister.
     */
    public ChessboardCallback callback;
    /**
     * Starts true and is cleared by stop. ChessboardCallback reads it through the driver before
     * posting.
     */
    public final AtomicBoolean active;
}
