/*
 * Holds one move of an annotated game tree: the wrapped move, its SAN and UCI text, the positions
 * before and after it, its NAG set, its variation nesting index, and comments before and after it.
 * Square highlights and arrows live inside the comments as [%csl ...] and [%cal ...] commands;
 * getHighlights and getArrows parse them from the joined comment, and the toggle and clear methods
 * rewrite the post-move comment after editing the parsed set.
 */
package com.talviro.chess.pgn;

import com.talviro.chess.pgn.wrapper.ChessAttackTables;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.BoardSquare;
import unnamed.ColoredMove;

public class ChessMove implements Serializable {

    /**
     * Matches a highlight block such as [%csl Ra1,Gb2]: a colour letter and a square per entry,
     * split by commas or spaces.
     */
    public static final Pattern COLOR_SQUARE_PATTERN = Pattern.compile("\\[%csl (([YRGB][a-h][1-8]\\s*,?\\s*)*)]");
    /**
     * Matches an arrow block such as [%cal Ge2e4]: a colour letter, then source and target
     * squares.
     */
    public static final Pattern COLOR_ARROW_PATTERN = Pattern.compile("\\[%cal (([YRGB][a-h][1-8][a-h][1-8]\\s*,?\\s*)*)]");

    /**
     * -1 means no move was given.
     */
    private int sourceSquare = -1;
    private int destinationSquare = -1;
    private String moveString = "";
    private String uciMoveString = "";
    private String preMoveComment = "";
    private String postMoveComment = "";
    private String fen = "";
    private com.talviro.chess.pgn.wrapper.ChessMove move = null;
    /**
     * TreeSet keeps NAGs unique and in ascending order.
     */
    private Set<Character> nags;
    /**
     * 0 or below counts as the main line (isMainVariation).
     */
    private int variationIndex;
    private ChessPosition preMovePosition;
    private ChessPosition postMovePosition;

    /**
     * A null cmove gives a move-less entry, as for the root made by BoardWalker.makeMainLine;
     * otherwise prePosition is needed to produce the SAN and UCI text. Comments always start
     * empty.
     */
    public ChessMove(final com.talviro.chess.pgn.wrapper.ChessMove cmove, final char[] nags, final int variationIndex, final ChessPosition prePosition, final ChessPosition postPosition) {
        if (cmove != null) {
            this.sourceSquare = cmove.getFrom();
            this.destinationSquare = cmove.getTo();
            this.moveString = cmove.toSanNotation(prePosition);
            this.uciMoveString = cmove.toUciNotation(prePosition);
            this.move = cmove;
        }
        this.preMoveComment = "";
        this.postMoveComment = "";

        this.nags = new TreeSet<Character>();
        for (final char nag : nags) {
            this.nags.add(nag);
        }

        this.variationIndex = variationIndex;

        this.preMovePosition = prePosition != null ? new ChessPosition(prePosition) : null;
        this.postMovePosition = postPosition != null ? new ChessPosition(postPosition) : null;
    }

