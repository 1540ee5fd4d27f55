/*
 * Wraps one game: a tree of moves walked by a BoardWalker cursor, plus PGN tag data and a result
 * string. Nearly every navigation, editing and query method forwards to the current walker, so
 * replacing the walker in setStartPosition or reset discards the old tree and cursor together.
 * Methods that must leave the cursor alone (isLegal, toPgnText, lookupOpening) build a second
 * BoardWalker over the same tree, while bulk edits (removing variations or comments, appending
 * another game) save the current node or rewind, walk from the root, and restore or rewind
 * afterwards. Tags are split between an EnumMap for roster tags and an insertion-ordered map for
 * other headers, and FEN and Result are held apart from both.
 */
package com.talviro.chess.pgn.wrapper;

import android.util.Log;

import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.GameTree;
import com.talviro.chess.pgn.MoveNode;
import com.talviro.chess.pgn.TagRoster;
import com.talviro.util.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import unnamed.CommentRemover;
import unnamed.LegalityScanner;
import unnamed.MoveListener2;
import unnamed.PgnBuilder;
import unnamed.GameMoveVisitor;
import unnamed.VariationCollector;

public class ChessGame implements Serializable {

    /**
     * Cursor over the game tree; replaced as a whole by setStartPosition and reset, so a walker
     * obtained earlier through getBoardWalker or getWalker still points at the tree it was built
     * on.
     */
    private BoardWalker walker;
    /**
     * Starts true and only invalidate() changes it; isInvalid and hasErrors read it inverted.
     */
    private boolean isValid = true;
    /**
     * FEN of the start position; stays EMPTY until setStartPosition accepts a position or
     * updateFen runs, and reset empties it again.
     */
    private Optional<String> fen = Optional.EMPTY;
    /**
     * Roster tags other than FEN and Result, which setTag routes elsewhere; an empty value removes
     * the entry instead of storing it.
     */
    private final Map<TagRoster, String> tagMap = new EnumMap<>(TagRoster.class);
    /**
     * Headers whose names are outside the roster, kept in insertion order; SetUp and FEN are never
     * stored here.
     */
    private final Map<String, String> extraTagMap = new LinkedHashMap<>();
    /**
     * setTag only ever assigns 1-0, 0-1, 1/2-1/2 or *, and * is what isFinished and appendGame
     * treat as no result.
     */
    private String gameResult = "*";

    public ChessGame() {
        // Initialize walker with a default game state
        ChessPosition position = new ChessPosition();
        // The root node holds a placeholder move whose pre- and post-move positions are the same
        // start position.
        GameTree gameTree = new GameTree();
        gameTree.setRootElement(gameTree.addNode(new com.talviro.chess.pgn.ChessMove(null, new char[0], 0,
                position, position)));
        walker = new BoardWalker(gameTree);
    }

    /**
     * Creates a game that starts from the given FEN position, if that position is valid.
     */
    public ChessGame(String game) {
        // Initialize walker with a default game state
        ChessPosition nullPosition = new ChessPosition();
        GameTree gameTree = new GameTree();
        gameTree.setRootElement(gameTree.addNode(new com.talviro.chess.pgn.ChessMove(null, new char[0], 0,
                nullPosition, nullPosition)));
        walker = new BoardWalker(gameTree);
        // setStartPosition replaces the walker only if this position is valid; otherwise the
        // default tree built above stays.
        this.setStartPosition(new ChessPosition(game));
    }

    /**
     * Returns the walker of the given game.
     *
     * @param game the ChessGame instance
     * @return the BoardWalker used internally
     */
    public static BoardWalker getWalker(ChessGame game) {
        return game.walker;
    }

    /**
     * Returns the full move number of the position after the current move.
     */
    public final int getFullMoveNumber() {
        // Integer division halves the position's counter and adds one: a counter of 5 gives 5/2 +
        // 1 = 3.
        return walker.getCurrentMove()
                .getPostMovePosition().getFullmoveNumber() / 2 + 1;
    }


    public final com.talviro.chess.pgn.ChessMove getNextMove() {
        return walker.getMainMove();
    }

    public final com.talviro.chess.pgn.ChessMove getLastMove() {
        return walker.getVariationMove();
    }

