/*
 * Client-side Binder proxy that sends four arrays to a remote service as transaction code 2 and
 * waits for the reply. The remote binder is a public field that no constructor sets, so it must be
 * assigned before any call.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ChessnutServiceProxy implements ChessnutServiceApi {
    public IBinder remote;

    @Override
    public final void sendMoveData(boolean[] blackPieces, byte[] whitePawn, byte[] blackPawn, byte[] blackKing) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token and the order of writes must match what the receiving service reads.
            data.writeInterfaceToken("com.chessnutech.chessnutevo.ChessnutServiceInterface");
            data.writeBooleanArray(blackPieces);
            data.writeByteArray(whitePawn);
            data.writeByteArray(blackPawn);
            data.writeByteArray(blackKing);
            remote.transact(2, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply. The finally block
            // recycles both parcels on every path.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
