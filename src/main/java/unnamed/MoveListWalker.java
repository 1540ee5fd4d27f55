/*
 * Appends each visited move to builder.text as a move number plus SAN, records its range in
 * spansByMove, and marks main-line moves, comments and bracketed variations for later styling. The
 * traversal calls onSelect on entering a variation, onMove for each move and onClear on leaving.
 * State carries across those calls (needsNumber, variationStart, a stack of bracket starts and the
 * fold state), so a walker serves one traversal, in order.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.MoveNode;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.List;

/**
 * Writes the moves of a game tree into a MoveTextBuilder while ChessGame.traverse walks it: move
 * numbers, SAN (with figurines), NAG symbols, comments inline, variations in brackets. In a large
 * game a variation whose first move is not on currentLine is folded to "(…)", and its moves point
 * at that placeholder with needsRebuild set.
 */
public final class MoveListWalker implements MoveListener2 {
    /**
     * Indexed by NAG number. Empty entries, and numbers past the end of the table, print as " $n".
     */
    private static final String[] NAG_SYMBOLS = {"", "!", "?", "!!", "??", "!?", "?!", "", "", "", "=", "", "", "\u221e",
            "\u2a72", "\u2a71", "\u00b1", "\u2213", "+\u2212", "\u2212+"};
    public final MoveTextBuilder builder;
    public final List currentLine;
    public final ChessGame game;
    /**
     * When set, the next move gets a number even with Black to move, as after a comment or at the
     * start of a variation ("5...").
     */
    private boolean needsNumber = true;
    private boolean variationStart = false;
    /**
     * Counts the variations opened inside a folded one, so that only the matching onClear ends the
     * fold.
     */
    private int foldedNesting = 0;
    private SpanInfo foldedSpan;
    private final java.util.ArrayList<Integer> variationStarts = new java.util.ArrayList<>();

    public MoveListWalker(MoveTextBuilder builder, List currentLine, ChessGame game) {
        this.builder = builder;
        this.currentLine = currentLine;
        this.game = game;
    }

    private boolean isOnCurrentLine(ChessMove move) {
        if (currentLine == null) {
            return false;
        }
        for (Object o : currentLine) {
            if (o == move || o instanceof MoveNode && ((MoveNode) o).data == move) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onSelect(int depth) {
        // Inside a fold, a nested variation adds no text, only depth.
        if (foldedSpan != null) {
            foldedNesting++;
            return;
        }
        int length = builder.text.length();
        // a variation right after another one already has its separating space
        boolean spaced = length > 0 && builder.text.charAt(length - 1) == ' ';
        // The bracket's start is pushed so that onClear can colour the whole variation; nested
        // variations pop in reverse order.
        variationStarts.add(length);
        builder.text.append(spaced ? "(" : " (");
        variationStart = true;
        needsNumber = true;
    }

    @Override
    public final void onClear() {
        if (foldedSpan != null) {
            // A nested close inside a fold only unwinds the count. The fold's own close falls
            // through and writes ')'.
            if (foldedNesting > 0) {
                foldedNesting--;
                return;
            }
            foldedSpan = null;
        }
        builder.text.append(")");
        // An unmatched onClear colours from 0. The range includes both brackets.
        int start = variationStarts.isEmpty() ? 0 : variationStarts.remove(variationStarts.size() - 1);
        builder.markVariation(start, builder.text.length());
        builder.text.append(" ");
        needsNumber = true;
    }

    @Override
    public final void onMove(ChessMove move, int index, int depth, boolean hasNext) {
        if (foldedSpan != null) {
            // Every move of a folded variation maps to the placeholder's range.
            builder.spansByMove.put(move, foldedSpan);
            return;
        }
        if (variationStart && depth > 0 && builder.options.largeGame && !isOnCurrentLine(move)) {
            // The span starts one character back to take in the '(' just written: text of length
            // 10 ending in '(' gives span 9..11, covering "(…".
            int start = builder.text.length() - 1;
            builder.text.append("\u2026");
            foldedSpan = new SpanInfo(start, builder.text.length(), true);
            variationStart = false;
            builder.spansByMove.put(move, foldedSpan);
            return;
        }
        variationStart = false;
        // A leading space is added unless the text is empty or ends in a newline, '(' or a space.
        StringBuilder sb = builder.text.length() == 0 || "\n( ".indexOf(builder.text.charAt(builder.text.length() - 1)) >= 0
                ? new StringBuilder() : new StringBuilder(" ");
        String pre = move.getPreMoveComment();
        if (builder.options.showGameComment && pre != null && pre.trim().length() > 0) {
            int start = builder.text.length() + sb.length();
            builder.text.append(sb).append(pre.trim());
            builder.markComment(start, builder.text.length());
            sb = new StringBuilder(" ");
            needsNumber = true;
        }
        ChessPosition position = move.getPreMovePosition();
        boolean white = position.getToPlay() == 0;
        if (white || needsNumber) {
            // Prints getFullmoveNumber() / 2 + 1, so a value of 8 gives "5." or "5...". White
            // moves always get a number, Black moves only when needsNumber is set.
            sb.append(position.getFullmoveNumber() / 2 + 1).append(white ? "." : "...");
            if (builder.options.spaced) {
                sb.append(' ');
            }
        }
        builder.text.append(sb);
        int start = builder.text.length();
        builder.text.append(move.isNullMove() ? "--" : toDisplay(move.getMoveString()));
        for (char nag : move.getNags()) {
            // A known NAG appends its symbol directly (1 gives "!", 14 gives "⩲"). Any other NAG
            // appends " $" and the number, such as " $22".
            builder.text.append(nag < NAG_SYMBOLS.length && NAG_SYMBOLS[nag].length() > 0 ? NAG_SYMBOLS[nag] : " $" + (int) nag);
        }
        int end = builder.text.length();
        // The range covers the SAN and NAGs but not the number or comments.
        builder.spansByMove.put(move, new SpanInfo(start, end, false));
        if (depth == 0) {
            // Only depth-0 moves count as main line and are set in bold.
            builder.markMainLine(start, end);
        }
        needsNumber = false;
        String post = move.getPostMoveComment();
        if (builder.options.showGameComment && post != null) {
            // embedded commands such as [%csl ...] are not shown
            post = post.replaceAll("\\[%[^\\]]*\\]", "").trim();
            if (post.length() > 0) {
                builder.text.append(" ");
                int commentStart = builder.text.length();
                builder.text.append(post);
                builder.markComment(commentStart, builder.text.length());
                // A comment forces a number on the next move, so Black's reply after it reads
                // "12...".
                needsNumber = true;
            }
        }
    }

    private String toDisplay(String san) {
        // Without figurines, or for a null SAN, the text is passed through unchanged.
        if (!builder.figurines || san == null) {
            return san;
        }
        StringBuilder sb = new StringBuilder(san.length());
        for (int i = 0; i < san.length(); i++) {
            char c = san.charAt(i);
            int figurine = "KQRBN".indexOf(c);
            // K, Q, R, B and N map to U+2654 to U+2658: "Nf3" becomes "♘f3" and "e8=Q" becomes
            // "e8=♕". Lower-case file letters are left alone.
            sb.append(figurine >= 0 ? (char) ('\u2654' + figurine) : c);
        }
        return sb.toString();
    }
}
