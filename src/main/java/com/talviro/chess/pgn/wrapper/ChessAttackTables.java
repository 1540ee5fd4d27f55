/*
 * Builds and queries multiply-and-shift (magic bitboard) lookup tables for sliding-piece attacks,
 * plus small helpers for square bits and packed codes. Squares are numbered rank * 8 + file, so
 * bit 0 is file 0, rank 0. initMagics uses slideAttacks to build each square's relevant-occupancy
 * mask and the attack set for every blocker subset, storing them at the slot that bishopAttacks
 * and rookAttacks later compute from the same mask, multiplier, shift and offset arrays.
 */
package com.talviro.chess.pgn.wrapper;

import java.util.Map;

import unnamed.SquareBits;

public final class ChessAttackTables {

    /**
     * Each static map here is the same instance as its ChessData source, and NAG_TO_SYMBOL refers
     * to the same map as nagToSymbol.
     */
    public static final Map symbolToNag = ChessData.charToPiece;

    public static final Map nagToSymbol = ChessData.pieceToChar;

    public static final Map NAG_TO_SYMBOL = nagToSymbol;

    public long diagonalAttackTable[];

    public long orthogonalAttackTable[];

    public long orthogonalShifts[];

    public long diagonalShifts[];

    public long upperBoundMask;

    public long lowerBoundMask;

    public long diagonalMagics[];

    public long orthogonalMagics[];

    public long knightAttacksTable[][];

    public long diagonalMasks[][];

    public long orthogonalMasks[][];

    public int slideIndexTable[][];

    /**
     * Per-square data read by rookAttacks: the slot is ((occ & mask) * magic) >>> shift, plus that
     * square's offset into the shared rookTable.
     */
    public long[] rookMagics;
    public int[] rookShifts;
    public long[] rookMasks;
    public int[] rookOffsets;
    public long[] rookTable;

    public long[] bishopMagics;
    public int[] bishopShifts;
    public long[] bishopMasks;
    public int[] bishopOffsets;
    public long[] bishopTable;

    // Filled by ChessPosition's static block.
    public long[][] pawnAttacks;
    public long[][] enPassantAttacks;
    public long[] knightAttacks;
    public long[] kingAttacks;
    public long[] fileMasks;
    public long[] rankMasks;
    public long[] rookRays;
    public long[] bishopRays;
    public long[][] betweenSquares;
    public int[][] directions;
    public long promotionRanks;
    public long pawnStartRanks;

    public static long squareBit(int col, int row)
    {
        // Shift binds looser than +, so this is 1L << (row * 8 + col); col 2, row 1 gives bit 10.
        return 1L << (row << 3) + col;
    }

    public static int squareIndex(final int file, final int rank) {
        return rank * 8 + file;
    }

    /**
     * Per-square arrays need 64 entries, and attackTable needs room for the sum of 2^(64 - shift)
     * over all squares. Every subset is enumerated only when each shift equals 64 minus the mask's
     * bit count.
     */
    public static void initMagics(
        final long[] attackTable,
        final int[] tableOffsets,
        final long[] occupancyMasks,
        final int[] rightShifts,
        final long[] multipliers,
        int[] directions
    ) {
        long x = 0;
        int y = 0;

        for (int square = 0; square < 64; square++) {
            // Blocks sit end to end: each square's block starts at the sum of the earlier blocks'
            // sizes.
            tableOffsets[square] = y;
            // Limits 1..6 drop edge squares, because a blocker on the last square of a ray doesn't
            // change the attacks.
            occupancyMasks[square] = slideAttacks(square, 0, directions, 1, 6, 1, 6);

            // enumerate every subset of the occupancy mask
            final int loopBound = 1 << (64 - rightShifts[square]);
            for (int i = 0; i < loopBound; i++) {
                long xx = occupancyMasks[square];
                long attacks = 0L;

                // Bit j of i selects the j-th lowest set bit of the mask, so i = 0 .. 2^n - 1
                // yields each subset once; with mask bits {1, 2, 3}, i = 5 selects bits 1 and 3.
                for (int j = 0; xx != 0; j++) {
                    SquareBits result = BitScanner.popLowestBit(xx, x);
                    xx = result.remaining;
                    x = result.bit;
                    final long mask = 1L << result.square;

                    if ((i & (1 << j)) != 0) {
                        attacks |= mask;
                    }
                }

                // Must hash exactly as bishopAttacks and rookAttacks do, or lookups land
                // on the wrong slot.
                final int index = (int) (attacks * multipliers[square] >>> rightShifts[square]);
                // The stored value uses full-board limits 0..7 and the subset as blockers.
                attackTable[index + y] = slideAttacks(square, attacks, directions, 0, 7, 0, 7);
            }

            y += loopBound;
        }
    }

    /**
     * Walks from the square along the first four entries of directions, adding each square reached
     * up to and including the first occupied one, and stops at the given file and rank limits.
     */
    public static long slideAttacks(
        final int square,
        final long occupiedSquares,
        final int[] directions,
        final int fileLimitStart,
        final int fileLimitEnd,
        final int rankLimitStart,
        final int rankLimitEnd
    ) {
        final int r0 = square / 8;
        final int f0 = square % 8;

        long attacks = 0L;

        for(int i = 0; i < 4; i++) {
            final int dir = directions[i];

            /* file step */
            final int c = (dir + 9 & 7) - 1;

            /* rank step */
            final int r = dir / 7;

            int f = f0 + c;
            int r1 = r0 + r;

            while(true) {
                // An axis with no step skips its limit, so a piece on file 0 can still slide along
                // its file when fileLimitStart is 1.
                boolean fileLimit = c == 0 || (fileLimitStart <= f && f <= fileLimitEnd);
                boolean rankLimit = r == 0 || (rankLimitStart <= r1 && r1 <= rankLimitEnd);

                if (!fileLimit || !rankLimit) {
                    break;
                }

                final long bit = 1L << ((r1 * 8) + f);
                attacks |= bit;

                // The blocker's square is kept before stopping, so captures are included.
                if ((occupiedSquares & bit) != 0) {
                    break;
                }

                f += c;
                r1 += r;
            }
        }

        return attacks;
    }

    public static int packIndex(final int blackMobility, final int whiteMobility) {
        // The first value sits in the low 7 bits and must stay below 128 to keep clear of the
        // second; (3, 1) gives 3 | 128 = 131.
        return blackMobility | (whiteMobility << 7);
    }

    public static int pieceCode(final int type, final int color) {
        return packIndex(type, color);
    }

    public static boolean isOnBoard(final int file, final int rank) {
        // & -8 keeps all but the low three bits, so only 0..7 pass; -1 and 8 both fail.
        return (file & -8) == 0 && (rank & -8) == 0;
    }

    public static long addSquare(final int file, final int rank, final long moves) {
        return isOnBoard(file, rank) ? moves | squareBit(file, rank) : moves;
    }

    public final long bishopAttacks(final int sq0, final long occ)
    {
        final int index;

        // Same hash as initMagics, which gives a masked occupancy the slot its attacks were stored
        // in.
        index = (int) (((occ & bishopMasks[sq0]) * bishopMagics[sq0]) >>> bishopShifts[sq0]);
        return bishopTable[(bishopOffsets[sq0] + index)];

    }

    public final long rookAttacks(final int sq0, final long occ)
    {
        final int index;

        index = (int) (((occ & rookMasks[sq0]) * rookMagics[sq0]) >>> rookShifts[sq0]);
        return rookTable[(rookOffsets[sq0] + index)];

    }

}
