/*
 * Checks ChessPosition's move generation, FEN reading and writing, Chess960 setup and castling,
 * and SAN and UCI notation. perft walks the legal move tree: it copies a position, plays one move
 * on the copy and recurses, so the count at each depth can be compared with known totals.
 */
package com.talviro.chess.pgn.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChessPositionTest {

    static final String KIWIPETE = "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1";

    /**
     * Counts leaf nodes depth plies deep. At depth 1 it returns the number of legal moves without
     * playing them, so depth must be at least 1.
     */
    static long perft(ChessPosition position, int depth) {
        if (depth == 1) {
            return position.legalMoves().size();
        }
        long nodes = 0;
        for (ChessMove move : position.legalMoves()) {
            // The copy keeps position unchanged for the next sibling move, since makeMove alters
            // the position it is called on.
            ChessPosition next = new ChessPosition(position);
            next.makeMove(move);
            nodes += perft(next, depth - 1);
        }
        return nodes;
    }

    @Test
    public void legalMoveCountsMatchPublishedPerft() {
        assertEquals(197281, perft(new ChessPosition(), 4));
        assertEquals(97862, perft(new ChessPosition(KIWIPETE), 3));
        assertEquals(43238, perft(new ChessPosition("8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1"), 4));
        assertEquals(9467, perft(new ChessPosition("r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1"), 3));
        assertEquals(62379, perft(new ChessPosition("rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8"), 3));
    }

    @Test
    public void fenReadAndWritten() {
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", new ChessPosition().toFen());
        String fen = "rnbqkbnr/pp1ppppp/8/2p5/4P3/8/PPPP1PPP/RNBQKBNR w KQkq c6 0 2";
        assertEquals(fen, new ChessPosition(fen).toFen());
        assertEquals(KIWIPETE, new ChessPosition(new ChessPosition(KIWIPETE)).toFen());
        // Black's king on h8 has no move with the queen on f7 and the white king on g6, yet it is
        // not in check. With the queen on g7 instead, guarded by the g6 king, it is mate.
        assertTrue(new ChessPosition("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1").isStalemate());
        assertTrue(new ChessPosition("7k/6Q1/6K1/8/8/8/8/8 b - - 0 1").isCheckmate());
        try {
            // A '9' in a rank exceeds eight files and must be rejected.
            new ChessPosition("rnbqkbnr/pppppppp/9/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
            throw new AssertionError("bad FEN accepted");
        } catch (IllegalArgumentException expected) {
            // Logger2.fail throws IllegalArgumentException, which the callers catch
        }
    }

    @Test
    public void chess960Fen() {
        // Index 518 is the standard start. Index 0 gives bbqnnrkr, whose castling rights are
        // written by rook file (HFhf) instead of KQkq.
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", ChessPosition.chess960Fen(518));
        ChessPosition position = new ChessPosition(ChessPosition.chess960Fen(0));
        assertTrue(position.isChess960());
        assertEquals("bbqnnrkr/pppppppp/8/8/8/8/PPPPPPPP/BBQNNRKR w HFhf - 0 1", position.toFen());
        // castling in Chess960 is written in UCI as king takes own rook
        ChessPosition castle = new ChessPosition("1r2k2r/8/8/8/8/8/8/1R2K2R w HBhb - 0 1");
        ChessMove oo = castle.parseMove("O-O").get();
        assertEquals("e1h1", oo.toUciNotation(castle));
        assertEquals("O-O", castle.parseMove("e1h1").get().toSanNotation(castle));
        castle.makeMove(oo);
        assertEquals("1r2k2r/8/8/8/8/8/8/1R3RK1 b hb - 1 1", castle.toFen());
    }

    @Test
    public void queensideOnlyRightWithoutRookIsNotChess960() {
        ChessPosition position = new ChessPosition("4k3/8/8/8/8/8/8/4K3 w q - 0 1");
        assertFalse(position.isChess960());
        assertFalse(position.canBlackCastleQueenside());
    }

    @Test
    public void sanAndUciReadAndWritten() {
        ChessPosition start = new ChessPosition();
        ChessMove nf3 = start.parseMove("Nf3").get();
        assertEquals("g1f3", nf3.toUciNotation(start));
        assertEquals("Nf3", start.parseMove("g1f3").get().toSanNotation(start));
        assertFalse(start.parseMove("e2e5").isPresent());

        // Knights on b1 and f3 both reach d2, so SAN names the file (Nbd2); rooks on a1 and a5
        // both reach a3, so it names the rank (R1a3).
        ChessPosition twoOfAKind = new ChessPosition("4k3/8/8/R7/8/5N2/8/RN2K3 w - - 0 1");
        assertEquals("Nbd2", twoOfAKind.parseMove("b1d2").get().toSanNotation(twoOfAKind));
        assertEquals("R1a3", twoOfAKind.parseMove("a1a3").get().toSanNotation(twoOfAKind));
        assertEquals("b1d2", twoOfAKind.parseMove("Nbd2").get().toUciNotation(twoOfAKind));

        ChessPosition castle = new ChessPosition("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1");
        ChessPosition afterUci = new ChessPosition(castle);
        // In standard chess, e1g1 is read as castling, so the h1 rook moves to f1.
        afterUci.makeMove(castle.parseMove("e1g1").get());
        assertEquals("r3k2r/8/8/8/8/8/8/R4RK1 b kq - 1 1", afterUci.toFen());
        assertEquals("O-O-O", castle.parseMove("0-0-0").get().toSanNotation(castle));
    }

    @Test
    public void promotionInEveryForm() {
        ChessPosition position = new ChessPosition("k7/4P3/8/8/8/8/8/4K3 w - - 0 1");
        // Every spelling parses to the same move. The '+' appears because the queen on e8 checks
        // the king on a8 along the empty rank.
        for (String text : new String[] {"e8=Q", "e8Q", "e7e8q", "e7e8=Q", "e7-e8=Q", "Pe7e8=Q", "Pe7-e8=Q"}) {
            ChessMove move = position.parseMove(text).get();
            assertEquals(text, "e8=Q+", move.toSanNotation(position));
            assertEquals(text, "e7e8q", move.toUciNotation(position));
            ChessPosition after = new ChessPosition(position);
            after.makeMove(move);
            assertEquals(text, "k3Q3/8/8/8/8/8/8/4K3 b - - 0 1", after.toFen());
        }
        // without a promotion letter the move is not played (it left a pawn on e8)
        assertFalse(position.parseMove("e7e8").isPresent());
    }
}
