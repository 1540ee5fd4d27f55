/*
 * Splits incoming Square Off Pro bytes into frames. parseMessage takes the data and the position
 * of '#', returns the payload up to the next '*', and leaves whatever follows in buffer for the
 * next chunk. lastState and board keep board state between frames.
 */
package unnamed;

/**
 * Square Off Pro frame reader: frames are "code#payload*"; leftover bytes wait in buffer for the
 * next chunk. board tracks lifted and placed pieces of the occupancy-only board.
 */
public final class MessageParser {
    /**
     * Occupancy of the start position.
     */
    public static final int[] emptyBoard = new int[64];

    static {
        // Marks the first 16 and the last 16 indices, the two full ranks on each side, as
        // occupied.
        for (int i = 0; i < 16; i++) {
            emptyBoard[i] = 1;
            emptyBoard[63 - i] = 1;
        }
    }

    public final SquareoffProBoard owner;
    public byte[] buffer = new byte[0];
    public int[] lastState = new int[0];
    public final ContentHolder board = new ContentHolder((byte) 11);

    public MessageParser(SquareoffProBoard owner) {
        this.owner = owner;
    }

    /**
     * hashIndex is the index of '#'. Returns (index of '*', payload); an unfinished frame is kept
     * in buffer and gives an empty payload.
     */
    public final ParseResult parseMessage(byte[] data, int hashIndex) {
        for (int i = hashIndex + 1; i < data.length; i++) {
            if (data[i] == '*') {
                // For data "3#abc*9" with hashIndex 1, the '*' is at 5, so the payload is "abc"
                // and buffer keeps "9".
                byte[] payload = new byte[i - hashIndex - 1];
                System.arraycopy(data, hashIndex + 1, payload, 0, payload.length);
                byte[] rest = new byte[data.length - i - 1];
                System.arraycopy(data, i + 1, rest, 0, rest.length);
                buffer = rest;
                return new ParseResult(i, payload);
            }
        }
        // With no '*', the whole data is kept and the index stays at hashIndex. An empty frame
        // "#*" also gives an empty payload, but with the index of the '*'.
        buffer = data;
        return new ParseResult(hashIndex, new byte[0]);
    }
}
