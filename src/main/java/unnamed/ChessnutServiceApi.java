/*
 * Remote binder interface that takes an LED frame as per-square on flags plus red, green and blue
 * arrays.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The Chessnut EVO board service interface (token com.chessnutech.chessnutevo.ChessnutServiceInterface):
 * transaction 2 sets the LEDs.
 */
public interface ChessnutServiceApi extends IInterface {
    void sendMoveData(boolean[] on, byte[] red, byte[] green, byte[] blue) throws RemoteException;
}
