/*
 * Handles both board byte frames and a line-based engine process, with fields reused according to
 * the kind set by the constructor. Kinds 0 and 1 collect received bytes in process and cut out
 * frames with parseFrame and checkChecksum. Kind 2 reacts to board state in a MoveContext:
 * updateSquare records a piece, and updateBoard either sends a move the board shows through
 * sendMove, reports an existing move, or falls back to updateLeds. Kind 3 reads and writes engine
 * lines, and finalize destroys the process if it is still running.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Timer;

/**
 * Fields change meaning with kind. Kinds 0 and 1 treat process as a byte[] receive buffer. Kind 2
 * uses process as BoardEventListener, channel as EngineCallbacks and writer as CommandQueue. Kind 3 expects
 * Process, BufferedReader and BufferedWriter. Each method only works for the kinds that match its
 * casts.
 */
public final class UciEngine {

    public final byte kind;

    public Object process;

    public Object channel;

    public Object writer;
    public boolean running;

    /**
     * Kind 0 starts with an empty receive buffer and keeps the board in channel.
     */
    public UciEngine(ChessLinkBoard board) {
        this.kind = 0;
        this.process = new byte[0];
        this.writer = new ContentHolder((byte) 11);
        this.running = false;
        this.channel = board;
    }

    public UciEngine() {
        this.kind = 3;
    }

    public UciEngine(BoardEventListener callbacks) {
        this.kind = 1;
        this.process = new byte[0];
        this.writer = new ContentHolder((byte) 11);
        this.running = false;
        this.channel = callbacks;
    }

    public UciEngine(EngineCallbacks callbacks, BoardEventListener controller, CommandQueue queue, boolean running) {
        this.kind = (byte) 2;
        this.process = controller;
        this.channel = callbacks;
        this.writer = queue;
        this.running = running;
    }

    @Override
    public void finalize() throws Throwable {
        byte b = kind;
        if (b == 3) {
            // Only a process that running marks as alive and that has not exited is destroyed;
            // calling hasExited clears running when the process has already ended.
            if (running && ((Process) process) != null && !hasExited()) {
                ((Process) process).destroy();
                Log.w("bd", "uci process killed in finalize");
            }
        }
        super.finalize();
    }

    /**
     * Moves are compared by squares only, and the first match wins; the result holds its index in
     * context.moves and the move, or -1 and null when none matches.
     */
    public static MoveMatch findMatchingMove(MoveContext context, final ChessMove match) {
        int i = 0;
        for (ChessMove move : (List<ChessMove>) context.moves) {
            if (match.getWrappedMove().matchesSquares(move.getWrappedMove())) {
                return new MoveMatch(i, move);
            }
            i++;
        }
        return new MoveMatch(-1, null);
    }

    public void appendBuffer(byte[] buffer) {
        // Builds a new array holding the old bytes followed by buffer, so adding 2 bytes to a
        // 3-byte buffer gives 5.
        byte[] newBuf = new byte[(((byte[]) process).length + buffer.length)];
        System.arraycopy(((byte[]) process), 0, newBuf, 0, ((byte[]) process).length);
        System.arraycopy(buffer, 0, newBuf, ((byte[]) process).length, buffer.length);
        process = newBuf;
    }

    public void appendFrom(byte[] buffer, int from) {
        // Adds only buffer from index from onward, so from 2 with a 5-byte buffer adds 3 bytes.
        byte[] newBuf = new byte[(((byte[]) process).length + buffer.length - from)];
        System.arraycopy(((byte[]) process), 0, newBuf, 0, ((byte[]) process).length);
        System.arraycopy(buffer, from, newBuf, ((byte[]) process).length, buffer.length - from);
        process = newBuf;
    }

    /**
     * The checks run in a fixed order. A board that matches the position shown leaves the viewer
     * there. A board that matches the expected (next) position moves the viewer on to it and turns
     * the LEDs off. Only when running is a matching move sent.
     */
    public void updateLeds(MoveContext context) {
        BoardEventListener boardController = (BoardEventListener) process;
        boolean engineActive = context.engineActive;
        Optional expectedPosition = context.expectedPosition;
        ChessPosition currentPosition = context.position;
        PgnBuilder builder = context.builder;
        // Nothing happens unless the engine is active.
        if (engineActive) {
            EngineCallbacks callbacks = (EngineCallbacks) channel;
            if (builder.matchesBoard(currentPosition)) {
                callbacks.release();
                boardController.onNavigate();
            } else if (expectedPosition.isPresent() && builder.matchesBoard(((ChessPosition) expectedPosition.get()))) {
                callbacks.release();
                boardController.onClear();
                Log.i("bd", "sendLedsOff");
                callbacks.startEngine();
            } else if (running) {
                Optional match = builder.findMatchingMove(currentPosition);
                if (match.isPresent()) {
                    boardController.onNavigate();
                    ChessMove candidateMove = (ChessMove) match.get();
                    boardController.onNavigate();
                    sendMove(currentPosition, candidateMove);
                }
            }
        }
    }

