/*
 * Uses the same driver base as the BLE variant, but the caller supplies the byte link as a classic
 * Bluetooth service instead of it being built here.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * Certabo board over classic Bluetooth (EBoardType.CERTABO): bytes travel through a BluetoothService.
 */
public final class CertaboBluetoothDriver extends CertaboBoardDriver {
    public CertaboBluetoothDriver(Activity activity, ChessLinkHandler handler, BluetoothService service, BoardEventListener listener, boolean reversed, ChessLogger logger) {
        super(activity, handler, service, listener, reversed, logger);
    }

    @Override
    public final boolean isLedCapable() {
        return true;
    }

    @Override
    public final boolean connectDevice(Activity activity, BluetoothDevice device) {
        ((BluetoothService) connection).connect(device.getAddress());
        // Always reports success, because the connect call returns nothing to check, so the
        // outcome is not known at this point.
        return true;
    }
}
