/*
 * Checks ChessGame's edits to its variation tree on one PGN that has a side line at Black's first
 * move and a nested line inside it. Each test moves the cursor with BoardWalker, calls an edit on
 * ChessGame, then compares the PGN text and getNodeCount, whose totals include the root node.
 */
package com.talviro.chess.pgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnMovetextParser;

import org.junit.Test;

public class BoardWalkerTest {

    /**
     * The main line is 1. e4 e5 2. Nf3. e4 has two children, e5 (index 0) and c5 (index 1), and
     * the c5 line branches again at White's second move into Nf3 and c3.
     */
    static final String PGN = "1. e4 e5 (1... c5 {Sicilian} 2. Nf3 (2. c3 d5) d6) 2. Nf3 *";

    /** A game with its cursor on 1... c5. */
    static ChessGame atSicilian() {
        ChessGame game = new PgnMovetextParser().parsePgn(PGN);
        BoardWalker walker = game.getBoardWalker();
        // goToNextMove lands on e4 and selectChild(1) picks its second child, c5.
        walker.goToNextMove();
        walker.selectChild(1);
        return game;
    }

    @Test
    public void promoteVariation() {
        ChessGame game = atSicilian();
        game.promoteVariation();
        assertEquals("1. e4 c5 {Sicilian} (1... e5 2. Nf3) 2. Nf3 (2. c3 d5) 2... d6 *", game.toPgnText());
        // a game without moves has no variation to promote and stays as it is
        ChessGame empty = new PgnMovetextParser().parsePgn("*");
        String before = empty.toPgnText();
        empty.promoteVariation();
        assertEquals(before, empty.toPgnText());
    }

    @Test
    public void deleteVariationDropsItsNodes() {
        ChessGame game = atSicilian();
        BoardWalker walker = game.getBoardWalker();
        // From c5 to its Nf3, back to c5, then to its second child, c3.
        walker.goToNextMove();
        walker.goToParentNode();
        walker.selectChild(1);
        assertEquals("c3", game.getCurrentMove().getMoveString());
        game.deleteCurrentVariation();
        assertEquals("1. e4 e5 (1... c5 {Sicilian} 2. Nf3 d6) 2. Nf3 *", game.toPgnText());
        // Seven nodes: the root plus e4, e5, Nf3, c5, Nf3 and d6; c3 and d5 are gone.
        assertEquals(7, game.getNodeCount());
    }

    @Test
    public void cutAtMoveInsideVariationMakesItTheMainLine() {
        ChessGame game = atSicilian();
        BoardWalker walker = game.getBoardWalker();
        walker.goToNextMove();
        walker.goToParentNode();
        walker.selectChild(1);
        walker.goToNextMove();
        assertEquals("d5", game.getCurrentMove().getMoveString());
        // Every move before d5 is dropped: the position before d5, with Black to move, becomes the
        // game's start FEN, and d5 is its only move.
        game.deletePreviousMoves();
        assertTrue(game.getCurrentMove().isMainVariation());
        assertEquals("rnbqkbnr/pp1ppppp/8/2p5/4P3/2P5/PP1P1PPP/RNBQKBNR b KQkq - 0 2", game.getFen().get());
        assertEquals("2... d5 *", game.toPgnText());
        // the cut moves are gone from the node map too
        assertEquals(2, game.getNodeCount());
        game.goToRoot();
        game.gotoEnd();
        assertEquals("d5", game.getCurrentMove().getMoveString());
    }

    @Test
    public void removeCommentsAndVariations() {
        ChessGame game = new PgnMovetextParser().parsePgn(PGN);
        game.removeComments();
        assertEquals("1. e4 e5 (1... c5 2. Nf3 (2. c3 d5) 2... d6) 2. Nf3 *", game.toPgnText());
        game.removeVariations();
        assertEquals("1. e4 e5 2. Nf3 *", game.toPgnText());
        // The root plus e4, e5 and Nf3.
        assertEquals(4, game.getNodeCount());
    }

    @Test
    public void cursorPositionAndMove() {
        ChessGame game = new PgnMovetextParser().parsePgn(PGN);
        game.gotoEnd();
        assertEquals("Nf3", game.getCurrentMove().getMoveString());
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2",
            game.getCurrentPosition().toFen());
        // The root move carries the start position as its post-move position.
        assertEquals(new ChessPosition().toFen(), game.getRootMove().getPostMovePosition().toFen());
    }

    @Test
    public void appendGameMergesMoves() {
        ChessGame game = new PgnMovetextParser().parsePgn("1. e4 e5 *");
        // The shared 1. e4 is merged, and c5 with its comment becomes a variation to e5.
        game.appendGame(new PgnMovetextParser().parsePgn("1. e4 c5 {Sicilian} *"), false, false);
        assertEquals("1. e4 e5 (1... c5 {Sicilian}) *", game.toPgnText());
    }
}
