/*
 * Turns a list of square indices into an 8-byte LED mask and writes it to the connection.
 */
package unnamed;

/**
 * Certabo LED writer. Kind 0: boards with RGB LEDs, kind 1: single colour LEDs. Both take an 8-byte
 * mask, one byte per rank (rank 8 first), bit 7 - file per square; the RGB frame layout is not in
 * the commit, so both kinds use this mask form.
 */
public final class LedCommandWriter {
    public final ByteSink connection;
    public final byte kind;

    public LedCommandWriter(ByteSink connection, byte kind) {
        this.connection = connection;
        this.kind = kind;
    }

    public final void write(int[] squares, int intensity) {
        byte[] mask = new byte[8];
        for (int square : squares) {
            // Indices must be 0 to 63. Square 0 sets bit 0x80 of mask[7] and square 63 sets bit
            // 0x01 of mask[0]. Repeated squares OR the same bit, and an empty array gives all
            // zeros.
            int row = 7 - square / 8;
            mask[row] = (byte) (mask[row] | (1 << (7 - square % 8)));
        }
        if (connection != null) {
            connection.write(mask);
        }
    }
}
