/*
 * Links an app to a chess board that talks serial over Bluetooth LE. It sends hex-encoded commands
 * ending in XOR checksums, queues indicator-LED commands through LedController, and parses
 * incoming bytes in setSearchState. There, the bytes are masked to 7 bits, joined after any bytes
 * left in parser.process, and scanned for one-letter frame tags. An e-one trademark switches the
 * LED delay and triggers a read of address 6, whose bit 0 sets the board orientation. Clearing
 * enabled in stop turns most outgoing commands into no-ops.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Timer;
import java.util.UUID;

public final class ChessLinkBoard implements EngineCallbacks, PositionListener {
	public final UciEngine parser;
	/**
	 * Set from bit 0 of address 6 in onEepromValue, and written back as bit 0 when reset rewrites
	 * address 6.
	 */
	public boolean boardReversed;
	public final BleConnection connection;
	public SharedPreferences preferences;
	public boolean enabled = true;
	/**
	 * Becomes true once a trademark containing e-one arrives. After that, isConnected returns
	 * false, and analyzePosition and reset send requests specific to e-one boards.
	 */
	public boolean eOneDetected = false;
	public static final UUID SERIAL_SERVICE_UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	public static final UUID SERIAL_WRITE_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
	public static final UUID SERIAL_NOTIFY_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");

	public final BoardEventListener listener;
	public final Handler handler;
	public final LedController ledController;
	public final ChessLogger receiver;

	public ChessLinkBoard(final ChessLinkHandler owner, final BoardEventListener listener, final boolean muted, final ChessLogger receiver) {
		connection = new BleConnection(owner, receiver, SERIAL_SERVICE_UUID, SERIAL_WRITE_UUID, SERIAL_NOTIFY_UUID);
		handler = owner;
		boardReversed = false;
		ledController = new LedController(connection);
		// The muted flag is stored both as the LED orientation and as parser.running; setMuted
		// keeps the two equal.
		ledController.boardReversed = muted;
		parser = new UciEngine(this);
		parser.running = muted;
		this.listener = listener;
		this.receiver = receiver;
	}

	@Override
	public boolean connectDevice(final Activity activity, final BluetoothDevice device) {
		// Preferences are loaded only here, so this must run before applyMove or setMarkedSquares
		// read them.
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		if (enabled) {
			return connection.connect(activity, device.getAddress());
		}
		return false;
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public boolean isConnected() {
		return !eOneDetected;
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean hasPendingMoves() {
		return false;
	}

	@Override
	public void release() {
		((HashSet) ((ContentHolder) parser.writer).value).clear();
	}

	@Override
	public void flush() {
	}

	@Override
	public void clearMoves() {
		receiver.clear();
	}

	@Override
	public void sendCommand() {
	}

	public void onBoardUpdate(final int[] board) {
		listener.onPositionUpdate(board);
	}

	public void onLedState(final int[] state) {
	}

	public void onSquareUpdate(final int square, final int piece) {
		listener.onBoardUpdate(square, piece);
	}

	public void onTrademark(final String trademark) {
		Log.i("dd", "trademark: <" + trademark + ">");
		if (trademark.contains("e-one")) {
			Log.i("dd", "e-one detected");
			eOneDetected = true;
			// e-one boards get a 400 ms LED delay and all others 1200 ms. The address-6 read goes
			// out at once, then a CommandTask with code 3 runs after 300 ms and an EOneTask after
			// 350 ms, each on its own Timer thread.
			ledController.delayMs = 400;
			sendRomRequest();
			new Timer().schedule(new CommandTask(this, (byte) 3), 300L);
			new Timer().schedule(new EOneTask(this, trademark), 350L);
			return;
		}
		ledController.delayMs = 1200;
	}

	public void onVersion(final String version) {
		Log.i("dd", "chessLink version: <" + version + ">");
		Log.i("dd", "restoring defaults");
		// Writes addresses 0, 1 and 2 with the values 0, 20 and 6 before any version-specific
		// request.
		connection.write(ContextDrawables.encodeWhiteHex(0, 0));
		connection.write(ContextDrawables.encodeWhiteHex(1, 20));
		connection.write(ContextDrawables.encodeWhiteHex(2, 6));
		try {
			// The version string comes from setSearchState as two decimal numbers; for example,
			// frame bytes 0,2,0,5 give "2.5". Versions above 2.0 get an I00 info request, and
			// lower ones report the version straight to the listener as the board id.
			if (Double.parseDouble(version) > 2.0) {
				Log.i("dd", "sendInfo");
				final byte[] cmd = "I00".getBytes();
				final ByteBuffer buffer = ByteBuffer.allocate(2 + cmd.length);
				int checksum = 0;
				// Each command byte is XORed into the checksum, which is then appended as hex
				// text. For I00, 0x49 ^ 0x30 ^ 0x30 = 0x49, appended as 4 and 9, so the buffer
				// holds the command plus two checksum characters.
				for (byte b : cmd) {
					checksum ^= b;
					buffer.put(HexUtils.encodeByte(b));
				}
				for (byte b : Integer.toHexString(checksum).getBytes()) {
					buffer.put(HexUtils.encodeByte(b));
				}
				connection.write(buffer.array());
			} else {
				listener.onEBoardId(version);
			}
		} catch (final NumberFormatException ignore) {
		}
	}

	public void onIdle() {
	}

	public void onReset() {
	}

	@Override
	public void analyzePosition(final ChessPosition chessPosition) {
		if (eOneDetected) {
			// Re-reads address 6 so the orientation is refreshed before the writer's set is
			// cleared.
			sendRomRequest();
		}
		release();
	}

	public void onOptionsUpdate(final BatteryStatus status) {
	}

	@Override
	public void stop() {
		if (enabled) {
			// Clearing enabled first makes stop run only once, and later commands that check
			// enabled do nothing.
			enabled = false;
			final Timer timer = ledController.timer;
			if (timer != null) {
				timer.cancel();
			}
			connection.stop();
		}
	}

	@Override
	public void setMuted(final boolean muted) {
		ledController.boardReversed = muted;
		parser.running = muted;
	}

	@Override
	public void onFlipChanged(final boolean reversed) {
		ledController.boardReversed = reversed;
		listener.saveEBoardReversed(reversed);
	}

	@Override
	public void startEngine() {
		if (enabled) {
			final LedController ledController = this.ledController;
			// Enqueuing under the controller's lock keeps LED commands from different callers in
			// order.
			synchronized (ledController) {
				Log.i("ad", "Received LEDs off command");
				ledController.enqueue(LedController.ledsOffCommand());
			}
		}
	}

	@Override
	public void reset() {
		if (enabled) {
			if (eOneDetected) {
				// bit 0 of address 6 holds the board orientation
				final int value = (boardReversed ? 1 : 0) | 0xea;
				// 0xea has bit 0 clear, so the written value is 234 for normal orientation or 235
				// for reversed, with the other bits fixed.
				Log.i("dd", "enabling chess rules, writing address 6 value " + value);
				connection.write(ContextDrawables.encodeWhiteHex(6, value));
			}
			final LedController ledController = this.ledController;
			final Timer timer = ledController.timer;
			if (timer != null) {
				timer.cancel();
			}
			Log.i("ad", "clearing commands");
			// The timer is cancelled and pending LED commands are dropped so that the X command
			// sent below is not followed by stale queued LEDs.
			ledController.commands.clear();
			final ByteSink ledConnection = ledController.connection;
			if (ledConnection != null) {
				// A one-byte command's XOR checksum is the byte itself: X is 0x58, so the
				// three-byte frame is X, 5, 8.
				final byte command = 'X';
				final ByteBuffer buffer = ByteBuffer.allocate(3);
				buffer.put(HexUtils.encodeByte(command));
				for (byte b : Integer.toHexString(command).getBytes()) {
					buffer.put(HexUtils.encodeByte(b));
				}
				ledConnection.write(buffer.array());
			}
		}
	}

	@Override
	public void setPosition(final ChessPosition chessPosition) {
	}

	@Override
	public void pause() {
		if (enabled) {
			release();
			connection.clearQueue();
			// Drops queued writes, sends an empty write, and after 50 ms posts a TaskRunnable with
			// code 2 on the handler.
			connection.write(new byte[0]);
			handler.postDelayed(new TaskRunnable(this, (byte) 2), 50L);
		}
	}

	@Override
	public void resume() {
		if (enabled) {
			Log.i("dd", "sendBoardUpdates");
			connection.write(new byte[0]);
			Log.i("dd", "sendBatteryStatus");
			connection.write(new byte[0]);
			Log.i("dd", "sendBoard");
			// S is 0x53, so the frame is S, 5, 3, built the same way as the X command in reset.
			final byte command = 'S';
			final ByteBuffer buffer = ByteBuffer.allocate(3);
			buffer.put(HexUtils.encodeByte(command));
			for (byte b : Integer.toHexString(command).getBytes()) {
				buffer.put(HexUtils.encodeByte(b));
			}
			connection.write(buffer.array());
		}
	}

	@Override
	public void setDepth(final int depth) {
	}

	@Override
	public void setLevels(final int[] ratings) {
	}

	@Override
	public void applyMove(final ChessMove chessMove, final int playerColor) {
		// The preference defaults to true when it is absent.
		if (enabled && preferences.getBoolean("chessLinkIndicatorLedsForOwnMove", true)) {
			final LedController ledController = this.ledController;
			synchronized (ledController) {
				Log.i("ad", "LED on target square: " + chessMove.getToSquare());
				// Lights the target square and then queues an LEDs-off command; playMove lights
				// both squares and queues no off command.
				ledController.enqueue(new ChessLinkLedCommand(ContextDrawables.encodeMoveChecksum(ledController.boardReversed, chessMove, false), false));
				ledController.enqueue(LedController.ledsOffCommand());
			}
		}
	}

	@Override
	public void playMove(final ChessMove chessMove) {
		if (enabled) {
			final LedController ledController = this.ledController;
			synchronized (ledController) {
				Log.i("ad", "LEDs on squares " + chessMove.getFromSquare() + ", " + chessMove.getToSquare());
				ledController.enqueue(new ChessLinkLedCommand(ContextDrawables.encodeMoveChecksum(ledController.boardReversed, chessMove, true), false));
			}
		}
	}

	@Override
	public void setSearchState(final ChessPosition chessPosition, final int[] originalBoard, final byte[] payload) {
		final UciEngine parser = this.parser;
		final ChessLinkBoard board = (ChessLinkBoard) parser.channel;
		final ByteBuffer buffer = ByteBuffer.allocate(((byte[]) parser.process).length + payload.length);
		for (byte b : (byte[]) parser.process) {
			// Masking to 7 bits clears the high bit of every byte before tags are matched.
			buffer.put((byte) (b & 0x7f));
		}
		for (byte b : payload) {
			buffer.put((byte) (b & 0x7f));
		}
		final byte[] stream = buffer.array();
		// Reset after merging, so only bytes a case hands back through appendFrom are kept for the
		// next call.
		parser.process = new byte[0];
		// Fewer than 3 bytes cannot hold any frame, so they are all kept for later.
		if (stream.length >= 3) {
			scan:
			for (int idx = 0; idx < stream.length; idx++) {
				switch (stream[idx]) {
					case 'i': {
						// trademark
						if (stream.length - idx < 5) {
							break;
						}
						int end = idx;
						ParseResult data;
						while (true) {
							// Without a newline the frame stays empty and idx does not move, so
							// the scan goes on at the next byte.
							if (end >= stream.length) {
								data = new ParseResult(idx, new byte[0]);
								break;
							}
							// The text between the tag and the newline is the trademark. A newline
							// directly after the tag gives length 0, so the stream is handed to
							// appendFrom and the search continues.
							if (end > 0 && stream[end] == '\n') {
								final int length = end - idx - 1;
								final byte[] chunk = new byte[length];
								if (length > 0) {
									System.arraycopy(stream, idx + 1, chunk, 0, length);
									parser.process = new byte[0];
									data = new ParseResult(end, chunk);
									break;
								}
								parser.appendFrom(stream, 0);
							}
							end++;
						}
						final byte[] frame = (byte[]) data.second;
						if (frame.length > 1) {
							// A frame is skipped when either of its first two bytes is F.
							if ((char) frame[0] != 'F' && (char) frame[1] != 'F') {
								final String trademark = new String(frame);
								board.onTrademark(trademark);
							}
							// idx moves to the newline, and the loop's increment steps past it.
							idx = (Integer) data.first;
						}
						break;
					}
					case 'v': {
						// version
						if (stream.length - idx < 7) {
							break;
						}
						final ParseResult result = parser.parseFrame(idx, 4, stream);
						final byte[] frame = (byte[]) result.second;
						if (frame.length > 0) {
							// Each pair of hex digits becomes a decimal part; for example, 0,1,0,A
							// gives "1.10".
							final String version = Integer.decode("0x" + (char) frame[0] + (char) frame[1]).intValue() + "." + Integer.decode("0x" + (char) frame[2] + (char) frame[3]).intValue();
							board.onVersion(version);
							idx = (Integer) result.first;
						}
						break;
					}
					case 's': {
						// board state
						if (stream.length - idx < 67) {
							// A board frame needs 67 bytes from the tag. If fewer remain, the tail
							// from idx is kept and the scan stops.
							parser.appendFrom(stream, idx);
							break scan;
						}
						final ParseResult record = parser.parseFrame(idx, 64, stream);
						final byte[] frame = (byte[]) record.second;
						if (frame.length > 0) {
							final int[] boardData = new int[64];
							boolean inserted = false;
							for (int i = 0; i < 64; i++) {
								// Keeps the rank and mirrors the file: i 0 maps to 7, i 7 maps to
								// 0, and i 8 maps to 15.
								final int position = i / 8 * 8 + (7 - i % 8);
								if (frame[i] == 'O') {
									// Any O byte switches handling from a full-board refresh to
									// per-square changes; O itself is stored as value 1.
									inserted = true;
								}
								int piece;
								switch (frame[i]) {
									case 'K':
										piece = 6;
										break;
									case 'k':
										// Black pieces are the white value plus 128, so black king
										// 134 is 128 + 6.
										piece = 134;
										break;
									case 'Q':
										piece = 5;
										break;
									case 'q':
										piece = 133;
										break;
									case 'r':
										piece = 130;
										break;
									case 'R':
										piece = 2;
										break;
									case 'b':
										piece = 132;
										break;
									case 'B':
										piece = 4;
										break;
									case 'n':
										piece = 131;
										break;
									case 'N':
										piece = 3;
										break;
									case 'p':
										piece = 129;
										break;
									case 'P':
										piece = 1;
										break;
									case '.':
										piece = 0;
										break;
									case 'O':
										piece = 1;
										break;
									default:
										piece = 0;
								}
								boardData[position] = piece;
							}
							final boolean reversed = parser.running;
							if (inserted) {
								if (reversed) {
									HexUtils.flipBoard(boardData);
								}
								// When handleBoardChange returns false, each square whose
								// emptiness differs from originalBoard is reported through
								// onSquareUpdate.
								if (!HexUtils.handleBoardChange(board, boardData, originalBoard)) {
									for (int j = 0; j < 64; j++) {
										int index;
										if (parser.running) {
											// With parser.running set, the rank is flipped and the
											// file kept (j 0 maps to 56); otherwise the file is
											// mirrored, as when the frame was decoded.
											index = (7 - j / 8) * 8 + j % 8;
										} else {
											index = j / 8 * 8 + (7 - j % 8);
										}
										if ((frame[j] == '.' && originalBoard[index] != 0) || (frame[j] != '.' && originalBoard[index] == 0)) {
											board.onSquareUpdate(index, ((ContentHolder) parser.writer).resolveMove(chessPosition, originalBoard, index, frame[j] == '.'));
										}
									}
								}
							} else {
								// Without an O, the whole board is sent, and the orientation
								// returned by flipBoardIfNeeded is stored back in parser.running.
								final boolean isInverted = ContextDrawables.flipBoardIfNeeded(boardData, reversed, board);
								parser.running = isInverted;
								board.onBoardUpdate(boardData);
							}
							idx = (Integer) record.first;
						}
						break;
					}
					case 'x': {
						// two-byte reply
						if (stream.length - idx < 3) {
							break;
						}
						final byte first = stream[idx + 1];
						final int next = idx + 2;
						// An x or l frame is the tag, one byte and a check byte; idx moves to the
						// check byte only if checkChecksum accepts it.
						if (UciEngine.checkChecksum(stream, idx, 1, first, stream[next])) {
							idx = next;
						}
						break;
					}
					case 'l': {
						// two-byte reply
						if (stream.length - idx < 3) {
							break;
						}
						final byte first = stream[idx + 1];
						final int next = idx + 2;
						if (UciEngine.checkChecksum(stream, idx, 1, first, stream[next])) {
							idx = next;
						}
						break;
					}
					case 'r': {
						// eeprom
						if (stream.length - idx < 7) {
							break;
						}
						final ParseResult romData = parser.parseFrame(idx, 4, stream);
						final byte[] frame = (byte[]) romData.second;
						if (frame.length > 0) {
							try {
								// Address and value are two hex digits each; for example, 06EB
								// gives address 6 and value 235, which sets boardReversed.
								board.onEepromValue(Integer.decode("0x" + (char) frame[0] + (char) frame[1]), Integer.decode("0x" + (char) frame[2] + (char) frame[3]));
							} catch (NumberFormatException ignore) {
							}
							idx = (Integer) romData.first;
						}
						break;
					}
				}
			}
		} else {
			parser.appendFrom(stream, 0);
		}
		// The log receives the payload as it arrived, before the 7-bit mask, with the flag true;
		// onDataReceived logs with false.
		receiver.logBytes(payload, true);
		Log.i("dd", "<--: " + new String(payload));
	}

	@Override
	public void setMarkedSquares(final HashSet diffList) {
		if (enabled && preferences.getBoolean("chessLinkIndicatorLedsForErrors", true)) {
			final LedController ledController = this.ledController;
			if (diffList.size() == 0) {
				// An empty difference set turns the LEDs off instead of building a grid.
				ledController.enqueue(LedController.ledsOffCommand());
				return;
			}
			Log.i("ad", "LEDs on for errors, diffList size=" + diffList.size());
			final boolean reversed = ledController.boardReversed;
			// Marks each differing square into an 81-entry LED array, converts it to hex with the
			// current orientation, then appends an XOR checksum.
			final int[] leds = new int[81];
			for (BoardSquare diff : (HashSet<BoardSquare>) diffList) {
				ContextDrawables.markSquare(leds, diff.index);
			}
			final byte[] command = ContextDrawables.appendXorChecksum(ContextDrawables.boardToHex(reversed, leds).getBytes());
			ledController.enqueue(new ChessLinkLedCommand(command, false));
		}
	}

	public final void sendRomRequest() {
		// The command text is R06. Its checksum is 0x52 ^ 0x30 ^ 0x36 = 0x54, sent as 5 and 4.
		final byte[] cmd = "R".concat(String.format("%02X", 6)).getBytes();
		final ByteBuffer buffer = ByteBuffer.allocate(2 + cmd.length);
		int checksum = 0;
		for (byte b : cmd) {
			checksum ^= b;
			buffer.put(HexUtils.encodeByte(b));
		}
		for (byte b : Integer.toHexString(checksum).getBytes()) {
			buffer.put(HexUtils.encodeByte(b));
		}
		connection.write(buffer.array());
	}

	public final void onEepromValue(final int address, final int value) {
		Log.i("dd", "e2Rom address=" + address + ", value=" + value);
		if (address == 6) {
			boardReversed = (value & 1) == 1;
			Log.i("dd", "Board reversed: " + boardReversed);
			// setMuted copies the orientation into both the LED controller and parser.running, and
			// the listener then stores it.
			setMuted(boardReversed);
			listener.saveEBoardReversed(boardReversed);
		}
	}

	@Override
	public void onDataReceived(final byte[] payload) {
		receiver.logBytes(payload, false);
	}

	public void onUnknownCommand(final String raw, final int position, final int expected) {
	}
}
