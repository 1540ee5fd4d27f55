/*
 * Builds precomputed chess bitboard tables, where bit n of a long stands for square n (A1 = 0, B1
 * = 1, A2 = 8, H8 = 63). The constructor allocates every array and then runs the init methods.
 * buildSliderTable uses slideAttacks to fill the bishop and rook magic tables, and bishopLookup
 * and rookLookup later read them back with the same masks, magics, shifts and offsets. The other
 * tables are leaper attacks, file and rank masks, rays, in-between masks and step directions, each
 * filled once and then handed out by getters. Static helpers convert between file, rank and square
 * index, and two static maps translate piece letters to and from the Piece enum.
 */
package com.talviro.chess.pgn.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Precomputed bitboard tables for move and attack generation: magic sliding-piece
 * tables, leaper attacks, file and rank masks, line masks and directions.
 */
public class ChessData {
    /**
     * Filled by the instance initialiser of an anonymous HashMap subclass. Its seven letters match
     * pieceToChar entry for entry, so looking a key up in one map and the result in the other
     * returns the starting value. An unlisted character gives null. The raw Map type means callers
     * get Object back and must cast.
     */
    public static final Map charToPiece = new HashMap<Character, Piece>(){
        {
            this.put('X', Piece.NONE);
            this.put('P', Piece.PAWN);
            this.put('R', Piece.ROOK);
            this.put('N', Piece.KNIGHT);
            this.put('B', Piece.BISHOP);
            this.put('Q', Piece.QUEEN);
            this.put('K', Piece.KING);
        }
    };

    /**
     * Inverse of charToPiece, keyed by Piece, with the same seven pairs.
     */
    static final Map pieceToChar = new HashMap<Piece, Character>(){
        {
            this.put(Piece.NONE, 'X');
            this.put(Piece.PAWN, 'P');
            this.put(Piece.ROOK, 'R');
            this.put(Piece.KNIGHT, 'N');
            this.put(Piece.BISHOP, 'B');
            this.put(Piece.QUEEN, 'Q');
            this.put(Piece.KING, 'K');
        }
    };

    /**
     * Created once by the static block when the class is initialised, and shared by every
     * instance.
     */
    private static final BitScanner bitScanner;

    static {
        bitScanner = new BitScanner();
    }
    
    /* Combined file and rank masks */
    private long notFileA;
    private long notFileH;
    private long fileEdges;
    private long ranks1To4;
    private long ranks5To8;
    private long outerRanks;
    private long ranks2And7;

    /**
     * Indexed [side][square]. Side 0 attacks toward higher ranks and side 1 toward lower ranks.
     */
    private long[][] pawnAttacks;
    /**
     * Indexed [side][square]. Only rank 5 squares for side 0 and rank 4 squares for side 1 are
     * filled; every other entry stays 0.
     */
    private long[][] enPassantMasks;
    private long[] knightAttacks;
    private long[] kingAttacks;
    private long[] fileMasks;
    private long[] rankMasks;
    private long[] orthogonalMasks;
    private long[] diagonalMasks;
    /**
     * lineMasks[a][b] holds the squares strictly between a and b. directions[a][b] holds the index
     * step from a toward b, or 0 when the two squares are not aligned.
     */
    private long[][] lineMasks;
    private int[][] directions;
    /**
     * Magic lookup data, per square: a magic multiplier, a shift equal to 64 minus the number of
     * relevant blocker bits, the relevance mask, and the start offset into one shared attacks
     * array that holds every square's slots back to back.
     */
    private long[] rookMagics;
    private int[] rookShifts;
    private long[] rookMasks;
    private int[] rookOffsets;
    private long[] rookAttacks;
    private long[] bishopMagics;
    private int[] bishopShifts;
    private long[] bishopMasks;
    private int[] bishopOffsets;
    private long[] bishopAttacks;

