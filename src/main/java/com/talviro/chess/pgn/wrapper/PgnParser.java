/*
 * Reads one game from PGN text into a ChessGame. parse fills the tags map from the header lines
 * and collects the following non-blank lines, up to the next tag line, as move text. It validates
 * any FEN tag through readStartPosition, hands both to PgnMovetextParser, then copies the tags
 * onto the game. loadMoves is a separate movetext reader: it resets buffer, commentDepth,
 * inVariation, afterVariation and variationStack, then feeds each line to parseMoveLine.
 * parseMoveLine scans character by character and drives applyMove, applyNag and the comment
 * helpers, which share buffer to collect comment text until it is attached to the current move.
 */
package com.talviro.chess.pgn.wrapper;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import unnamed.ParseResult;

public class PgnParser {

    /**
     * Iteration order matters: splitMoveSuffix returns the first key that ends the token, so the
     * two-character symbols come before "!" and "?". For "Bb5!?" the "!?" entry (5) matches before
     * "?" (2) is tried.
     */
    public static final Map nags = new LinkedHashMap() {
        {
            put("!!", 3);
            put("??", 4);
            put("!?", 5);
            put("?!", 6);
            put("!", 1);
            put("?", 2);
            put("+=", 14);
            put("=+", 15);
            put("=", 10);
            put("+/-", 16);
            put("-/+", 17);
            put("+-", 18);
            put("-+", 19);
        }
    };

    /**
     * Comment text waiting to be attached. flushPendingComment makes it the current move's comment
     * and commitComment makes it the pre-comment; both then replace it with a fresh builder.
     */
    private StringBuilder buffer;

    /**
     * Number of open '{' braces; while it is above zero, characters go to buffer instead of the
     * move token.
     */
    private int commentDepth;
    /**
     * Set after a ')' closes a variation and cleared by the next applied move; while it is set, a
     * closing '}' keeps its text pending instead of attaching it to the current move.
     */
    private boolean afterVariation;
    /**
     * Set by '(' so that the next applyMove steps back one move and adds its move as an
     * alternative; cleared once a move is applied or at ')'.
     */
    private boolean inVariation;
    /**
     * Hash codes of the moves that were current when each '(' was read; ')' pops one and passes it
     * to selectChild.
     */
    private Stack variationStack;

    /**
     * Keys keep everything before the opening quote, so [Event "X"] stores the key "[Event " with
     * the value "X". Insertion order is the order in which parse writes the tags to the game.
     */
    private Map tags = new LinkedHashMap();

