/*
 * Immutable holder that returns three results of popping a bitboard's lowest set bit together: the
 * square index, the bitboard left after removing that bit, and the bit itself.
 */
package unnamed;

/**
 * One lowest-bit pop of a bitboard: the square index of the bit, the bitboard without it, and the bit.
 */
public final class SquareBits {
    public final int square;
    public final long remaining;
    public final long bit;

    public SquareBits(int square, long remaining, long bit) {
        this.square = square;
        this.remaining = remaining;
        this.bit = bit;
    }
}
