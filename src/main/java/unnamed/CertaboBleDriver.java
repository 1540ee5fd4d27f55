/*
 * Adapts the shared board driver to a BLE link. The constructor builds a BleConnection from the
 * three UUIDs below and hands it to the superclass, and connectDevice passes the device's address
 * to that connection.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Certabo board over BLE (EBoardType.CERTABO_BLE). The UUIDs are placeholders of the right form
 * (Nordic UART service); the commit leaves the Certabo BLE UUIDs unknown.
 */
public final class CertaboBleDriver extends CertaboBoardDriver {
    /**
     * Service, write and notify characteristic UUIDs, in the order the constructor passes them to
     * BleConnection.
     */
    public static final UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID writeUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID notifyUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    public CertaboBleDriver(Activity activity, ChessLinkHandler handler, BoardEventListener listener, boolean reversed, ChessLogger logger) {
        super(activity, handler, new BleConnection(handler, logger, serviceUuid, writeUuid, notifyUuid), listener, reversed, logger);
    }

    @Override
    public final boolean isLedCapable() {
        return true;
    }

    @Override
    public final boolean connectDevice(Activity activity, BluetoothDevice device) {
        return ((BleConnection) connection).connect(activity, device.getAddress());
    }
}
