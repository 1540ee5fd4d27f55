/*
 * Turns PGN text into a ChessGame. parsePgn splits tag pairs from movetext and checks a FEN tag,
 * then parseMovetext resets the game and passes each line to parseLine, which scans characters
 * into tokens and applies moves, NAGs, brace and semicolon comments, and parenthesised variations.
 * The comment buffer, brace depth, variation flags and stack live in fields and carry across
 * lines, so parseMovetext must reset them before parseLine is used. A move that fails to apply
 * leaves a PARSE ERROR comment and invalidates the game, and the lines after it are kept as
 * comment text.
 */
package com.talviro.chess.pgn.wrapper;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import unnamed.ParseResult;

public final class PgnMovetextParser {

    public static final Map nagSymbols = PgnParser.nags;

    /**
     * Holds text gathered since the last attach or flush. It stays null until parseMovetext
     * creates it.
     */
    public StringBuilder commentBuffer;

    /**
     * Counts unmatched '{'; while it is positive, characters go into commentBuffer. It never drops
     * below zero.
     */
    public int commentDepth;

    /**
     * Set at ')' and cleared by the next applied move. While it is set, a closing '}' keeps its
     * text in the buffer, so the text becomes the next move's pre-comment instead of the current
     * move's comment.
     */
    public boolean afterVariationEnd;

    /**
     * True from '(' until a move is applied or ')' is read. It seeds color at the start of each
     * line, so a variation whose first move is on the next line still branches from the parent.
     */
    public boolean inVariation;

    /**
     * At '(' the current move's hashCode is pushed as an Integer; at ')' it is popped and handed
     * to selectChild.
     */
    public Stack variationStack;

    /**
     * Keys are the raw text up to the first quote, '[' and trailing space included: [Event "X"]
     * stores key "[Event " with value "X", in insertion order.
     */
    public final LinkedHashMap tags = new LinkedHashMap<>();

    public static boolean applyMoveToken(
        final ChessGame game,
        final String rawToken,
        final boolean hasVariation
    ) {
        // Stepping to the parent first makes the move an alternative to the current one instead of
        // a continuation.
        if (hasVariation) {
            game.goToParent();
        }

        if (nagSymbols.containsKey(rawToken)) {
            game.getMove().addNag((char) ((Integer) nagSymbols.get(rawToken)).intValue());
            return true;
        }

        // split a trailing annotation symbol off the move text
        ParseResult parse;
        // The first entry in the map's iteration order whose key ends the token wins. "Nf3!?" with
        // key "!?" gives move "Nf3" plus that key's code; with no match the code is -1.
        for (Iterator iter = nagSymbols.entrySet().iterator();;)
        {
            if (!iter.hasNext()) {
                parse = new ParseResult(rawToken, -1);
                break;
            }
            Map.Entry entry = (Map.Entry)iter.next();
            if (rawToken.endsWith((String)entry.getKey())) {
                parse = new ParseResult(rawToken.substring( 0,
                            rawToken.length() - ((String) entry.getKey()).length()),
                        (Integer)entry.getValue());
                break;
            }
        }

        final String move = (String) parse.first;
        final String text;

        // Only one trailing '+' is removed. '#' never gets here, because parseLine drops it.
        if (move.endsWith("+")) {
            text = move.substring(0, move.length() - 1);
        } else {
            text = move;
        }

        final boolean success = game.addSanMove(text, hasVariation);
        // The NAG is added only after the move succeeds, so it lands on the new move.
        if (success && ((Integer) parse.second).intValue() >= 0) {
            game.getMove().addNag((char) ((Integer) parse.second).intValue());
        }

        return success;
    }

    public final boolean readComment(final String input, final int position)
    {
        // A ';' outside braces takes the rest of the line, trimmed and joined with one space.
        // Returning true tells the caller to stop scanning the line.
        if (input.charAt(position) == ';') {
            boolean willReadComment = (input.length() >= position + 1)
                && (this.commentDepth == 0);

            if (willReadComment) {
                final String comment = input.substring(position + 1).trim();

                if (this.commentBuffer.length() > 0
                    && this.commentBuffer.charAt(this.commentBuffer.length() - 1) != ' ')
                {
                    this.commentBuffer.append(" ");
                }

                this.commentBuffer.append(comment);
                return true;
            }
        }

        return false;
    }

