/*
 * Keeps a cursor over a GameTree of ChessMove nodes, moves it through the main line and side
 * variations, and answers queries about the current move and position. addMove gives a node's
 * first child the parent's variation index and each later child one more, so the first child
 * continues the line and later children open deeper variations. Editing methods rewire children
 * lists, shift variation indices with incrementDepth and decrementDepth, then call rehashNodes so
 * key lookup matches the tree. walkTree replays the whole tree into a MoveListener2 in display
 * order.
 */
package com.talviro.chess.pgn;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import unnamed.MoveListener2;

public class BoardWalker implements Serializable {

    private final GameTree tree;
    /**
     * The cursor; it starts at the root, whose ChessMove holds the starting position as its
     * post-move position.
     */
    private MoveNode currentNode;

    public BoardWalker(final GameTree tree) {
        this.tree = tree;
        this.currentNode = (MoveNode) tree.getRootElement();
    }

    /**
     * Unwraps each node's ChessMove in list order into a raw ArrayList, so callers cast the
     * elements.
     */
    public static ArrayList toMoves(List<Node<ChessMove>> nodes) {
        final ArrayList res = new ArrayList();

        for (final Node<ChessMove> node : nodes) {
            res.add(((ChessMove) node.data));
        }
        return res;
    }

    /**
     * Adds one to the variation index of node and, recursively, of every descendant, pushing the
     * whole subtree one level deeper.
     */
    public static void incrementDepth(final MoveNode node) {

        final ChessMove move = (ChessMove) node.data;
        move.setVariationIndex(move.getVariationIndex() + 1);

        for (final Node<ChessMove> sub : (List<Node<ChessMove>>) node.getChildren()) {
            incrementDepth((MoveNode) sub);
        }
    }

    public static void decrementDepth(final MoveNode node) {
        final ChessMove move = (ChessMove) node.data;
        move.setVariationIndex(move.getVariationIndex() - 1);

        for (final Node<ChessMove> sub : (List<Node<ChessMove>>) node.getChildren()) {
            decrementDepth((MoveNode) sub);
        }
    }

    /**
     * Climbs while the visited node's index is still at least the start index, stopping at the
     * first ancestor with a smaller one or at the root. Example: root 0, a 0, b 1, c 1, starting
     * at c: c to b (1), then a (0) stops, so it returns a, the move the variation branches from.
     */
    public static MoveNode findTopmostAtDepth(MoveNode node) {
        final int startDepth = ((ChessMove) node.data).getVariationIndex();
        int d = startDepth;

        while (node.hasParent() && d > startDepth - 1) {
            node = (MoveNode) node.getParent();
            d = ((ChessMove) node.data).getVariationIndex();
        }
        return node;
    }

    public final MoveNode getVariationHead() {
        return findVariationHead(currentNode);
    }

    /**
     * Counts the children of node's parent until one has the same ChessMove hash code; with no
     * match the result is the child count. It returns 0 whenever the cursor itself is at the root.
     */
    public final int getMoveIndex(final MoveNode node) {
        int i = 0;
        if (currentNode.hasParent()) {
            final MoveNode parentNode = (MoveNode)node.getParent();
            int hash = ((ChessMove) node.data).hashCode();
            for (final ChessMove move : (ArrayList<ChessMove>) toMoves(((parentNode).getChildren()))) {
                if (move.hashCode() == hash) {
                    break;
                }
                i++;
            }
        }
        return i;
    }

    /**
     * Follows first children from the cursor to the end of its line.
     */
    public final ChessMove getLeafMove() {
        MoveNode node = currentNode;
        while ((node.children == null ? 0 : node.children.size()) > 0) {
            node = (MoveNode)node.getFirstChild();
        }
        return ((ChessMove) node.data);
    }

    /**
     * Returns the moves that can follow the current one, main continuation first.
     */
    public final ArrayList getSiblingMoves() {
        return toMoves((this.currentNode.getChildren()));
    }

    /**
     * Lists all children of the parent, the current move included, but only when there are at
     * least two; otherwise the list is empty.
     */
    public final ArrayList getAlternatives() {
        ArrayList res = new ArrayList();

        if (hasParentNode()) {
            final MoveNode node = (MoveNode)this.currentNode.getParent();
            if ((node.children == null ? 0 : node.children.size()) > 1) {
                res = toMoves((node.getChildren()));
            }
        }
        return res;
    }

