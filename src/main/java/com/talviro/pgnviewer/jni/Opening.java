/*
 * Builds opening explorer statistics by replaying every game of a bundled text book from the
 * starting position. Each game is played move by move until its position matches the query,
 * comparing the first four FEN fields. The game's next move is then counted with its result, and
 * the rest of the game is skipped. The counts come back as text lines in the order each move was
 * first seen.
 */
package com.talviro.pgnviewer.jni;

import android.content.Context;
import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opening explorer data: the moves played from a position in the games of the opening book
 * (asset opening_book.txt, one game a line: result, then its moves in SAN from the start).
 */
public class Opening {

    /**
     * One line per move played from fen in the book: "<SAN> <white wins> <draws> <games>".
     * Positions compare by placement, side to move, castling and en passant.
     */
    public String getMoves(Context context, String fen) {
        // The query key is computed once rather than for every replayed position.
        String key = positionKey(fen);
        // SAN to {white wins, draws, games}, in order of first appearance
        LinkedHashMap<String, int[]> stats = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("opening_book.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                // tokens[0] is the result and the moves start at index 1. A game counts only if
                // its position matches the key before its last move token.
                String[] tokens = line.trim().split("\\s+");
                ChessPosition position = new ChessPosition();
                for (int i = 1; i < tokens.length; i++) {
                    // The starting position is tested before any move, so the start FEN lists
                    // every first move in the book.
                    if (positionKey(position.toFen()).equals(key)) {
                        int[] counts = stats.get(tokens[i]);
                        if (counts == null) {
                            counts = new int[3];
                            stats.put(tokens[i], counts);
                        }
                        // Only 1-0 and 1/2-1/2 have their own counter; other results count only
                        // toward games. For example, the lines "1-0 e4", "0-1 e4" and "1/2-1/2 d4"
                        // give "e4 1 0 2" and "d4 0 1 1" for the start position.
                        if (tokens[0].equals("1-0")) {
                            counts[0]++;
                        } else if (tokens[0].equals("1/2-1/2")) {
                            counts[1]++;
                        }
                        counts[2]++;
                        // Leaving the loop counts a game at most once, even if it reaches the same
                        // position again later.
                        break;
                    }
                    Optional move = position.parseMove(tokens[i]);
                    // An unparsable or illegal move ends the replay of that game without any
                    // error.
                    if (!move.isPresent() || !position.makeMove((ChessMove) move.get())) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is logged, and whatever was counted so far is returned, possibly
            // nothing.
            Log.e("Opening", "error reading the opening book", e);
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, int[]> entry : stats.entrySet()) {
            int[] counts = entry.getValue();
            result.append(entry.getKey()).append(' ').append(counts[0]).append(' ').append(counts[1]).append(' ').append(counts[2]).append('\n');
        }
        return result.toString();
    }

    private static String positionKey(String fen) {
        String[] fields = fen.trim().split("\\s+");
        StringBuilder key = new StringBuilder();
        // The halfmove and fullmove counters are dropped, and each kept field is followed by a
        // space. For example, "... w KQkq - 0 1" becomes "... w KQkq - ". A FEN with fewer fields
        // gives a shorter key.
        for (int i = 0; i < 4 && i < fields.length; i++) {
            key.append(fields[i]).append(' ');
        }
        return key.toString();
    }
}
