/*
 * Keeps one BLE GATT link and the work queued on it. connect opens an LE connection, and the
 * descriptor tasks in descriptorQueue then run one at a time through the handler; CONNECTED is
 * reported when that queue is empty. Outgoing frames wait in writeQueue and go out in chunks of
 * mtu bytes, and each finished chunk posts the next through onWriteDone. The fields gatt, writing,
 * writePending and writeOffset are shared by these paths, and clearQueue resets all of them.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.talviro.bluetooth.ConnectionState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * BLE GATT link to an e-board. Incoming notifications are posted to the e-board handler as what=2,
 * writes are echoed as what=3 and the connection state as what=1 (ConnectionState ordinal).
 */
public final class BleConnection implements ByteSink {
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902), which a client writes
     * to turn on notifications.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Handler handler;
    public final ContentHolder log;
    public final UUID serviceUuid;
    public final UUID writeUuid;
    /**
     * Pairs of (service UUID, characteristic UUID), copied from the caller's list so later changes
     * to that list have no effect here.
     */
    public final List pendingNotifications;
    /**
     * Holds Runnable tasks; processDescriptorQueue casts each polled entry to Runnable.
     */
    public final ConcurrentLinkedQueue descriptorQueue = new ConcurrentLinkedQueue();
    public final ConcurrentLinkedQueue<byte[]> writeQueue = new ConcurrentLinkedQueue<>();
    public final BleGattCallback gattCallback = new BleGattCallback(this);
    public Context context;
    public BluetoothGatt gatt;
    public BluetoothDevice device;
    public String address;
    public int retryCount;
    /**
     * Largest chunk, in bytes, that drainWrites puts in one characteristic write.
     */
    public int mtu = 20;
    /**
     * True while a descriptor task is in flight, which blocks processDescriptorQueue from starting
     * another.
     */
    public boolean writing;
    public boolean writePending;
    /**
     * Bytes of the head frame already sent; it returns to 0 when that frame is fully handed off.
     */
    public int writeOffset;
    public ConnectionState state = ConnectionState.DISCONNECTED;

    public BleConnection(Handler handler, ChessLogger logger, UUID serviceUuid, UUID writeUuid, UUID notifyUuid) {
        this(handler, logger, serviceUuid, writeUuid, Collections.singletonList(new Pair<>(serviceUuid, notifyUuid)));
    }

    public BleConnection(Handler handler, ChessLogger logger, UUID serviceUuid, UUID writeUuid, List notifications) {
        this.handler = handler;
        this.log = logger.log;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.pendingNotifications = new ArrayList(notifications);
    }

    public final void setState(ConnectionState newState) {
        // Setting the same state twice sends no second message.
        if (state != newState) {
            state = newState;
            handler.obtainMessage(1, newState.ordinal(), -1).sendToTarget();
        }
    }

    public final boolean connect(Context context, String address) {
        this.context = context.getApplicationContext();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            log.appendLine("BluetoothAdapter not initialized or unspecified address");
            return false;
        }
        // Only a connect by address resets retryCount; the BluetoothDevice overload leaves it as
        // it is.
        retryCount = 0;
        return connect(adapter.getRemoteDevice(address), address);
    }

    public final boolean connect(BluetoothDevice device, String address) {
        // one link at a time: a link still connecting (or connected) is kept, not replaced
        if (gatt != null) {
            return true;
        }
        this.device = device;
        this.address = address;
        // Drops descriptor tasks and frames left over from an earlier link.
        clearQueue();
        log.appendLine("Connecting to " + address);
        Log.i("h9", "Trying to create a new connection.");
        // CONNECTED is reported once the notifications are on; a failure reports DISCONNECTED
        state = ConnectionState.CONNECTING;
        // If connectGatt returns null, gatt stays null and false is returned, so a later connect
        // can try again.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt != null;
    }

    public final void broadcast(String action) {
        if (context != null) {
            // setPackage keeps the broadcast inside this app's package.
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        }
    }

    /**
     * Runs the next queued descriptor write; once the queue is empty the board is ready.
     */
    public final void processDescriptorQueue() {
        // one descriptor write at a time
        if (writing) {
            return;
        }
        Runnable task = (Runnable) descriptorQueue.poll();
        if (task != null) {
            // Set before the 100 ms delayed post, so a call made in the meantime returns early.
            writing = true;
            handler.postDelayed(new MultiTaskRunnable(this, task, (byte) 3), 100L);
        } else if (gatt != null) {
            setState(ConnectionState.CONNECTED);
        }
    }

    public final void handleServiceDiscoveryFailure() {
        disconnect();
        handler.sendMessage(handler.obtainMessage(6));
    }

    public final void onCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value != null && value.length > 0) {
            handler.obtainMessage(2, value.length, -1, value.clone()).sendToTarget();
        }
    }

    @Override
    public final void write(byte[] data) {
        // Null or empty frames are ignored, and nothing is queued without a link.
        if (gatt == null || data == null || data.length == 0) {
            return;
        }
        writeQueue.add(data);
        // Posts the same task that onWriteDone posts.
        handler.post(new MultiTaskRunnable(this, new DelayedAction(this, (byte) 2), (byte) 3));
    }

    /**
     * Writes the queued frames in chunks of the MTU payload size, one chunk at a time: GATT takes
     * the next write once onCharacteristicWrite has reported the last one.
     */
    public final void drainWrites() {
        BluetoothGatt current = gatt;
        if (current == null) {
            writeQueue.clear();
            return;
        }
        BluetoothGattService service = current.getService(serviceUuid);
        // Returns without clearing writeQueue, so the frames stay queued.
        if (service == null) {
            log.appendLine("Rx service not found");
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeUuid);
        if (characteristic == null) {
            log.appendLine("Rx characteristic not found");
            return;
        }
        byte[] data = writeQueue.peek();
        if (writePending || data == null) {
            return;
        }
        // For example, with mtu 20 a 45-byte frame goes out as 20, 20 and 5 bytes. After the third
        // chunk writeOffset reaches 45, the frame is removed, and what=3 is posted before that
        // chunk's write completes.
        int length = Math.min(mtu, data.length - writeOffset);
        byte[] chunk = new byte[length];
        System.arraycopy(data, writeOffset, chunk, 0, length);
        characteristic.setValue(chunk);
        writeOffset += length;
        if (writeOffset == data.length) {
            writeQueue.poll();
            writeOffset = 0;
            handler.obtainMessage(3, -1, -1, data).sendToTarget();
        }
        writePending = true;
        // A refused write still moves on to the next chunk, because writeOffset has already
        // advanced past the refused one.
        if (!current.writeCharacteristic(characteristic)) {
            onWriteDone();
        }
    }

    /**
     * The last chunk is written, or refused: the next one goes.
     */
    public final void onWriteDone() {
        writePending = false;
        handler.post(new MultiTaskRunnable(this, new DelayedAction(this, (byte) 2), (byte) 3));
    }

    /**
     * Drops received chunks not yet handled.
     */
    public final void resetBuffer() {
        handler.removeMessages(2);
    }

    public final void clearQueue() {
        writing = false;
        writePending = false;
        writeOffset = 0;
        descriptorQueue.clear();
        writeQueue.clear();
    }

    /**
     * gatt stays non-null here, so connect keeps returning true until closeGatt runs.
     */
    public final void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public final void closeGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // Reports DISCONNECTED even when no gatt was open.
        setState(ConnectionState.DISCONNECTED);
    }

    @Override
    public final void stop() {
        // Queues are cleared first, so no queued write runs against the link while it closes.
        clearQueue();
        disconnect();
        closeGatt();
    }
}