    public boolean hasExited() {
        // exitValue throws IllegalThreadStateException while the process is still alive, so a
        // normal return means it has exited and running is cleared; a null process also counts as
        // exited.
        if (((Process) process) != null) {
            try {
                int exitValue = ((Process) process).exitValue();
                Log.d("bd", "exitValue=" + exitValue);
                running = false;
                return true;
            } catch (IllegalThreadStateException unused) {
                return false;
            }
        } else {
            return true;
        }
    }

    // Kind 0: startOrCode is the frame start, lengthOrStart the payload length.
    // Other kinds: startOrCode is the expected frame code, lengthOrStart the frame start.
    public ParseResult parseFrame(int startOrCode, int lengthOrStart, byte[] data) {
        switch (kind) {
            case 0: {
                // With start 0 and length 4, at least 7 bytes are needed: the XOR covers bytes 0
                // to 4, the two hex checksum characters sit at 5 and 6, the payload is bytes 1 to
                // 4, and 6 is returned.
                if (lengthOrStart > 0 && data.length >= startOrCode + 3 + lengthOrStart) {
                    int end = startOrCode + lengthOrStart;
                    if (checkChecksum(data, startOrCode, lengthOrStart + 1, data[end + 1], data[end + 2])) {
                        byte[] packet = new byte[lengthOrStart];
                        System.arraycopy(data, startOrCode + 1, packet, 0, lengthOrStart);
                        // A complete frame empties the receive buffer.
                        process = new byte[0];
                        return new ParseResult(Integer.valueOf(lengthOrStart + 2 + startOrCode), packet);
                    }
                }
                // An incomplete frame or a failed checksum returns the start unchanged with an
                // empty packet.
                return new ParseResult(Integer.valueOf(startOrCode), new byte[0]);
            }
            default: {
                if (lengthOrStart >= 0 && lengthOrStart < data.length && data[lengthOrStart] == startOrCode) {
                    if (data.length >= lengthOrStart + 3) {
                        // The two length bytes give frameLength = high * 128 + low, counting the
                        // three header bytes; for code, 0, 7 the payload is bytes 3 to 6 and the
                        // returned index is 6, the frame's last byte.
                        int frameLength = data[lengthOrStart + 1] * 128 + data[lengthOrStart + 2];
                        int payloadLength = frameLength - 3;
                        if (payloadLength > 0 && data.length >= lengthOrStart + 3 + payloadLength) {
                            byte[] packet = new byte[payloadLength];
                            System.arraycopy(data, lengthOrStart + 3, packet, 0, payloadLength);
                            process = new byte[0];
                            return new ParseResult(Integer.valueOf(frameLength - 1 + lengthOrStart), packet);
                        }
                    }
                    // When the code matches but the frame is still incomplete, the data is kept in
                    // the receive buffer for later.
                    appendBuffer(data);
                }
                return new ParseResult(Integer.valueOf(lengthOrStart), new byte[0]);
            }
        }
    }

    public void sendMove(ChessPosition previousPosition, ChessMove move) {
        ((EngineCallbacks) channel).release();
        CommandQueue queue = (CommandQueue) writer;
        if (queue != null) {
            Timer timer = queue.timer;
            if (timer != null) {
                timer.cancel();
                queue.timer = null;
            }
            long delay = queue.delay;
            // With no delay, or a move that is not valid from previousPosition, the move goes to
            // the queue's listener at once; otherwise it is stored and sent by the timer after
            // delay milliseconds.
            if (delay <= 0 || !previousPosition.isValidMove(move.getWrappedMove())) {
                ((BoardEventListener) queue.listener).onMove(move);
                return;
            }
            queue.move = move;
            queue.timer = new Timer();
            queue.timer.schedule(new CommandTask(queue, (byte) 10), delay);
            return;
        }
        ((BoardEventListener) process).onMove(move);
    }

