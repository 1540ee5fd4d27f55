/*
 * LedBoardController subclass that passes every constructor argument straight to its superclass.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

public final class BluetoothScanListener extends LedBoardController {

    @Override
    public final boolean connectDevice(Activity activity, BluetoothDevice device) {
        // No device connection is attempted, and the call always reports failure with false.
        return false;
    }

    public BluetoothScanListener(ByteSink byteSink, ChessLinkHandler messageHandler, BoardEventListener boardEventListener, boolean flag, ChessLogger chessLogger) {
        super(byteSink, messageHandler, boardEventListener, flag, chessLogger);
    }

}
