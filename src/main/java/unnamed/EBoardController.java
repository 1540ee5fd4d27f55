/*
 * Drives a Chessnut board over BLE: it owns the connection, an LED command queue and a packet
 * decoder that share one flip setting, and it turns game callbacks into LED, position and import
 * writes. Incoming bytes pass through setSearchState, which reassembles chunks, recognises board,
 * battery, identity, file-count and PGN frames, and hands results to onPositionDetected, onResult,
 * onFileCount and the listener. The board model is learned from the first accepted battery or
 * identity frame, and it then picks the LED encoding and whether setPosition sends anything.
 * Upload mode, entered by flush and left through resumeNormalMode, stops polling, counts stored
 * files and exports recorded games until the board reports none left.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.talviro.chess.eboard.Battery;
import com.talviro.chess.eboard.chessnut.ChessnutType;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

// UUIDs: the Chessnut public BLE API values; the third notify pair (Chessnut Move) is unknown and
// repeats the board pair as a placeholder.
public final class EBoardController implements EngineCallbacks, PositionListener {
    public static final UUID serviceUuid = UUID.fromString("1b7e8271-2877-41c3-b46e-cf057c562023");
    public static final UUID writeCharacteristicUuid = UUID.fromString("1b7e8272-2877-41c3-b46e-cf057c562023");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("1b7e8273-2877-41c3-b46e-cf057c562023");
    public static final UUID readCharacteristicUuid = UUID.fromString("1b7e8261-2877-41c3-b46e-cf057c562023");
    public static final UUID notifyDescriptorUuid = UUID.fromString("1b7e8262-2877-41c3-b46e-cf057c562023");
    public static final UUID writeDescriptorUuid = UUID.fromString("1b7e8261-2877-41c3-b46e-cf057c562023");
    public static final UUID readDescriptorUuid = UUID.fromString("1b7e8262-2877-41c3-b46e-cf057c562023");
    public final ChessLogger callback;
    public final BleConnection connection;
    public final Handler handler;
    public final ChessnutCommandQueue ledController;
    /**
     * Starts true and is cleared only by stop; most command methods check it, so after stop they
     * send nothing.
     */
    public boolean enabled = true;
    public final BoardEventListener listener;
    public final PacketDecoder packetParser;
    /**
     * Latches on the first onBoardConnected call, so the board id reaches the listener once per
     * controller.
     */
    public boolean errorReported = false;
    /**
     * Repeating timer started by resumeNormalMode and cancelled by flush and stop; null while none
     * runs.
     */
    public Timer pollTimer = null;
    /**
     * True from flush until a zero file count triggers resumeNormalMode; while set, decoded boards
     * feed the import session instead of the listener.
     */
    public final AtomicBoolean uploadMode = new AtomicBoolean(false);
    /**
     * Non-null only between the board's file-start and file-end frames; collects the moves of the
     * stored game being read.
     */
    public ImportSession otbImport = null;
    /**
     * Last file count reported by the board; isEnabled is true while it is positive, and it goes
     * to the listener with each exported game.
     */
    public int pendingFileCount = 0;
    /**
     * Running number of games exported in the current upload, reset by flush.
     */
    public int importedGameCount = 0;
    /**
     * Board clock offset in epoch seconds, set as current time minus the board timestamp; -1 until
     * a timestamp above zero arrives.
     */
    public long otbTimeBase = -1;
    /**
     * Empty until the first battery or identity frame names the model; once set it is not
     * replaced, though the queue's type follows later frames.
     */
    public Optional<ChessnutType> chessnutType = Optional.EMPTY;

    /**
     * The flip setting is copied into both the LED queue and the decoder so outgoing square codes
     * and incoming boards use the same orientation; the decoder gets this controller as both of
     * its constructor arguments.
     */
    public EBoardController(ChessLinkHandler handler, BoardEventListener eventListener, boolean isFlipped, ChessLogger callback) {
        this.connection = new BleConnection(handler, callback, serviceUuid, writeCharacteristicUuid, Arrays.asList(
            new Pair<>(readCharacteristicUuid, notifyDescriptorUuid),
            new Pair<>(serviceUuid, notifyCharacteristicUuid),
            new Pair<>(writeDescriptorUuid, readDescriptorUuid)
        ));
        this.handler = handler;
        this.ledController = new ChessnutCommandQueue(this.connection);
        this.ledController.flipped = isFlipped;
        this.packetParser = new PacketDecoder(this, this);
        this.packetParser.flipped = isFlipped;
        this.listener = eventListener;
        this.callback = callback;
    }

    @Override
    public final boolean hasPendingMoves() {
        // True only after the identity frame of the move-capable model has been seen; it selects
        // the alternate file-count write and enables the full position packet in setPosition.
        return this.chessnutType.isPresent() && this.chessnutType.get() == ChessnutType.CHESSNUT_MOVE;
    }

    public final void onGameImported(String pgn, int fileCount, int gameNumber) {
    }

    public final void onClockUpdate(int whiteTime, int blackTime) {
    }

    public final void onBoardConnected(String name) {
        if (!this.errorReported) {
            this.errorReported = true;
            this.listener.onEBoardId(name);
        }
    }

    @Override
    public final boolean connectDevice(Activity activity, BluetoothDevice device) {
        // Returns false without connecting once stop has run.
        if (this.enabled) {
            return this.connection.connect(activity, device.getAddress());
        }
        return false;
    }

    @Override
    public final boolean isConnected() {
        return true;
    }

    public final void highlightSquares(int[] squares) {
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final void onFlipChanged(boolean flipped) {
        // Only the LED queue takes the new flip, not the decoder, and the choice is saved through
        // the listener.
        this.ledController.flipped = flipped;
        this.listener.saveEBoardReversed(flipped);
    }

    @Override
    public final void setDepth(int level) {
    }

    /**
     * Called from the decoder with a count byte. In upload mode a positive count is answered with
     * one write on the move model or two on the regular one; zero ends the export and returns to
     * live mode. Counts arrive as signed bytes, so only 1 to 127 take the positive branch.
     */
    public final void onFileCount(int count) {
        this.pendingFileCount = count;
        if (this.enabled && this.uploadMode.get()) {
            if (count > 0) {
                if (hasPendingMoves()) {
                    this.connection.write(new byte[]{});
                    return;
                }
                this.connection.write(new byte[]{});
                this.connection.write(new byte[]{});
                return;
            }
            this.listener.onExportFinished();
            resumeNormalMode();
        }
    }

    /**
     * Logs and writes the file-count request; the move model and the regular one take separate
     * branches.
     */
    public final void queryOtbFileCount() {
        if (this.enabled) {
            Log.i("", "otb query files count");
            if (hasPendingMoves()) {
                this.connection.write(new byte[]{});
            } else {
                this.connection.write(new byte[]{});
            }
        }
    }

    /**
     * Leaves upload mode and restarts live updates. Each old timer is cancelled before a new one
     * is made, so repeated calls do not leave two timers running the same task. The LED queue task
     * starts at once and repeats every 10 ms; the controller's own task waits 700 ms, then repeats
     * every 3000 ms.
     */
    public final void resumeNormalMode() {
        this.uploadMode.set(false);
        this.packetParser.reset();
        ChessnutCommandQueue queue = this.ledController;
        if (queue.timer != null) {
            queue.timer.cancel();
        }
        queue.timer = new Timer();
        queue.timer.schedule(new CommandTask(queue, (byte) 5), 0L, 10L);
        // realtime board updates on (Chessnut's public BLE API: 21 01 00)
        this.connection.write(new byte[]{0x21, 0x01, 0x00});
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
        this.pollTimer = new Timer();
        this.pollTimer.schedule(new CommandTask(this, (byte) 6), 700L, 3000L);
    }

    @Override
    public final void applyMove(ChessMove move, int index) {
        if (this.enabled) {
            ChessnutCommandQueue queue = this.ledController;
            synchronized (queue) {
                Log.i("", "LED on target square: " + move.getTo());
                byte[] data;
                if (queue.type == ChessnutType.CHESSNUT_REGULAR) {
                    byte code = queue.flipped
                            ? ContextDrawables.invertSquareIndex(move.getTo())
                            : ContextDrawables.squareIndex(move.getTo());
                    byte[] rows = new byte[8];
                    HexUtils.setByte(rows, code);
                    data = ContextDrawables.withHeader(rows);
                } else {
                    data = HexUtils.encodeMove(queue.flipped, move, false);
                }
                queue.enqueue(new Command(data));
                queue.enqueue(queue.createInitCommand());
            }
        }
    }

    @Override
    public final void reset() {
        if (this.enabled) {
            // Empties the LED command queue.
            this.ledController.clearCommands();
        }
    }

    @Override
    public final void startEngine() {
        if (this.enabled) {
            ChessnutCommandQueue queue = this.ledController;
            synchronized (queue) {
                Log.i("", "Received LEDs off command");
                // Queues only the init command, with no square lit before it.
                queue.enqueue(queue.createInitCommand());
            }
        }
    }

    @Override
    public final void setPosition(ChessPosition position) {
        // Sends the whole position only to the move-capable model; with the regular model, or
        // before detection, it does nothing. The 35-byte packet is two header bytes, 32 packed
        // board bytes and a trailing zero.
        if (this.enabled && hasPendingMoves()) {
            int[] board = position.getBoard();
            byte[] packet = new byte[0x23];
            packet[0] = 0x42;
            packet[1] = 0x21;
            byte[] packed = new byte[0x20];
            int i = 0;

            // two squares per byte, high nibble first; unknown pieces are sent as 0
            for (int rank = 7; rank >= 0; rank--) {
                // Board squares are taken in order while the output index runs backward, so
                // board[0] and board[1] land in packed[31] and board[62], board[63] in packed[0].
                // Example: codes 5 and 9 pack into 0x59.
                for (int file = 3; file >= 0; file--) {
                    int first = board[i];
                    int second = board[i + 1];
                    Map<Integer, Byte> codes = SquareCodes.codes;
                    Byte high = codes.get(first);
                    byte highCode = high != null ? high : 0;
                    Byte low = codes.get(second);
                    byte combined = (byte) ((highCode << 4) | ((low != null ? low : 0) & 0x0F));
                    packed[rank * 4 + file] = combined;
                    i += 2;
                }
            }

            // Board bytes fill packet indices 2 to 33, leaving index 34 for the trailing zero.
            System.arraycopy(packed, 0, packet, 2, 0x20);
            packet[0x22] = 0;
            this.connection.write(packet);
        }
    }

    @Override
    public final void pause() {
        if (this.enabled) {
            // Drops writes still queued on the connection, then restarts live mode through
            // resumeNormalMode.
            this.connection.clearQueue();
            resumeNormalMode();
        }
    }

    @Override
    public final void sendCommand() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void analyzePosition(ChessPosition position) {
        if (this.connection != null) {
            // the board's next frame is reported again; the game's position is not reported as
            // the board's
            this.packetParser.reset();
            this.setPosition(position);
        }
    }

    @Override
    public final void setLevels(int[] squares) {
    }

    @Override
    public final void setSearchState(ChessPosition position, int[] board, byte[] data) {
        PacketDecoder parser = this.packetParser;
        ByteArrayOutputStream os = parser.buffer;
        EBoardController ctrl = parser.input;

        BleConnection conn = ctrl.connection;
        BoardEventListener listener = ctrl.listener;
        ChessnutCommandQueue queue = ctrl.ledController;

        byte[] pending = parser.pending;
        byte[] merged = new byte[pending.length + data.length];
        System.arraycopy(pending, 0, merged, 0, pending.length);
        System.arraycopy(data, 0, merged, parser.pending.length, data.length);
        parser.pending = new byte[0];

        // Fewer than three bytes cannot hold any frame head, so all of them wait for the next
        // chunk.
        if (merged.length < 3) {
            parser.keepFrom(merged, 0);
            return;
        }

        for (int i = 0; i < merged.length; i++) {
            // an incomplete header is kept for the next chunk
            if (i + 2 >= merged.length) {
                if (parser.pending.length == 0) {
                    parser.keepFrom(merged, i);
                }
                return;
            }

            if (merged[i] == 1 && merged[i + 1] == 36) {
                ParseResult result;
                // A board frame is 38 bytes: two header bytes, whose second, 36, equals the
                // payload length, then 32 board bytes and a 4-byte timestamp. Example: a frame at
                // i = 5 needs at least 43 merged bytes.
                if (merged.length < i + 38) {
                    // the rest is this frame's payload, read once the next chunk completes it
                    parser.keepFrom(merged, i);
                    return;
                } else {
                    byte[] payload = new byte[36];
                    System.arraycopy(merged, i + 2, payload, 0, 36);
                    parser.pending = new byte[0];
                    // result.first is the frame's last index, i + 37; the loop's increment then
                    // moves to the byte after the frame.
                    result = new ParseResult(i + 37, payload);
                }

                byte[] payload = (byte[]) result.second;
                int[] parsed;
                if (payload.length >= 32) {
                    parsed = new int[64];
                    int idx = 0;

                    // Payload bytes 0 to 31 are read in the same reversed order setPosition
                    // writes, each byte giving two squares, high nibble first, so parsed[0] and
                    // parsed[1] come from payload[31]. An unknown high nibble abandons the whole
                    // board, while an unknown low nibble stays as -1.
                    decode:
                    for (int rank = 7; rank >= 0; rank--) {
                        for (int file = 3; file >= 0; file--) {
                            Map<Byte, Integer> codeMap = PacketDecoder.codeMap;
                            byte encodedHigh = (byte) ((payload[rank * 4 + file] & 0xF0) >> 4);
                            Integer high = codeMap.get(encodedHigh);
                            parsed[idx] = high != null ? high : -1;

                            Integer low = codeMap.get((byte) (payload[rank * 4 + file] & 0xF));
                            parsed[idx + 1] = low != null ? low : -1;

                            if (parsed[idx] < 0) {
                                parsed = new int[0];
                                break decode;
                            }

                            idx += 2;
                        }
                    }
                } else {
                    parsed = new int[0];
                }

                // An undecodable board leaves i unchanged, so scanning resumes at the next byte
                // and those bytes are tested against the other patterns.
                if (parsed.length > 0) {
                    byte[] timestamp = new byte[4];
                    System.arraycopy(payload, 32, timestamp, 0, 4);

                    // Only a board that differs from the last stored sample is passed on, and
                    // flipBoardIfNeeded may update the decoder's flip state from it.
                    if (!Arrays.equals(parser.samples, parsed)) {
                        parser.samples = Arrays.copyOf(parsed, parsed.length);
                        parser.flipped = ContextDrawables.flipBoardIfNeeded(parsed, parser.flipped, parser.output);

                        int time = -1;
                        try {
                            // Timestamp bytes 32 to 35 are little-endian: bytes 10 00 00 00 give
                            // 16.
                            time = ((timestamp[3] & 0xFF) << 24) |
                                    ((timestamp[2] & 0xFF) << 16) |
                                    ((timestamp[1] & 0xFF) << 8) |
                                    (timestamp[0] & 0xFF);
                        } catch (NumberFormatException ignored) {
                        }

                        // A positive timestamp either dates the open import session as base plus
                        // board seconds or, with no session, re-anchors otbTimeBase so base plus a
                        // later timestamp gives epoch seconds. Example: now 1000 s and board time
                        // 40 give base 960.
                        if (time > 0) {
                            if (ctrl.uploadMode.get()) {
                                ImportSession importSession = ctrl.otbImport;
                                if (importSession != null) {
                                    importSession.startTime = ctrl.otbTimeBase + time;
                                } else {
                                    ctrl.otbTimeBase = System.currentTimeMillis() / 1000L - time;
                                }
                            } else {
                                ctrl.otbTimeBase = System.currentTimeMillis() / 1000L - time;
                            }
                        }

                        ctrl.onPositionDetected(parsed);
                    }
                    i = (Integer) result.first;
                }
                continue;
            }

            if (i + 2 < merged.length && merged[i] == 35 && merged[i + 1] == 1 && merged[i + 2] == 0) {
                // Identity reply, forwarded through onBoardConnected, which passes the name on
                // only the first time; i += 2 plus the loop increment skips its three bytes.
                ctrl.onBoardConnected("Chessnut");
                i += 2;
                continue;
            }

            if (i + 3 < merged.length && merged[i] == 42 && merged[i + 1] == 2) {
                // The battery frame carries two data bytes after its head. A reading equal to zero
                // with EXHAUSTED is ignored; any other marks the regular model, and the first
                // detection also starts the file-count query.
                BatteryStatus status = PacketDecoder.batteryStatus(merged[i + 2], merged[i + 3]);
                if (!status.equals(new BatteryStatus(0, Battery.EXHAUSTED))) {
                    ChessnutType type = ChessnutType.CHESSNUT_REGULAR;
                    queue.type = type;
                    if (!ctrl.chessnutType.isPresent()) {
                        ctrl.chessnutType = new Optional<>(type);
                        ctrl.queryOtbFileCount();
                    }

                    ctrl.onResult(status);
                }
                i += 3;
                continue;
            }

            // Identity frame of the move-capable model, five bytes long: it sets the type, starts
            // the file-count query on first detection and reads battery bytes in the order i + 4,
            // i + 3, the reverse of the regular battery frame.
            if (i + 4 < merged.length && merged[i] == 65 && merged[i + 1] == 3 && merged[i + 2] == 12) {
                ChessnutType type = ChessnutType.CHESSNUT_MOVE;
                queue.type = type;
                if (!ctrl.chessnutType.isPresent()) {
                    ctrl.chessnutType = new Optional<>(type);
                    ctrl.queryOtbFileCount();
                }

                ctrl.onResult(PacketDecoder.batteryStatus(merged[i + 4], merged[i + 3]));
                i += 4;
                continue;
            }

            if (i + 2 < merged.length && merged[i] == 50 && merged[i + 1] == 1) {
                // File-count frame; the count byte at i + 2 goes to onFileCount.
                ctrl.onFileCount(merged[i + 2]);
                i += 2;
                continue;
            }

            if (i + 2 < merged.length && merged[i] == 55 && merged[i + 1] == 1 && merged[i + 2] == -66) {
                // Stored-file start: opens a fresh import session, after which decoded boards go
                // into that session through onPositionDetected.
                Log.i("", "otb file start");
                ctrl.otbImport = new ImportSession();
                ctrl.packetParser.reset();
                i += 2;
                continue;
            }

            if (i + 2 < merged.length && merged[i] == 55 && merged[i + 1] == 1 && merged[i + 2] == -19) {
                // Stored-file end: a game is exported only if it got a start position and at least
                // one move; the session is dropped either way, and the count query drives the next
                // file or the end of upload.
                Log.i("", "otb file end");
                ImportSession session = ctrl.otbImport;
                if (session != null) {
                    ChessGame game = session.game;
                    if (game.getFen().isPresent() && game.getBoardWalker().getMoveCount() > 0) {
                        ctrl.importedGameCount++;
                        ChessGame playing = ctrl.otbImport.game;
                        listener.exportToFile((new GameRecord(playing)).toPgnHeaders(), ctrl.pendingFileCount, ctrl.importedGameCount);
                    }
                }

                ctrl.otbImport = null;
                Log.i("", "otb file import done");
                conn.write(new byte[]{});
                ctrl.queryOtbFileCount();
                i += 2;
                continue;
            }

            // Alternate file-count frame of seven bytes, with the count at i + 3.
            if (i + 6 < merged.length && merged[i] == 65 && merged[i + 1] == 5 && merged[i + 2] == 21) {
                ctrl.onFileCount(merged[i + 3]);
                i += 6;
                continue;
            }

            // Generic length-prefixed frame: byte i + 1 is the unsigned length of what follows the
            // two-byte head, byte i + 2 must be 22 and byte i + 3 is the mode; other modes and
            // lengths below 2 are skipped byte by byte. Example: 65, 5, 22, 1, a, b, c has length
            // 5, next = i + 7, and appends the 3 bytes a, b, c.
            if (i + 3 >= merged.length || merged[i] != 65 || merged[i + 2] != 22) {
                continue;
            }

            byte mode = merged[i + 3];
            if (mode != 0 && mode != 1) {
                continue;
            }

            int length = merged[i + 1] & 255;
            if (length < 2) {
                continue;
            }

            int next = i + 2 + length;
            // A frame longer than the bytes received is kept whole and finished on a later chunk.
            if (next > merged.length) {
                parser.keepFrom(merged, i);
                return;
            }

            // mode 1 carries a chunk of PGN text, mode 0 ends the game
            if (mode == 1) {
                int chunk = next - i - 4;
                if (chunk > 0) {
                    // done records that text has been buffered, so a mode-0 frame with nothing
                    // collected exports nothing.
                    parser.done = true;
                    os.write(merged, i + 4, chunk);
                }
            } else if (mode == 0 && parser.done) {
                parser.done = false;
                // The buffered chunks are joined, decoded as UTF-8 and cleared before export, so
                // the next game starts with an empty buffer.
                byte[] pgn = os.toByteArray();
                os.reset();
                String pgnText = new String(pgn, StandardCharsets.UTF_8);
                Log.i("", "");
                ctrl.importedGameCount++;
                listener.exportToFile(pgnText, ctrl.pendingFileCount, ctrl.importedGameCount);
                Log.i("", "OTB pgn import done");
                conn.write(new byte[]{});
                ctrl.queryOtbFileCount();
            }

            // Setting i to next - 1 lets the loop increment land on the first byte after the
            // frame.
            i = next - 1;
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
        // Only logs the bytes as hex; frames are parsed in setSearchState.
        Log.i("", "-->: ".concat(HexUtils.toHex(data)));
    }

    @Override
    public final void setMarkedSquares(HashSet diffList) {
        // Lights each square in diffList. For models other than the regular one, each square takes
        // one nibble of a 32-byte map, mirrored as 63 - index unless flipped; an even index writes
        // 3 into the low nibble, an odd index into the high one, keeping the other nibble.
        // Example: unflipped index 10 becomes 53, byte 26, high nibble, 0x30. The 34-byte packet
        // starts 67, then 32, the map length.
        if (this.enabled) {
            ChessnutCommandQueue queue = this.ledController;
            Log.i("", "LEDs on for errors, diffList size=" + diffList.size());

            byte[] data;
            if (queue.type != ChessnutType.CHESSNUT_REGULAR) {
                byte[] encoded = new byte[32];

                for (BoardSquare square : (HashSet<BoardSquare>) diffList) {
                    int index = square.index;
                    if (!queue.flipped) {
                        index = 63 - index;
                    }

                    int byteIndex = index / 2;
                    boolean highNibble = (index % 2) == 0;
                    byte current = encoded[byteIndex];
                    encoded[byteIndex] = highNibble
                            ? (byte) ((current & 0xF0) | 0x3)
                            : (byte) ((current & 0x0F) | 0x30);
                }

                data = new byte[34];
                data[0] = 67;
                data[1] = 32;
                System.arraycopy(encoded, 0, data, 2, 32);
            } else {
                byte[] rows = new byte[8];

                // The regular model marks each square's code in an 8-byte row map through setByte
                // before framing it with withHeader.
                for (BoardSquare item : (HashSet<BoardSquare>) diffList) {
                    int code = queue.flipped
                            ? ContextDrawables.invertSquareIndex(item.index)
                            : ContextDrawables.squareIndex(item.index);
                    HexUtils.setByte(rows, (byte) code);
                }

                data = ContextDrawables.withHeader(rows);
            }

            queue.enqueue(new Command(data));
        }
    }

    public final void showText(String text) {
    }

    public final void onConnectionFailed() {
        this.callback.onConnectionFailed();
    }

    public final void onDisconnected() {
    }

    @Override
    public final boolean isBusy() {
        return true;
    }

    public final void onUploadFinished() {
    }

    @Override
    public final void flush() {
        // Enters upload mode once; a call while already uploading does nothing. Polling stops and
        // queued LED commands are dropped before the switch, then the file-count query starts the
        // export loop run by onFileCount, and the game counter restarts at zero.
        if (this.enabled) {
            if (!this.uploadMode.get()) {
                if (this.pollTimer != null) {
                    this.pollTimer.cancel();
                    this.pollTimer = null;
                }

                this.ledController.clearCommands();
                this.uploadMode.set(true);
                Log.i("", "otb set upload mode");
                this.connection.write(new byte[]{});
                this.queryOtbFileCount();
                this.importedGameCount = 0;
            }
        }
    }

    @Override
    public final void stop() {
        // Runs once: clearing enabled makes later calls to the guarded methods return without
        // writing, and the connection is stopped.
        if (this.enabled) {
            if (this.pollTimer != null) {
                this.pollTimer.cancel();
                this.pollTimer = null;
            }

            this.enabled = false;
            this.connection.stop();
        }
    }

    @Override
    public final void playMove(ChessMove move) {
        // Lights both move squares, from then to, in the regular row map, or through encodeMove
        // with its last flag true for other models; unlike applyMove, no init command follows.
        if (this.enabled) {
            ChessnutCommandQueue queue = this.ledController;
            synchronized (queue) {
                Log.i("", "LEDs on squares " + move.getFrom() + ", " + move.getTo());
                byte[] data;
                if (queue.type == ChessnutType.CHESSNUT_REGULAR) {
                    boolean flipped = queue.flipped;
                    byte code = flipped
                            ? ContextDrawables.invertSquareIndex(move.getTo())
                            : ContextDrawables.squareIndex(move.getTo());

                    byte[] rows = new byte[8];
                    HexUtils.setByte(
                            rows,
                            flipped
                                    ? ContextDrawables.invertSquareIndex(move.getFrom())
                                    : ContextDrawables.squareIndex(move.getFrom())
                    );
                    HexUtils.setByte(rows, code);
                    data = ContextDrawables.withHeader(rows);
                } else {
                    data = HexUtils.encodeMove(queue.flipped, move, true);
                }

                queue.enqueue(new Command(data));
            }
        }
    }

    public final void onResult(BatteryStatus batteryStatus) {
        this.listener.onResult(batteryStatus);
    }

    @Override
    public final boolean isEnabled() {
        // Tells whether the board still has stored files, from the last count received.
        return this.pendingFileCount > 0;
    }

    @Override
    public final void setMuted(boolean muted) {
        // Sets the flip flag on both the LED queue and the decoder, unlike onFlipChanged, which
        // sets only the queue and saves the choice.
        this.ledController.flipped = muted;
        this.packetParser.flipped = muted;
    }

    @Override
    public final void clearMoves() {
        this.callback.clear();
    }

    @Override
    public final void release() {
    }

    /**
     * Routes each changed board. Outside upload mode, or in it with no open session, the board
     * goes to the listener. Inside a session the first board becomes the game's start position and
     * dates it; each later board is offered to the session as a candidate move, built against the
     * game's current position and main line.
     */
    public final void onPositionDetected(int[] board) {
        if (this.uploadMode.get()) {
            ImportSession session = this.otbImport;
            if (session != null) {
                ChessGame game = session.game;
                if (game.getFen().isPresent()) {
                    PgnBuilder builder = new PgnBuilder(board);
                    Optional<ChessPosition> nextPosition;
                    // The next position is present only while the game has a move after the
                    // current one.
                    if (game.hasNext()) {
                        nextPosition = new Optional<>(game.getCurrentMove().getPosition());
                    } else {
                        nextPosition = Optional.EMPTY;
                    }

                    MoveContext context = new MoveContext(
                            builder,
                            game.getMovePosition(),
                            Optional.ofNullable(game.getMove().getMove()),
                            game.getBoardPosition(),
                            nextPosition,
                            game.getMainLine(),
                            game.getBoardPosition().equals(game.getLastPosition()),
                            true,
                            true
                    );
                    session.addMove(context);
                    return;
                }

                game.setStartPosition(new ChessPosition(board));
                // startTime is in epoch seconds, so it is scaled to milliseconds, and Calendar's
                // month is zero-based, hence the + 1. Date, time and both player tags are set only
                // when a timestamp arrived.
                if (session.startTime != -1L) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(session.startTime * 1000L);
                    String date = String.format(Locale.US, "", calendar.get(1), calendar.get(2) + 1, calendar.get(5));
                    String time = String.format(Locale.US, "", calendar.get(11), calendar.get(12), calendar.get(13));
                    game.setTag(TagRoster.Date, date);
                    game.setExtraTag("Time", time);
                    game.setTag(TagRoster.White, "User");
                    game.setTag(TagRoster.Black, "User");
                }
                return;
            }
        }

        this.listener.onPositionUpdate(board);
    }
}