    /**
     * Restarts at the root and steps through first children number times, stopping quietly at the
     * end of the main line; zero or a negative number leaves the cursor at the root.
     */
    public final void goToMoveNumber(final int number) {
        this.currentNode = (MoveNode) tree.getRootElement();
        for (int i = 0; i < number; i++) {
            if (hasNextMove()) {
                this.currentNode = (MoveNode)this.currentNode.getFirstChild();
            }
        }
    }

    /**
     * Keys are ChessMove hash codes as registered by GameTree; an unknown key leaves the cursor
     * where it is.
     */
    public final void goToNodeByKey(final int key) {
        final MoveNode node = tree.getNodeByKey(key);
        if (node != null) {
            this.currentNode = node;
        }
    }

    public final void goToNextMove() {
        final MoveNode nextNode = (MoveNode)this.currentNode.getFirstChild();
        if (nextNode != null) {
            this.currentNode = nextNode;
        }
    }

    /**
     * Out-of-range positions are ignored; 0 is the main continuation.
     */
    public final void selectChild(final int pos) {
        final List<Node<ChessMove>> children = this.currentNode.getChildren();
        if (pos >= 0 && children.size() > pos) {
            this.currentNode = (MoveNode) children.get(pos);
        }
    }

    public final void setCurrentNode(final MoveNode node) {
        this.currentNode = node;
    }

    /**
     * Inside a variation this jumps to the branch point (see findTopmostAtDepth), not to the
     * previous move; on the main line it goes straight to the root.
     */
    public final void goToPreviousMove() {
        final ChessMove move = (ChessMove) this.currentNode.data;
        if (!move.isMainVariation()) {
            this.currentNode = findTopmostAtDepth(currentNode);
        } else {
            goToRoot();
        }
    }

    /**
     * Scans only the main line from the root, the root's own position included; with no matching
     * board the cursor returns to where it was.
     */
    public final void goToPosition(final ChessPosition position) {
        final MoveNode start = currentNode;
        goToRoot();

        while (currentNode != null) {
            final ChessPosition currentPosition = ((ChessMove) currentNode.data).getPostMovePosition();
            if (currentPosition.hasSameBoard(position)) {
                return;
            }
            currentNode = (MoveNode)currentNode.getFirstChild();
        }
        currentNode = start;
    }

    public final void goToParentNode() {
        if (hasParentNode()) {
            currentNode = (MoveNode)currentNode.getParent();
        }
    }

    public final void goToRoot() {
        this.currentNode = (MoveNode) tree.getRootElement();
    }

    public final boolean hasNag(final char nag) {
        return currentNode != null && ((ChessMove) currentNode.data).hasNag(nag);
    }

    public final boolean hasNextMove() {
        return currentNode.getFirstChild() != null;
    }

    public final boolean hasParentNode() {

        // Also rejects a node that is its own parent.
        return currentNode != null
                && (currentNode.getParent() != null)
                && (currentNode.getParent()) != currentNode;
    }

    /**
     * True for the first main-line move: a direct child of the root with an index below 1.
     */
    public final boolean isAtMainLineStart() {
        return tree.getRootElement() == currentNode.getParent() && getCurrentMove().isMainVariation();
    }

    public final boolean hasRoot() {
        return tree.getRootElement() != null;
    }

    /**
     * Reuses an existing child with an equal wrapped move so replaying a known move adds no
     * duplicate; otherwise addMove decides. False only when addMove rejects the move.
     */
    public final boolean goToOrAddMove(final com.talviro.chess.pgn.wrapper.ChessMove chessMove) {
        final List<Node<ChessMove>> children = currentNode.getChildren();
        boolean found = false;

        for (Node<ChessMove> node : children) {
            if (((ChessMove) node.data).getWrappedMove().equals(chessMove)) {
                currentNode = (MoveNode) node;
                found = true;
                break;
            }
        }
        if (!found) {
            return addMove(chessMove);
        }
        return true;
    }