    public final boolean isLegal() {
        // Legality is checked with a second walker over the same tree, so the game's own cursor
        // stays where it is.
        BoardWalker boardWalker = new BoardWalker(walker.getTree());
        boardWalker.goToRoot();
        AtomicBoolean status = new AtomicBoolean(true);
        // The scanner shares this position and the status flag through atomic holders; status
        // starts true and the method returns whatever the scanner leaves in it. The root position
        // is rebuilt from its FEN so the scanner has its own instance to update.
        AtomicReference<ChessPosition> previousPos =
                new AtomicReference<>(new ChessPosition(boardWalker.getCurrentPosition().toFen()));
        boardWalker.walkTree(new LegalityScanner(previousPos, status, boardWalker));
        return status.get();
    }

    public final ChessPosition getLastPosition() {
        return walker.getLeafMove().getPostMovePosition();
    }

    public final ChessPosition getPosition() {
        // Returns a new ChessPosition built from the current one, whereas getCurrentPosition and
        // getBoardPosition return the walker's own object.
        return new ChessPosition(walker.getCurrentPosition());
    }

    public final void setStartPosition(ChessPosition movePosition) {
        // Castling rights are updated on a new position built from the argument, not on the
        // argument itself.
        movePosition = new ChessPosition(movePosition);
        movePosition.updateCastlingRights();
        // An invalid position is ignored without any signal: fen, tree and cursor all stay as they
        // were. A valid one replaces the whole tree with a single root built from its FEN,
        // dropping every move.
        if (movePosition.isValidPosition()) {
            fen = new Optional<>(movePosition.toFen());
            ChessPosition gamePosition = new ChessPosition(movePosition.toFen());
            GameTree gameTree = new GameTree();
            gameTree.setRootElement(gameTree.addNode(new com.talviro.chess.pgn.ChessMove(null, new char[0], 0,
                    gamePosition, gamePosition)));
            walker = new BoardWalker(gameTree);
        }
    }

    public final String toPgnText() {
        PgnBuilder gameBuilder = new PgnBuilder((byte) 3);
        BoardWalker boardWalker = new BoardWalker(walker.getTree());
        // The start move's comments go to the builder before the walk so they come ahead of the
        // first move; flushPendingComment after the walk writes any comment the builder still
        // holds.
        String initialComment = getPositionSuffix();
        String result = getGameResult();
        gameBuilder.appendComment(initialComment);
        boardWalker.walkTree(gameBuilder);
        gameBuilder.flushPendingComment();
        // The builder's buffer is read as a StringBuilder and the result token is appended
        // straight after the last text, with no separator added here.
        return ((StringBuilder) gameBuilder.buffer).append(result).toString();
    }

    public final String getPositionSuffix() {
        // Joins the start move's pre- and post-move comments with a space and trims, so an empty
        // side leaves no stray space: "" and "Intro" give "Intro".
        return (walker.getStartMove().getPreMoveComment() + " " +
                walker.getStartMove().getPostMoveComment()).trim();
    }

    public final void setMoveComment(String commentText) {
        walker.getCurrentMove().setPostMoveComment(commentText);
    }

    public final void setMoveNote(String annotationText) {
        walker.getCurrentMove().setPreMoveComment(annotationText);
    }

    public final void setPositionComment(String commentText) {
        // Writes the start move's post-move comment, which getPositionSuffix and so toPgnText read
        // back.
        walker.getStartMove().setPostMoveComment(commentText);
    }

    public final void addSymbol(char symbol) {
        walker.addNag(symbol);
    }

    public final boolean hasSymbol(char symbol) {
        return walker.hasNag(symbol);
    }

    public final void addAnnotation(char symbol) {
        walker.removeNag(symbol);
    }

    public final char[] getBoardArray() {
        return walker.getNags();
    }

    public final int getDepth() {
        return walker.getMainLineLength();
    }

    public final ArrayList getMainLine() {
        return walker.getSiblingMoves();
    }

    public final void traverse(MoveListener2 visitor) {
        walker.walkTree(visitor);
    }

    public final boolean hasNext() {
        return walker.hasNextMove();
    }

    public final com.talviro.chess.pgn.ChessMove getMainLineMove() {
        return walker.getBaseMove();
    }

    public final ArrayList getAllMoves() {
        return walker.getPathMoves();
    }

    public final ArrayList getMovesFrom(MoveNode node) {
        return walker.getPathNodes(node);
    }

    public final void invalidate() {
        isValid = false;
    }

    public final boolean tryAddMove(ChessMove move) {
        try {
            // An IllegalStateException from goToOrAddMove becomes a false return; other exceptions
            // pass through.
            walker.goToOrAddMove(move);
        } catch (IllegalStateException e) {
            return false;
        }
        return true;
    }