    /**
     * Builds " [%cal a,b]" from each arrow's toString, with a leading space so it can follow a
     * trimmed comment; an empty set gives an empty string. Entries follow HashSet order.
     */
    public static String arrowsToComment(final HashSet arrows) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (!(arrows.size() <= 0)) {
            stringBuilder.append(" [%cal ");
            boolean comma = false;
            for (final ColoredMove arrow : (HashSet<ColoredMove>) arrows) {
                if (comma) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(arrow.toString());
                comma = true;
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    /**
     * Same as arrowsToComment, for the [%csl] block.
     */
    public static String squaresToComment(final HashSet squares) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (!(squares.size() <= 0)) {
            stringBuilder.append(" [%csl ");
            boolean comma = false;
            for (final BoardSquare square : (HashSet<BoardSquare>) squares) {
                if (comma) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(square.toString());
                comma = true;
            }
            stringBuilder.append("]");
        }
        return stringBuilder.toString();
    }

    public final boolean isVariationStart() {
        return move.isPromotion();
    }

    public final boolean isFirstMoveOfGame() {
        return preMovePosition.getToPlay() == 0;
    }

    public final void clearNags() {
        nags = new TreeSet<Character>();
    }

    public final void removeNag(final char nag) {
        nags.remove(nag);
    }

    public final void setPostMoveComment(final String comment) {
        // Null is stored as empty text so comment joins and regex replacements never see null.
        postMoveComment = comment == null ? "" : comment;
    }

    public final void setPreMoveComment(final String comment) {
        preMoveComment = comment == null ? "" : comment;
    }

    public final void setVariationIndex(final int variationIndex) {
        this.variationIndex = variationIndex;
    }

    public final int getMoveDestination() {
        return move != null ? move.getTo() : -1;
    }

    public final int getPlyNumber() {
        return preMovePosition.getToPlay();
    }

    /**
     * An arrow on the same squares, or on the reversed squares in the same colour, is removed, and
     * a differing colour puts the new arrow in its place; otherwise the arrow is added. Example:
     * with Re2e4 stored, Re2e4 or Re4e2 removes it and Ge2e4 recolours it.
     */
    public final void toggleArrow(final ColoredMove newArrow) {
        final HashSet arrows = getArrows();
        boolean inserted = false;

        for (final ColoredMove thisArrow : (HashSet<ColoredMove>) arrows) {
            final int fromA = thisArrow.from;
            final BoardColor colorA = thisArrow.color;
            final int toA = thisArrow.to;

            final int fromB = newArrow.from;
            final BoardColor colorB = newArrow.color;
            final int toB = newArrow.to;

            if (!((fromA == fromB && toA == toB)
                    || (fromA == toB && toA == fromB && colorA == colorB))) {
                continue;
            }

            // The loop breaks right after this removal, so the iterator is not used on the changed
            // set.
            arrows.remove(thisArrow);
            if (colorA != colorB) {
                arrows.add(newArrow);
            }
            inserted = true;
            break;
        }
        if (!inserted) {
            arrows.add(newArrow);
        }
        // Every arrow block is stripped from both comments and the whole set is written back at
        // the end of the post-move comment, so arrows from the pre-move comment move there.
        preMoveComment = preMoveComment.replaceAll("\\[%cal (([YRGB][a-h][1-8][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.replaceAll("\\[%cal (([YRGB][a-h][1-8][a-h][1-8]\\s*,?\\s*)*)]", "");

        postMoveComment = postMoveComment.trim() + arrowsToComment(arrows);
    }

    /**
     * A highlight on the same square is removed when its colour matches and recoloured when it
     * differs; otherwise it is added.
     */
    public final void toggleHighlight(final BoardSquare highlight) {
        final HashSet highlights = getHighlights();
        boolean inserted = false;

        for (final BoardSquare thisHighlight : (HashSet<BoardSquare>) highlights) {
            if (thisHighlight.index != highlight.index) {
                continue;
            }

            highlights.remove(thisHighlight);
            if (thisHighlight.color != highlight.color) {
                highlights.add(highlight);
            }

            inserted = true;
            break;
        }
        if (!inserted) {
            highlights.add(highlight);
        }

        preMoveComment = preMoveComment.replaceAll("\\[%csl (([YRGB][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.replaceAll("\\[%csl (([YRGB][a-h][1-8]\\s*,?\\s*)*)]", "");

        postMoveComment = postMoveComment.trim() + squaresToComment(highlights);
    }

    public final void addNag(final char nag) {

        // Adding a NAG from 0 to 6 first drops any other in that range, and 11 to 20 likewise, so
        // each range keeps at most one.
        if (nag < 7) {
            for (char i = 0; i < 7; i++) {
                nags.remove(i);
            }
        }
        if (nag >= 11 && nag < 21) {
            for (char i = 11; i < 21; i++) {
                nags.remove(i);
            }
        }
        nags.add(nag);
    }

    /**
     * Drops highlights and arrows of one colour, rewriting each block the way the toggle methods
     * do.
     */
    public final void clearColorMarks(final BoardColor color) {
        final HashSet highlights = getHighlights();
        Iterator iterator = highlights.iterator();
        while (iterator.hasNext()) {
            if (((BoardSquare) iterator.next()).color == color) {
                iterator.remove();
            }
        }
        preMoveComment = preMoveComment.replaceAll("\\[%csl (([YRGB][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.replaceAll("\\[%csl (([YRGB][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.trim() + squaresToComment(highlights);

        final HashSet arrows = getArrows();
        iterator = arrows.iterator();
        while (iterator.hasNext()) {
            if (((ColoredMove) iterator.next()).color == color) {
                iterator.remove();
            }
        }
        preMoveComment = preMoveComment.replaceAll("\\[%cal (([YRGB][a-h][1-8][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.replaceAll("\\[%cal (([YRGB][a-h][1-8][a-h][1-8]\\s*,?\\s*)*)]", "");
        postMoveComment = postMoveComment.trim() + arrowsToComment(arrows);
    }

    public final int getSourceMove() {
        return move != null ? move.getFrom() : -1;
    }

    /**
     * Joins the comments with the SAN between them: pre "idea", post "good" and e4 give "idea e4
     * good". If either is empty, only the other is returned, trimmed.
     */
    public final String getFullComment() {

        String comment = preMoveComment;
        if (comment.length() > 0 && postMoveComment.length() > 0) {
            comment = new StringBuilder().append(comment).append(" ").append(moveString).append(" ").toString();
        }

        comment += postMoveComment;
        return comment.trim();
    }

    public final HashSet getArrows() {

        final HashSet arrows = new HashSet();
        final String comment = getFullComment();
        final Matcher colorArrowMatcher = ChessMove.COLOR_ARROW_PATTERN.matcher(comment);
        while (colorArrowMatcher.find()) {
            // For "[%cal Ge2e4,Rd1h5]" this cut gives " Ge2e4,Rd1h5", split on commas and trimmed
            // per token.
            final String[] tokens = colorArrowMatcher.group().substring(5, colorArrowMatcher.group().length() - 1).split(",");
            final int length = tokens.length;
            int i = 0;
            while (i < length) {
                final String token = tokens[i].trim();
                if (!token.isEmpty()) {
                    try {
                        // An unknown colour letter makes valueOf throw IllegalArgumentException
                        // and a short token an index exception; either drops only that token.
                        final BoardColor color = BoardColor.valueOf(token.substring(0, 1));
                        // 97 is 'a' and 49 is '1', so "e2" gives column 4, row 1.
                        final int fromColumn = token.charAt(1) - 97;
                        final int fromRow = token.charAt(2) - 49;
                        final int toColumn = token.charAt(3) - 97;
                        final int toRow = token.charAt(4) - 49;
                        final int from = ChessAttackTables.squareIndex(fromColumn, fromRow);
                        final int to = ChessAttackTables.squareIndex(toColumn, toRow);
                        arrows.add(new ColoredMove(color, from, to));
                    } catch (final IllegalArgumentException ex) {

                    } catch (final IndexOutOfBoundsException ex) {

                    }
                }
                ++i;
            }
        }
        return arrows;
    }

    public final HashSet getHighlights() {

        final HashSet squares = new HashSet();
        final String comment = getFullComment();
        final Matcher colorSquareMatcher = ChessMove.COLOR_SQUARE_PATTERN.matcher(comment);
        while (colorSquareMatcher.find()) {
            // Same cut and parse as getArrows, with one square per token.
            final String[] tokens = colorSquareMatcher.group().substring(5, colorSquareMatcher.group().length() - 1).split(",");
            final int length = tokens.length;
            int i = 0;
            while (i < length) {
                final String token = tokens[i].trim();
                if (!token.isEmpty()) {
                    try {
                        final BoardColor color = BoardColor.valueOf(token.substring(0, 1));
                        final int fromColumn = token.charAt(1) - 97;
                        final int fromRow = token.charAt(2) - 49;
                        final int from = ChessAttackTables.squareIndex(fromColumn, fromRow);
                        squares.add(new BoardSquare(color, from));
                    } catch (final IllegalArgumentException ex) {

                    } catch (final IndexOutOfBoundsException ex) {

                    }
                }
                ++i;
            }
        }
        return squares;
    }

    public final int getDestinationSquare() {
        return destinationSquare;
    }

    public final com.talviro.chess.pgn.wrapper.ChessMove getWrappedMove() {
        return move;
    }

    public final String getMoveString() {
        return moveString;
    }

    public final char[] getNags() {
        // Ascending, following the TreeSet.
        final char[] res = new char[nags.size()];
        final Iterator<Character> it = nags.iterator();

        int i = 0;
        while (it.hasNext()) {
            final char nag = (char) it.next();
            res[i] = nag;
            i++;
        }
        return res;
    }

    public final String getPostMoveComment() {
        return postMoveComment;
    }

    public final ChessPosition getPostMovePosition() {
        return new ChessPosition(postMovePosition);
    }

    public final String getPreMoveComment() {
        return preMoveComment;
    }

    public final ChessPosition getPreMovePosition() {
        return new ChessPosition(preMovePosition);
    }

    public final int getSourceSquare() {
        return sourceSquare;
    }

    public final int getVariationIndex() {
        return variationIndex;
    }

    public final boolean hasNag(final char nag) {
        return nags.contains(nag);
    }

    public final boolean hasBlunderNag() {
        return nags.contains('\004');
    }

    @Override
    public final String toString() {
        return moveString + ":" + variationIndex;
    }

    public final boolean isAnnotated() {
        return move.isCapture() || move.isDoublePawnPush();
    }

    public final boolean isCastleMove() {
        return (move != null) && move.isUnset();
    }

    public final boolean isMainVariation() {
        // True at index 0 or below.
        return variationIndex < 1;
    }

    public final boolean isEnPassantMove() {
        return (move != null) && move.isCheckmate();
    }

    public final boolean hasMistakeNag() {
        return nags.contains('\002');
    }

    public final boolean isNullMove() {
        return (move == null) || move.isNullMove();
    }

    // Names the parser and the app call these members by.
    public final String getComment() { return getPostMoveComment(); }
    public final void setComment(final String comment) { setPostMoveComment(comment); }
    public final void setPreComment(final String comment) { setPreMoveComment(comment); }
    public final com.talviro.chess.pgn.wrapper.ChessMove getMove() { return getWrappedMove(); }
    public final ChessPosition getPosition() { return getPostMovePosition(); }
    public final ChessPosition getPositionAfter() { return getPostMovePosition(); }
    public final ChessPosition getPositionBefore() { return getPreMovePosition(); }
    public final int getFrom() { return getSourceSquare(); }
    public final int getTo() { return getDestinationSquare(); }
    public final int getHintSquares() { return getSourceSquare(); }
    public final boolean isCapture() { return move != null && move.isCapture(); }
    public final HashSet getSquareHighlights() { return getHighlights(); }
    public final HashSet getArrowHighlights() { return getArrows(); }
    public final boolean isMistake() { return hasMistakeNag(); }
    public final boolean isBlunder() { return hasBlunderNag(); }
    // isEnPassantMove reads the checkmate flag; isCastleMove means "a real, set move".
    public final boolean isMate() { return isEnPassantMove(); }
    public final boolean isLegal() { return isCastleMove(); }
    /** Half-move count of the position before this move (even when white moves). */
    public final int getPly() { return preMovePosition.getFullmoveNumber(); }

}