    public final boolean addMove(final com.talviro.chess.pgn.wrapper.ChessMove cmove) {

        final MoveNode parent = currentNode;
        // getPostMovePosition returns a new ChessPosition, so makeMove below works on that object
        // rather than on the one the parent holds.
        final ChessPosition position = ((ChessMove) parent.data).getPostMovePosition();
        MoveNode newNode = null;
        try {
            position.makeMove(cmove);
            // Example: a parent at index 0 with no children gives the new node 0 (it continues the
            // line); with a child already present it gets 1 and opens a variation.
            int variationIndex = ((ChessMove) parent.data).getVariationIndex();
            if ((parent.children == null ? 0 : parent.children.size()) > 0) {
                variationIndex++;
            }
            // The parent's post-move position is the new move's pre-move position.
            final ChessMove move = new ChessMove(cmove, new char[]{}, variationIndex, ((ChessMove) parent.data).getPostMovePosition(), position);
            newNode = tree.addNode(move);
            parent.addChild(newNode);
        } catch (final IllegalStateException exception) {
            // an illegal move leaves the tree unchanged
        }

        if (newNode != null) {
            currentNode = newNode;
            return true;
        }
        return false;
    }

    public final void promoteVariation() {

        // Moves the cursor's variation into its parent's first slot: its subtree goes one level
        // shallower and the former first child's one level deeper. Example: children main (0) and
        // var (1) become var (0) and main (1).
        final MoveNode head = findVariationHead(currentNode);
        if (head != null && head.hasParent()) {
            final MoveNode parent = (MoveNode)head.getParent();
            final MoveNode oldMain = (MoveNode) parent.getChildren().get(0);
            parent.children.remove(head);
            parent.addFirstChild(head);
            decrementDepth(head);
            incrementDepth(oldMain);
            // Keys and structure changed, so the lookup map is rebuilt.
            tree.rehashNodes();
        }
    }

    public final void removeNag(final char nag) {
        if (currentNode != null) {
            ((ChessMove) currentNode.data).removeNag(nag);
        }
    }

    public final void walkTree(final MoveListener2 moveListener2) {
        currentNode = (MoveNode) tree.getRootElement();
        // Numbering starts from the fullmove number of the root position; the cursor is left
        // wherever the walk ends.
        walkVariations(moveListener2, ((MoveNode) tree.getRootElement()).data.getPostMovePosition().getFullmoveNumber(), 0);
    }

    public final void addNag(final char param) {

        if (currentNode != null) {
            ((ChessMove) currentNode.data).addNag(param);
        }
    }

    /**
     * Follows first children from the cursor, reporting each with onMove(move, index, depth,
     * hasMore). When the node just left had extra children, each child i is reported after
     * onSelect at depth+1, its continuation is walked recursively with index+1, then the cursor
     * climbs to that variation's head, back to the parent and forward to the main child, and
     * onClear ends the variation.
     */
    public final void walkVariations(final MoveListener2 listener, final int moveIndex, final int depth) {

        int index = moveIndex;
        while (hasNextMove()) {
            // Counted before stepping, since branching is decided at the parent.
            final int siblings = (currentNode.children == null ? 0 : currentNode.children.size());
            goToNextMove();

            listener.onMove((ChessMove) currentNode.data, index, depth, hasNextMove());

            if (siblings > 1) {
                for (int i = 1; i < siblings; i++) {
                    goToParentNode();
                    listener.onSelect(depth);
                    selectChild(i);
                    listener.onMove((ChessMove) currentNode.data, index, depth + 1, hasNextMove());

                    walkVariations(listener, index + 1, depth + 1);
                    currentNode = findVariationHead(currentNode);
                    goToParentNode();

                    goToNextMove();
                    listener.onClear();
                }
            }
            index++;
        }
    }

    public final boolean isLinear() {
        // True for zero or one child.
        return ((currentNode.children == null ? 0 : currentNode.children.size()) <= 1);
    }

    /**
     * Removes the current node with its subtree and puts the cursor on the parent; the root is
     * never removed.
     */
    public final void deleteMove() {
        if (currentNode != null && currentNode.hasParent()) {
            MoveNode deleted = currentNode;
            final MoveNode parent = (MoveNode)currentNode.getParent();
            if (parent != null) {
                currentNode = parent;

                // When the first child goes and a variation follows, child 1 is lifted one level
                // so it becomes the parent's continuation at the parent's index.
                if (parent.getChildren().indexOf(deleted) == 0 && parent.getChildren().size() > 1) {
                    decrementDepth((MoveNode) parent.getChildren().get(1));
                }
                parent.children.remove(deleted);
            }
            tree.rehashNodes();
        }
    }

