/*
 * Drives a Bluetooth LE chess board through the EngineCallbacks interface. Outgoing commands are
 * ASCII text: a numeric code, '#', a payload and '*'. They are either passed to CommandQueue,
 * whose Timer task resume starts, or written straight to the connection. Incoming bytes reach
 * setSearchState, which joins them with the parser's buffered bytes, decodes battery and 64-square
 * occupancy messages, and reports through the on* methods to the BoardEventListener. After stop,
 * connection is null and the connection-guarded sends are skipped.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Squareoff Pro electronic chess board driver.
 * Communicates via Bluetooth using the Squareoff Pro protocol.
 */
public final class SquareoffProBoard implements EngineCallbacks {
    /**
     * The three UUIDs go to BleConnection as the service, write and notify identifiers, in that
     * order.
     */
    public static final UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID writeUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID notifyUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Not final because stop sets it to null, which the null checks in the other methods rely on.
     */
    public BleConnection connection;
    public final BoardEventListener listener;
    public final ChessLogger logger;
    public final CommandQueue commandQueue;
    public final MessageParser parser;

    /**
     * The queue wraps the same connection, so queued commands and direct writes share one link;
     * the parser gets this board as owner so decoded events come back here.
     */
    public SquareoffProBoard(final ChessLinkHandler m, final BoardEventListener l, final ChessLogger log) {
        connection = new BleConnection(m, log, serviceUuid, writeUuid, notifyUuid);
        listener = l;
        parser = new MessageParser(this);
        logger = log;
        commandQueue = new CommandQueue(connection);
    }

    @Override
    public boolean connectDevice(final Activity baseActivity, BluetoothDevice device) {
        if (connection != null) {
            logger.log("Trying to connect to device <" + device.getName() + ">");
            return connection.connect(baseActivity, device.getAddress());
        }
        return false;
    }

    @Override
    public void reset() {
        if (connection != null) {
            CommandQueue queue = commandQueue;
            Timer timer = queue.timer;
            if (timer != null) {
                timer.cancel();
            }
            Log.i("a20", "clearing commands");
            ((ConcurrentLinkedDeque) queue.commands).clear();
            ByteSink writer = queue.writer;
            if (writer != null) {
                // switch all LEDs off right away, bypassing the queue
                writer.write("25#*".getBytes());
            }
        }
    }

    @Override
    public void startEngine() {
        if (connection != null) {
            CommandQueue queue = commandQueue;
            // Holds the queue's monitor while sending, as playMove does; setMarkedSquares sends
            // without it.
            synchronized (queue) {
                Log.i("a20", "Received LEDs off command");
                queue.send(new Command("25#*".getBytes()));
            }
        }

    }

    @Override
    public void stop() {
        BleConnection bleConnection = connection;
        Timer timer = commandQueue.timer;
        if (timer != null) {
            timer.cancel();
        }
        if (bleConnection != null) {
            bleConnection.stop();
            connection = null;
        }
    }