    /**
     * The magics and shifts must be assigned before initSliderTables runs. The remaining init
     * methods only need their arrays allocated and read none of each other's results.
     */
    ChessData() {
        pawnAttacks = new long[2][64];
        enPassantMasks = new long[2][64];
        knightAttacks = new long[64];
        kingAttacks = new long[64];
        fileMasks = new long[BoardFile.MAXFILES.ordinal()];
        rankMasks = new long[BoardRank.MAXRANKS.ordinal()];
        orthogonalMasks = new long[64];
        diagonalMasks = new long[64];
        lineMasks = new long[64][64];
        directions = new int[64][64];
        rookMagics = new long[]{756607761056301088L, 4917965982829391872L, -9187308055195215744L, 252227969560612864L,
                1873504042192277572L, 4683744712145502216L, -7710155964921380608L, 72060078754236160L, 140880296050688L,
                36239972015016000L, 288793611754082336L, -7466405197325926320L, 281562084086016L, 7219973898715005952L,
                288511855423520780L, 703743277449344L, -8016406786955268030L, 4616189892934762561L, 845524712292416L,
                738733825827278848L, 81910317868647472L, 10133648984637568L, 27025995828578306L, 24807181388087505L,
                4611826895502458880L, 290517918687560456L, 436853014294175744L, 3891391591680573472L, 8798240768384L,
                54608346652868736L, 36037885170811138L, 4621327094725559297L, 18020034588704898L, 794920529348804608L,
                38984971611803648L, 4611765185420464128L, 653444742557733889L, -9067434693565081452L,
                4616304006254301322L, 5089704017996L, 2305983773545627684L, 1478940450466431008L, 282162185437249L,
                36310615627333664L, 145241122350858244L, 563259460157452L, 77124178800672772L, 2533275872591874L,
                306325047602086400L, -8570279653420302272L, 7206920489413936256L, 5440992801384890624L,
                290490978518433920L, 4400196747392L, -9069114948960754688L, 4611734676179550720L, 72093878194930306L,
                1299358895885811745L, 3603162595299696641L, 1424967491126529L, 72339077738795013L, 563518231807746L,
                4505833060814860L, 4684308548237328530L};
        // Shift 52 at the corners leaves 12 index bits, so 4096 slots. Shift 53 on the other edge
        // squares gives 2048 slots, and shift 54 on inner squares gives 1024.
        rookShifts = new int[]{52, 53, 53, 53, 53, 53, 53, 52, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53,
                53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54, 54, 54, 54, 54, 54, 53, 53, 54,
                54, 54, 54, 54, 54, 53, 52, 53, 53, 53, 53, 53, 53, 52};
        rookMasks = new long[64];
        rookOffsets = new int[64];
        // 102400 = 4×4096 + 24×2048 + 36×1024, which is the sum of 1 << (64 - shift) over
        // rookShifts. A smaller array would make buildSliderTable write past its end.
        rookAttacks = new long[102400];
        bishopMagics = new long[]{306249795545277056L, 1162212637740662848L, 289360676286103624L, 5243390635171676304L,
                2882603104200097792L, 4683893164334123008L, 108369034312966208L, -7998111183991206400L,
                1315196812053775361L, 2305865171916357668L, 17609404534784L, 72625234104025600L, -9149044466163572736L,
                -6304897082691944378L, 4613938402373935104L, 27171286031832064L, 73254000197371920L, 2814889423077888L,
                4515730770891008L, 1134704608805121L, 19140850330107904L, 35330409635840L, 5766296684326815752L,
                35185530243074L, 37735239604241921L, -6340496485803545598L, 36100342987360512L, 563639429922976L,
                -7349592017379246080L, 11259548875620480L, 148902530494497815L, 288512132585228294L, 36680056869494790L,
                5642702541828096L, 39754220437632L, 54641884442132992L, 2607584742593274368L, 1157442701017251904L,
                -9133013067477415870L, 143076114908165L, -9219989259404965884L, 5333392267665213472L, 9576754884907520L,
                243352993028900865L, 612947504647898112L, 27056971119068192L, 1298237361628779520L, 2278464086360128L,
                28151908957946880L, 864973187564767744L, 578713668826696704L, 288309750402252864L, 36029140650033236L,
                4611699299675931792L, 4591564869607496L, 1157442705014538240L, 109989843701824L, 11003723073600L,
                37155258123751426L, 72075753168315402L, 297307978783131144L, -8268570415630114560L,
                5332297169252787209L, 722917911187031552L};
        // Shifts 58, 59, 57 and 55 give 64, 32, 128 and 512 slots. The 55s are on the four centre
        // squares.
        bishopShifts = new int[]{58, 59, 59, 59, 59, 59, 59, 58, 59, 59, 59, 59, 59, 59, 59, 59, 59, 59, 57, 57, 57, 57, 59, 59,
                59, 59, 57, 55, 55, 57, 59, 59, 59, 59, 57, 55, 55, 57, 59, 59, 59, 59, 57, 57, 57, 57, 59, 59, 59, 59,
                59, 59, 59, 59, 59, 59, 58, 59, 59, 59, 59, 59, 59, 58};
        bishopMasks = new long[64];
        bishopOffsets = new int[64];
        // 5248 = 4×64 + 44×32 + 12×128 + 4×512, the sum of 1 << (64 - shift) over bishopShifts.
        bishopAttacks = new long[5248];
        initSliderTables();
        initPawnAttacks();
        initEnPassant();
        initKnightAttacks();
        initKingAttacks();
        initFiles();
        initRankMasks();
        initOrthogonals();
        initLineMasks();
        initDiagonals();
        initDirections();
    }

