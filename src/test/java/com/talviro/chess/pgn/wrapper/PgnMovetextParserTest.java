/*
 * Checks PgnMovetextParser on whole PGN texts and what ChessGame and GameRecord write back. Each
 * test parses through the parse helper, then compares headers, validity flags or the regenerated
 * movetext.
 */
package com.talviro.chess.pgn.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameRecord;

public class PgnMovetextParserTest {

    static ChessGame parse(String pgn) {
        return new PgnMovetextParser().parsePgn(pgn);
    }

    @Test
    public void pgnReadWrittenAndReadAgain() {
        String pgn = "[Event \"Test\"]\n[White \"A\"]\n[Black \"B\"]\n[Result \"1-0\"]\n[ECO \"C65\"]\n\n"
            + "{Start} 1. e4 {best by test} e5 $1 (1... c5 2. Nf3 (2. f4 !) d6 (2... Nc6 3. Bb5) 3. d4)"
            + " 2. Nf3 Nc6 3. Bb5 a6?! 4. O-O Nf6 1-0\n";
        ChessGame game = parse(pgn);
        assertFalse(game.isInvalid());
        assertTrue(game.isLegal());
        assertEquals("A", game.getWhite());
        assertEquals("C65", game.getExtraTags().get("ECO"));
        // Writing adds the missing standard tags as '?' and '????.??.??', turns '!' into $1 and
        // '?!' into $6, repeats the move number for Black after a variation (2... d6), and wraps
        // the movetext onto a second line.
        String written = new GameRecord(game).toPgnHeaders();
        assertEquals("[Event \"Test\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"A\"]\n"
            + "[Black \"B\"]\n[Result \"1-0\"]\n[ECO \"C65\"]\n\n"
            + "{Start} 1. e4 {best by test} e5 $1 (1... c5 2. Nf3 (2. f4 $1) 2... d6 (2... Nc6\n"
            + "3. Bb5) 3. d4) 2. Nf3 Nc6 3. Bb5 a6 $6 4. O-O Nf6 1-0\n\n", written);
        // Parsing the written text and writing it again gives the same text.
        assertEquals(written, new GameRecord(parse(written)).toPgnHeaders());
    }

    @Test
    public void startPositionFromFenTag() {
        String fen = "4k3/8/8/8/8/8/4P3/4K3 b - - 0 1";
        // The FEN has Black to move, so the first move is numbered 1..., and both the FEN and
        // SetUp tags are written back.
        ChessGame game = parse("[FEN \"" + fen + "\"]\n[SetUp \"1\"]\n\n1... Kd7 2. e4 *\n");
        assertEquals(fen, game.getFen().get());
        assertEquals("1... Kd7 2. e4 *", game.toPgnText());
        assertTrue(new GameRecord(game).toPgnHeaders().contains("[FEN \"" + fen + "\"]\n[SetUp \"1\"]\n"));
    }

    @Test
    public void moveRightBeforeParenthesisIsKept() {
        // the move before '(' was dropped and the game became invalid
        ChessGame game = parse("1. e4(1. d4) e5 *");
        assertFalse(game.isInvalid());
        // After the variation, Black's move is renumbered 1... e5.
        assertEquals("1. e4 (1. d4) 1... e5 *", game.toPgnText());
        // castling with zeros and a NAG symbol right before ')' were dropped
        game = parse("1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 (3... Nf6 4. 0-0) (3... Be7 4. d4 !) 4. c3 *");
        assertEquals("1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 (3... Nf6 4. O-O) (3... Be7 4. d4 $1) 4. c3 *",
            game.toPgnText());
    }

    @Test
    public void illegalMoveMarksGameInvalid() {
        // Ke3 cannot be played from e1, so the game is marked invalid and the text is kept after a
        // PARSE ERROR marker.
        ChessGame game = parse("1. e4 e5 2. Ke3 Nc6 *");
        assertTrue(game.isInvalid());
        assertTrue(game.toPgnText().contains("PARSE ERROR: Ke3"));
    }

    @Test
    public void olderParserReadsTheSame() {
        String pgn = "[White \"A\"]\n\n1. e4 {c} e5 (1... c5 2. Nf3) 2. Nf3 $1 *\n";
        assertEquals(parse(pgn).toPgnText(), new PgnParser().parse(pgn).toPgnText());
    }
}