    @Override
    public void setSearchState(ChessPosition ci, int[] cl, byte[] message) {
        final MessageParser mh = parser;
        // The new chunk is appended after any bytes kept from earlier calls.
        byte[] buf = new byte[mh.buffer.length + message.length];
        System.arraycopy(mh.buffer, 0, buf, 0, mh.buffer.length);
        System.arraycopy(message, 0, buf, mh.buffer.length, message.length);
        final SquareoffProBoard us = mh.owner;
        // When the combined bytes are fewer than three, they are stored back into parser.buffer to
        // be joined with the next chunk.
        if (buf.length >= 3) {
            for (int i = 0; i < buf.length; i++) {
                byte b = buf[i];
                if (i > 0) {
                    // Byte 35 is ASCII '#', and subtracting 48 (ASCII '0') turns digit bytes into
                    // values; only a '#' at index 2 is acted on, with the two digits before it
                    // choosing the message: 2,2 for battery and 3,0 for occupancy.
                    if (b == 35) {
                        //communication Setup  # 22#Battery_Level*
                        if (i == 2 && buf[i - 2] - 48 == 2 && buf[i - 1] - 48 == 2) {
                            // parseMessage returns a pair whose second element holds the payload
                            // bytes.
                            byte[] message2 = (byte[]) mh.parseMessage(buf, i).second;
                            if (message2.length > 0) {
                                try {
                                    // Scales the decimal reading so 3.8 maps to 100: payload "1.9"
                                    // gives (int)(100 * 0.5) = 50. A payload that does not parse
                                    // is dropped without a report.
                                    int volts = (int) (100 * (Double.parseDouble(new String(message2)) / 3.8));
                                    us.onBatteryStatus(new BatteryStatus(volts, Battery.DISCHARGING));
                                }
                                catch (NumberFormatException e) {
                                }
                            }
                        } //Board setup Command
                        else if (i == 2 && buf[i - 2] - 48 == 3 && buf[i - 1] - 48 == 0) {
                            byte[] message2 = (byte[]) mh.parseMessage(buf, i).second;
                            // Payloads of any length other than 64 are ignored.
                            if (message2.length == 64) {
                                int[] boardState = new int[64];
                                if (message2.length == 64) {
                                    int idx;
                                    for (int y = 0; y < 8; y++) {
                                        for (int x = 0; x < 8; x++) {
                                            idx = (y * 8) + x;
                                            // The payload is transposed: boardState[y*8+x] takes
                                            // payload byte x*8+y, so payload index 1 lands at
                                            // index 8; only '1' counts as occupied, any other byte
                                            // as empty.
                                            boardState[idx] = (message2[(x * 8) + y] - 48 == 1) ? 1 : 0;
                                        }
                                    }
                                }
                                // check if data is the same as before
                                if (!Arrays.equals(boardState, mh.lastState)) {
                                    mh.lastState = boardState;
                                    final int[] emptyBoard = MessageParser.emptyBoard;
                                    // A reading equal to the parser's emptyBoard array is compared
                                    // with the pending array PgnBuilder derives from the current
                                    // position: a match reports that position, otherwise a board
                                    // reset.
                                    if (Arrays.equals(boardState, emptyBoard)) {
                                        if (Arrays.equals(boardState, ((int[]) new PgnBuilder(ci.getBoard()).pending).clone())) {
                                            us.onBoardPosition(ci.getBoard());
                                        } else {
                                            us.onBoardReset();
                                        }
                                    } else {
                                        // handleBoardChange gets the first chance; only when it
                                        // returns false is every square reported where one side is
                                        // zero and the other nonzero, with the flag telling
                                        // resolveMove the square is now empty on the board.
                                        if (!HexUtils.handleBoardChange(us, boardState, cl)) {
                                            for (int i2 = 0; i2 < 64; i2++) {
                                                int board_piece = boardState[i2];
                                                int cp = cl[i2];
                                                if ((board_piece == 0 && cp != 0) || (board_piece != 0 && cp == 0)) {
                                                    us.onProgress(i2, mh.board.resolveMove(ci, cl, i2, board_piece == 0));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                }
            }
        } else {
            byte[] buf2 = new byte[mh.buffer.length + message.length];
            System.arraycopy(mh.buffer, 0, buf2, 0, mh.buffer.length);
            System.arraycopy(message, 0, buf2, mh.buffer.length, message.length);
            mh.buffer = buf2;
        }
        // Each call logs the raw incoming chunk with flag true, after any parsing.
        logger.logData(new String(message), true);
    }

    @Override
    public void onDataReceived(byte[] message) {
        // Logs outgoing-side data with flag false and does no parsing.
        logger.logData(new String(message), false);
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void playMove(ChessMove move) {
        if (connection != null) {
            CommandQueue queue = commandQueue;
            synchronized (queue) {
                Log.i("a20", "LEDs on squares " + move.getFrom() + ", " + move.getTo());
                // Lights the move's two squares using the same '25#' command, with the from and to
                // square names joined between '#' and '*'.
                queue.send(new Command(("25#" + move.getFromName() + move.getToName() + "*").getBytes()));
            }
        }
    }

    public void onRemoteMessage(String message, int levels, int status) {

    }

    public void onProgress(int levels, int status) {
        // Forwards a square index and the status resolved in setSearchState to the listener.
        listener.onBoardUpdate(levels, status);
    }

    public void onStatus(String message) {

    }

    public void onBatteryStatus(BatteryStatus info) {
        // Receives the percentage-scaled battery reading built in setSearchState.
        listener.onResult(info);
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void setPosition(ChessPosition fen) {

    }

    public void onNotice(String message) {
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean hasPendingMoves() {
        return false;
    }

    @Override
    public void setLevels(int[] levels) {

    }

    /**
     * Always reports busy, while isRunning, isConnected and isEnabled always report false,
     * whatever the connection state.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    public void onLedState(int[] levels) {

    }

    @Override
    public void setMarkedSquares(HashSet set) {
        // Builds one '25#' command lighting every square in the set, in the set's iteration order.
        if (connection != null) {
            CommandQueue queue = commandQueue;
            Log.i("a20", "LEDs on for errors, diffList size=" + set.size());
            StringBuilder builder = new StringBuilder("25#");
            for (BoardSquare diff : (HashSet<BoardSquare>) set) {
                int square = diff.index;
                // square index to file letter and rank digit
                builder.append(String.valueOf((char) ((square & 7) + 97)) + (char) ((square >> 3) + 49));
            }
            // Square index 12 gives file (12 & 7) + 'a' = 'e' and rank (12 >> 3) + '1' = '2', so
            // squares {12, 28} produce "25#e2e4*" or "25#e4e2*".
            byte[] bytes = builder.append("*").toString().getBytes();
            queue.send(new Command(bytes));
        }
    }

    @Override
    public void applyMove(ChessMove move, int boardStatus) {

    }

    @Override
    public void clearMoves() {
        // Only the logger is cleared; queued commands stay.
        logger.clear();
    }

    @Override
    public void release() {
        ((HashSet) parser.board.value).clear();
    }

    @Override
    public void pause() {
        ((HashSet) parser.board.value).clear();
        listener.onEBoardId("Squareoff Pro");
    }

    @Override
    public void resume() {
        if (connection != null) {
            CommandQueue queue = commandQueue;
            Timer timer = queue.timer;
            if (timer != null) {
                timer.cancel();
            }
            queue.timer = new Timer();
            queue.timer.schedule(new CommandTask(queue, (byte) 11), 0L, 10L);
        }
    }

    public void setBoardFlipped(boolean levels) {
        listener.saveEBoardReversed(levels);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setMuted(boolean levels) {
        parser.getClass();
    }

    @Override
    public void analyzePosition(ChessPosition position) {
        if (connection != null) {
            byte[] bytes;
            if (!position.equals(new ChessPosition())) {
                StringBuilder sb = new StringBuilder();
                sb.append("30");
                sb.append("#");
                int[] board = position.getBoard();
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        // Emits board[0], board[8], ..., board[56], then board[1], and so on, the
                        // same transposed layout setSearchState decodes; any nonzero square
                        // becomes '1'.
                        int idx = (j * 8) + i;
                        sb.append(board[idx] == 0 ? "0" : "1");
                    }
                }
                sb.append("*");
                bytes = sb.toString().getBytes();
            } else {
                bytes = "14#1*".getBytes();
            }
            connection.write(bytes);
        }
        // Runs even when the connection is gone.
        release();
    }

    @Override
    public void setDepth(int levels) {

    }

    /**
     * Called from setSearchState when an empty reading does not match the pending position.
     */
    public void onBoardReset() {
        listener.onReset();
    }

    public void onBoardPosition(int[] boardPosition) {
        listener.onPositionUpdate(boardPosition);
    }


    public void onStart() {

    }

    @Override
    public void sendCommand() {

    }

}