    /* ENUMERATIONS */

    /**
     * Squares in index order, A1 = 0 through H8 = 63.
     */
    public enum Square {
        /**
         * The ordinal equals squareIndex(file, rank), e.g. E4 = 4 + 8×3 = 28. MAXSQUARES, with
         * ordinal 64, is one past the last square.
         */
        A1, B1, C1, D1, E1, F1, G1, H1,
        A2, B2, C2, D2, E2, F2, G2, H2,
        A3, B3, C3, D3, E3, F3, G3, H3,
        A4, B4, C4, D4, E4, F4, G4, H4,
        A5, B5, C5, D5, E5, F5, G5, H5,
        A6, B6, C6, D6, E6, F6, G6, H6,
        A7, B7, C7, D7, E7, F7, G7, H7,
        A8, B8, C8, D8, E8, F8, G8, H8,
        MAXSQUARES
    }

    /**
     * MAXPIECES is a count sentinel; it has no entry in the letter maps.
     */
    public enum Piece {
        NONE, PAWN, ROOK, KNIGHT, BISHOP, QUEEN, KING, MAXPIECES
    }

    /**
     * MAXFILES.ordinal() is 8 and sizes fileMasks; MAXRANKS does the same for rankMasks.
     */
    public enum BoardFile {
        FILEA, FILEB, FILEC, FILED, FILEE, FILEF, FILEG, FILEH, MAXFILES
    }

    public enum BoardRank {
        RANK1, RANK2, RANK3, RANK4, RANK5, RANK6, RANK7, RANK8, MAXRANKS
    }

    /* BOARD HELPER FUNCTIONS */

    /**
     * Packs a file and a rank into a single int, the rank starting at bit 4.
     *
     * @param file file in the low bits
     * @param rank rank stored from bit 4 up
     * @return packed value
     */
    public static int toSquare88(int file, int rank) {
        // With file 3 and rank 1 the result is 3 | 16 = 19, whose bit 7 offBoardFlag reports as
        // 0.
        return (file | (rank << 4));
    }

    /**
     * Returns the file of a square index.
     *
     * @param square square index, 0 to 63
     * @return corresponding file
     */
    public static int fileOf(int square) {
        // Masking with 7 keeps the low three bits, which equals square % 8 for 0 to 63; 28 gives
        // 4, file E.
        return (square & 7);
    }

    /**
     * Returns the rank of a square index.
     *
     * @param square square index, 0 to 63
     * @return corresponding rank
     */
    public static int rankOf(int square) {
        // Shifting right by 3 divides by 8; 28 gives 3, the fourth rank.
        return square >> 3;
    }

    /**
     * Converts a board-specific file and rank to a single Square value.
     *
     * @param column the file in which the square lies
     * @param row the rank in which the square lies
     * @return the corresponding Square index
     */
    public static int squareIndex(int column, int row) {
        // Inverse of fileOf and rankOf for files and ranks 0 to 7: (4, 3) gives 28, and fileOf(28)
        // = 4, rankOf(28) = 3.
        return column + (8 * row);
    }

    /**
     * Returns the lowest three bits of the supplied value.
     *
     * @param square packed value
     * @return the corresponding file
     */
    public static int fileIndex(int square) {
        // Same mask as fileOf; applied to 19 from toSquare88(3, 1) it recovers file 3.
        return square & 7;
    }

