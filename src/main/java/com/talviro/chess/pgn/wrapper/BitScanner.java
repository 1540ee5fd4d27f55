/*
 * Finds and removes the lowest set square of a bitboard, using only Long.numberOfTrailingZeros and
 * two's-complement arithmetic.
 */
package com.talviro.chess.pgn.wrapper;

import unnamed.SquareBits;

/**
 * Pure bit-scan helper for the move generator (was MultiTypeStyle kind 5, whose lookup tables were
 * lost): the lowest set square of a bitboard, and popping it.
 */
public final class BitScanner {

    /** 64 for an empty bitboard. */
    public static int lowestSquare(long bits) {
        return Long.numberOfTrailingZeros(bits);
    }

    /** The second argument (the previous bit) is not used. */
    public static SquareBits popLowestBit(long bits, long unused) {
        // bits & -bits keeps only the lowest set bit, so 0b10100 gives 0b00100 and the remainder
        // is 0b10000. An empty bitboard gives bit 0 and square 64.
        long bit = bits & -bits;
        return new SquareBits(Long.numberOfTrailingZeros(bits), bits & ~bit, bit);
    }
}