    public final void attachPendingComment(final ChessGame game)
    {
        // Joins the buffer to the current move's existing comment and always starts a new buffer;
        // an existing "good" with buffer " idea " becomes "good idea".
        String comment = this.commentBuffer.toString();

        if (!game.getMove().getComment().isEmpty()) {
            comment = game.getMove().getComment() + " " + comment.trim();
        }

        game.getMove().setComment(comment.trim());
        commentBuffer = new StringBuilder();
    }

    public final void flushComment(final ChessGame game)
    {
        // Runs right after a move is added, so text read before that move becomes its pre-comment;
        // an empty buffer changes nothing.
        if (this.commentBuffer.length() > 0) {
            game.getMove().setPreComment(this.commentBuffer.toString().trim());
            this.commentBuffer = new StringBuilder();
        }
    }

    /**
     * Applies the token written right before '(' or ')': a move (castling with zeros too), a NAG
     * symbol or "$n". Returns false after a parse error, which ends the line.
     */
    public final boolean applyPendingToken(final ChessGame game, final String token, final boolean color,
        final String input, final int i)
    {
        // A one-character token passes only if it is a NAG symbol. Z0 and -- are accepted as
        // literal spellings.
        final boolean looksLikeSAN = (token.length() > 1
            && (Character.isLetter(token.charAt(0))
            || token.equals("Z0") || token.equals("--") || token.startsWith("0-0")))
            || nagSymbols.containsKey(token);

        if (looksLikeSAN) {

            if (applyMoveToken(game, token, color)) {
                flushComment(game);
            } else {
                // The error text holds the token plus the rest of the line from the bracket on.
                final String rest = input.substring(i);
                commentBuffer.append("PARSE ERROR: ")
                    .append(token).append(rest);
                attachPendingComment(game);
                game.invalidate();
                return false;
            }
        } else if (token.length() > 1 && token.charAt(0) == '$') {

            // The digits after '$' become the NAG code; text that doesn't parse gives 0.
            int value = 0;

            try {
                value = Integer.parseInt(token.substring(1));
            } catch (Exception e) {
                // ignored
            }

            game.getMove().addNag((char)value);
        }
        return true;
    }

