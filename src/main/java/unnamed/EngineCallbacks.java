/*
 * Declares the operations of a component that takes a BluetoothDevice connection, moves,
 * positions, search state and raw data. It also takes start, pause, resume, stop and mute
 * commands, and reports whether it is connected, enabled, running, busy or holding pending moves.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.HashSet;

public interface EngineCallbacks {

    public boolean connectDevice(Activity activity, BluetoothDevice device);

    public boolean isConnected();

    public void setLevels(int[] levels);

    public void startEngine();

    public void clearMoves();

    public void applyMove(ChessMove move, int level);

    public void playMove(ChessMove move);

    public void reset();

    public void flush();

    public boolean isEnabled();

    public boolean hasPendingMoves();

    public void setPosition(ChessPosition position);

    public void pause();

    public void resume();

    public void analyzePosition(ChessPosition position);

    public void setSearchState(ChessPosition searchPosition, int[] halfMoves, byte[] lines);

    public boolean isRunning();

    public void setDepth(int depth);

    void release();

    public boolean isBusy();

    public void stop();

    public void setMuted(boolean mut);

    void sendCommand();

    void onDataReceived(byte[] data);

    /**
     * The parameter is a raw HashSet, so its element type is not checked at compile time.
     */
    void setMarkedSquares(HashSet squares);
}
