package unnamed;

import android.bluetooth.BluetoothDevice;

public final class BluetoothScanListener extends LedBoardController {

    /**
     * Always returns false without connecting. Everything else comes from LedBoardController.
     */
    @Override
    public final boolean connectDevice(BaseActivity activity, BluetoothDevice device) {
        return false;
    }

    public BluetoothScanListener(ByteSink byteSink, MessageHandler messageHandler, BoardEventListener boardEventListener, boolean flag, ChessLogger chessLogger) {
        super(byteSink, messageHandler, boardEventListener, flag, chessLogger);
    }

}