    /**
     * Returns bit 7 of the supplied value.
     *
     * @param square packed value
     * @return 1 if bit 7 is set, else 0
     */
    public static int offBoardFlag(int square) {
        // toSquare88(0, 8) gives 8 << 4 = 128, so this returns 1; with ranks 0 to 7 and files 0 to
        // 7 bit 7 stays clear and it returns 0.
        return (square >> 7) & 1;
    }
    
    /* TABLE INITIALISERS AND INITIALISATION HELPERS */

    // Generic routine for filling a sliding piece table. shifts holds 64 - bits, where bits
    // is the number of bits in the mask. magics holds the corresponding magic for each square.
    private void buildSliderTable(long[] table, int[] offsets,
                                  long[] masks, int[] shifts, long[] magics, int[] directions) {
        // Passed into every popLowestBit call and replaced by that result's bit field; it starts
        // at 0 and carries over from square to square.
        long allSquares = 0;
        // Start of the current square's slot range in table.
        int offset = 0;

        for (int sq = 0; sq < 64; sq++) {
            long magicMask;
            int tableSize;

            // Initialise cached values
            offsets[sq] = offset;
            // With empty blockers and files and ranks limited to 1–6, each ray stops before the
            // board edge, because a piece on the last square of a ray cannot change the attacks. A
            // rook on A1 gets B1–G1 plus A2–A7, 12 bits, matching shift 52.
            masks[sq] = magicMask
                    = slideAttacks(sq, 0, directions,
                    1, 6, 1, 6);
            // One slot per subset of the mask bits: for the rook on A1, 1 << 12 = 4096.
            tableSize = 1 << (64 - shifts[sq]);

            // Loop over all blocker variations for this square
            for (int i = 0; i < tableSize; i++) {
                long blockers = 0;
                int bit = 0;

                // Lowest square index is mapped to LSB, etc.
                // Loop over all the bits of occ but only the bits of magicMask
                for (long occ = i, tmp = magicMask; tmp != 0;) {
                    // Each pass takes one square n out of tmp; the loop ends only once
                    // result.remaining reaches 0.
                    final unnamed.SquareBits result = BitScanner.popLowestBit(tmp, allSquares);
                    int n;

                    tmp = result.remaining;
                    allSquares = result.bit;
                    n = result.square;

                    // Bit k of i selects the k-th square taken from the mask. With i = 5 (binary
                    // 101), the first and third squares taken become blockers.
                    if ((occ & 1 << bit) != 0) {
                        blockers |= 1L << n;
                    }
                    bit++;
                }
                // Each element in the blocker table should be an attack bitset for the
                // current square, and a unique range of blocker position bits.
                table[offset + (int) ((blockers * magics[sq]) >>> shifts[sq])]
                        = slideAttacks(sq, blockers, directions,
                        0, 7, 0, 7);
            }
            // The next square's slots follow straight on, so offsets[sq + 1] = offsets[sq] +
            // tableSize. For bishops, A1 starts at 0 and B1 at 64, and the final offset equals the
            // table length.
            offset += tableSize;
        }
    }

    /**
     * Walks every direction from square, adding squares until one is in blocker or the next step
     * leaves the file or rank range. The range check for an axis is skipped when the direction
     * does not move along it, so a rook ray up file A is checked only against the rank limits.
     */
    private long slideAttacks(int square, long blocker, int[] directions,
                              int fileMin, int fileMax, int rankMin, int rankMax) {
        int file, rank, dirRank, dirFile, f, r;
        long moves = 0;
        long move;
        // Generate all squares of the four slider directions.
        rank = square / 8;
        file = square % 8;

        for (int direction : directions) {
            f = file;
            r = rank;
            // Decodes an index step into a file and rank step: 1 → (1,0), -1 → (-1,0), 8 → (0,1),
            // -8 → (0,-1), 9 → (1,1), 7 → (-1,1), -7 → (1,-1), -9 → (-1,-1). For 7, ((16) & 7) - 1
            // = -1 and 7 / 7 = 1. Java integer division truncates toward zero, so ±1 / 7 is 0.
            dirFile = ((direction + 9) & 7) - 1;
            dirRank = direction / 7;

            f += dirFile;
            r += dirRank;

            // Fill until blocked or the edge is reached
            while ((dirFile == 0 || (f >= fileMin && f <= fileMax))
                    && (dirRank == 0 || (r >= rankMin && r <= rankMax))) {
                move = 1L << (squareIndex(f, r));
                moves |= move; // Store slider move

                // The blocking square was already added above, so the result includes the first
                // occupied square of each ray. The table holds no piece colour, so that square may
                // hold either side's piece.
                if ((blocker & move) != 0) {
                    break;
                }

                f += dirFile;
                r += dirRank;
            }
        }
        return moves;
    }

