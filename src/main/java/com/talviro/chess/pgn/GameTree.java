package com.talviro.chess.pgn;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Nodes are keyed by their move's hashCode. ChessMove does not override it, so keys are identity
 * hashes, and a later move with an equal key replaces the earlier entry.
 */
public class GameTree extends Tree<ChessMove> implements Serializable {

    private final Map<Integer, MoveNode> nodes = new HashMap<Integer, MoveNode>();

    public final MoveNode addNode(final ChessMove move) {
        final MoveNode element = new MoveNode();
        element.data = move;
        nodes.put(move.hashCode(), element);
        return element;
    }

    public final MoveNode getNodeByKey(final int key) {
        return nodes.get(key);
    }

    public final int getNodeCount() {
        return nodes.size();
    }

    public final void rehashNodes() {
        // The map is copied first because the loop refills the map it would otherwise be
        // iterating.
        final HashMap<Integer, MoveNode> tempNodes = new HashMap<Integer, MoveNode>(nodes);
        nodes.clear();

        for (Map.Entry<Integer, MoveNode> entry : tempNodes.entrySet()) {
            final MoveNode node = entry.getValue();
            nodes.put(node.data.hashCode(), node);
        }
    }

}
