/*
 * Adds navigation helpers for BoardWalker: the first child as the main continuation, a parent
 * test, and insertion at the front of the children.
 */
package com.talviro.chess.pgn;

import java.io.Serializable;

public class MoveNode extends Node<ChessMove> implements Serializable {

    public final MoveNode getFirstChild() {
        // Null for a leaf.
        return (children == null ? 0 : children.size()) > 0 ? (MoveNode) (getChildren().get(0)) : null;
    }

    public final boolean hasParent() {
        return getParent() != null;
    }

    public final void markAsRoot() {
        setParent(null);
    }

    public final void addFirstChild(MoveNode node) {
        insertChild(0, node);
    }

}