    public final boolean addSanMove(final String input, boolean strict) {
        ChessPosition currentPosition = walker.getCurrentPosition();
        // Input that does not parse in the current position returns false without touching the
        // tree.
        Optional<ChessMove> moveOpt = currentPosition.parseMove(input);

        if (moveOpt.isPresent()) {
            // Strict mode adds through walker.addMove, otherwise goToOrAddMove is used; either
            // call's result is returned as is.
            if (strict) {
                return walker.addMove(moveOpt.get());
            } else {
                return walker.goToOrAddMove(moveOpt.get());
            }
        }
        return false;
    }

    public final void rewindToStart() {
        walker.promoteVariation();
    }

    public final void rewindBack() {
        walker.truncateAfter();
    }

    public final void selectVariationAt(int index) {
        walker.selectChild(index);
    }

    public final void deleteCurrentMove() {
        walker.goToPreviousMove();
    }

    public final void moveToNextMove() {
        walker.goToNextMove();
    }

    public final ArrayList getMoveList() {
        return walker.getMainLineSiblings();
    }

    public final ArrayList getSiblings() {
        return walker.getAlternatives();
    }

    public final void advance() {
        walker.deleteMove();
    }

    public final void moveToParentIfVariation() {
        if (walker.hasParent()) {
            walker.goToParentNode();
        }
    }

    public final int getMoveCount() {
        return walker.getTree().getNodeCount();
    }

    public final void selectChild(int j) {
        walker.goToNodeByKey(j);
    }

    public final String getWhiteElo() {
        String whiteElo = tagMap.get(TagRoster.WhiteElo);
        return whiteElo != null ? whiteElo : "";
    }

    public final String getTag(TagRoster tag) {
        return tagMap.get(tag);
    }

    public final void visitAllVariations() {
        goToRoot();
        Stack<Integer> visitedPaths = new Stack<>();
        // Node keys are gathered in one walk and deleted afterwards, so the tree is not edited
        // while it is being traversed.
        traverse(new VariationCollector(visitedPaths));
        // Iterating a Stack goes bottom to top, which is the order the collector pushed the keys.
        for (int index : visitedPaths) {
            // A variation nested in one already deleted is gone from the tree.
            if (walker.getTree().getNodeByKey(index) == null) continue;
            walker.goToNodeByKey(index);
            advance();
        }
        // The cursor ends at the root, since the node it stood on may have been deleted.
        goToRoot();
    }

    public final BoardWalker getBoardWalker() {
        return walker;
    }

    public final com.talviro.chess.pgn.ChessMove getLeafMoveData() {
        return walker.getVariationHead().data;
    }

    public final void addMoves(List moves, String comment, boolean isVariation) {
        Log.d("ChessGame", "addMovesToGame position="
                + walker.getCurrentPosition().toFen() + ", moves: " + moves);
        // For a variation, goToOrAddMove is given a default ChessMove, which isNullMove reports as
        // a null move, and the cursor then steps back to that node's parent if it has one.
        if (isVariation) {
            walker.goToOrAddMove(new ChessMove());
            moveToParentIfVariation();
        }
        for (Object moveObj : moves) {
            com.talviro.chess.pgn.ChessMove move = (com.talviro.chess.pgn.ChessMove) moveObj;
            // indexOf returns the first equal element, so any element equal to the list's first
            // move also takes the index-0 branch.
            int index = moves.indexOf(move);
            try {
                // Only the first move is parsed from its SAN text and must succeed; a failure
                // throws to the catch below, which logs and stops the loop. Later moves are added
                // from their wrapped moves, and a false return there does not stop the loop.
                if (index == 0) {
                    if (addSanMove(move.getMoveString(), true)) {
                        if (comment.length() > 0) {
                            // The note gets a trailing colon and is set on the first move only,
                            // and only when comment is non-empty.
                            setMoveNote(comment + ":");
                        }
                    } else {
                        throw new IllegalStateException();
                    }
                } else {
                    tryAddMove(move.getWrappedMove());
                }
            } catch (IllegalStateException e) {
                Log.e("ChessGame", "error adding move " + move.getMoveString());
                break;
            }
        }
    }

    static {
        Pattern.compile("\\[%clk ([0-9]):([0-9][0-9]):([0-9][0-9])]");
        Pattern.compile("\\[%eval (-?[0-9]*\\.[0-9]*)]");
        Pattern.compile(
            "\\*([0-9]+)" +
                    "|" +
                    "[0-9]+/([0-9]+)" +
                    "|" +
                    "([0-9]+)\\+[0-9]+" +
                    "|" +
                    "([0-9]+)");
    }

