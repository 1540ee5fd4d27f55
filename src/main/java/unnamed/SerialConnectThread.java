/*
 * Background thread that opens and configures a USB serial port, then hands it to the owning
 * PgnDataFile. Building the thread already marks the owner CONNECTING. If opening fails, the owner
 * gets message 6 through its handler, becomes DISCONNECTED, is notified, and start is called on
 * it.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;

public final class SerialConnectThread extends Thread {
    public final UsbDeviceConnection connection;
    public final UsbSerialPort port;

    public final int baudRate;
    public final PgnDataFile owner;

    public SerialConnectThread(PgnDataFile pgnDataFile, UsbDeviceConnection connection, UsbSerialPort port, int baudRate) {
        this.owner = pgnDataFile;
        this.connection = connection;
        this.port = port;
        this.baudRate = baudRate;
        // Set on the constructing thread, before run, so the state reads CONNECTING as soon as the
        // thread object exists.
        pgnDataFile.state = ConnectionState.CONNECTING;
    }

    public final void closePort() {
        try {
            this.port.close();
        } catch (IOException e) {
            // Close errors are only logged.
            Log.e("zy", "close() of USB port failed", e);
        }
    }

    @Override
    public final void run() {
        Log.i("zy", "BEGIN mConnectThread");
        setName("ConnectThread");
        try {
            this.port.open(this.connection);
            // 8 data bits, 1 stop bit, parity 0 (none).
            this.port.setParameters(this.baudRate, 8, 1, 0);
        } catch (IOException | NullPointerException e) {
            PgnDataFile pgnDataFile = this.owner;
            Handler handler = (Handler) pgnDataFile.index;
            handler.sendMessage(handler.obtainMessage(6));
            pgnDataFile.state = ConnectionState.DISCONNECTED;
            pgnDataFile.notifyStateChanged();
            pgnDataFile.start();
            return;
        }
        // The data field is cleared while holding the owner's monitor, before connect receives the
        // port.
        synchronized (this.owner) {
            this.owner.data = null;
        }
        PgnDataFile pgnDataFile = this.owner;

        pgnDataFile.connect(this.port);
    }
}
