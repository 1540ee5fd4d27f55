/*
 * Drives a Bluetooth chess board through BleConnection: LED commands for moves, errors and
 * clearing are built with HexUtils and queued on LedCommandQueue. Incoming bytes reach
 * setSearchState, where they are joined with ProtocolParser's leftover buffer and split into
 * board, battery and version frames that are forwarded to the BoardEventListener. A flipped flag
 * held by both the queue and the parser mirrors square indices. connectDevice loads the
 * SharedPreferences that the LED methods read, and stop clears enabled, after which the guarded
 * methods do nothing. Several interface methods are empty or return fixed values.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

public final class IChessOneController implements EngineCallbacks, PositionListener {
    /**
     * Service and characteristic UUIDs handed to BleConnection in the constructor.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID RX_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID TX_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    public final BleConnection connection;
    public final ProtocolParser parser;
    public final BoardEventListener listener;
    public final ChessLogger logger;
    /**
     * Null until connectDevice loads the default preferences; the LED methods read intensity and
     * indicator switches from it.
     */
    public SharedPreferences prefs;
    public final Handler handler;
    /**
     * Repeating timer started by analyzePosition, replaced on each call there and cancelled by
     * stop.
     */
    public Timer commandTimer = null;
    /**
     * Cleared by stop; the command methods that check it return early once it is false.
     */
    public boolean enabled = true;
    public final LedCommandQueue commandQueue;


    public IChessOneController(ChessLinkHandler handler, BoardEventListener listener, boolean audible, ChessLogger logger) {
        this.connection = new BleConnection(handler, logger, SERVICE_UUID, RX_UUID, TX_UUID);
        this.handler = handler;
        this.commandQueue = new LedCommandQueue(connection);
        // The audible argument seeds the same flipped flag in both the queue and the parser.
        commandQueue.flipped = audible;
        this.parser = new ProtocolParser(this, this);
        parser.flipped = audible;
        this.listener = listener;
        this.logger = logger;
    }

    @Override
    public void setSearchState(ChessPosition position, int[] squares, byte[] data) {
        ProtocolParser parser = this.parser;
        IChessOneController controller = parser.controller;
        byte[] pending = parser.buffer;
        // Joins bytes left over from the previous call with the new chunk, then empties the
        // leftover buffer so only this pass decides what is kept.
        int length = pending.length + data.length;
        byte[] packet = new byte[length];
        System.arraycopy(pending, 0, packet, 0, pending.length);
        System.arraycopy(data, 0, packet, parser.buffer.length, data.length);
        parser.buffer = new byte[0];
        // Below 3 bytes no marker and payload can be tested, so the whole packet is kept for the
        // next call.
        if (length >= 3) {
            int pos = 0;
            while (pos < length) {
                int payloadStart = pos + 2;
                // A frame test needs at least 3 bytes from pos; fewer fall through to the tail
                // handling below.
                if (payloadStart < length) {
                    byte marker = packet[pos];
                    if (marker == 61 && packet[pos + 1] == 112) {
                        // "=p" frame: 32 bytes of board state, two squares per byte
                        ParseResult frame;
                        // A full frame is 34 bytes, 2 marker bytes plus 32 payload bytes, and
                        // framePos is its last byte; for one frame at pos 0 in a 34-byte packet
                        // framePos is 33, pos++ makes 34 and the loop ends.
                        if (length >= pos + 34) {
                            byte[] payload = new byte[32];
                            System.arraycopy(packet, payloadStart, payload, 0, 32);
                            parser.buffer = new byte[0];
                            Integer framePos = pos + 33;
                            frame = new ParseResult(framePos, payload);
                        } else {
                            // incomplete frame: keep the rest for the next packet
                            int rest = length - pos;
                            // The kept tail starts at the marker so the next call sees the frame
                            // from its start; pos is not advanced, so scanning goes on at the next
                            // byte.
                            parser.buffer = new byte[rest];
                            System.arraycopy(packet, pos, parser.buffer, 0, rest);
                            Integer framePos = pos;
                            byte[] payload = new byte[0];
                            frame = new ParseResult(framePos, payload);
                        }
                        byte[] boardBytes = (byte[]) frame.second;
                        int[] board;
                        if (boardBytes.length >= 32) {
                            board = new int[64];
                            int square = 0;
                            decode:
                            for (int row = 7; row >= 0; row--) {
                                for (int col = 0; col < 4; col++) {
                                    int index = row * 4 + col;
                                    byte high = (byte) ((boardBytes[index] & 0xf0) >> 4);
                                    Map pieceCodes = PacketDecoder.codeMap;
                                    Integer highPiece = (Integer) pieceCodes.get(high);
                                    int highValue;
                                    if (highPiece != null) {
                                        highValue = highPiece;
                                    } else {
                                        highValue = -1;
                                    }
                                    // A nibble missing from PacketDecoder.codeMap, which is looked
                                    // up with Byte keys, rejects the whole frame as an empty
                                    // board.
                                    if (highValue == -1) {
                                        board = new int[0];
                                        break decode;
                                    }
                                    board[square] = highValue;
                                    Integer lowPiece = (Integer) pieceCodes.get((byte) (boardBytes[index] & 0xf));
                                    int lowValue;
                                    if (lowPiece != null) {
                                        lowValue = lowPiece;
                                    } else {
                                        lowValue = -1;
                                    }
                                    if (lowValue == -1) {
                                        board = new int[0];
                                        break decode;
                                    }
                                    board[square + 1] = lowValue;
                                    // A negative value mapped from the high nibble also rejects
                                    // the frame.
                                    if (board[square] < 0) {
                                        board = new int[0];
                                        break decode;
                                    }
                                    square += 2;
                                }
                            }
                        } else {
                            board = new int[0];
                        }
                        // An empty board, whether incomplete or rejected, leaves pos where it was,
                        // so scanning continues one byte after the marker.
                        if (board.length > 0) {
                            // Listeners fire only when the board differs from the stored one, and
                            // the stored array is a copy of the one passed on.
                            if (!Arrays.equals(parser.squares, board)) {
                                parser.squares = Arrays.copyOf(board, board.length);
                                parser.flipped = ContextDrawables.flipBoardIfNeeded(board, parser.flipped, parser.orientationState);
                                controller.onSquaresChanged(board);
                            }
                            pos = (Integer) frame.first;
                        }
                    } else {
                        int levelPos = pos + 3;
                        if (levelPos < length && marker == 61 && packet[pos + 1] == 98) {
                            // "=b" frame: charging state and battery percentage
                            byte chargeState = packet[payloadStart];
                            byte level = packet[levelPos];
                            Battery battery = chargeState != 1 ? Battery.DISCHARGING : Battery.CHARGING;
                            // The level byte is read unsigned and limited to 0..100; below 5
                            // becomes EXHAUSTED and below 10 becomes LOW whatever the charge byte
                            // says, so charge 1 with level 7 reports LOW at 7 percent.
                            int percent = Math.max(0, Math.min(100, level & 0xff));
                            if (percent < 5) {
                                battery = Battery.EXHAUSTED;
                            } else if (percent < 10) {
                                battery = Battery.LOW;
                            }
                            controller.onBatteryLevel(new BatteryStatus(percent, battery));
                            // Leaves pos on the level byte, so pos++ moves past this 4-byte frame.
                            pos = levelPos;
                        } else if (pos + 6 < length && marker == 61 && packet[pos + 1] == 104 && packet[pos + 4] == 46) {
                            // "=h" frame: firmware version
                            Charset charset = StandardCharsets.UTF_8;
                            // Needs 7 bytes from pos with '.' at pos + 4; the text is the whole
                            // packet decoded as UTF-8 minus its first two characters, not a slice
                            // from pos, and pos then advances only 4 bytes, so the rest of the
                            // text is scanned too.
                            controller.onVersionReceived(new String(packet, charset).substring(2));
                            pos = levelPos;
                        }
                    }
                    // Unrecognised bytes are skipped one at a time until a marker lines up.
                    pos++;
                    continue;
                }
                // Fewer than 3 bytes remain. Those bytes are kept unless an incomplete frame
                // was already kept.
                if (parser.buffer.length == 0) {
                    parser.buffer = new byte[length - pos];
                    System.arraycopy(packet, pos, parser.buffer, 0, length - pos);
                }
                break;
            }
        } else {
            parser.buffer = new byte[length];
            System.arraycopy(packet, 0, parser.buffer, 0, length);
        }
        // The raw chunk, not the joined packet, is logged with the flag true; onDataReceived logs
        // with false.
        logger.logBytes(data, true);
        Log.i("hv", "<--: ".concat(new String(data)));
    }

    @Override
    public void stop() {
        // Only the first call acts; after it, guarded methods return early, though analyzePosition
        // has no such check and can start a new timer.
        if (!enabled) return;
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }
        enabled = false;
        connection.stop();
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void sendCommand() {
    }

    @Override
    public void resume() {
        if (!enabled) return;
        handler.postDelayed(new TaskRunnable(this, (byte)0x11), 20L);
    }

    @Override
    public void pause() {
        if (!enabled) return;
        // The connection buffer is reset before RH is written, and resume queues its delayed task
        // only after the write.
        connection.resetBuffer();
        Log.i("hv", "sendVersion");
        connection.write("RH".getBytes());
        resume();
    }

    @Override
    public void setLevels(int[] levels) {
    }

    public void setSquares(int[] squares) {
    }

    @Override
    public void setMuted(boolean muted) {
        // Sets the same flipped flags as the constructor's audible argument, on both queue and
        // parser.
        commandQueue.flipped = muted;
        parser.flipped = muted;
    }

    @Override
    public void onFlipChanged(boolean flipped) {
        // Only the LED queue flag changes here; the parser flag is recomputed by flipBoardIfNeeded
        // on each new board.
        commandQueue.flipped = flipped;
        listener.saveEBoardReversed(flipped);
    }

    @Override
    public void setDepth(int depth) {
    }

    @Override
    public void playMove(ChessMove move) {
        if (!enabled) return;
        // Intensity defaults to 8 when prefs is unset or has no stored value.
        int led = prefs != null ? prefs.getInt("iChessOneLedIntensity", 8) : 8;
        LedCommandQueue queue = this.commandQueue;
        synchronized (queue) {
            Log.i("fv", "LEDs on squares " + move.getFromSquare() + ", " + move.getToSquare());
            boolean toFlipped = queue.flipped;
            byte[] toBits = new byte[8];
            // Squares are mirrored as 63 - index when the queue is flipped, e.g. index 12 becomes
            // 51.
            HexUtils.writeByte(toBits, (byte) (toFlipped ? (int) (byte) (63 - HexUtils.squareIndex(move.getToSquare())) : (int) HexUtils.squareIndex(move.getToSquare())));
            byte[] toCommand = HexUtils.ledCommand((byte) 0, (byte) 15, led, true);
            // The 8-byte array filled by writeByte is copied into command bytes 5..12, so
            // ledCommand must return at least 13 bytes.
            System.arraycopy(toBits, 0, toCommand, 5, 8);
            // The to-square command is queued before the from-square one, both inside one block
            // holding the queue lock, so other code locking the queue cannot interleave commands.
            queue.enqueue(new LedCommand(toCommand, false, true, false));
            boolean fromFlipped = queue.flipped;
            byte[] fromBits = new byte[8];
            HexUtils.writeByte(fromBits, (byte) (fromFlipped ? (int) (byte) (63 - HexUtils.squareIndex(move.getFromSquare())) : (int) HexUtils.squareIndex(move.getFromSquare())));
            byte[] fromCommand = HexUtils.ledCommand((byte) 15, (byte) 0, led, false);
            System.arraycopy(fromBits, 0, fromCommand, 5, 8);
            queue.enqueue(new LedCommand(fromCommand, false, false, false));
        }
    }

    @Override
    public void analyzePosition(ChessPosition position) {
        listener.onPositionUpdate(position.getBoard());
        // A zeroed stored board makes the next decoded frame count as a change unless it is itself
        // all zeros, so the listener receives the board again.
        parser.squares = new int[64];

        // Cancelling first keeps a single polling timer; the new one runs CommandTask with 0x09 at
        // once and then every 3 seconds on the Timer's own thread.
        if (commandTimer != null) {
            commandTimer.cancel();
            commandTimer = null;
        }

        commandTimer = new Timer();
        commandTimer.schedule(new CommandTask(this, (byte)0x09), 0, 3000);
    }

    @Override
    public void setPosition(ChessPosition position) {
    }

    @Override
    public boolean hasPendingMoves() {
        return true;
    }

    public void onResume() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void reset() {
        if (!enabled) return;
        // Sends CPOFF, cancels the queue timer and drops pending commands, then writes the zero
        // LED command straight to the connection without queueing it.
        connection.write("CPOFF".getBytes());
        LedCommandQueue queue = this.commandQueue;
        Timer timer = (Timer) queue.timer;
        if (timer != null) {
            timer.cancel();
        }
        Log.i("fv", "clearing commands");
        ((ConcurrentLinkedDeque) queue.commands).clear();
        BleConnection queueConnection = (BleConnection) queue.connection;
        if (queueConnection != null) {
            queueConnection.write(HexUtils.ledCommand((byte) 0, (byte) 0, 0, true));
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void clearMoves() {
        logger.clear();
    }

    @Override
    public void startEngine() {
        if (!enabled) return;
        LedCommandQueue queue = this.commandQueue;
        synchronized (queue) {
            Log.i("fv", "Received LEDs off command");
            // Queued under the queue lock, like the commands built in playMove.
            queue.enqueue(new LedCommand(HexUtils.ledCommand((byte) 0, (byte) 0, 0, true), true, true, false));
        }
    }

    public void onSquaresChanged(int[] squares) {
        listener.onPositionUpdate(squares);
    }

    public void onBatteryLevel(BatteryStatus status) {
        listener.onResult(status);
    }

    public void onVersionReceived(String version) {
        Log.i("hv", "iChessOne version: <" + version + ">");
        listener.onEBoardId("iChessOne version ".concat(version));
    }

    public void onHandshakeDone() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public void onPositionChanged(int position, int total) {
        listener.onBoardUpdate(position, total);
    }

    public void onDeviceName(String deviceName) {
    }

    @Override
    public boolean connectDevice(Activity activity, BluetoothDevice device) {
        // Prefs are loaded before the enabled check, so they are set even when connecting is
        // refused.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!enabled) return false;
        return connection.connect(activity, device.getAddress());
    }

    public void onDeviceStatus(String statusInfo, int currentEffect, int param) {
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Logged with the flag false, the counterpart of true in setSearchState.
        logger.logBytes(data, false);
        Log.i("hv", "-->: " + new String(data));
    }

    @Override
    public void applyMove(ChessMove move, int flags) {
        if (!enabled) return;

        // getBoolean is called on prefs without a null check, so connectDevice must have run
        // first.
        if ((enabled && prefs.getBoolean("iChessOneIndicatorLedsForOwnMove", true))) {
            int led = prefs != null ? prefs.getInt("iChessOneLedIntensity", 8) : 8;
            LedCommandQueue queue = this.commandQueue;
            synchronized (queue) {
                Log.i("fv", "LED on target square: " + move.getToSquare());
                byte target = queue.flipped ? (byte) (63 - HexUtils.squareIndex(move.getToSquare())) : HexUtils.squareIndex(move.getToSquare());
                byte[] bits = new byte[8];
                HexUtils.writeByte(bits, (byte) (target));
                byte[] command = HexUtils.ledCommand((byte) 0, (byte) 15, led, true);
                System.arraycopy(bits, 0, command, 5, 8);
                // The lit target command is followed by a zero command inside the same locked
                // block.
                queue.enqueue(new LedCommand(command, false, true, false));
                byte[] offCommand = HexUtils.ledCommand((byte) 0, (byte) 0, 0, true);
                queue.enqueue(new LedCommand(offCommand, true, true, false));
            }
        }
    }

    @Override
    public void setMarkedSquares(HashSet list) {
        if (!enabled) return;

        if (enabled && prefs.getBoolean("iChessOneIndicatorLedsForErrors", true)) {
            int led = prefs != null ? prefs.getInt("iChessOneLedIntensity", 8) : 8;
            LedCommandQueue queue = this.commandQueue;
            // An empty set queues the zero command instead of lighting squares.
            if (list.isEmpty()) {
                byte[] offCommand = HexUtils.ledCommand((byte) 0, (byte) 0, 0, true);
                queue.enqueue(new LedCommand(offCommand, true, true, false));
            } else {
                Log.i("fv", "LEDs on for errors, diffList size=" + list.size());
                boolean flipped = queue.flipped;
                byte[] bits = new byte[8];
                // Every square is written into the same 8-byte array, copied once into the
                // command; elements must be BoardSquare or the loop's cast throws.
                for (BoardSquare diff : (HashSet<BoardSquare>) list) {
                    // Uses ContextDrawables.squareIndex, unlike the HexUtils.squareIndex used for
                    // moves.
                    HexUtils.writeByte(bits, (byte) (flipped ? (int) (byte) (63 - ContextDrawables.squareIndex(diff.index)) : (int) ContextDrawables.squareIndex(diff.index)));
                }
                byte[] command = HexUtils.ledCommand((byte) 0, (byte) 15, led, true);
                System.arraycopy(bits, 0, command, 5, 8);
                queue.enqueue(new LedCommand(command, false, true, true));
            }
        }
    }
}