    public final ChessPosition getCurrentPosition() {
        return walker.getCurrentPosition();
    }

    public final void retreat() {
        walker.deleteVariation();
    }

    public final void reset() {
        fen = Optional.EMPTY;
        // Clears fen and builds a fresh tree from the default position; tags, extra headers, the
        // result and the validity flag are kept.
        ChessPosition position = new ChessPosition();
        GameTree templateTree = new GameTree();
        templateTree.setRootElement(templateTree.addNode(new com.talviro.chess.pgn.ChessMove(null, new char[0], 0,
                position, position)));
        walker = new BoardWalker(templateTree);
    }

    public final void reverseVariations() {
        // The current node is saved before the comment-removing walk from the root and restored
        // after it.
        MoveNode currentStart = walker.getCurrentNode();
        goToRoot();
        traverse(new CommentRemover());
        walker.setCurrentNode(currentStart);
    }

    public final void goToRoot() {
        walker.goToRoot();
    }

    public final com.talviro.chess.pgn.ChessMove getCurrentMove() {
        return walker.getCurrentMove();
    }

    public final boolean hasNoAnnotation() {
        return !walker.getCurrentMove().isMainVariation();
    }

    public final boolean isVariation() {
        return walker.isAtMainLineStart();
    }

    public final void goToParent() {
        walker.goToParentNode();
    }

    public final ChessPosition getBoardPosition() {
        return walker.getCurrentPosition();
    }

    public final String getMoveAnnotation() {
        return walker.getCurrentMove().getPreMoveComment();
    }

    public final Vector getMoveHistory() {
        return walker.getPathIndices();
    }

    public final com.talviro.chess.pgn.ChessMove getMove() {
        return walker.getCurrentMove();
    }

    public final MoveNode getNode() {
        return walker.getCurrentNode();
    }

    public final String getMoveComment() {
        return walker.getCurrentMove().getPostMoveComment();
    }

    /**
     * Appends text to the current move's comment, separated by a space.
     *
     * @param comment text to append
     */
    public final void appendMoveComment(String comment) {
        com.talviro.chess.pgn.ChessMove move = walker.getCurrentMove();
        String existing = move.getPostMoveComment();
        // Trimming drops the separator when the existing comment is empty: "" and "good" give
        // "good".
        move.setPostMoveComment((existing + " " + comment).trim());
    }

    public final ChessPosition getMovePosition() {
        return walker.getCurrentMove().getPreMovePosition();
    }

    public final void moveToEnd() {
        BoardWalker boardWalker = walker;
        // Steps with goToNextMove until hasNextMove reports false, moving the game's own cursor.
        while (boardWalker.hasNextMove()) {
            boardWalker.goToNextMove();
        }
    }

    public final void rewindIfPresent() {
        if (walker != null) {
            goToRoot();
        }
    }

    public final void updateFen() {
        if (walker.hasParent()) {
            // Runs only away from the root: the position before the current move is recorded as
            // the start FEN, and only then does makeMainLine run.
            String movePosition =
                    walker.getCurrentMove().getPreMovePosition().toFen();
            fen = new Optional<>(movePosition);
            walker.makeMainLine();
        }
    }

    public final void selectVariation(int index) {
        walker.goToMoveNumber(index);
    }

    public final void goToPosition(ChessPosition position) {
        walker.goToPosition(position);
    }

    // --- Tags & metadata ---

    public final void setTag(TagRoster key, String value) {
        // FEN values never go into tagMap; a parsed position replaces the whole tree through
        // setStartPosition if it is valid.
        if (key == TagRoster.FEN) {
            try {
                ChessPosition setupPosition = new ChessPosition(value);
                setupPosition.updateCastlingRights();
                setStartPosition(setupPosition);
            } catch (IllegalArgumentException ignored) {
                // invalid FEN; ignore
            }
        } else if (key == TagRoster.Result) {
            // "1/2" is normalised to "1/2-1/2", the four standard tokens are stored as given, and
            // any other value leaves gameResult unchanged.
            if (value.equals("1/2")) {
                gameResult = "1/2-1/2";
            } else if (value.equals("1/2-1/2")
                    || value.equals("1-0")
                    || value.equals("0-1")
                    || value.equals("*")) {
                gameResult = value;
            }
        } else {
            // Other roster tags are stored as given; an empty value deletes the tag, so the
            // getters fall back to their defaults.
            if (value.isEmpty()) {
                tagMap.remove(key);
            } else {
                tagMap.put(key, value);
            }
        }
    }