    /**
     * 0xFFFFFFF8 is zero only for values 0 to 7. Negative values have high bits set, so -1 and 8
     * both leave moves unchanged.
     */
    private long addIfOnBoard(int file, int rank, long moves) {
        if ((file & 0xFFFFFFF8) == 0 && (rank & 0xFFFFFFF8) == 0) {
            return squareBit(file, rank) | moves;
        } else {
            return moves;
        }
    }

    private boolean isOnBoard(int file, int rank) {
        return (file & 0xFFFFFFF8) == 0 && (rank & 0xFFFFFFF8) == 0;
    }

    /**
     * Bit index rank × 8 + file, the same numbering as squareIndex.
     */
    private long squareBit(int file, int rank) {
        return 1L << ((rank << 3) + file);
    }

    // Neighbouring squares on the same rank for each square of rank 5 (side 0) and rank 4 (side 1).
    private void initEnPassant() {
        BoardRank rank;
        int file;
        long move;

        // Side 0
        for (file = BoardFile.FILEA.ordinal(); file <= BoardFile.FILEH.ordinal(); file++) {
            move = 0;
            // For A5 only B5 is added, because file -1 is off the board; for E5 the mask is D5 |
            // F5.
            move = addIfOnBoard(file - 1, (rank = BoardRank.RANK5).ordinal(), move);
            move = addIfOnBoard(file + 1, rank.ordinal(), move);
            enPassantMasks[0][squareIndex(file, rank.ordinal())] = move;
        }
        // Then side 1
        for (file = BoardFile.FILEA.ordinal(); file <= BoardFile.FILEH.ordinal(); file++) {
            rank = BoardRank.RANK4;
            move = 0;
            move = addIfOnBoard(file - 1, (rank = BoardRank.RANK4).ordinal(), move);
            move = addIfOnBoard(file + 1, rank.ordinal(), move);
            enPassantMasks[1][squareIndex(file, rank.ordinal())] = move;
        }
    }

    // Fill a file mask. The first one is the base value and shifting one bit
    // left each loop gets us the rest of the files.
    private void initFiles() {
        // File A is bit 0 of every byte. Each left shift moves every bit one file right, so after
        // seven shifts the mask covers bits 7, 15, …, 63, file H.
        long fileMask = 0x0101010101010101L;
        for (int i = 0; i < BoardFile.MAXFILES.ordinal(); i++) {
            fileMasks[i] = fileMask;
            fileMask <<= 1;
        }
        // Complements are stored so that edge files can be cleared with one AND.
        notFileA = ~fileMasks[BoardFile.FILEA.ordinal()];
        notFileH = ~fileMasks[BoardFile.FILEH.ordinal()];
        fileEdges = fileMasks[BoardFile.FILEA.ordinal()] | fileMasks[BoardFile.FILEH.ordinal()];
    }

