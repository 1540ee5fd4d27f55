/*
 * Static byte helpers shared by the e-board drivers: hex dumps, square bit masks, parity bytes,
 * LED frame builders for three board families and board flipping. The frame builders number
 * squares differently, so each one maps the app's 0..63 square index itself. No state is kept
 * between calls.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessMove;

/**
 * Byte helpers of the e-board drivers: hex dumps, LED bit masks, odd-parity bytes and board flips.
 */
public class HexUtils {

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte is masked to 0..255 and printed as two upper-case digits plus a space, and
            // the trailing space is trimmed: {0x0A, (byte) 0xFF} gives "0A FF".
            sb.append(String.format("%02X ", b & 0xFF));
        }
        return sb.toString().trim();
    }

    public static byte[] fromHex(String hex) {
        // Expects bare hex digits with no separators: an odd trailing digit is dropped, and a
        // space or any non-hex character throws NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /**
     * Sets the bit of square code (0..63) in an 8-byte mask, one byte per row, bit 7 = first file.
     */
    public static void writeByte(byte[] rows, byte code) {
        // Example: code 10 goes to rows[1] at bit 7 - 2 = 5, so that byte gains 0x20. code must be
        // 0..63 and rows at least 8 long.
        rows[code / 8] = (byte) (rows[code / 8] | (1 << (7 - (code % 8))));
    }

    public static void setByte(byte[] rows, byte code) {
        writeByte(rows, code);
    }

    /**
     * Seven data bits with bit 7 set so that the byte has odd parity.
     */
    public static byte encodeByte(byte b) {
        // Input bit 7 is discarded. Example: 0x03 has two set bits, so bit 7 is added, giving
        // 0x83; 0x07 has three set bits and stays 0x07.
        int value = b & 0x7F;
        return (byte) (Integer.bitCount(value) % 2 == 0 ? value | 0x80 : value);
    }

    public static byte hexEncodeByte(byte b) {
        return encodeByte(b);
    }

    /**
     * Chessnut Move LED frame: 0x43 0x20 and 32 bytes of colour nibbles (1 = target, 2 = origin).
     */
    public static byte[] encodeMove(boolean flipped, ChessMove move, boolean includeFrom) {
        // 34 bytes: two header bytes, then 32 bytes that hold two squares each, one nibble per
        // square.
        byte[] data = new byte[34];
        data[0] = 0x43;
        data[1] = 0x20;
        setNibble(data, flipped, move.getTo(), 1);
        // The origin is written after the target; each write keeps the byte's other nibble, so
        // both squares stay set.
        if (includeFrom) {
            setNibble(data, flipped, move.getFrom(), 2);
        }
        return data;
    }

    private static void setNibble(byte[] data, boolean flipped, int square, int colour) {
        // Unflipped, square 0 maps to index 63, which is byte 2 + 31 = 33, high nibble; square 63
        // maps to index 0, byte 2, low nibble. Flipped, a square keeps its own index.
        int index = flipped ? square : 63 - square;
        int byteIndex = 2 + index / 2;
        // The other nibble of the byte is kept, so two squares that share a byte are both lit.
        data[byteIndex] = (index % 2) == 0
                ? (byte) ((data[byteIndex] & 0xF0) | colour)
                : (byte) ((data[byteIndex] & 0x0F) | (colour << 4));
    }

    /**
     * Turns the board by 180 degrees in place.
     */
    public static void flipBoard(int[] board) {
        // Only the first half is walked, so each pair i and 63 - i is swapped exactly once; the
        // array must hold at least 64 entries.
        for (int i = 0; i < 32; i++) {
            int tmp = board[i];
            board[i] = board[63 - i];
            board[63 - i] = tmp;
        }
    }

    /**
     * Occupancy-only boards: true when the board's occupancy equals that of the known board, so
     * there is no square change to report.
     */
    public static boolean handleBoardChange(EngineCallbacks board, int[] occupancy, int[] known) {
        for (int i = 0; i < 64; i++) {
            // Compares occupancy only, so one piece replaced by another on the same square still
            // counts as unchanged.
            if ((occupancy[i] != 0) != (known[i] != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * DGT Pegasus LED frame 0x60 len 0x05 speed 0x00 intensity squares.. 0x00 for the move's target
     * (and origin), laid out like the check LED frame of PegasusEngine.setDepth.
     */
    public static byte[] buildMoveLedMessage(boolean reversed, ChessMove move, boolean includeFrom, int intensity, int speed) {
        // Example: with includeFrom the frame is 9 bytes, byte 1 is 7, the squares sit at 6 and 7,
        // and byte 8 ends the frame; without it the frame is 8 bytes and byte 1 is 6.
        int count = includeFrom ? 2 : 1;
        byte[] message = new byte[6 + count + 1];
        message[0] = 0x60;
        message[1] = (byte) (5 + count);
        message[2] = 0x05;
        message[3] = (byte) speed;
        message[4] = 0x00;
        // Stored as 5 - intensity, so intensity 5 gives 0 and intensity 1 gives 4.
        message[5] = (byte) (5 - intensity);
        int i = 6;
        if (includeFrom) {
            // The origin comes before the target when both are present.
            message[i++] = pegasusField(reversed, move.getFrom());
        }
        message[i++] = pegasusField(reversed, move.getTo());
        message[i] = 0x00;
        return message;
    }

    private static byte pegasusField(boolean reversed, int square) {
        // Unreversed, square 0 maps to 7 * 8 + 0 = 56 and square 63 maps to 0 * 8 + 7 = 7;
        // reversed, square 0 maps to 7.
        int rank = reversed ? square / 8 : 7 - square / 8;
        int file = reversed ? 7 - square % 8 : square % 8;
        return (byte) (rank * 8 + file);
    }

    /**
     * iChessOne LED bit index of a square name such as "e4": ranks from 8 down, files a to h.
     */
    public static byte squareIndex(String name) {
        // Expects a lowercase file letter followed by a rank digit, and nothing checks it: "e4"
        // gives file 4, rank 3, square 28, which ContextDrawables.squareIndex then converts.
        int file = name.charAt(0) - 'a';
        int rank = name.charAt(1) - '1';
        return ContextDrawables.squareIndex(rank * 8 + file);
    }

    /**
     * iChessOne LED frame "LE", on colour, off colour, intensity (bit 7: replace the lit squares),
     * followed by the 8-byte square mask (filled in by the caller at offset 5). The layout is a
     * placeholder of the right form; the commit does not give the iChessOne command bytes.
     */
    public static byte[] ledCommand(byte onColour, byte offColour, int intensity, boolean replace) {
        // 13 bytes: a five-byte header, then eight zero bytes at 5..12 for the square mask.
        byte[] command = new byte[13];
        command[0] = 'L';
        command[1] = 'E';
        command[2] = onColour;
        command[3] = offColour;
        // Only the low seven bits of intensity are kept, so 200 becomes 72, and bit 7 carries the
        // replace flag.
        command[4] = (byte) ((intensity & 0x7F) | (replace ? 0x80 : 0));
        return command;
    }
}
