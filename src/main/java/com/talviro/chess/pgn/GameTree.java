/*
 * Extends the generic Tree with a map from each ChessMove's hashCode to its node, so BoardWalker
 * can jump to a node by key. addNode creates and registers a node without linking it. Moves with
 * equal hash codes share one entry, the later one winning.
 */
package com.talviro.chess.pgn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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
        // Rebuilt from the nodes still reachable from the root, so deleted subtrees drop out.
        final ArrayList reachable = new ArrayList();
        collectNodes(getRootElement(), reachable);
        nodes.clear();

        for (Object entry : reachable) {
            final MoveNode node = (MoveNode) entry;
            nodes.put(node.data.hashCode(), node);
        }
    }

}