    /**
     * Each loop steps first and then adds, so the origin square is left out. A loop ends at the
     * first step off the board, after addIfOnBoard has ignored that square. D4 gets 7 rank squares
     * and 7 file squares, 14 in all.
     */
    private void initOrthogonals() {
        int originFile;
        int originRank;
        long orthogonalMask;

        for (int sq = 0; sq < 64; sq++) {
            orthogonalMask = 0;
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                --originFile;
                orthogonalMask = addIfOnBoard(originFile, originRank, orthogonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                ++originFile;
                orthogonalMask = addIfOnBoard(originFile, originRank, orthogonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                ++originRank;
                orthogonalMask = addIfOnBoard(originFile, originRank, orthogonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                --originRank;
                orthogonalMask = addIfOnBoard(originFile, originRank, orthogonalMask);
            }
            orthogonalMasks[sq] = orthogonalMask;
        }
    }

    /**
     * Uses the same step-then-add pattern along the four diagonals. D4 gets 7 squares on the A1–H8
     * diagonal and 6 on A7–G1, 13 in all; A1 gets 7.
     */
    private void initDiagonals() {
        // file & rank of origin square of ray
        int originFile;
        int originRank;

        for (int sq = 0; sq < 64; sq++) {
            long diagonalMask = 0;

            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                --originFile;
                ++originRank;
                diagonalMask = addIfOnBoard(originFile, originRank, diagonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                ++originFile;
                ++originRank;
                diagonalMask = addIfOnBoard(originFile, originRank, diagonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                --originFile;
                --originRank;
                diagonalMask = addIfOnBoard(originFile, originRank, diagonalMask);
            }
            originFile = fileOf(sq);
            originRank = rankOf(sq);
            while (isOnBoard(originFile, originRank)) {
                ++originFile;
                --originRank;
                diagonalMask = addIfOnBoard(originFile, originRank, diagonalMask);
            }
            diagonalMasks[sq] = diagonalMask;
        }

    }

    /**
     * Fills directions[from][to] with the square index step that leads from one square
     * to the other along a file, rank or diagonal; 0 when the squares are not aligned.
     */
    private void initDirections() {
        int file1,
                file2,
                rank1,
                rank2;

        // The same square and unaligned pairs match no branch and keep the array's default 0.
        for (int from = 0; from < 64; from++) {
            file1 = fileOf(from);
            rank1 = rankOf(from);

            for (int to = 0; to < 64; to++) {
                file2 = fileOf(to);
                rank2 = rankOf(to);

                // On same file - file1 == file2
                if (file1 == file2) {
                    if (rank1 < rank2) {
                        directions[from][to] = 8;
                    } else if (rank1 > rank2) {
                        directions[from][to] = -8;
                    }
                    // Same rank - rank1 == rank2
                } else if (rank1 == rank2) {
                    if (file1 < file2) {
                        directions[from][to] = 1;
                    } else if (file1 > file2) {
                        directions[from][to] = -1;
                    }
                    // On same diagonal - abs(file difference) = abs(rank difference)
                } else if (Math.abs(file1 - file2) == Math.abs(rank1 - rank2)) {
                    // above
                    if (file1 > file2 && rank1 < rank2) {
                        // From C1 (2) to A3 (16) the step is 7: 2 + 7 = 9 (B2), then 16.
                        directions[from][to] = 7;
                    } else if (file1 < file2 && rank1 < rank2) {
                        directions[from][to] = 9;
                        // below
                    } else if (file1 < file2 && rank1 > rank2) {
                        directions[from][to] = -7;
                    } else if (file1 > file2 && rank1 > rank2) {
                        directions[from][to] = -9;
                    }
                }
            }
        }
    }

    // Squares strictly between two aligned squares.
    private void initLineMasks() {
        int file1,
                rank1,
                file2,
                rank2;

        // Each walk starts one step from sq2 toward sq1 and stops before sq1, so both ends are
        // excluded. Equal or adjacent squares skip every loop and get 0. A1 to A4 gives A2 | A3.
        for (int sq1 = 0; sq1 < 64; sq1++) {
            file1 = fileOf(sq1);
            rank1 = rankOf(sq1);

            for (int sq2 = 0; sq2 < 64; sq2++) {
                long lineMask = 0;
                file2 = fileOf(sq2);
                rank2 = rankOf(sq2);

                // file2 and rank2 are changed by the walks below but are reloaded from sq2 for
                // each pair.
                if (file1 == file2) {
                    if (rank1 < rank2 - 1) {
                        for (int i = --rank2; rank1 < i; i--) {
                            lineMask |= squareBit(file2, i);
                        }
                    } else if (rank1 > rank2 + 1) {
                        for (int i = ++rank2; rank1 > i; i++) {
                            lineMask |= squareBit(file2, i);
                        }
                    }
                } else if (rank1 == rank2) {

                    if (file1 < file2 - 1) {
                        for (int i = --file2; file1 < i; i--) {
                            lineMask |= squareBit(i, rank2);
                        }
                    } else if (file1 > file2 + 1) {
                        for (int i = ++file2; file1 > i; i++) {
                            lineMask |= squareBit(i, rank2);
                        }
                    }
                } else if (Math.abs(file1 - file2) == Math.abs(rank1 - rank2)) {
                    // In this case sq2 lies right of and below sq1. A3 (file 0, rank 2) to C1
                    // (file 2, rank 0) starts at B2, adds it, and stops at A3.
                    if (file1 < file2 - 1 && rank1 > rank2 + 1) {
                        --file2;
                        ++rank2;
                        while (file1 < file2 && rank1 > rank2) {
                            lineMask |= squareBit(file2--, rank2++);
                        }
                    } else if (file1 > file2 + 1 && rank1 > rank2 + 1) {
                        ++file2;
                        ++rank2;
                        while (file1 > file2 && rank1 > rank2) {
                            lineMask |= squareBit(file2++, rank2++);
                        }
                    } else if (file1 < file2 - 1 && rank1 < rank2 - 1) {
                        --file2;
                        --rank2;
                        while (file1 < file2 && rank1 < rank2) {
                            lineMask |= squareBit(file2--, rank2--);
                        }
                    } else if (file1 > file2 + 1 && rank1 < rank2 - 1) {
                        --rank2;
                        ++file2;
                        while (file1 > file2 && rank1 < rank2) {
                            lineMask |= squareBit(file2++, rank2--);
                        }
                    }
                }
                lineMasks[sq1][sq2] = lineMask;
            }
        }
    }

    /**
     * Adds the eight neighbours that exist: a corner such as A1 gets B1, A2 and B2; an inner
     * square gets all eight.
     */
    private void initKingAttacks() {
        int originFile;
        int originRank;
        long attack;

        for (int sq = 0; sq < 64; sq++) {
            attack = 0;
            originFile = fileOf(sq);
            originRank = rankOf(sq);

            attack = addIfOnBoard(originFile - 1, originRank, attack);
            attack = addIfOnBoard(originFile - 1, originRank + 1, attack);
            attack = addIfOnBoard(originFile, originRank + 1, attack);
            attack = addIfOnBoard(originFile + 1, originRank + 1, attack);
            attack = addIfOnBoard(originFile + 1, originRank, attack);
            attack = addIfOnBoard(originFile + 1, originRank - 1, attack);
            attack = addIfOnBoard(originFile, originRank - 1, attack);
            attack = addIfOnBoard(originFile - 1, originRank - 1, attack);

            kingAttacks[sq] = attack;
        }
    }

    /**
     * Adds every (±1, ±2) and (±2, ±1) jump that stays on the board. A1 keeps only B3 and C2.
     */
    private void initKnightAttacks() {
        int originFile;
        int originRank;
        long attack;

        for (int sq = 0; sq < 64; sq++) {
            attack = 0;
            originFile = fileOf(sq);
            originRank = rankOf(sq);

            // the moves that can be made by the knight
            attack = addIfOnBoard(originFile - 2, originRank + 1, attack);
            attack = addIfOnBoard(originFile - 1, originRank + 2, attack);
            attack = addIfOnBoard(originFile + 1, originRank + 2, attack);
            attack = addIfOnBoard(originFile + 2, originRank + 1, attack);
            attack = addIfOnBoard(originFile + 2, originRank - 1, attack);
            attack = addIfOnBoard(originFile - 1, originRank - 2, attack);
            attack = addIfOnBoard(originFile + 1, originRank - 2, attack);
            attack = addIfOnBoard(originFile - 2, originRank - 1, attack);

            knightAttacks[sq] = attack;
        }
    }

    // Side 0 attacks toward higher ranks, side 1 toward lower ranks.
    private void initPawnAttacks() {
        // E4 gives D5 | F5 for side 0 and D3 | F3 for side 1. An A-file square gets one target,
        // and side 0 on rank 8 gets none.
        long attack;
        int originFile;
        int originRank;

        for (int sq = 0; sq < 64; sq++) {
            attack = 0;
            originFile = fileOf(sq);
            originRank = rankOf(sq);

            attack = addIfOnBoard(originFile - 1, originRank + 1, attack);
            attack = addIfOnBoard(originFile + 1, originRank + 1, attack);
            pawnAttacks[0][sq] = attack;
            attack = 0;
            attack = addIfOnBoard(originFile - 1, originRank - 1, attack);
            attack = addIfOnBoard(originFile + 1, originRank - 1, attack);

            pawnAttacks[1][sq] = attack;
        }
    }

    /**
     * rankMasks[0] is 0xFF, bits 0 to 7.
     */
    public long getRank1Mask() {
        return rankMasks[BoardRank.RANK1.ordinal()];
    }

    /**
     * Union of ranks 1 and 8, built in initRankMasks.
     */
    public long getOuterRanks() {
        return outerRanks;
    }

    public long getRank2Mask() {
        return rankMasks[BoardRank.RANK2.ordinal()];
    }

    public long getRanks2And7() {
        return ranks2And7;
    }

    public long getRank7Mask() {
        return rankMasks[BoardRank.RANK7.ordinal()];
    }

    public long getRank8Mask() {
        return rankMasks[BoardRank.RANK8.ordinal()];
    }

    // Fill the rank masks. The first one is the base value and shifting eight
    // bits left each loop gets us the rest of the ranks.
    private void initRankMasks() {
        // Rank 1 is the low byte. Each shift by 8 moves every bit up one rank, so rank 8 ends as
        // the top byte.
        long rankMask = 0x00000000000000FFL;
        for (int i = 0; i < BoardRank.MAXRANKS.ordinal(); i++) {
            rankMasks[i] = rankMask;
            rankMask <<= 8;
        }
        // Ranks 1 to 4 together are the low 32 bits and ranks 5 to 8 the high 32 bits.
        ranks1To4 = rankMasks[BoardRank.RANK1.ordinal()] | rankMasks[BoardRank.RANK2.ordinal()] | rankMasks[BoardRank.RANK3.ordinal()]
                | rankMasks[BoardRank.RANK4.ordinal()];
        ranks5To8 = rankMasks[BoardRank.RANK5.ordinal()] | rankMasks[BoardRank.RANK6.ordinal()] | rankMasks[BoardRank.RANK7.ordinal()]
                | rankMasks[BoardRank.RANK8.ordinal()];
        outerRanks = rankMasks[BoardRank.RANK1.ordinal()] | rankMasks[BoardRank.RANK8.ordinal()];
        ranks2And7 = rankMasks[BoardRank.RANK2.ordinal()] | rankMasks[BoardRank.RANK7.ordinal()];
    }

    /**
     * Each call writes only its own arrays and uses its own direction set, so the bishop and rook
     * builds do not depend on each other.
     */
    private void initSliderTables() {
        // Create sliding move tables for bishops and rooks. Done as part of ChessData
        // init.
        buildSliderTable(bishopAttacks, bishopOffsets, bishopMasks, bishopShifts,
                bishopMagics, new int[]{9, 7, -7, -9});
        buildSliderTable(rookAttacks, rookOffsets, rookMasks, rookShifts,
                rookMagics, new int[]{1, -1, 8, -8});
    }

	/* CALLABLE LOOKUP OPERATIONS */

    // Magic bitboard lookup of the bishop attacks from a square for the given occupancy.
    long bishopLookup(int square, long blockerMask) {
        // ANDing with bishopMasks keeps only the relevant blocker squares. The same multiply and
        // shift used in buildSliderTable then picks the slot, and square must be 0 to 63. The
        // result includes the first occupied square of each ray.
        return bishopAttacks[bishopOffsets[square]
                + (int) ((blockerMask & bishopMasks[square]) * bishopMagics[square]
                >>> bishopShifts[square])];

    }

    // Magic bitboard lookup of the rook attacks from a square for the given occupancy.
    long rookLookup(int square, long blockerMask) {
        // Same lookup on the rook tables, whose slot ranges sum to 102400 entries.
        return rookAttacks[rookOffsets[square]
                + (int) ((blockerMask & rookMasks[square]) * rookMagics[square]
                >>> rookShifts[square])];
    }

	/* Direct access to the precomputed tables */

    long[][] getLineMasks() {
        // Returns the backing array itself, not a copy, as every getter below does, so a write
        // through it changes what every later read of this instance sees.
        return lineMasks;
    }

    long[] getDiagonalMasks() {
        return diagonalMasks;
    }

    public long[][] getEnPassantMasks() {
        return enPassantMasks;
    }

    public long[] getFileMasks() {
        return fileMasks;
    }

    long[] getOrthogonalMasks() {
        return orthogonalMasks;
    }

    long[] getKingAttacks() {
        return kingAttacks;
    }

    long[] getKnightAttacks() {
        return knightAttacks;
    }

    long[][] getPawnAttacks() {
        return pawnAttacks;
    }

    /**
     * Indexed [from][to], holding steps of ±1, ±7, ±8 or ±9, or 0; adding the step to from
     * repeatedly reaches to.
     */
    public int[][] getDirections() {
        return directions;
    }
}