    /**
     * Called with the whole padded line and the scan index. Outside braces, a ';' turns the rest
     * of the line into comment text, joined to buffer with one space, and returning true tells
     * parseMoveLine to stop the line. Inside braces it returns false, leaving the ';' to the
     * brace-comment handling.
     */
    private boolean readLineComment(String token, int i) {
        if (token.charAt(i) == ';') {
            if (token.length() >= (i + 1)) {
                // the line after ; is comment - skip to the end
                if (commentDepth == 0) {
                    // if current buffer does not terminate with space add it
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != ' ') {
                        buffer.append(" ");
                    }
                    // append the rest of the line if it is not in comment already
                    buffer.append(token.substring(i + 1).trim());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns a "$n" token into NAG n, so "$14" gives 14. If the digits do not parse, NAG 0 is added
     * to the current move.
     */
    private void applyNag(ChessGame game, String token) {
        // plain number
        int nag = 0;
        try {
            nag = Integer.parseInt(token.substring(1));
        } catch (Exception ex) {
        }
        game.getCurrentMove().addNag((char) nag);
    }

    /**
     * Puts the failing token and the unread rest of the line into the current move's comment, so
     * that text is kept.
     */
    private void reportParseError(ChessGame game, String token, String raw) {
        buffer.append("PARSE ERROR: ");
        buffer.append(token);
        buffer.append(raw);
        flushPendingComment(game);
    }

    /**
     * Appends buffer to any existing comment with one space: existing "good" plus pending " idea "
     * gives "good idea". It then empties buffer; with an empty buffer the existing comment is only
     * re-trimmed.
     */
    private void flushPendingComment(ChessGame game) {
        String comment = buffer.toString();
        if (!game.getCurrentMove().getComment().isEmpty()) {
            // prepend pending annotation with previous comment
            comment = game.getCurrentMove().getComment() + " " + comment.trim();
        }
        game.getCurrentMove().setComment(comment.trim());
        buffer = new StringBuilder();
    }

    /**
     * Called right after a move is added, so text gathered before the move becomes that move's
     * pre-comment. An empty buffer leaves the pre-comment untouched.
     */
    private void commitComment(ChessGame game) {
        if (buffer.length() > 0) {
            game.getCurrentMove().setPreComment(buffer.toString().trim());
            buffer = new StringBuilder();
        }
    }

    /**
     * Searches for the opening quote from index 2, past the '[' and at least one name character. A
     * line without both quotes adds nothing, and a repeated key overwrites the earlier value.
     */
    private void parseTagPair(String inputLine) {
        int pos = inputLine.indexOf("\"", 2);
        if (pos > 0) {
            int lastPos = inputLine.indexOf("\"", pos + 1);
            if (lastPos > 0) {
                tags.put(inputLine.substring(0, pos), inputLine.substring(pos + 1, lastPos));
            }
        }
    }

    /**
     * Returns true when some TagRoster value other than FEN has a search string that prefixes the
     * stored key, and stores the value under the first such value. Otherwise parse keeps the tag
     * as an extra tag.
     */
    private boolean applyRosterTag(Map.Entry entry, ChessGame game) {
        for (TagRoster tag : TagRoster.ALL_VALUES) {
            if (tag != TagRoster.FEN && ((String) entry.getKey()).startsWith(tag.getSearchString())) {
                game.setTag(tag, (String) entry.getValue());
                return true;
            }
        }
        return false;
    }

    /**
     * With inVariation set, goBack runs first so that the move is added beside the one just
     * played. A bare NAG symbol annotates the current move. Otherwise the suffix is split off and
     * one trailing '+' is dropped before addSanMove, so "Qxf7+!" becomes "Qxf7" with NAG 1; the
     * NAG is added only if the move was accepted.
     */
    private boolean applyMove(ChessGame game, String token, boolean inVariation) {
        if (inVariation) {
            game.goBack();
        }
        if (isNagSymbol(token)) {
            game.getCurrentMove().addNag((char) ((Integer) nags.get(token)).intValue());
            return true;
        }
        ParseResult tok = splitMoveSuffix(token);
        String move = (String) tok.first;
        if (move.endsWith("+"))
            move = move.substring(0, move.length()-1);
        boolean result = game.addSanMove(move, inVariation);
        if (result && ((Integer) tok.second).intValue() >= 0) {
            game.getCurrentMove().addNag((char) ((Integer) tok.second).intValue());
        }
        return result;
    }

    /**
     * Looks up the FEN tag by exact key, builds a position and updates castling rights, then
     * copies it and updates again. The copy's regenerated FEN is returned only when
     * isValidPosition holds. A missing tag, an IllegalArgumentException or an invalid position
     * gives empty.
     */
    private Optional readStartPosition() {
        Optional retval = Optional.empty();
        // validate FEN
        String fen = (String) tags.get(TagRoster.FEN.getSearchString());
        if (fen != null) {
            try {
                ChessPosition pos = new ChessPosition(fen);
                pos.updateCastlingRights();
                ChessPosition pos2 = new ChessPosition(pos);
                pos2.updateCastlingRights();
                if (pos2.isValidPosition()) {
                    retval = Optional.of(pos2.getFen());
                }
            } catch (IllegalArgumentException ex) {
            }
        }

        return retval;
    }


    /**
     * Covers digit-zero castling only, and "0-0-0" already passes the first prefix test. "O-O"
     * starts with a letter and is caught by the isLetter test in parseMoveLine.
     */
    private boolean isCastling(String token) {
        return token.startsWith("0-0") || token.startsWith("0-0-0");
    }

    private boolean isNullMove(String token) {
        return token.equals("Z0") || token.equals("--");
    }

    /**
     * Expects a trimmed line such as [Round "3"]; a bracket line that does not end in a quote and
     * ']' is treated as move text.
     */
    private boolean isTagLine(String line) {
        return line.startsWith("[") && line.endsWith("\"]");
    }

    private boolean isNagSymbol(String token) {
        return nags.containsKey(token);
    }

    /**
     * A trailing space is added so that the last token is terminated. Whitespace and ';' end a
     * token, while braces, parentheses, '.' and '#' are handled as they are read; any other
     * character grows the token. A token is applied only when no brace comment is open.
     */
    private void parseMoveLine(ChessGame game, String line) {
        String normal = line + " ";
        String token = "";
        for (int i = 0; i < normal.length(); i++) {
            if (Character.isWhitespace(normal.charAt(i)) || normal.charAt(i) == ';') {
                // have a token
                if (token.length() > 0 && token.indexOf('}') == -1 && token.indexOf(')') == -1
                        && commentDepth == 0
                        && (Character.isLetter(token.charAt(0)) || isNullMove(token) || isCastling(token) || isNagSymbol(token))) {
                    // algebraic move
                    if (token.length() > 1 || isNagSymbol(token)) {
                        // Single-letter tokens are skipped, but a NAG symbol such as "!" passes
                        // despite its length. On failure the rest of the line goes to the comment
                        // and the game is invalidated, after which loadMoves treats later lines as
                        // comment text.
                        if (applyMove(game, token, inVariation)) {
                            // normal move - quite likely this is the current move
                            // write all comments
                            commitComment(game);
                        } else {
                            // this is a parse error - just return whole rest of the line
                            reportParseError(game, token, normal.substring(i));
                            game.invalidate();
                            return;
                        }
                        afterVariation = false;
                        inVariation = false;
                    }
                } else {
                    // Reached for empty tokens and for tokens that are not moves, such as move
                    // numbers or "1-0". Outside braces these are dropped unless they are "$n"
                    // NAGs.
                    if (commentDepth > 0) {
                        // chop whitespace to 1 char
                        if (buffer.length() > 0 && (buffer.charAt(buffer.length() - 1) == '\n'
                                || buffer.charAt(buffer.length() - 1) == ' ')) {
                            // Inside braces a run of whitespace is kept as one character: the
                            // delimiter is appended only when buffer does not already end in a
                            // space or newline.
                            continue;
                        }
                        buffer.append(normal.charAt(i));
                    } else {
                        // check for NAG
                        if (token.length() > 1 && token.charAt(0) == '$') {
                            applyNag(game, token);
                        }
                    }
                }
                // Only a ';' delimiter can start a line comment here, and it ends the scan of this
                // line.
                if (readLineComment(normal, i))
                    return;
                token = "";
            } else {
                if (readLineComment(normal, i))
                    return;
                // The pending token survives the comment because continue skips the reset at the
                // bottom of the loop, so "e4{text}" still applies e4 at the next delimiter.
                if (normal.charAt(i) == '{') {
                    // comment start, process the comment
                    commentDepth++;
                    continue;
                } else if (normal.charAt(i) == '}') {
                    // comment end, process the comment
                    if (buffer.length() > 0) {
                        // Outside variations the text becomes the current move's comment. After
                        // '(' or ')' it stays in buffer with a trailing space until the next
                        // applied move commits it as a pre-comment.
                        if (!inVariation && !afterVariation) {
                            flushPendingComment(game);
                        } else {
                            buffer.append(" ");
                        }
                    }
                    // Keeps a stray '}' from driving the depth below zero.
                    if (commentDepth > 0) {
                        commentDepth--;
                    }
                    continue;
                } else {
                    // Inside braces every non-delimiter character is comment text.
                    if (commentDepth > 0) {
                        buffer.append(normal.charAt(i));
                        continue;
                    } else {
                        // A move written directly before '(' with no space, such as "e4(", is
                        // applied first so that the variation branches from it.
                        if (normal.charAt(i) == '(') {
                            // apply the pending token before the variation starts
                            if (token.length() > 1 && (Character.isLetter(token.charAt(0)) || isNullMove(token) || isCastling(token))) {
                                if (applyMove(game, token, inVariation)) {
                                    commitComment(game);
                                } else {
                                    reportParseError(game, token, normal.substring(i));
                                    game.invalidate();
                                    return;
                                }
                                afterVariation = false;
                            } else if (token.length() > 1 && token.charAt(0) == '$') {
                                applyNag(game, token);
                            }
                            // variation - go back 1 move and play this variation
                            variationStack.push(game.getCurrentMove().hashCode());
                            inVariation = true;
                        } else if (normal.charAt(i) == ')') {
                            // variation end - apply the pending token
                            if (token.length() > 1 && (Character.isLetter(token.charAt(0)) || isNullMove(token))) {
                                // algebraic move - likely the current move
                                if (applyMove(game, token, inVariation)) {
                                    commitComment(game);
                                } else {
                                    reportParseError(game, token, normal.substring(i));
                                    game.invalidate();
                                    return;
                                }
                            } else if (token.length() > 1 && token.charAt(0) == '$') {
                                // check for NAG
                                applyNag(game, token);
                            }
                            inVariation = false;
                            // goto to the moveNo of variation
                            if (variationStack.isEmpty()) {
                                game.invalidate();
                                return;
                            }
                            // selectChild receives the hash recorded at the matching '('.
                            // afterVariation then keeps the next closing comment pending.
                            game.selectChild((Integer) variationStack.pop());
                            afterVariation = true;
                        } else if (normal.charAt(i) == '.') {
                            // move number dot ends the token
                        } else if (normal.charAt(i) == '#') {
                            // just skip this
                            continue;
                        } else {
                            // Any other character extends the token, so "Nf3!" is collected whole,
                            // and the '#' of "Qh7#" never enters it.
                            token += normal.charAt(i);
                            continue;
                        }
                    }
                }
                // Reached after '(', ')' and '.', so a move number such as the "12" of "12." is
                // discarded here.
                token = "";
            }
        }
    }

    /**
     * Lines before the first tag line are skipped. Once tags have started, the first non-tag line
     * is returned untrimmed as the start of the move text. Reaching the end returns null, and so
     * does input with no tag line.
     */
    private String readHeaders(BufferedReader br) throws IOException {
        boolean hasTags = false;
        String line = br.readLine();
        while (line != null) {
            String trimmed = line.trim();
            if (isTagLine(trimmed)) {
                if (!hasTags)
                    hasTags = true;
                parseTagPair(trimmed);
            } else {
                if (hasTags) {
                    // headers ended
                    return line;
                }
            }
            line = br.readLine();
        }
        return line;
    }

    /**
     * Returns the token without its annotation suffix plus the NAG code, or the unchanged token
     * with -1; "e4?!" gives "e4" and 6.
     */
    private ParseResult splitMoveSuffix(String token) {
        for (Map.Entry entry : (Set<Map.Entry>)nags.entrySet()) {
            if (token.endsWith((String) entry.getKey())) {
                return new ParseResult(token.substring(0, token.length() - ((String) entry.getKey()).length()),
                        (Integer) entry.getValue());
            }
        }
        return new ParseResult(token, -1);
    }


    /**
     * Clears the game and all parse state before reading, so the parser can be reused. A FEN that
     * differs from a default-constructed position's FEN sets the start position. If ChessPosition
     * rejects it, the message waits in buffer and ends up as comment text.
     */
    public void loadMoves(ChessGame game, String moveText, Optional fen) {

        game.reset();
        buffer = new StringBuilder();

        if (fen.isPresent() && !((String) fen.get()).equals(new ChessPosition().getFen())) {
            try {
                game.setStartPosition(new ChessPosition((String) fen.get()));
            } catch (IllegalArgumentException ex) {
                // illegal position - report it in the comment
                buffer.append("Illegal FEN: <").append(((String) fen.get()).trim()).append("> ");
            }
        }

        commentDepth = 0;
        afterVariation = false;
        inVariation = false;
        variationStack = new Stack();

        // parse the move text using symbols
        try (BufferedReader br = new BufferedReader(new StringReader(moveText));) {
            String in = br.readLine();
            while (in != null) {
                // do not process lines starting with %
                if (!in.startsWith("%")) {
                    // process move section
                    if (!game.isInvalid()) {
                        parseMoveLine(game, in);
                    } else {
                        // comment section - go to end comment '}'
                        buffer.append(in.trim());
                        // After a parse error, each remaining line is added to the current move's
                        // comment unparsed.
                        flushPendingComment(game);
                    }
                }
                in = br.readLine();
            }
        } catch (IOException ex) {
        }
        // conclusion, triggered at EOF, must flush comment
        flushPendingComment(game);
        game.rewindIfPresent();
    }

    /**
     * Clears tags first so that repeated calls do not mix headers. Only the first game is read,
     * because the move text ends at the next tag line.
     */
    public ChessGame parse(String pgn) {

        tags.clear();

        BufferedReader reader = new BufferedReader(new StringReader(pgn));
        StringBuilder movesBuffer = new StringBuilder();

        // walk through the tags at the beginning
        try {
            String line = readHeaders(reader);

            // in case there are no tags and multi game PGN, start the whole read again and accept only one game from the file
            if (line == null) {
                reader.close();
                reader = new BufferedReader(new StringReader(pgn));
                line = reader.readLine();
            }

            // keep adding moves until regular tag is hit
            if (line != null) {
                // Trimmed, non-blank lines are joined with newlines; the loop ends at the next
                // game's first tag line or at the end of input.
                while (line != null && !isTagLine(line.trim())) {
                    line = line.trim();
                    if (line.length() > 0) {
                        movesBuffer.append(line).append("\n");
                    }
                    line = reader.readLine();
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // create new game & parse the move text - it only contains move text for one game, must be filtered before using this parser
        ChessGame game = new ChessGame();
        // The movetext goes through the fuller parser.
        new PgnMovetextParser().parseMovetext(game, movesBuffer.toString(), readStartPosition());

        // write PGN tags to game
        for (Map.Entry entry : (Set<Map.Entry>)tags.entrySet()) {
            // A key such as "[Event " that the roster does not match is stored as "Event": the '['
            // is dropped and the spaces are trimmed.
            if (!applyRosterTag(entry, game)) {
                // this is a tag without a shorthand code
                game.setExtraTag(((String) entry.getKey()).substring(1).trim(), (String) entry.getValue());
            }
        }

        // check for empty game
        if (game.getTags().size() == 0 && game.getDepth() == 0)
            game.invalidate();
        return game;
    }
}
