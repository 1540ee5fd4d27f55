/*
 * Drives board LEDs for two board families. For ChessLink, enqueue stores encoded frames and a 10
 * ms timer sends at most one frame every delayMs; reset cancels that timer and empties the queue.
 * For Certabo, the show methods map squares through boardReversed and hand them to the writer in
 * leds, or to a single-colour writer built on the connection when leds is empty.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.util.Optional;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * LED control with two roles. ChessLink: a queue of encoded LED frames written at most every delayMs.
 * Certabo: LED masks for moves, error squares and calibration through the detected LED writer.
 */
public final class LedController {
    public final ByteSink connection;
    public final ConcurrentLinkedDeque commands = new ConcurrentLinkedDeque();
    public Timer timer;
    public volatile long lastRun;
    /**
     * Time of the last write. With delayMs at 1200, a frame queued 300 ms after a send waits about
     * 900 ms more.
     */
    public long lastSent;
    public int delayMs = 1200;
    public boolean boardReversed;
    public Optional leds = Optional.EMPTY;

    public LedController(ByteSink connection) {
        this.connection = connection;
    }

    // ---- ChessLink role -----------------------------------------------------------------------

    /**
     * 'X' (all LEDs off) with its checksum, odd parity on every byte.
     */
    public static ChessLinkLedCommand ledsOffCommand() {
        byte command = 'X';
        // Three bytes: the command letter, then the two hex digits of its character code ('X' is
        // 0x58, giving '5' and '8'), each passed through HexUtils.encodeByte.
        ByteBuffer buffer = ByteBuffer.allocate(3);
        buffer.put(HexUtils.encodeByte(command));
        for (byte b : Integer.toHexString(command).getBytes()) {
            buffer.put(HexUtils.encodeByte(b));
        }
        return new ChessLinkLedCommand(buffer.array(), false);
    }

    public final synchronized void enqueue(ChessLinkLedCommand command) {
        // Only a frame equal to the last queued one is dropped; an equal frame further back is
        // still queued.
        if (!command.equals(commands.peekLast())) {
            commands.add(command);
        }
        // a timer cancelled by a reset no longer runs; a new one is started
        if (timer == null || System.currentTimeMillis() - lastRun > 1000L) {
            lastRun = System.currentTimeMillis();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    lastRun = System.currentTimeMillis();
                    // Ticks come every 10 ms, but a frame leaves only once delayMs has passed
                    // since the previous send. This timer keeps ticking while the queue is empty.
                    if (commands.isEmpty() || lastRun - lastSent < delayMs) {
                        return;
                    }
                    ChessLinkLedCommand next = (ChessLinkLedCommand) commands.poll();
                    if (next != null && connection != null) {
                        lastSent = lastRun;
                        connection.write(next.commandBytes);
                    }
                }
            }, 0L, 10L);
        }
    }

    // ---- Certabo role -------------------------------------------------------------------------

    public final void setReversed(boolean reversed) {
        this.boardReversed = reversed;
    }

    /**
     * Mirrors an index for a reversed board: 0 becomes 63, and 12 becomes 51.
     */
    private int square(int square) {
        return boardReversed ? 63 - square : square;
    }

    /**
     * A single-colour (kind 1) writer is built for each call when none was detected. With no
     * connection, nothing is shown.
     */
    private void show(int[] squares, int intensity) {
        if (leds.isPresent()) {
            ((LedCommandWriter) leds.get()).write(squares, intensity);
        } else if (connection != null) {
            new LedCommandWriter(connection, (byte) 1).write(squares, intensity);
        }
    }

    public final void showMoveTarget(ChessMove move, int intensity) {
        show(new int[]{square(move.getTo())}, intensity);
    }

    public final void showMove(ChessMove move, int intensity) {
        show(new int[]{square(move.getFrom()), square(move.getTo())}, intensity);
    }

    /**
     * Collects the BoardSquare indices, mirrored when the board is reversed. The HashSet's order
     * does not matter, because the mask ORs the bits.
     */
    public final void showSquares(HashSet set, int intensity) {
        ArrayList<Integer> list = new ArrayList<>();
        for (Object diff : set) {
            list.add(square(((BoardSquare) diff).index));
        }
        int[] squares = new int[list.size()];
        for (int i = 0; i < squares.length; i++) {
            squares[i] = list.get(i);
        }
        show(squares, intensity);
    }

    /**
     * Lights the start-position squares (ranks 1, 2, 7, 8) while the stones are calibrated.
     */
    public final void startCalibration(int intensity) {
        // Indices 0 to 15 are ranks 1 and 2, and 48 to 63 are ranks 7 and 8. They skip square()
        // because mirroring maps this set onto itself.
        int[] squares = new int[32];
        for (int i = 0; i < 16; i++) {
            squares[i] = i;
            squares[16 + i] = 48 + i;
        }
        show(squares, intensity);
    }

    public final void refresh() {
        clear();
    }

    public final void clear() {
        // An empty square list writes an all-zero mask, which turns every LED off.
        show(new int[0], 0);
    }

    public final void reset() {
        // Only the timer is guarded by the monitor. commands is a concurrent deque and is cleared
        // outside it.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        commands.clear();
        if (connection != null) {
            // Eight zero bytes, the all-off mask, are written straight away without going through
            // the queue.
            connection.write(new byte[8]);
        }
    }
}
