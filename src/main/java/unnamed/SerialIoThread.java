/*
 * Reads the USB port in a loop on its own thread and hands every chunk to the owner's Handler. The
 * loop ends on cancel, on any state other than CONNECTED, or on an I/O error, which is reported as
 * what=5.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.talviro.bluetooth.ConnectionState;

import java.io.IOException;

/**
 * Read loop of a USB serial e-board (PgnDataFile kind 4): every chunk read is posted as what=2.
 */
public final class SerialIoThread extends Thread {
    public final PgnDataFile owner;
    public final UsbSerialPort port;
    public volatile boolean cancelled;

    public SerialIoThread(PgnDataFile owner, UsbSerialPort port) {
        this.owner = owner;
        this.port = port;
        // The state is set here, before the thread starts, so the loop condition holds on the
        // first pass.
        owner.state = ConnectionState.CONNECTED;
    }

    public final void cancel() {
        // The flag is set before closing, so the read that then fails on the closed port is taken
        // as a cancel, not a disconnect.
        cancelled = true;
        try {
            port.close();
        } catch (IOException e) {
            Log.e("zy", "close() of USB port failed", e);
        }
    }

    @Override
    public final void run() {
        Log.i("zy", "BEGIN mConnectedThread");
        setName("SerialIoThread");
        byte[] buffer = new byte[1024];
        // owner.index must hold the Handler that receives the chunks.
        Handler handler = (Handler) owner.index;
        while (!cancelled && owner.state == ConnectionState.CONNECTED) {
            try {
                // The 200 ms timeout lets the loop check cancelled and the state regularly; a
                // timed-out read returns 0 and posts nothing.
                int read = port.read(buffer, 200);
                if (read > 0) {
                    // Each message gets its own copy because the next read reuses buffer; arg1
                    // carries the length and arg2 is -1.
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    handler.obtainMessage(2, read, -1, chunk).sendToTarget();
                }
            } catch (IOException e) {
                if (!cancelled) {
                    Log.i("zy", "disconnected", e);
                    handler.sendMessage(handler.obtainMessage(5));
                    owner.state = ConnectionState.DISCONNECTED;
                    owner.notifyStateChanged();
                }
                return;
            }
        }
    }
}