    public final void deleteVariation() {
        // Deletes from the head of the cursor's variation downward.
        final MoveNode node = findVariationHead(currentNode);
        if (node != null) {
            currentNode = node;
            deleteMove();
        }
    }

    /**
     * Removes first children until none remain, so every continuation and variation after the
     * cursor goes.
     */
    public final void truncateAfter() {
        while (hasNextMove()) {
            final MoveNode node = currentNode.getFirstChild();
            currentNode.children.remove(node);
            tree.rehashNodes();
        }
    }

    public final void makeMainLine() {
        // Cuts the game so the cursor's parent becomes the root with the cursor's node as its only
        // child, discarding earlier moves and every sibling line. The new root gets a move-less
        // ChessMove whose pre and post positions are the cursor move's pre-move position.
        final MoveNode parent = (MoveNode)currentNode.getParent();
        if (parent != null) {
            tree.setRootElement(parent);
            final ArrayList newChildren = new ArrayList();
            newChildren.add(currentNode);

            ((MoveNode) tree.getRootElement()).setChildren(newChildren);
            ((MoveNode) tree.getRootElement()).data = new ChessMove(null, new char[]{}, 0,
                    currentNode.data.getPreMovePosition(),
                    currentNode.data.getPreMovePosition());
            // The kept line becomes the main line: its subtree is lifted to index 0.
            for (int i = currentNode.data.getVariationIndex(); i > 0; i--) decrementDepth(currentNode);
            tree.rehashNodes();
        }
    }

    /**
     * Counts edges to the topmost ancestor, a ply distance rather than a variation level.
     */
    public final int getDepth() {
        MoveNode node = this.currentNode;
        int depth = 0;
        while (node.hasParent()) {
            node = (MoveNode)node.getParent();
            depth++;
        }
        return depth;
    }

    public final ChessMove getCurrentMove() {
        // A null cursor is reset to the root before reading.
        if (this.currentNode == null) {
            this.currentNode = (MoveNode) tree.getRootElement();
        }
        return (ChessMove) this.currentNode.data;
    }

    public final MoveNode getCurrentNode() {
        return this.currentNode;
    }

    public final ChessPosition getCurrentPosition() {

        // Null when the cursor or its data is missing.
        if (tree != null
                && (this.currentNode != null)
                && (((ChessMove) this.currentNode.data) != null)) {
            return ((ChessMove) this.currentNode.data).getPostMovePosition();
        } else {
            return null;
        }
    }

    /**
     * Returns the topmost ancestor's move, the start-position entry.
     */
    public final ChessMove getBaseMove() {
        MoveNode node = this.currentNode;
        while (node.hasParent()) {
            node = (MoveNode)node.getParent();
        }

        return ((ChessMove) node.data);
    }

    /**
     * From node upward, each step jumps to the current variation's head, records it, and continues
     * from its parent; the list runs innermost first and is empty when node is the root.
     */
    public final ArrayList getPathNodes(MoveNode node) {
        final ArrayList nodes = new ArrayList();

        while (node != (MoveNode) tree.getRootElement()) {
            node = findVariationHead(node);
            nodes.add(node);
            node = (MoveNode)node.getParent();
        }

        return nodes;
    }

    /**
     * Walks from the cursor to the top, recording each node whose variation index differs from its
     * parent's, innermost first; the last entry is the topmost node's first child, or that node
     * itself when it has none.
     */
    public final ArrayList getPathMoves() {
        MoveNode node = currentNode != null ? currentNode : ((MoveNode) tree.getRootElement());
        final ArrayList nodes = new ArrayList();

        // This local shadows the field; only the local climbs.
        MoveNode currentNode = this.currentNode;
        while (currentNode != null && currentNode.hasParent() && ((MoveNode) currentNode.getParent()) != null && ((MoveNode) currentNode.getParent()) != currentNode) {
            currentNode = (MoveNode)currentNode.getParent();

            if (((ChessMove) node.data).getVariationIndex() != ((ChessMove) currentNode.data).getVariationIndex()) {
                nodes.add(node);
            }
            node = currentNode;
        }
        nodes.add(currentNode != null && !currentNode.getChildren().isEmpty() ? (MoveNode) currentNode.getChildren().get(0) : currentNode);
        return nodes;
    }

