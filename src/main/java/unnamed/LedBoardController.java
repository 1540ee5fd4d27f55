/*
 * Connects an LED board, reached through the ByteSink in connection, to the app's engine and
 * position callbacks. pause sends the initial LED setup and schedules a follow-up task, resume
 * writes four single-byte requests, and stop closes and drops the connection. Moves and mismatched
 * squares become LED commands whose square numbering follows the queue's flipped flag. Frames
 * found in setSearchState go to BoardEventListener, and raw bytes handed to setSearchState and
 * onDataReceived are logged through ChessLogger with different flags. Most other interface methods
 * are empty or return fixed values.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TreeSet;

/**
 * Drives an LED-equipped board over a ByteSink. Outgoing LED commands go through the
 * EngineMessageQueue in ledQueue, and incoming bytes are decoded in setSearchState. All LED
 * methods do nothing once stop() has cleared connection or when ledQueue is empty.
 */
public abstract class LedBoardController implements EngineCallbacks, PositionListener {

    public static final String TAG = BluetoothDeviceConnector.class.getSimpleName();
    /**
     * Set to null by stop(); pause, resume, onFlipChanged and the queue-based LED methods check it
     * first.
     */
    public ByteSink connection;
    /**
     * Keeps partial input in buffer between setSearchState calls; its finished flag picks the
     * square numbering for incoming single-square frames and is set here from flipped, by setMuted
     * and by flipBoardIfNeeded.
     */
    public final FrameDecoder parser;
    public final BoardEventListener board;
    public final boolean flipped;
    public final Handler handler;
    /**
     * Raw Optional holding an EngineMessageQueue, cast on each use; isConnected reports only
     * whether it is present.
     */
    public Optional ledQueue = Optional.EMPTY;
    public final ChessLogger listener;

    public LedBoardController(ByteSink ledBoardConnector, ChessLinkHandler scheduledExecutor, BoardEventListener board, boolean flipped, ChessLogger listener) {
        this.connection = ledBoardConnector;
        this.handler = scheduledExecutor;
        this.parser = new FrameDecoder(board, this);
        this.board = board;
        this.parser.finished = flipped;
        this.listener = listener;
        this.flipped = flipped;
    }


    /**
     * Fixed answers: never busy, always running, never enabled and never any pending moves.
     */
    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final boolean isRunning() {
        return true;
    }

    /**
     * setLevels, setDepth, setPosition and analyzePosition take their arguments and do nothing
     * with them.
     */
    @Override
    public final void setLevels(int[] levels) {
    }

    @Override
    public final boolean isConnected() {
        return ledQueue.isPresent();
    }

    @Override
    public final void onFlipChanged(boolean flipped) {
        // The queue's flag changes only while connected with a queue, but the reversed setting is
        // saved through board in every case.
        if (connection != null && ledQueue.isPresent()) {
            ((EngineMessageQueue) ledQueue.get()).flipped = flipped;
        }
        board.saveEBoardReversed(flipped);
    }

    @Override
    public final void setDepth(int depth) {
    }

    @Override
    public final void applyMove(ChessMove move, int index) {
        if (connection != null && ledQueue.isPresent()) {
            EngineMessageQueue chessEngineStub = (EngineMessageQueue) ledQueue.get();
            // Holding the queue's monitor keeps the LED command and the following default message
            // together with respect to other code synchronized on the same queue.
            synchronized (chessEngineStub) {
                Log.i("jj", "LED on target square: " + move.getTo());
                TreeSet<Integer> isSet = new TreeSet<>();
                isSet.add(move.getTo());
                // playMove calls the same builder with true and both squares in the set.
                byte[] command = MultiTypeStyle.buildLedMessage(chessEngineStub.flipped, move, false);
                chessEngineStub.enqueue(new EngineMessage(command, false, isSet));
                // A default message is queued right after the target LED, unlike in playMove,
                // which queues only the move.
                chessEngineStub.enqueue(EngineMessageQueue.createDefaultMessage());
            }
        }
    }


