/*
 * Certabo board driver variant that reports LED support and turns down every Bluetooth device
 * passed to connectDevice.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

public final class DeviceFilter extends CertaboBoardDriver {
    public DeviceFilter(Activity activity, ChessLinkHandler messageHandler, ByteSink byteSink, BoardEventListener listener, boolean enabled, ChessLogger logger) {
        super(activity, messageHandler, byteSink, listener, enabled, logger);
    }

    @Override
    public final boolean isLedCapable() {
        return true;
    }

    @Override
    public final boolean connectDevice(Activity activity, BluetoothDevice device) {
        return false;
    }
}
