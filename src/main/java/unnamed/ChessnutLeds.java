/*
 * Queues LED frames for a board service and sends them from a Timer thread. The timer task runs
 * with a 10 ms fixed delay, polls at most one frame per run and passes its four arrays to
 * sendMoveData. Callers fill the per-square arrays with addSquare, pack them with buildCommand and
 * enqueue the result. reversed mirrors square indexes for a flipped board.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LED queue of the Chessnut EVO: commands (on/red/green/blue per square) are sent to the board
 * service one by one, every 10 ms.
 */
public final class ChessnutLeds {
    public final ChessnutServiceApi service;
    public final int intensity;
    public final AtomicBoolean reversed = new AtomicBoolean(false);
    public final ConcurrentLinkedDeque<Object[]> commands = new ConcurrentLinkedDeque<>();
    public Timer timer;

    public ChessnutLeds(ChessnutServiceApi service, int intensity) {
        this.service = service;
        this.intensity = intensity;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Object[] command = commands.poll();
                if (command != null) {
                    send(command);
                }
            }
        }, 0L, 10L);
    }

    /**
     * Lights one square (0 = a1) in the board's colour at the chosen intensity.
     */
    public final void addSquare(boolean[] on, byte[] red, byte[] green, byte[] blue, int square) {
        // On a reversed board the index is mirrored: square 0 becomes 63, and square 10 becomes
        // 53.
        int index = reversed.get() ? 63 - square : square;
        on[index] = true;
        red[index] = 0;
        // Only green carries the intensity; red and blue are set to zero.
        green[index] = (byte) intensity;
        blue[index] = 0;
    }

    public final Object[] buildCommand(boolean[] on, byte[] red, byte[] green, byte[] blue) {
        return new Object[]{on, red, green, blue};
    }

    public final synchronized void enqueue(Object[] command) {
        commands.add(command);
    }

    public final void send(Object[] command) {
        try {
            service.sendMoveData((boolean[]) command[0], (byte[]) command[1], (byte[]) command[2], (byte[]) command[3]);
        } catch (RemoteException | RuntimeException e) {
            // Errors are logged and the frame is dropped; an uncaught exception would end the
            // Timer thread and stop all later sends.
            Log.e("fd", "Error sending LEDs", e);
        }
    }
}