    @Override
    public final void reset() {
        // Unlike the queue-based methods, this does not check connection. It writes straight to the
        // queue's engine, bypassing pending commands.
        if (ledQueue.isPresent()) {
            EngineMessageQueue chessEngineStub = (EngineMessageQueue) ledQueue.get();
            Timer timer = chessEngineStub.timer;
            if (timer != null) {
                timer.cancel();
            }
            Log.i("jj", "clearing commands");
            // Pending commands and the timer are dropped first; the fixed six-byte command is then
            // written straight to the queue's engine when it is not null.
            chessEngineStub.pending.clear();
            ByteSink engine = chessEngineStub.engine;
            if (engine != null) {
                engine.write(new byte[]{(byte) 96, (byte) 4, (byte) 0, (byte) 0, (byte) 63, (byte) 0});
            }
        }

    }

    @Override
    public final void startEngine() {
        if (connection != null && ledQueue.isPresent()) {
            EngineMessageQueue chessEngineStub = (EngineMessageQueue) ledQueue.get();
            synchronized (chessEngineStub) {
                Log.i("jj", "Received LEDs off command");
                chessEngineStub.enqueue(EngineMessageQueue.createDefaultMessage());
            }
        }
    }

    @Override
    public final void setPosition(ChessPosition position) {
    }

    @Override
    public final void pause() {
        // An empty write goes out first on every pause, with or without a queue.
        if (this.connection != null) {
            connection.write(new byte[0]);
            if (ledQueue.isPresent()) {
                Log.i(TAG, "init LEDs");
                List<byte[]> commands = new ArrayList<>();
                commands.add(HexUtils.fromHex("600402010000"));
                commands.add(HexUtils.fromHex("600402020000"));
                commands.add(HexUtils.fromHex("600400003f00"));
                // i starts at 1, so the three setup commands are posted 50, 100 and 150 ms from
                // now, in list order.
                long i = 1;

                for (byte[] command : commands) {
                    handler.postDelayed(new MultiTaskRunnable(this, command, (byte) 5), 50 * i);
                    i++;
                }
            }
            // Posted at 200 ms, after the last setup command, and also when there is no queue.
            handler.postDelayed(new TaskRunnable(this, (byte) 9), 200L);
        }
    }

    @Override
    public final void resume() {
        if (connection != null) {
            Log.i(TAG, "resetBoard");
            // The four single-byte writes go out back to back in the order logged: reset, board,
            // board updates, battery status.
            ByteSink connection = this.connection;
            new ChessPosition();
            connection.write(new byte[]{(byte) 64});
            Log.i(TAG, "sendBoard");
            this.connection.write(new byte[]{(byte) 66});
            Log.i(TAG, "sendBoardUpdates");
            this.connection.write(new byte[]{(byte) 68});
            Log.i(TAG, "sendBatteryStatus");
            this.connection.write(new byte[]{(byte) 76});
        }
    }

    @Override
    public final void analyzePosition(ChessPosition position) {
    }