    // Walks up while the parent is not shallower than the given node; the root maps to its first move.
    public final MoveNode findVariationHead(final MoveNode head) {
        MoveNode node = head;
        int depth = ((ChessMove) node.data).getVariationIndex();

        // Example: a 0, b 1, c 1, starting at c: b's index 1 is above 0 so the climb reaches b;
        // a's 0 is not, so b is the head.
        while (node.hasParent() && ((ChessMove) ((MoveNode)node.getParent()).data).getVariationIndex() > depth - 1) {
            node = (MoveNode)node.getParent();
        }

        if (node == (MoveNode) tree.getRootElement()) {
            node = (MoveNode)node.getFirstChild();
        }

        // An empty tree gives back the root.
        return node != null ? node : ((MoveNode) tree.getRootElement());
    }

    public final char[] getNags() {
        // Empty when there is no cursor.
        return this.currentNode != null ? ((ChessMove) this.currentNode.data).getNags() : new char[]{};
    }

    public final ChessMove getNextMove() {
        return currentNode.getFirstChild() != null ? (ChessMove) (currentNode.getFirstChild()).data : null;
    }

    public final ChessMove getVariationMove() {
        final List<Node<ChessMove>> children = currentNode.getChildren();
        // Only the first variation (child 1); null when there is none.
        return children.size() > 1 ? (ChessMove) ((MoveNode) children.get(1)).data : null;
    }

    /**
     * Counts main-line moves, the root excluded.
     */
    public final int getMainLineLength() {
        MoveNode node = (MoveNode) tree.getRootElement();

        int res = 0;
        while (node.getFirstChild() != null) {
            res++;
            node = (MoveNode)node.getFirstChild();
        }
        return res;
    }

    public final ChessMove getDisplayMove() {
        // The parent's move, or the current one at the top.
        return (this.currentNode.hasParent()) ? (ChessMove) ((MoveNode)this.currentNode.getParent()).data : (ChessMove) this.currentNode.data;
    }

    public final ChessMove getMainMove() {
        // Inside a variation this is the branch point's move; on the main line it is the root's.
        if (!currentNode.data.isMainVariation()) {
            return ((ChessMove) findTopmostAtDepth(currentNode).data);
        } else {
            return ((ChessMove) ((MoveNode) tree.getRootElement()).data);
        }
    }

    /**
     * Child positions of every node on the path except the root, deepest first; empty when the
     * cursor's move wraps no move.
     */
    public final Vector getPathIndices() {
        final Vector<Integer> list = new Vector();
        MoveNode node = currentNode;
        if (node != null && node.data.getWrappedMove() != null) {
            list.add(getMoveIndex(node));
            while (node.hasParent()) {
                node = (MoveNode)node.getParent();
                if (node.hasParent()) {
                    list.add(getMoveIndex(node));
                }
            }
        }
        return list;
    }

    public final ChessMove getStartMove() {
        return ((MoveNode) tree.getRootElement()).data;
    }

    public final ArrayList getMainLineSiblings() {
        // Children of the branch point; on the main line findTopmostAtDepth climbs all the way to
        // the root.
        return toMoves(findTopmostAtDepth(currentNode).getChildren());
    }

    public final GameTree getTree() {
        return this.tree;
    }

    // Names the game wrapper and the app call these members by.
    public final boolean hasParent() { return hasParentNode(); }
    public final boolean hasPreviousMove() { return hasParentNode(); }
    public final ChessMove getMove() { return getCurrentMove(); }
    public final ChessMove currentNode() { return getCurrentMove(); }
    public final ChessMove getCurrentVariationMove() { return getVariationMove(); }
    public final ChessPosition getPosition() { return getCurrentPosition(); }
    public final boolean hasPosition() { return getCurrentPosition() != null; }
    public final ChessMove getRoot() { return getStartMove(); }
    public final void goBack() { goToParentNode(); }
    public final void reset() { goToRoot(); }
    /**
     * Counts entries in the tree's hash-keyed node map.
     */
    public final int getMoveCount() { return tree.getNodeCount(); }
}