    public final void setExtraTag(String key, String value) {
        // SetUp and FEN headers are dropped; the start position is carried only by fen.
        if (key.equals("SetUp") || key.equals("FEN")) {
            return;
        } else if (value.isEmpty()) {
            extraTagMap.remove(key);
        } else {
            // Replacing an existing key keeps its original place in the LinkedHashMap's order.
            extraTagMap.put(key, value);
        }
    }

    public final boolean hasTagNamed(String tagName) {
        // Roster tags match on their exact, case-sensitive enum constant name; extra headers are
        // checked only after that.
        for (TagRoster standardTag : tagMap.keySet()) {
            if (standardTag.name().equals(tagName)) {
                return true;
            }
        }
        return extraTagMap.containsKey(tagName);
    }

    public final EnumMap<TagRoster, String> getTags() {
        // Both tag getters hand out copies, so edits to the returned maps do not reach the game.
        return new EnumMap<>(tagMap);
    }

    public final LinkedHashMap getExtraTags() {
        return new LinkedHashMap<>(extraTagMap);
    }

    public final boolean hasTag(TagRoster tag) {
        return tagMap.containsKey(tag);
    }

    public final Optional<String> getFen() {
        return fen;
    }

    public final String getAnnotator() {
        String annotator = tagMap.get(TagRoster.Annotator);
        return annotator != null ? annotator : "";
    }

    public final boolean isFinished() {
        return !getResult().equals("*");
    }

    public final String getResult() {
        return getGameResult();
    }

    public final String getGameResult() {
        return gameResult;
    }

    public final boolean isInvalid() {
        return !isValid;
    }

    public final String getEvent() {
        // Unset Event, Site, Round, White and Black read as "?" and Date as "????.??.??", which
        // appendGame tests for; the Elo and Annotator getters return "" instead.
        String event = tagMap.get(TagRoster.Event);
        return event == null ? "?" : event;
    }

    public final String getSite() {
        String site = tagMap.get(TagRoster.Site);
        return site == null ? "?" : site;
    }

    public final String getDate() {
        String date = tagMap.get(TagRoster.Date);
        return date == null ? "????.??.??" : date;
    }

    public final String getRound() {
        String round = tagMap.get(TagRoster.Round);
        return round == null ? "?" : round;
    }

    public final String getWhite() {
        String white = tagMap.get(TagRoster.White);
        return white == null ? "?" : white;
    }

    public final String getBlack() {
        String black = tagMap.get(TagRoster.Black);
        return black == null ? "?" : black;
    }

    public final String getBlackElo() {
        String blackElo = tagMap.get(TagRoster.BlackElo);
        return blackElo != null ? blackElo : "";
    }

    /**
     * openings is the ECO table (ContentHolder.value): position to opening name.
     */
    public final Optional lookupOpening(final Map openings) {
        // Use a separate walker over the same tree
        BoardWalker traversalWalker = new BoardWalker(walker.getTree());

        // Walk to the end of the mainline
        while (traversalWalker.hasNextMove()) {
            traversalWalker.goToNextMove();
        }
        ChessPosition currentTip = traversalWalker.getCurrentPosition();
        // Positions are looked up as map keys, so this relies on ChessPosition's equals and
        // hashCode. The walker then climbs parent by parent until a position is found or the root
        // is passed; if only the position two plies back is listed, its name is returned.
        String openingName = (String) openings.get(currentTip);
        while (openingName == null && traversalWalker.hasParent()) {
            traversalWalker.goToParentNode();
            ChessPosition parentPosition = traversalWalker.getCurrentPosition();
            openingName = (String) openings.get(parentPosition);
        }
        // No match anywhere on the path gives an empty Optional.
        return Optional.ofNullable(openingName);
    }

