/*
 * Binder handed to a remote service so it can push board updates. onTransact checks the
 * transaction code and the interface token, then reads one string. While the driver is active, it
 * posts that string to the driver's handler so it is processed on the handler's thread, not the
 * binder thread.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback binder registered with the Chessnut EVO service (transaction 6). The service calls
 * it with the board's FEN placement; the transaction code and descriptor are placeholders of the
 * AIDL form (first call transaction, interface token), as the commit leaves them unknown.
 */
public final class ChessboardCallback extends Binder implements IInterface {
    public static final String DESCRIPTOR = "com.chessnutech.chessnutevo.ChessboardCallback";
    public static final int TRANSACTION_onBoardChanged = IBinder.FIRST_CALL_TRANSACTION;
    public final ChessnutBoardDriver driver;

    public ChessboardCallback(ChessnutBoardDriver driver) {
        this.driver = driver;
        // Registers this object under DESCRIPTOR, so local interface queries return it directly.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == TRANSACTION_onBoardChanged) {
            data.enforceInterface(DESCRIPTOR);
            String fen = data.readString();
            // A null string, or an update that arrives while the driver is inactive, is dropped,
            // but the transaction still reports success.
            if (driver.active.get() && fen != null) {
                driver.handler.post(new MultiTaskRunnable(this, fen, (byte) 4));
            }
            if (reply != null) {
                reply.writeNoException();
            }
            return true;
        }
        // Any other code gets Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
