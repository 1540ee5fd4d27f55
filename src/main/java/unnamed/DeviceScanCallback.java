/*
 * Receives LE scan results and forwards only the device to the scanner's handler, dropping rssi
 * and the scan record, so the device is processed on the handler's thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * LE scan results are handed to the scanner on its handler (MultiTaskRunnable kind 1).
 */
public final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
    public final BluetoothBoardScanner scanner;

    public DeviceScanCallback(BluetoothBoardScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        scanner.handler.post(new MultiTaskRunnable(scanner, device, (byte) 1));
    }
}
