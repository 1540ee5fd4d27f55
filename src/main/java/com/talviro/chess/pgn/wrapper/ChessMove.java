/*
 * Immutable value for one move: origin and destination squares, the moving piece, a promotion
 * piece or NONE, and a bitmask of properties. Squares are read as file = square & 7 and rank =
 * square >> 3 with ASCII offsets, so square 12 prints as e2. The flag predicates each test bits of
 * the mask, and toSanNotation and toUciNotation turn the move into text, SAN needing the position
 * before the move so it can compare against that position's legal moves. equals compares all five
 * fields, while matchesSquares ignores flags and piece.
 */
package com.talviro.chess.pgn.wrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Immutable chess move: origin, destination, moving piece,
 * promotion piece (or NONE) and flags bitmask.
 */
public class ChessMove implements Serializable {

    /**
     * Bits read here: 1 king-side castle, 2 queen-side castle, 4 double pawn push, 8 en passant,
     * 0x10 promotion, 0x20 capture, 0x40 check, 0x100 checkmate, 0x400 clear means unset, 0x800
     * verified.
     */
    private final int flags;
    private final ChessData.Piece piece;
    private final ChessData.Piece prom;
    private final int from;
    private final int to;

    public ChessMove(final int flags, final ChessData.Piece piece,
                final ChessData.Piece prom, final int from, final int to) {
        this.flags = flags;
        this.piece = piece;
        this.prom = prom;
        this.from = from;
        this.to = to;
    }

    public ChessMove(final int from, final int to, final ChessData.Piece piece) {
        this(0, piece, ChessData.Piece.NONE, from, to);
    }

    // Move without a promotion piece
    public ChessMove(final int flags, final ChessData.Piece piece, final int from, final int to) {
        this(flags, piece, ChessData.Piece.NONE, from, to);
    }

    /**
     * A default move has both squares at 0, which isNullMove reports as a null move.
     */
    public ChessMove() {
        this(0, ChessData.Piece.NONE, 0, 0);
    }

    public final int getFlags() {
        return flags;
    }

    public final ChessData.Piece getPiece() {
        return piece;
    }

    public final int getFrom() {
        return from;
    }

    public final int getTo() {
        return to;
    }

    public final ChessData.Piece getPromotion() {
        return prom;
    }

    public final boolean isKingSideCastle() {
        return (flags & 1) != 0;
    }

    public final boolean isQueenSideCastle() {
        return (flags & 2) != 0;
    }

    public final boolean isDoublePawnPush() {
        return (flags & 4) != 0;
    }

    public final boolean isEnPassant() {
        return (flags & 8) != 0;
    }

    public final boolean isCapture() {
        return (flags & 0x20) != 0;
    }

    public final boolean isPromotion() {
        return (flags & 0x10) != 0;
    }

    public final boolean isCastle() {
        // True when either castle bit is set.
        return (flags & 3) != 0;
    }

    public final boolean isNullMove() {
        // Looks only at squares, so from and to both 0 count as null whatever the flags or piece.
        return from == 0 && to == 0;
    }

    public final boolean isCheckmate() {
        return (flags & 0x100) != 0;
    }

    public final boolean isVerified() {
        return (flags & 0x800) != 0;
    }

    public final boolean isUnset() {
        // Inverted test: true when bit 0x400 is clear.
        return (flags & 0x400) == 0;
    }

    public final String getFromSquare() {
        // From 12: 12 & 7 = 4 gives 'e' and 12 >> 3 = 1 gives '2', so "e2".
        return String.valueOf((char) ((from & 7) + 97)) + (char) ((from >> 3) + 49);
    }

    public final String getToSquare() {
        return String.valueOf((char) ((to & 7) + 97)) + (char) ((to >> 3) + 49);
    }

    public final boolean isSliding() {
        return piece == ChessData.Piece.ROOK || piece == ChessData.Piece.BISHOP || piece == ChessData.Piece.QUEEN;
    }

    // Names the position code and the app call these members by.
    public final boolean isCastling() { return isCastle(); }
    public final boolean isSlidingPiece() { return isSliding(); }
    public final boolean isKingsideCastle() { return isKingSideCastle(); }
    public final boolean isQueensideCastle() { return isQueenSideCastle(); }
    // Set by legalMoves on pinned pieces' moves along the pin.
    public final boolean canMoveAlongPin() { return isVerified(); }
    public final boolean isSameMove(final ChessMove other) { return matchesSquares(other); }
    public final String toSan(final ChessPosition preMovePos) { return toSanNotation(preMovePos); }
    public final ChessData.Piece getPromotionPiece() { return getPromotion(); }
    public final String getFromName() { return getFromSquare(); }
    public final String getToName() { return getToSquare(); }

    @Override
    public final String toString() {
        return "ChessMove{" +
                "flags=" + flags +
                ", piece=" + piece +
                ", prom=" + prom +
                ", from=" + from +
                ", to=" + to +
                '}';
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ChessMove other = (ChessMove) o;
        // Equality also needs equal flags and piece, so moves with the same squares but different
        // flag bits are unequal; hashCode uses the same five fields.
        return flags == other.flags
                && from == other.from
                && to == other.to
                && piece == other.piece
                && prom == other.prom;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(flags, piece, prom, from, to);
    }

    /**
     * Checks if this move matches another on from-square, to-square and promotion.
     */
    public final boolean matchesSquares(final ChessMove other) {
        if (other == null) {
            return false; // null comparison always false
        }
        // Piece and flags are not compared here.
        return this.from == other.from
                && this.to == other.to
                && this.prom == other.prom;
    }