    public synchronized String readLine2() {
        String line = null;
        try {
            // Reads only when ready() reports data, so the call does not wait for output; it
            // returns null when nothing is available or on an error.
            if (running && channel != null && ((BufferedReader) channel).ready()) {
                line = ((BufferedReader) channel).readLine();
            }
        } catch (IOException unused) {
            Log.d("bd", "Error reading from process");
        }
        if (line != null) {
            Log.v("bd", "readLine: ".concat(line));
        }
        return line;
    }

    public void updateBoard(MoveContext context) {
        EngineCallbacks callbacks = (EngineCallbacks) channel;
        boolean forward = context.forward;
        PgnBuilder builder = context.builder;
        boolean hasSelection = context.hasSelection;
        ChessPosition pos = context.currentPosition;
        // With a selection, the builder looks for a move the board shows; a move not already in
        // context.moves is sent only when the engine is active or when moving forward.
        if (hasSelection) {
            Optional match = builder.findMatchingMove(pos);
            if (match.isPresent()) {
                MoveMatch moveMatch = findMatchingMove(context, (ChessMove) match.get());

                if (moveMatch.move == null) {
                    if (context.engineActive || (forward)) {
                        sendMove(pos, (ChessMove) match.get());
                    }
                }
                else {
                    // A move already in the list is reported with its index instead of being sent.
                    callbacks.release();
                    moveMatch = findMatchingMove(context, (ChessMove) match.get());
                    int index = moveMatch.index;
                    ((BoardEventListener) process).onMoveAdded((ChessMove) moveMatch.move, index);
                }
            }
            else {
                // When no move is found, any delayed move still waiting is cancelled before the
                // LEDs are checked.
                CommandQueue queue = (CommandQueue) writer;

                if (queue != null) {
                    Timer timer = queue.timer;
                    if (timer != null) {
                        timer.cancel();
                        queue.timer = null;
                    }
                }
                updateLeds(context);
            }
        } else {
            updateLeds(context);
        }

        // This step runs after all the branches above; moving forward into check passes the king's
        // square to setDepth.
        if (builder.needsMoveNumber && builder.matchesBoard(pos)) {
            callbacks.release();

            if (hasSelection) {
                Log.i("bd", "sendLedsOff");
                callbacks.startEngine();
            }

            if (forward && pos.isInCheck()) {
                int kingSquare = pos.kingSquare();
                callbacks.setDepth(kingSquare);
            }
        }
    }

    public void updateSquare(MoveContext context, int square, int piece) {
        PgnBuilder builder = context.builder;
        ChessPosition currentPosition = context.currentPosition;

        // The square is recorded in the builder and reported to the listener before the board
        // state is re-evaluated.
        builder.setSquare(square, piece, currentPosition.getBoard());
        ((BoardEventListener) process).onPositionSet(square, piece, currentPosition.getBoard());
        updateBoard(context);
    }

    public void updateSquareLeds(MoveContext context, ChessPosition position, int piece, int square) {
        // A scratch builder from the position's board tests the change; it is applied to the
        // context only if the result still matches the position and the square holds a non-zero
        // value.
        PgnBuilder tempBuilder = new PgnBuilder(position.getBoard());
        tempBuilder.setSquare(square, piece, position.getBoard());
        if (tempBuilder.matchesBoard(position) && tempBuilder.getSquare(square) != 0) {
            updateSquare(context, square, tempBuilder.getSquare(square));
        }
    }

    public synchronized boolean writeLine(String line) {
        Log.v("bd", "writeLine: ".concat(line));
        try {
            // Each line gets a newline and is flushed at once; when not running or without a
            // writer nothing is written, but true is still returned.
            String terminatedLine = line.concat("\n");
            if (running) {
                Writer out = (BufferedWriter) writer;
                if (out != null) {
                    out.write(terminatedLine);
                    ((BufferedWriter) writer).flush();
                }
            }
            return true;
        } catch (IOException unused) {
            Log.d("bd", "Error writing to process: ".concat(line));
            // A write error runs hasExited, which clears running if the process has ended, and the
            // call returns false.
            hasExited();
            return false;
        }
    }

    public static boolean checkChecksum(byte[] data, int start, int length, byte checksumMsb, byte checksumLsb) {
        try {
            // The two checksum bytes are ASCII hex digits, so '3' and 'A' decode to 0x3A; non-hex
            // characters cause NumberFormatException and the check returns false.
            byte expected = Integer.decode("0x" + ((char) checksumMsb) + ((char) checksumLsb)).byteValue();
            byte sum = 0;
            for (int i = start; i < start + length; i++) {
                sum ^= data[i];
            }
            return sum == expected;
        } catch (NumberFormatException ignored) {
        }
        return false;
    }
}
