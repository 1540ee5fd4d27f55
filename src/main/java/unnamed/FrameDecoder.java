/*
 * Pulls the payload out of a length-prefixed frame in a byte array, buffering the input while a
 * frame is still incomplete. A frame begins at the given position with the expected type byte. Its
 * total size sits two bytes later, and the payload is the frameSize - 3 bytes after that
 * three-byte header. A static unmodifiable map of message codes is built once at class load.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FrameDecoder {
    public final BoardEventListener reader;
    public final LedBoardController sink;
    public boolean finished = false;
    public byte[] buffer = new byte[0];
    public static final Map messageCodes;

    static {
        // Each call stores one entry and yields the key for the next one.
        HashMap map = new HashMap();
        map.put(SerializationUtils.putByteMapping(134, map,
                SerializationUtils.putByteMapping(132, map,
                SerializationUtils.putByteMapping(131, map,
                SerializationUtils.putByteMapping(130, map,
                SerializationUtils.putByteMapping(129, map,
                SerializationUtils.putByteMapping(5, map,
                SerializationUtils.putByteMapping(6, map,
                SerializationUtils.putByteMapping(4, map,
                SerializationUtils.putByteMapping(3, map, SerializationUtils.putByteMapping(2, map, SerializationUtils.putByteMapping(1, map, SerializationUtils.putByteMapping(0, map, (byte) 0, (byte) 1), (byte) 2), (byte) 3), (byte) 4),
                (byte) 5), (byte) 6), (byte) 7), (byte) 8), (byte) 9), (byte) 10), (byte) 11), (byte) 12), 133);
        messageCodes = Collections.unmodifiableMap(map);
    }

    public FrameDecoder(BoardEventListener reader, LedBoardController sink) {
        this.reader = reader;
        this.sink = sink;
    }

    /**
     * Builds a new array each call, so the buffer grows by the full input length every time.
     */
    public final void appendBytes(byte[] bytes) {
        byte[] result = new byte[(this.buffer.length + bytes.length)];
        System.arraycopy(this.buffer, 0, result, 0, this.buffer.length);
        System.arraycopy(bytes, 0, result, this.buffer.length, bytes.length);
        this.buffer = result;
    }

    /**
     * Example: type t at position 0 in [t, x, 5, a, b] gives frameSize 5 and payload [a, b], with
     * 5 bytes needed and present. The returned index is 0 + 5 - 1 = 4, the frame's last byte.
     */
    public final ParseResult parseFrame(int messageTypeID, int position, byte[] input) {
        // A wrong type byte or out-of-range position returns the position unchanged with an empty
        // payload, leaving the buffer untouched.
        if (position >= 0 && position < input.length && input[position] == messageTypeID) {
            if (position + 2 < input.length) {
                int frameSize = input[position + 2];
                // A size of 3 or less never yields a frame. Such input, like a short one, is
                // appended whole below.
                if (frameSize - 3 > 0 && input.length >= (position + 3) + (frameSize - 3)) {
                    byte[] payload = new byte[(frameSize - 3)];
                    System.arraycopy(input, position + 3, payload, 0, payload.length);
                    // A complete frame discards any earlier buffered bytes.
                    this.buffer = new byte[0];
                    return new ParseResult(Integer.valueOf((position + frameSize) - 1), payload);
                }
            }
            // Incomplete frame: keep the bytes for the next call.
            appendBytes(input);
        }
        return new ParseResult(Integer.valueOf(position), new byte[0]);
    }
}