    public final void appendGame(final ChessGame source,
                                 boolean includeVariations, boolean includeComment) {
        // The cursor is saved and both games are rewound, since the copier walks source from its
        // root and adds its moves to this game; source is left at its root, and this game's cursor
        // is restored at the end.
        MoveNode currentPos = walker.getCurrentNode();
        goToRoot();
        source.goToRoot();

        Stack<Integer> prefixPath = new Stack<>();
        GameMoveVisitor gameCopier =
                new GameMoveVisitor(this, includeVariations, source, prefixPath);
        source.traverse(gameCopier);

        if (includeComment) {
            // The summary is built from source's headers, skipping each part still at its default:
            // result, then White-Black, then ", Site", then the first four characters of Date.
            // Result 1-0, White "W", Black "B", Site "?" give "1-0 W-B".
            String result = "";
            if (!source.gameResult.equals("*")) {
                result = new StringBuilder(result).append(source.gameResult).append(" ").toString();
            }
            String whiteName = source.getWhite();
            if (!whiteName.equals("?")) {
                result = new StringBuilder(result).append(whiteName).append("-").toString();
            }
            String blackName = source.getBlack();
            if (!blackName.equals("?")) {
                result = new StringBuilder(result).append(blackName).toString();
            }
            String site = source.getSite();
            if (!site.equals("?")) {
                result = new StringBuilder(result).append(", ").append(site).toString();
            }
            String dateTag = source.getDate();
            // Dates shorter than four characters or starting with ???? add nothing.
            if (dateTag.length() >= 4 && !dateTag.startsWith("????")) {
                result = new StringBuilder(result).append(" ")
                        .append(source.getDate().substring(0, 4)).toString();
            }
            result = result.trim();
            if (!result.isEmpty()) {
                // The summary is placed after any comment already on whichever move is current
                // after the copy.
                String currentComment = getMoveComment();
                if (!currentComment.isEmpty()) {
                    result = currentComment + " " + result;
                }
                setMoveComment(result);
            }
        }
        walker.setCurrentNode(currentPos);
    }

    public final MoveNode getNodeAt(MoveNode node) {
        return walker.findVariationHead(node);
    }

    public final void setVariationPath(List<Integer> path) {
        BoardWalker boardWalker = walker;
        boardWalker.goToRoot();
        // The path is read from its last element to its first, so [2, 0] selects child 0 from the
        // root and then child 2.
        for (ListIterator<Integer> it = path.listIterator(path.size()); it.hasPrevious(); ) {
            boardWalker.selectChild(it.previous());
        }
    }

    /**
     * Returns the ply count of the current move.
     */
    public final int getPly() {
        return walker.getDepth();
    }

    // Names the app calls these members by.
    public final ArrayList getNextMoves() { return getMainLine(); }
    /**
     * Returns the same list as getNextMoves.
     */
    public final ArrayList getNextMoveAlternatives() { return getMainLine(); }
    public final ArrayList getSiblingMoves() { return getSiblings(); }
    public final ArrayList getCurrentLine() { return getAllMoves(); }
    public final Vector getPath() { return getMoveHistory(); }
    public final void gotoPath(List<Integer> path) { setVariationPath(path); }
    public final void gotoEnd() { moveToEnd(); }
    public final void gotoPly(int ply) { selectVariation(ply); }
    public final int getPlyCount() { return getPly(); }
    public final int getNodeCount() { return getMoveCount(); }
    public final void gotoMoveWithHash(int hash) { selectChild(hash); }
    public final void goToMove(int hash) { selectChild(hash); }
    public final void goBack() { goToParent(); }
    // The next move's alternatives are the cursor's own children, so they are played from where it stands.
    public final void prepareVariationSwitch() { }
    public final boolean addMove(ChessMove move) { return tryAddMove(move); }
    public final void addVariation(List moves, String comment, boolean isVariation) { addMoves(moves, comment, isVariation); }
    public final void promoteVariation() { rewindToStart(); }
    public final void deleteCurrentVariation() { retreat(); }
    public final void deleteToEndOfVariation() { rewindBack(); }
    public final void deletePreviousMoves() { updateFen(); }
    public final void removeComments() { reverseVariations(); }
    public final void removeVariations() { visitAllVariations(); }
    public final String toPgn() { return toPgnText(); }
    public final boolean hasErrors() { return isInvalid(); }
    public final boolean hasNextMove() { return hasNext(); }
    public final com.talviro.chess.pgn.ChessMove getNextMainlineMove() { return walker.getNextMove(); }
    public final com.talviro.chess.pgn.ChessMove getRootMove() { return getMainLineMove(); }
    public final String getGameComment() { return getPositionSuffix(); }
    public final Optional<String> getStartFen() { return getFen(); }
    public final boolean isInVariation() { return hasNoAnnotation(); }
    public final LinkedHashMap getHeaders() { return getExtraTags(); }
    public final void setHeader(String key, String value) { setExtraTag(key, value); }
    /**
     * The leaf move is read through a fresh walker, so the game's cursor plays no part.
     */
    public final com.talviro.chess.pgn.ChessMove getMainlineEndMove() { return new BoardWalker(walker.getTree()).getLeafMove(); }

}