    public final void parseLine(final ChessGame game, final String line)
    {
        // The added space sends the line's last token through the whitespace branch, so it gets
        // applied.
        final String input = line + " ";

        String token = "";
        // color means the next applied move opens a variation from the parent.
        boolean color = this.inVariation;

        for (int i = 0; i < input.length(); i++) {
            if (!Character.isWhitespace(input.charAt(i)) && input.charAt(i) != ';') {

                if (readComment(input, i)) return;

                // Outside variations, a '}' that closes a non-empty comment puts it on the move
                // just played.
                if (input.charAt(i) == '{') {

                    this.commentDepth++;

                } else if (input.charAt(i) == '}') {

                    if (this.commentBuffer.length() > 0) {
                        if (this.inVariation || afterVariationEnd) {
                            this.commentBuffer.append(" ");
                        } else {
                            attachPendingComment(game);
                        }
                    }

                    if (this.commentDepth > 0) {
                        this.commentDepth--;
                    }

                } else if (this.commentDepth > 0) {

                    this.commentBuffer.append(input.charAt(i));

                } else if (input.charAt(i) == '(') {

                    // No whitespace may precede '(' either, so the pending token is applied first.
                    if (!applyPendingToken(game, token, color, input, i)) {
                        return;
                    }
                    // The move before the variation is recorded before color is set, so ')' can
                    // return to it.
                    variationStack.push(game.getMove().hashCode());
                    color = true;
                    this.inVariation = true;
                    token = "";

                } else if (input.charAt(i) == ')') {

                    if (!applyPendingToken(game, token, color, input, i)) {
                        return;
                    }

                    // After ')', the next move continues the line being returned to instead of
                    // branching.
                    color = this.inVariation = false;

                    if (variationStack.isEmpty()) {
                        game.invalidate();
                        return;
                    }

                    game.selectChild((Integer)variationStack.pop());
                    token = "";
                    afterVariationEnd = true;

                } else if (input.charAt(i) == '.') {

                    // Move numbers such as "12." and "12..." vanish because '.' clears the token.
                    token = "";

                } else if (input.charAt(i) == '#') {

                    // '#' is dropped, so "Qh7#" reaches addSanMove as "Qh7".
                    continue;

                } else {

                    token = token + input.charAt(i);
                }

            } else { // is Whitespace or ';'

                // Only tokens that start with a letter, castle with zeros, or equal a NAG symbol
                // count. Results such as "1-0" and "*" fail the test and are discarded when the
                // token is cleared below.
                final boolean hasTokenThatLooksLikeSAN =
                    token.length() > 0 &&
                        token.indexOf(125) == -1 &&
                        token.indexOf(41) == -1 &&
                        commentDepth == 0 &&
                        (Character.isLetter(token.charAt(0)) ||
                            token.equals("Z0") ||
                            token.equals("--") ||
                            token.startsWith("0-0") ||
                            token.startsWith("0-0-0") ||
                            nagSymbols.containsKey(token));

                if (hasTokenThatLooksLikeSAN) {

                    // Single-character tokens are ignored unless they are a NAG symbol.
                    if (token.length() > 1 || nagSymbols.containsKey(token)) {

                        if (applyMoveToken(game, token, color)) {
                            flushComment(game);
                        } else {
                            // we've got a parse error!
                            final String rest = input.substring(i);
                            commentBuffer.append("PARSE ERROR: ")
                                .append(token).append(rest);
                            attachPendingComment(game);
                            game.invalidate();
                            break;
                        }
                        token = "";
                        afterVariationEnd = false;
                        // After any applied move the variation flags clear, so later moves extend
                        // the line just entered.
                        color = this.inVariation = false;
                    }

                } else if (this.commentDepth > 0) {

                    // Inside braces, runs of whitespace collapse to their first character.
                    if (this.commentBuffer.length() > 0
                        && (this.commentBuffer.charAt(
                                this.commentBuffer.length() - 1) == '\n'
                            || this.commentBuffer.charAt(
                                this.commentBuffer.length() - 1) == ' ')
                    ) {
                        continue;
                    }

                    this.commentBuffer.append(input.charAt(i));

                } else { // this.commentDepth == 0

                    if (token.length() > 1 && token.charAt(0) == '$') {

                        int value = 0;

                        try {
                            value = Integer.parseInt(token.substring(1));
                        } catch (Exception e) {
                            // ignored
                        }

                        game.getMove().addNag((char)value);
                    }
                }

                // ';' is checked after the token is handled, so "e4;note" applies e4 before the
                // rest of the line becomes a comment.
                if (readComment(input, i)){
                    break;
                }

                token = "";
                continue;
            }
        }
    }

    public final void parseMovetext(
        final ChessGame game,
        final String movetext,
        final Optional fen
    ) {

        // Every reset here must come before parseLine, which reads all of these fields.
        game.reset();

        this.commentBuffer = new StringBuilder();

        // Only a FEN that differs from the default start is set. A rejected FEN keeps the default
        // and leaves an "Illegal FEN" note in the buffer, which ends up on the first move or in
        // the final attach.
        if (fen.isPresent()
            && !((String) fen.get()).equals(
                new ChessPosition().toFen())
        ) {
            try {
                game.setStartPosition(new ChessPosition((String) fen.get()));
            } catch (IllegalArgumentException iae) {

                commentBuffer.append("Illegal FEN: <")
                    .append(((String) fen.get()).trim())
                    .append("> ");
            }
        }

        this.commentDepth = 0;
        afterVariationEnd = false;
        this.inVariation = false;
        variationStack = new Stack();

        try (BufferedReader bufferedreader = new BufferedReader(new StringReader(movetext));) {

            for (String line = bufferedreader.readLine(); line != null; line = bufferedreader.readLine()) {

                // Lines starting with '%' are skipped whole.
                if(line.startsWith("%")) {
                    continue;
                }

                // Once the game is invalid, each remaining line is appended as comment text on the
                // current move.
                if(!game.isInvalid()) {
                    parseLine(game, line);
                } else {
                    commentBuffer.append(line.trim());
                    attachPendingComment(game);
                }
            }

        } catch (IOException e) {
            // ignored
        }

        // Attaches any text left after the last move, such as a trailing comment.
        attachPendingComment(game);
        game.rewindIfPresent();
    }