    @Override
    public final void setSearchState(ChessPosition chessPosition, int[] searchMoves, byte[] lastIncompleteLine) {
        // Frames are found by scanning for a negative byte followed by 0; the frame kinds are then
        // tried in a fixed order (text, square update, full board, battery), each one only when
        // the previous gave no usable data.
        FrameDecoder decoder = parser;
        BoardEventListener reader = decoder.reader;
        byte[] buffer = decoder.buffer;
        // For example 2 kept bytes plus 5 new bytes give length 7, with the kept bytes first.
        int length = buffer.length + lastIncompleteLine.length;
        byte[] bufferedInput = new byte[length];
        System.arraycopy(buffer, 0, bufferedInput, 0, buffer.length);
        System.arraycopy(lastIncompleteLine, 0, bufferedInput, decoder.buffer.length, lastIncompleteLine.length);
        // the kept bytes are now part of the input; what stays incomplete is kept again below
        decoder.buffer = new byte[0];

        // Under three bytes no frame can be checked, so everything is kept for the next call.
        if (length >= 3) {
            for (int i = 0; i < length; i++) {
                if (bufferedInput[i] < 0) {
                    if (i + 2 < length) {
                        if (bufferedInput[i + 1] == 0) {
                            // text message frame
                            ParseResult data = decoder.parseFrame(-110, i, bufferedInput);
                            byte[] message = (byte[]) data.second;
                            if (message.length > 0) {
                                reader.onMessage(new String(message, StandardCharsets.UTF_8));
                                // The scan resumes one past the index parseFrame returned as the
                                // frame end.
                                i = (Integer) data.first;
                            } else {
                                // single square update frame
                                ParseResult update = decoder.parseFrame(-114, i, bufferedInput);
                                Object updateEnd = update.first;
                                byte[] updateData = (byte[]) update.second;
                                if (updateData.length == 2) {
                                    // Square byte 10 maps to 13 when finished is set (row kept,
                                    // column mirrored: 8 + 7 - 2) and to 50 otherwise (row
                                    // mirrored, column kept: 6 * 8 + 2).
                                    int index = decoder.finished ? updateData[0] / 8 * 8 + (7 - updateData[0] % 8) : (7 - updateData[0] / 8) * 8 + updateData[0] % 8;
                                    Integer value = (Integer) FrameDecoder.messageCodes.get(updateData[1]);
                                    int x = -1;
                                    if (value != null) {
                                        x = value;
                                    }

                                    // onBoardUpdate is called only for a non-negative square whose
                                    // code is in messageCodes; codes 13 to 15 are skipped over
                                    // without a callback, and any other unknown code lets the scan
                                    // go on at the next byte.
                                    if (index >= 0 && x >= 0) {
                                        reader.onBoardUpdate(index, x);
                                        i = (Integer) updateEnd;
                                    } else {
                                        switch (updateData[1]) {
                                            case 13:
                                            case 14:
                                            case 15:
                                                i = (Integer) updateEnd;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    // full board frame, rows sent from the top
                                    ParseResult boardFrame = decoder.parseFrame(-122, i, bufferedInput);
                                    byte[] boardData = (byte[]) boardFrame.second;
                                    int[] currentState;
                                    if (boardData.length == 64) {
                                        currentState = new int[64];
                                        int square = 0;

                                        // Rows are read from 7 down to 0, so boardData[56..63]
                                        // fill currentState[0..7] and boardData[0..7] fill
                                        // currentState[56..63]; column order within a row is kept.
                                        rows:
                                        for (int row = 7; row >= 0; row--) {
                                            for (int column = 0; column < 8; column++) {
                                                byte code = boardData[row * 8 + column];
                                                Integer piece = (Integer) FrameDecoder.messageCodes.get(code);
                                                int pieceValue;
                                                if (piece != null) {
                                                    pieceValue = piece;
                                                } else {
                                                    pieceValue = -1;
                                                }

                                                currentState[square] = pieceValue;
                                                // One unknown piece code discards the whole board,
                                                // which sends the scan on to the battery attempt.
                                                if (pieceValue < 0) {
                                                    currentState = new int[0];
                                                    break rows;
                                                }

                                                square++;
                                            }
                                        }
                                    } else {
                                        currentState = new int[0];
                                    }

                                    if (currentState.length > 0) {
                                        // The returned flag replaces decoder.finished, so the
                                        // numbering of later single-square frames follows what
                                        // flipBoardIfNeeded decided for this board.
                                        decoder.finished = ContextDrawables.flipBoardIfNeeded(currentState, decoder.finished, decoder.sink);
                                        reader.onPositionUpdate(currentState);
                                        i = (Integer) boardFrame.first;
                                    } else {
                                        // battery status frame
                                        byte[] batteryData = (byte[]) decoder.parseFrame(-96, i, bufferedInput).second;
                                        // Only a 9-byte payload is used: byte 0 is the level and
                                        // byte 8 the state, and any state other than 1, 2, 4 or 8
                                        // counts as FULL.
                                        if (batteryData.length == 9) {
                                            byte level = batteryData[0];
                                            Battery battery;
                                            switch (batteryData[8]) {
                                                case 1:
                                                    battery = Battery.CHARGING;
                                                    break;
                                                case 2:
                                                    battery = Battery.DISCHARGING;
                                                    break;
                                                case 4:
                                                    battery = Battery.LOW;
                                                    break;
                                                case 8:
                                                    battery = Battery.EXHAUSTED;
                                                    break;
                                                default:
                                                    battery = Battery.FULL;
                                                    break;
                                            }

                                            // level & 0xff reads the byte as 0 to 255 before
                                            // scaling: 200 gives 227.5, rounded to 228, and 255
                                            // gives 290. i is not moved here, so scanning goes on
                                            // at the next byte.
                                            reader.onResult(new BatteryStatus((int) Math.round((level & 0xff) * 1.1375), battery));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A frame start within the last two bytes cannot be parsed yet, so the
                        // bytes from it onward go to appendBytes.
                        decoder.appendBytes(Arrays.copyOfRange(bufferedInput, i, length));
                        break;
                    }
                }
            }
        } else {
            decoder.appendBytes(bufferedInput);
        }

        // Logged with true after decoding, and only the new bytes, not the kept ones.
        listener.logBytes(lastIncompleteLine, true);

    }

    @Override
    public final void onDataReceived(byte[] bytesRead) {
        // These bytes are only logged, with false; nothing is decoded on this path.
        listener.logBytes(bytesRead, false);
    }

    @Override
    public final void setMarkedSquares(HashSet mismatchedSquares) {
        if (connection != null && ledQueue.isPresent()) {
            EngineMessageQueue chessEngineStub = (EngineMessageQueue) ledQueue.get();
            // Four or more mismatches queue nothing, none queues the default message, and one to
            // three queue a single combined command.
            if (mismatchedSquares.size() < 4) {
                if (mismatchedSquares.size() == 0) {
                    chessEngineStub.enqueue(EngineMessageQueue.createDefaultMessage());
                } else {
                    TreeSet<Integer> moveSet = new TreeSet<>();
                    for (BoardSquare square : (HashSet<BoardSquare>) mismatchedSquares) {
                        moveSet.add(square.index);
                    }

                    Log.i("jj", "LEDs on for errors, diffList size=" + mismatchedSquares.size());
                    boolean boardFlipped = chessEngineStub.flipped;
                    // Six bytes per square, so three squares give an 18-byte command.
                    byte[] result = new byte[mismatchedSquares.size() * 6];
                    int i = 0;

                    for (BoardSquare square : (HashSet<BoardSquare>) mismatchedSquares) {
                        int x;
                        int y;
                        if (boardFlipped) {
                            // Square 10 gives coordinate 13 when flipped and 50 otherwise, the
                            // same mapping used for incoming single-square frames.
                            x = square.index / 8;
                            y = 7 - square.index % 8;
                        } else {
                            x = 7 - square.index / 8;
                            y = square.index % 8;
                        }

                        byte coordinate = (byte) (x * 8 + y);
                        System.arraycopy(new byte[]{(byte) 96, (byte) 4, (byte) 1, coordinate, coordinate, (byte) 0}, 0, result, i * 6, 6);
                        i++;
                    }

                    chessEngineStub.enqueue(new EngineMessage(result, false, moveSet));
                }
            }
        }

    }


    @Override
    public final void clearMoves() {
        // Only the logger is cleared.
        listener.clear();
    }

    @Override
    public final void flush() {
    }

    @Override
    public final boolean hasPendingMoves() {
        return false;
    }

    @Override
    public final void sendCommand() {
    }

    @Override
    public final void stop() {
        ByteSink connection = this.connection;
        if (connection != null) {
            connection.stop();
            // Clearing connection turns every connection-guarded method into a no-op, and stop() can
            // be called again safely.
            this.connection = null;
        }
    }

    @Override
    public final void playMove(ChessMove move) {
        if (connection != null && ledQueue.isPresent()) {
            EngineMessageQueue chessEngineStub = (EngineMessageQueue) ledQueue.get();
            synchronized (chessEngineStub) {
                Log.i("jj", "LEDs on squares " + move.getFrom() + ", " + move.getTo());
                TreeSet<Integer> moveSet = new TreeSet<>();
                moveSet.add(move.getFrom());
                moveSet.add(move.getTo());
                byte[] command = MultiTypeStyle.buildLedMessage(chessEngineStub.flipped, move, true);
                chessEngineStub.enqueue(new EngineMessage(command, false, moveSet));
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final void setMuted(boolean muted) {
        // Writes the same flag that the constructor sets from flipped and that setSearchState uses
        // for square numbering.
        parser.finished = muted;
    }

    @Override
    public final void release() {
    }
}
