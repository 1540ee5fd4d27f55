/*
 * Command queue for a BLE board. Callers enqueue Command frames into a concurrent deque, and
 * back-to-back duplicates are dropped; CommandTask kind 5 later polls the head and writes it.
 * clearCommands cancels any timer, empties the deque and writes the init frame straight to the
 * BleConnection. The type field decides which init frame is built, so it must be set before
 * clearing.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.eboard.chessnut.ChessnutType;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class ChessnutCommandQueue {
    public final ConcurrentLinkedDeque commandQueue;
    public final BleConnection writer;
    public Timer timer;
    public long startTime;
    public Command lastCommand;
    public boolean flipped;
    public static final int defaultMode = 0;
    public ChessnutType type;

    public ChessnutCommandQueue(BleConnection writer) {
        super();
        this.commandQueue = new ConcurrentLinkedDeque();
        this.timer = null;
        this.startTime = System.currentTimeMillis();
        this.lastCommand = null;
        this.flipped = false;
        // Starts as the regular type, so the 10-byte init frame is used until type is changed.
        this.type = ChessnutType.CHESSNUT_REGULAR;
        this.writer = writer;
    }

    /**
     * Only a command equal to the last queued one is dropped; equal commands that are not adjacent
     * are still queued.
     */
    public final synchronized void enqueue(Command command) {
        // peekLast returns null on an empty queue and Command.equals(null) is false, so the first
        // command is always added.
        Command last = (Command) this.commandQueue.peekLast();
        if (!command.equals(last)) {
            this.commandQueue.add(command);
        }

    }

    /**
     * Regular boards get a 10-byte init command; other types get 34 bytes with only the first two
     * set.
     */
    public final Command createInitCommand() {
        if (this.type == ChessnutType.CHESSNUT_REGULAR) {
            return new Command(new byte[]{10, 8, 0, 0, 0, 0, 0, 0, 0, 0});
        } else {
            byte[] array = new byte[34];
            array[0] = (byte)67;
            array[1] = (byte)32;
            return new Command(array);
        }
    }

    /**
     * Cancels any timer, empties the queue, then writes the init command straight to the writer
     * without queueing it.
     */
    public final void clearCommands() {
        Timer t = this.timer;
        if (t != null) {
            t.cancel();
        }
        Log.i("jd", "clearing commands");
        this.commandQueue.clear();
        Command command = this.createInitCommand();
        byte[] array = command.data;
        this.writer.write(array);
    }
}
