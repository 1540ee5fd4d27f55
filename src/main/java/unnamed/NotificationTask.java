/*
 * Performs one step of the connection's descriptor queue: it writes the descriptor on the current
 * GATT, then releases the writing flag and asks the connection for the next entry.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;
import android.util.Pair;

/**
 * A queued descriptor write that switches on the notifications of one (service, characteristic)
 * pair; the next queued write follows.
 */
public final class NotificationTask implements Runnable {
    public final BleConnection connection;
    public final BluetoothGattDescriptor descriptor;
    public final Pair pair;
    public final byte kind;

    public NotificationTask(BleConnection connection, BluetoothGattDescriptor descriptor, Pair pair, byte kind) {
        this.connection = connection;
        this.descriptor = descriptor;
        this.pair = pair;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BluetoothGatt gatt = connection.gatt;
        // Without a GATT the task stops here and leaves the writing flag and the queue as they
        // are.
        if (gatt == null) {
            return;
        }
        if (!gatt.writeDescriptor(descriptor)) {
            Log.e("h9", "descriptor write failed for " + pair.second);
        }
        // The flag is cleared whether or not the write was accepted, so one failed descriptor does
        // not stall the rest of the queue.
        connection.writing = false;
        connection.processDescriptorQueue();
    }
}
