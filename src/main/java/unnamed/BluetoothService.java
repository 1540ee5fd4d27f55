/*
 * Runs a classic Bluetooth RFCOMM link to an e-board with SocketThread workers. connect starts a
 * thread for the device, connected swaps it for a thread on the open socket, and stop cancels
 * both. Every method that touches the threads or the state is synchronized on this object. The
 * state and the last state posted are kept apart, so notifyStateChanged posts each change only
 * once. write sends raw bytes on the connected thread's stream and echoes them to the handler.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth (SPP) link to an e-board: a connect thread, then a read thread that posts what=2
 * messages to the e-board handler. State changes are posted as what=1 with the ConnectionState ordinal.
 */
public final class BluetoothService implements ByteSink {
    /**
     * The well-known Serial Port Profile UUID.
     */
    public final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final BluetoothAdapter adapter;
    public final Handler handler;
    public ConnectionState state;
    /**
     * The last state posted to the handler; compared with state so that repeated calls post
     * nothing new.
     */
    public ConnectionState reportedState;
    public SocketThread connectThread;
    public SocketThread connectedThread;

    public BluetoothService(Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        this.state = ConnectionState.DISCONNECTED;
        this.reportedState = ConnectionState.DISCONNECTED;
    }

    public final synchronized void notifyStateChanged() {
        if (state != reportedState) {
            reportedState = state;
            handler.obtainMessage(1, state.ordinal(), -1).sendToTarget();
        }
    }

    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    public final synchronized void start() {
        Log.d("k9", "start");
        // start cancels both threads without changing state, so a message is posted only if state
        // differs from what was last reported.
        cancelThreads();
        notifyStateChanged();
    }

    public final synchronized void connect(String address) {
        Log.d("k9", "connect to: " + address);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // A pending connect thread is cancelled only while state is CONNECTING; an existing
        // connected thread is always dropped, so only one device is linked at a time.
        if (state == ConnectionState.CONNECTING && connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new SocketThread(this, device);
        connectThread.start();
        notifyStateChanged();
    }

    public final synchronized void connected(BluetoothSocket socket, BluetoothDevice device, String socketType) {
        Log.d("k9", "connected, Socket Type:" + socketType);
        // Cancelling both first leaves exactly one worker, the one just created for the open
        // socket.
        cancelThreads();
        connectedThread = new SocketThread(this, socket, socketType);
        connectedThread.start();
        notifyStateChanged();
    }

    @Override
    public final void write(byte[] data) {
        SocketThread thread;
        // The thread is read under the lock, but the blocking write runs outside it, so a slow
        // write does not hold up stop or connect.
        synchronized (this) {
            if (state != ConnectionState.CONNECTED) {
                return;
            }
            thread = connectedThread;
        }
        try {
            ((OutputStream) thread.outputStream).write(data);
            // Only a write that did not throw is echoed as message 3; a failed one is just logged.
            handler.obtainMessage(3, -1, -1, data).sendToTarget();
        } catch (IOException e) {
            Log.e("k9", "Exception during write", e);
        }
    }

    @Override
    public final synchronized void stop() {
        Log.d("k9", "stop");
        cancelThreads();
        // State is set before reporting, so DISCONNECTED is posted even when no thread was
        // running.
        state = ConnectionState.DISCONNECTED;
        notifyStateChanged();
    }
}