    /**
     * Returns the move in UCI notation for the given board position.
     */
    public final String toUciNotation(final ChessPosition chessPosition) {
        if (isNullMove()) {
            return "0000";
        }
        final StringBuilder uciBuilder = new StringBuilder();

        uciBuilder.append((char) ((from & 7) + 97));
        uciBuilder.append((char) ((from >> 3) + 49));

        // For a Chess960 castle the second square written is the rook's square on that side, taken
        // from the position instead of to, and the method returns before any promotion suffix.
        if (isCastle() && chessPosition.isChess960()) {
            final int castleSquare;
            if (isKingSideCastle()) {
                castleSquare = chessPosition.kingsideRookSquare();
            } else {
                castleSquare = chessPosition.queensideRookSquare();
            }
            uciBuilder.append((char) ((castleSquare & 7) + 97));
            uciBuilder.append((char) ((castleSquare >> 3) + 49));
            return uciBuilder.toString();
        }

        uciBuilder.append((char) ((to & 7) + 97));
        uciBuilder.append((char) ((to >> 3) + 49));

        // A promotion appends the lowercase of the symbol NAG_TO_SYMBOL holds for prom. Without
        // promotion, from 12 to 28 gives "e2e4".
        if (isPromotion()) {
            final Character pieceSymbol = (Character) ChessAttackTables.NAG_TO_SYMBOL.get(prom);
            uciBuilder.append(pieceSymbol.toString().toLowerCase());
        }

        return uciBuilder.toString();
    }

    /**
     * Converts the ChessMove object into a standard algebraic notation (SAN) string.
     *
     * @return A String representing the move in SAN notation
     */
    public final String toSanNotation(final ChessPosition preMovePos) {
        final StringBuilder sanString = new StringBuilder();
        final int fromLine = this.from & 0x7;
        final int toRank = this.to >> 3;

        final char startLine = (char) (this.from % 8 + 97);
        final char endLine = (char) (this.to % 8 + 97);

        // prevMove starts with bit 0x400 set, so isUnset is false; it is replaced only by a legal
        // move with the same squares (and the same prom for promotions), and no replacement
        // happens once the held move has 0x400 clear. If after the scan it still has 0x400 set, an
        // empty string is returned.
        ChessMove prevMove = new ChessMove(1024,
                ChessData.Piece.NONE, 0, 0);

        if (isNullMove()) {
            return "--";
        }

        // Handle castling
        if (isKingSideCastle()) {
            sanString.append("O-O");
            appendCheckSuffix(sanString);
            return sanString.toString();
        }
        if (isQueenSideCastle()) {
            sanString.append("O-O-O");
            appendCheckSuffix(sanString);
            return sanString.toString();
        }

        // A zero hint means that part of the origin is not written.
        char lineHint = (char) 0;
        char rankHint = (char) 0;

        // Only pieces other than pawns and kings scan the legal moves, both for disambiguation and
        // for the match check on prevMove.
        if (!(this.piece == ChessData.Piece.PAWN
                || this.piece == ChessData.Piece.KING)) {

            final ArrayList<ChessMove> moveList = preMovePos.legalMoves();

            for (ChessMove chessMove : moveList) {
                if (this.piece != chessMove.piece) {
                    continue;
                }
                if (chessMove.to == this.to
                        && chessMove.from != this.from) {

                    final int candidateLine = chessMove.from & 0x7;
                    final int candidateRank = chessMove.from >> 3;

                    // Another piece of the same type reaches the same square: a shared rank adds
                    // the origin file, a shared file adds the origin rank, and neither still adds
                    // the file. Rooks on a1 (0) and h1 (7), a1 to d1 (3): h1 shares rank 0, giving
                    // "Rad1"; rooks on a1 and a5 (32) going to a3 give "R1a3".
                    if (candidateRank == this.from >> 3) {
                        lineHint = startLine;
                    }

                    if (candidateLine == fromLine) {
                        rankHint = (char) ((this.from >> 3) + 49);
                    }

                    if (lineHint == 0 && rankHint == 0) {
                        lineHint = startLine;
                    }
                }
                if (!prevMove.isUnset()
                        && chessMove.to == this.to
                        && chessMove.from == this.from) {
                    if (chessMove.isPromotion()) {
                        if (chessMove.prom == this.prom) {
                            prevMove = chessMove;
                        }
                    } else {
                        prevMove = chessMove;
                    }
                }
            }
            if (!prevMove.isUnset()) {
                return "";
            }
        }

        // Pawns get no piece letter; a capture writes their origin file first, as in exd5.
        if (this.piece == ChessData.Piece.PAWN) {
            if (isCapture()) {
                sanString.append(startLine);
            }
        } else {
            sanString.append(ChessAttackTables.NAG_TO_SYMBOL.get(piece));
            if (lineHint != 0) {
                sanString.append(startLine);
            }
        }
        if (rankHint != 0) {
            sanString.append(rankHint);
        }
        if (isCapture()) {
            sanString.append('x');
        }
        sanString.append(endLine);
        sanString.append((char) (toRank + 49));

        if (isPromotion()) {
            sanString.append('=');
            sanString.append(ChessAttackTables.NAG_TO_SYMBOL.get(prom));
        }

        appendCheckSuffix(sanString);
        return sanString.toString();
    }

    /**
     * Appends check or checkmate suffix to the SAN string.
     */
    public final void appendCheckSuffix(final StringBuilder sanString) {
        // The checkmate bit 0x100 wins over the check bit 0x40, so a move with both gets only #.
        if (isCheckmate()) {
            sanString.append('#');
        } else if ((flags & 0x40) != 0) {
            sanString.append('+');
        }
    }

}
