/*
 * Runnable posted to a handler with a kind and a target whose type depends on the kind. Kinds 0
 * and 1 take the GATT callback and reach the connection's gatt through its manager; any other kind
 * takes the connection itself.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

/**
 * BLE steps run on the e-board handler. Kind 0: after connecting, ask for a larger MTU; kind 1: after
 * the MTU change, discover services; kind 2: write the queued frames.
 */
public final class DelayedAction implements Runnable {
    public final Object target;
    public final byte kind;

    public DelayedAction(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BleConnection connection = ((BleGattCallback) target).manager;
                BluetoothGatt gatt = connection.gatt;
                // If the MTU request cannot be started, no MTU callback will follow to trigger
                // discovery, so service discovery starts right away.
                if (gatt != null && !gatt.requestMtu(247)) {
                    Log.i("h9", "MTU request failed, discovering services");
                    gatt.discoverServices();
                }
                return;
            }
            case 1: {
                BluetoothGatt gatt = ((BleGattCallback) target).manager.gatt;
                if (gatt != null) {
                    gatt.discoverServices();
                }
                return;
            }
            default:
                ((BleConnection) target).drainWrites();
        }
    }
}