    public final ChessGame parsePgn(final String pgnData)
    {
        tags.clear();
        BufferedReader bufferedreader = new BufferedReader(new StringReader(pgnData));
        StringBuilder stringbuilder = new StringBuilder();

        try {
            // The tag loop ends at the first non-tag line after a tag; lines before the first tag
            // are passed over.
            boolean has_been_tag = false;

            String s = bufferedreader.readLine();

            for(; s != null; s = bufferedreader.readLine()) {

                String s1 = s.trim();
                boolean is_tag = s1.startsWith("[") && s1.endsWith("\"]");

                if(is_tag) {

                    if(!has_been_tag) {
                        has_been_tag = true;
                    }

                    int i = s1.indexOf("\"", 2);

                    if(i > 0) {

                        int j = s1.indexOf("\"", i + 1);
                        if(j > 0) {
                            tags.put(s1.substring(0, i), s1.substring(i + 1, j));
                        }
                    }

                } else if(has_been_tag) {
                    break;
                }
            }

            // If no line ended the loop, reading restarts from the top. Input with no tags then
            // becomes all movetext, while input holding only tags begins with a tag line and
            // yields empty movetext.
            if(s == null) {
                bufferedreader.close();
                bufferedreader = new BufferedReader(new StringReader(pgnData));
                s = bufferedreader.readLine();
            }

            if(s != null) {

                // Collects non-blank trimmed lines, starting with the line that ended the tag
                // loop, until the next tag line, which starts another game.
                for(; s != null; s = bufferedreader.readLine()) {

                    String s2 = s.trim();
                    boolean is_tag = s2.startsWith("[") && s2.endsWith("\"]");

                    if(is_tag) {
                        break;
                    }

                    s2 = s.trim();

                    if(s2.length() > 0) {
                        stringbuilder.append(s2).append("\n");
                    }
                }
            }
        }
        catch(IOException ioexception) {
            ioexception.printStackTrace();
        }

        final ChessGame game = new ChessGame();

        // Despite its name, this holds the movetext.
        String fenString = stringbuilder.toString();

        Optional fen = Optional.EMPTY;
        String s1 = (String)tags.get(TagRoster.FEN.getSearchString());

        if(s1 != null) {

            try {

                // The FEN is parsed, its castling rights updated, copied, and updated again; only
                // a valid position is kept, as canonical FEN. Otherwise fen stays empty and the
                // game starts from the default position.
                ChessPosition position = new ChessPosition(s1);
                position.updateCastlingRights();
                position = new ChessPosition(position);
                position.updateCastlingRights();

                if(position.isValidPosition()) {
                    final String canonicalFen = position.toFen();
                    fen = new Optional(canonicalFen);
                }
            } catch(IllegalArgumentException illegalargumentexception) {
                // ignored
            }
        }

        parseMovetext(game, fenString, fen);

        for(Iterator iterator = tags.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            boolean flag1 = true;

            // The FEN roster is skipped, so FEN never goes through setTag. A key matching no other
            // roster goes to setExtraTag without its '[' and trimmed.
            for(TagRoster roster : TagRoster.ALL_VALUES) {
                if(roster == TagRoster.FEN) {
                   continue;
                }
                if(((String)entry.getKey()).startsWith(roster.getSearchString())) {
                    game.setTag(roster, (String)entry.getValue());
                    flag1 = false;
                    break;
                }
            }

            if(flag1) {
                game.setExtraTag(((String)entry.getKey()).substring(1).trim(), (String)entry.getValue());
            }
        }

        // Input with no tags and no moves yields an invalid game.
        if(game.getTags().size() == 0 && game.getDepth() == 0) {
            game.invalidate();
        }

        return game;
    }

}
