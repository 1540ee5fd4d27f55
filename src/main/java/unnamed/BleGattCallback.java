/*
 * Handles GATT events for one BleConnection, which owns the shared log, handler, gatt, device,
 * address, retry count, pending notification pairs and descriptor queue. A successful connection
 * with a bonded or unbonded device broadcasts and posts delayed action 0, waiting 1000 ms on API
 * 24 and below. An error closes the gatt and reconnects only while retryCount is below 1. After
 * discovery, each pending (service, characteristic) pair gets notifications enabled and a
 * descriptor write queued. An MTU change posts delayed action 1 after 200 ms. Changed
 * characteristics and successful reads go to onCharacteristic, and every write completion calls
 * onWriteDone.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.UUID;

/**
 * Forwards GATT callbacks to the BleConnection and logs each outcome.
 */
public final class BleGattCallback extends BluetoothGattCallback {
    
    /**
     * Holds all connection state that these callbacks read and change.
     */
    public final BleConnection manager;

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        ContentHolder log = manager.log;
        if(status == BluetoothGatt.GATT_SUCCESS) {
            if(newState == BluetoothGatt.STATE_CONNECTED) {
                int j = bluetoothGatt.getDevice().getBondState();
                // Only a bonded or unbonded device continues; while bonding, the event is just
                // logged and nothing is posted.
                if(j == BluetoothDevice.BOND_BONDED || j == BluetoothDevice.BOND_NONE) {
                    manager.broadcast("com.example.bluetooth.ACTION_GATT_CONNECTED");
                    log.appendLine("Connected to GATT server");
                    Log.i("h9", "Connected to GATT server.");
                    // For example, SDK_INT 24 gives a 1000 ms delay and SDK_INT 26 gives 0.
                    int i = Build.VERSION.SDK_INT <= 24 ? 1000 : 0;
                    manager.handler.postDelayed(new DelayedAction(this, (byte) 0), i);
                    return;
                }
                if(j == BluetoothDevice.BOND_BONDING) {
                    log.appendLine("Waiting for bonding to complete");
                    Log.i("h9", "Waiting for bonding to complete");
                }
                return;
            }
    
            if(newState == BluetoothGatt.STATE_DISCONNECTED) {
                log.appendLine("Disconnected from GATT server");
                Log.i("h9", "Disconnected from GATT server.");
                manager.broadcast("com.example.bluetooth.ACTION_GATT_DISCONNECTED");
                // The gatt is closed only after the disconnect broadcast has been sent.
                manager.closeGatt();
            }
    
        } else {
            log.appendLine((new StringBuilder()).append("BLE error, status=").append(status).toString());
            Log.e("h9", (new StringBuilder()).append("BLE error, status=").append(status).toString());
            // The gatt is closed on every error status, before any reconnect attempt.
            manager.closeGatt();
    
            // With retryCount at 0, the first error reconnects; after the increment below, another
            // error only closes the gatt.
            if(manager.retryCount < 1 && manager.device != null && manager.address != null) {
                log.appendLine("Retrying connection after BLE error");
                Log.i("h9", "Retrying connection after BLE error");
                manager.connect(manager.device, manager.address);
                manager.retryCount++;
            }
        }
        return;
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        ContentHolder log = manager.log;

        // Status 0 is GATT_SUCCESS.
        if(status == 0) {
            Log.i("h9", "service discovered, enabling TX Notifications");
            if(manager.gatt != null) {
                // Each pair holds a service UUID first and a characteristic UUID second.
                for(Pair pair : (List<Pair>) manager.pendingNotifications) {
                    UUID uuid = (UUID)pair.first;
                    UUID uuid1 = (UUID)pair.second;
                    BluetoothGattService bluetoothgattservice = manager.gatt.getService(uuid);
                    if(bluetoothgattservice == null) {
                        log.appendLine("Rx service (enableTXNotification) not found");
                        Log.e("h9", "Rx service (enableTXNotification) not found!");
                        manager.disconnect();
                        // A missing service disconnects and skips the remaining pairs, but the
                        // discovery broadcast below is still sent.
                        break;
                    }
                    BluetoothGattCharacteristic bluetoothgattcharacteristic = bluetoothgattservice.getCharacteristic(uuid1);
                    if(bluetoothgattcharacteristic == null) {
                        log.appendLine("Tx charateristic not found");
                        Log.e("h9", "Tx charateristic not found!");
                        manager.disconnect();
                        break;
                    }
                    // A failure here is only logged; the descriptor is still written.
                    if(!manager.gatt.setCharacteristicNotification(bluetoothgattcharacteristic, true)) {
                        log.appendLine("Error setting notification characteristic");
                        Log.e("h9", "error setting notification characteristic");
                    }
                    BluetoothGattDescriptor bluetoothgattdescriptor = bluetoothgattcharacteristic.getDescriptor(BleConnection.CLIENT_CONFIG_UUID);
                    bluetoothgattdescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // When the queue accepts the task, processing is triggered at once; otherwise
                    // the pair is logged as failed and the loop moves on.
                    if(manager.descriptorQueue.add(new NotificationTask(manager, bluetoothgattdescriptor, pair, (byte) 0))) {
                        manager.processDescriptorQueue();
                        continue;
                    }
                    log.appendLine((new StringBuilder()).append("ERROR: Could not set notification for ").append(pair.second).append(" (service=").append(pair.first).append(")").toString());
                    Log.e("h9", (new StringBuilder()).append("ERROR: Could not set notification for ").append(pair.second).append(" (service=").append(pair.first).append(")").toString());
                }

            } else {
                log.appendLine("mBluetoothGatt null (enableTXNotification)");
                Log.e("h9", "mBluetoothGatt null");
                manager.disconnect();
            }
            // Sent whenever discovery succeeds, even if a pair failed or the gatt was null.
            manager.broadcast("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            log.appendLine("Service discovery failed");
            Log.e("h9", "Service discovery failed");
            manager.handleServiceDiscoveryFailure();
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt bluetoothgatt, int i, int j) {
        // Here i is the new MTU and j is the status; the status is not checked.
        super.onMtuChanged(bluetoothgatt, i, j);
        ContentHolder log = manager.log;
        log.appendLine((new StringBuilder()).append("MTU changed to ").append(i).toString());
        Log.i("h9", (new StringBuilder()).append("MTU changed to ").append(i).toString());
        // Action kind 1 runs on the manager's handler after a fixed 200 ms.
        manager.handler.postDelayed(new DelayedAction(this, (byte) 1), 200L);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic) {
        manager.onCharacteristic(bluetoothgattcharacteristic);
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        // Only a read with status 0 is passed on; failed reads are dropped without logging.
        if(i == 0) {
            manager.onCharacteristic(bluetoothgattcharacteristic);
            return;
        } else {
            return;
        }
    }
    
    @Override
    public final void onCharacteristicWrite(BluetoothGatt bluetoothgatt, BluetoothGattCharacteristic bluetoothgattcharacteristic, int i) {
        // Called whatever the write status i is.
        manager.onWriteDone();
    }

    public BleGattCallback(BleConnection manager) { this.manager = manager; }
}
