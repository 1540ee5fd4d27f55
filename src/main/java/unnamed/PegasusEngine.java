/*
 * Drives an electronic chess board over Bluetooth LE. Outgoing calls become single-byte commands
 * or LED frames written to a BleConnection. Incoming notification bytes are reassembled and
 * decoded into events for a BoardEventListener. The connection is created in the constructor,
 * SharedPreferences arrive only with connectDevice, and stop() drops the connection, after which
 * every write is skipped. Orientation lives both in reversed here and in running on the UciEngine
 * decoder; both are set together, so outgoing square numbers and decoded field numbers flip the
 * same way.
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

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.UUID;

// UUIDs: placeholders of the right form (Nordic UART service); the commit leaves them blank.
// Blank commands filled from the public DGT board protocol (0x40 reset, 0x42 send board, 0x44 update board,
// 0x4C battery status, 0x60 0x02 0x00 0x00 LEDs off).
public final class PegasusEngine implements EngineCallbacks {
    public static final UUID pegasusServiceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID writeCharacteristicUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Read only by pause(), to run its follow-up task 50 ms later.
     */
    public final Handler handler;

    /**
     * Holds the parser state: pending bytes in process, the listener in channel, a ContentHolder
     * in writer and the orientation flag in running.
     */
    public final UciEngine stateDecoder;
    /**
     * Set to null by stop(); every method that writes checks for null first.
     */
    public BleConnection connection;
    /**
     * Null until connectDevice runs. Until then every preference read falls back to its default:
     * intensity 2, speed 2 and enhanced position check on.
     */
    public SharedPreferences preferences;
    public boolean reversed;
    public final ChessLogger listener;

    public PegasusEngine(ChessLinkHandler h, BoardEventListener cb, boolean r, ChessLogger engineNotificationListener) {
        connection = new BleConnection(h, engineNotificationListener, pegasusServiceUuid, writeCharacteristicUuid, notifyCharacteristicUuid);
        handler = h;
        reversed = r;
        stateDecoder = new UciEngine(cb);
        // Keeps the decoder's orientation in step with reversed; setMuted later updates both the
        // same way.
        stateDecoder.running = r;
        listener = engineNotificationListener;
    }

    @Override
    public final void pause() {
        if (connection != null) {
            release();
            connection.write(new byte[]{0x40});

            final TaskRunnable sendBattery = new TaskRunnable(this, (byte) 10);
            handler.postDelayed(sendBattery, 50L);
        }
    }

    @Override
    public final void reset() {
        startEngine();
    }

    @Override
    public final void setDepth(int depth) {
        if (connection != null) {
            Log.i("", "sendCheckLed");
            int intensity = preferences != null ? preferences.getInt("dgtPegasusLedIntensity", 2) : 2;
            int rank;
            int file;
            // Uses the same mapping as the move LED frames: depth 0 gives square 56 unreversed and
            // 7 reversed.
            if (reversed) {
                rank = depth / 8;
                file = 7 - depth % 8;
            } else {
                rank = 7 - depth / 8;
                file = depth % 8;
            }
            byte square = (byte) (rank * 8 + file);
            connection.write(new byte[]{96, 7, 5, 10, 2, (byte) (5 - intensity), square, square, 0});
        }
    }

    @Override
    public final boolean connectDevice(Activity c, BluetoothDevice d) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);

        if (connection != null) {
            return connection.connect(c, d.getAddress());
        }

        return false;
    }

    @Override
    public final void stop() {
        if (connection != null) {
            // Nulling the field makes later writes no-ops, and connectDevice cannot rebuild the
            // connection.
            connection.stop();
            connection = null;
        }
    }

    @Override
    public final void resume() {
        if (connection != null) {
            Log.i("", "sendBoardUpdates");
            connection.write(new byte[]{0x44});
            Log.i("", "sendBatteryStatus");
            connection.write(new byte[]{0x4C});
            if (preferences != null ? preferences.getBoolean("dgtPegasusEnhancedPositionCheck", true) : true) {
                Log.i("", "sendBoard");
                connection.write(new byte[]{0x42});
            }
        }
    }

    @Override
    public final void clearMoves() {
        listener.clear();
    }

    @Override
    public final void playMove(ChessMove mo) {
        // Passes true as the third argument, where applyMove passes false; both read intensity and
        // speed with a default of 2.
        if (connection != null) {
            byte[] message = HexUtils.buildMoveLedMessage(reversed, mo, true, preferences != null ? preferences.getInt("dgtPegasusLedIntensity", 2) : 2, preferences != null ? preferences.getInt("dgtPegasusLedSpeed", 2) : 2);
            connection.write(message);
        }
    }

    @Override
    public final void applyMove(ChessMove mo, int depth) {
        if (connection != null) {
            byte[] message = HexUtils.buildMoveLedMessage(reversed, mo, false, preferences != null ? preferences.getInt("dgtPegasusLedIntensity", 2) : 2, preferences != null ? preferences.getInt("dgtPegasusLedSpeed", 2) : 2);
            connection.write(message);

            // A negative depth skips the square highlight; otherwise the highlight is written
            // after the move frame.
            if (depth >= 0) {
                setDepth(depth);
            }
        }
    }

    @Override
    public final void analyzePosition(ChessPosition pos) {
        if (connection != null) {
            connection.write(new byte[]{0x42});
        }
    }

    @Override
    public final void setSearchState(ChessPosition currentPosition, int[] currentValueArray, byte[] data) {
        UciEngine stateDecoder = this.stateDecoder;
        BoardEventListener callback = (BoardEventListener) stateDecoder.channel;
        byte[] pending = (byte[]) stateDecoder.process;
        int length = pending.length + data.length;
        byte[] buffer = new byte[length];
        System.arraycopy(pending, 0, buffer, 0, pending.length);
        System.arraycopy(data, 0, buffer, ((byte[]) stateDecoder.process).length, data.length);
        stateDecoder.process = new byte[0];
        // Under three bytes nothing can be parsed yet, so the whole joined buffer is saved to wait
        // for more.
        if (length >= 3) {
            // every board message starts with a negative type byte
            for (int index = 0; index < length; index++) {
                if (buffer[index] < 0) {
                    // A frame needs at least three bytes from index. If fewer remain, the tail
                    // from index onward is saved and scanning stops.
                    if (index + 2 < length) {
                        // Each parseFrame call tries one message type at this index and returns an
                        // empty payload when it does not match. On a match, scanning resumes just
                        // past the index it reports in first. Types are tried in order: text,
                        // field event, unused text, version, full board, battery.
                        ParseResult text = stateDecoder.parseFrame(-110, index, buffer);
                        byte[] textPayload = (byte[]) text.second;
                        if (textPayload.length > 0) {
                            callback.onMessage(new String(textPayload, StandardCharsets.UTF_8));
                            index = (Integer) text.first;
                        } else {
                            ParseResult fieldEvent = stateDecoder.parseFrame(-114, index, buffer);
                            byte[] fieldPayload = (byte[]) fieldEvent.second;
                            if (fieldPayload.length == 2) {
                                byte state = fieldPayload[1];
                                // Only states 0 and 1 count as field events; any other state falls
                                // through to the later message types.
                                if (state == 0 || state == 1) {
                                    int square;
                                    // When running, only the file is mirrored; otherwise only the
                                    // rank flips, so field 0 becomes square 7 or 56. A negative
                                    // field byte gives an out-of-range square, which is skipped
                                    // without moving index.
                                    if (stateDecoder.running) {
                                        byte field = fieldPayload[0];
                                        square = field / 8 * 8 + (7 - field % 8);
                                    } else {
                                        byte field = fieldPayload[0];
                                        square = (7 - field / 8) * 8 + field % 8;
                                    }
                                    if (square >= 0 && square <= 63) {
                                        callback.onBoardUpdate(square, ((ContentHolder) stateDecoder.writer).resolveMove(currentPosition, currentValueArray, square, state == 0));
                                        index = (Integer) fieldEvent.first;
                                    }
                                    continue;
                                }
                            }
                            byte[] otherPayload = (byte[]) stateDecoder.parseFrame(-111, index, buffer).second;
                            // Unlike the other matches, this message and the battery message do
                            // not advance index, so scanning goes on at the next byte.
                            if (otherPayload.length > 0) {
                                // the text of this message is not used
                                new String(otherPayload);
                            } else {
                                byte[] versionPayload = (byte[]) stateDecoder.parseFrame(-109, index, buffer).second;
                                if (versionPayload.length > 1) {
                                    // The first two payload bytes, read as signed values, form the
                                    // id; {1, 5} gives "1.5".
                                    callback.onEBoardId((int) versionPayload[0] + "." + (int) versionPayload[1]);
                                } else {
                                    ParseResult board = stateDecoder.parseFrame(-122, index, buffer);
                                    byte[] boardPayload = (byte[]) board.second;
                                    int[] pieces;
                                    // Only a payload of exactly 64 bytes is treated as a board.
                                    if (boardPayload.length == 64) {
                                        pieces = new int[64];
                                        int target = 0;
                                        rows:
                                        for (int row = 7; row >= 0; row--) {
                                            for (int column = 0; column < 8; column++) {
                                                // DGT piece codes, as on the other DGT boards
                                                Integer piece = (Integer) FrameDecoder.messageCodes.get(boardPayload[row * 8 + column]);
                                                if ((pieces[target] = piece != null ? piece : -1) < 0) {
                                                    pieces = new int[0];
                                                    break rows;
                                                }
                                                target++;
                                            }
                                        }
                                    } else {
                                        pieces = new int[0];
                                    }
                                    if (pieces.length > 0) {
                                        if (stateDecoder.running) {
                                            // Reversed boards are flipped before the listener sees
                                            // them.
                                            HexUtils.flipBoard(pieces);
                                        }
                                        callback.onPositionUpdate(pieces);
                                        index = (Integer) board.first;
                                    } else {
                                        byte[] batteryPayload = (byte[]) stateDecoder.parseFrame(-96, index, buffer).second;
                                        // A nine-byte payload carries the level in byte 0 and a
                                        // status in byte 8. Status 1, 2, 4 and 8 map to charging,
                                        // discharging, low and exhausted; any other value maps to
                                        // full.
                                        if (batteryPayload.length == 9) {
                                            byte level = batteryPayload[0];
                                            byte status = batteryPayload[8];
                                            Battery battery = status != 1
                                                    ? status != 2
                                                    ? status != 4 ? status != 8 ? Battery.FULL : Battery.EXHAUSTED : Battery.LOW
                                                    : Battery.DISCHARGING : Battery.CHARGING;
                                            // The unsigned level is scaled by 1.1375, rounded and
                                            // capped at 100, so 80 gives 91 and 88 gives 100.
                                            callback.onResult(new BatteryStatus(Math.min(100, (int) Math.round((level & 0xff) * 1.1375)), battery));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        stateDecoder.appendFrom(buffer, index);
                        break;
                    }
                }
            }
        } else {
            stateDecoder.appendBuffer(buffer);
        }
        // The raw chunk, not the joined buffer, is logged, flagged true; onDataReceived logs its
        // bytes flagged false.
        listener.logBytes(data, true);
    }

    @Override
    public final void onDataReceived(byte[] received) {
        // A one-byte 0x40 chunk, the same byte pause() writes, clears the decoder's tracked set.
        if (received.length == 1 && received[0] == 64) {
            release();
        }
        listener.logBytes(received, false);
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final boolean isRunning() {
        return false;
    }

    @Override
    public final boolean hasPendingMoves() {
        return false;
    }

    @Override
    public final void setMuted(boolean m) {
        reversed = m;
        stateDecoder.running = m;
    }

    @Override
    public final void setLevels(int[] mode) {

    }

    @Override
    public final void setPosition(ChessPosition a) {

    }

    @Override
    public final void startEngine() {
        if (connection != null) {
            connection.write(new byte[]{0x60, 0x02, 0x00, 0x00});
        }
    }

    @Override
    public final void release() {
        ((HashSet) ((ContentHolder) this.stateDecoder.writer).value).clear();
    }

    @Override
    public final void flush() {

    }

    @Override
    public final void sendCommand() {

    }

    @Override
    public final void setMarkedSquares(HashSet s) {

    }
}
