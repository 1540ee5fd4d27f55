package com.talviro.chess.pgn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A tree structure of nodes with a single root.
 *
 * @param <T> the type of data held by the nodes
 */
public abstract class Tree<T> implements Serializable {

  /** The root element of the tree. */
  private Node<T> rootElement;

  /**
   * Recursively collects all nodes in the tree.
   *
   * @param root  the root node of the tree or subtree
   * @param nodes a list to accumulate all nodes
   */
  public static void collectNodes(Node root, ArrayList nodes) {
    // Pre-order: a node is added before its children, so the root comes first and each subtree
    // follows its parent in getChildren order. Recursion depth equals tree height.
    nodes.add(root);

    for (Node node : (List<Node>) root.getChildren()) {
      collectNodes(node, nodes);
    }
  }

  /**
   * Returns the root element of the tree.
   *
   * @return the root node, or null if the tree is empty
   */
  public final Node getRootElement() {
    return rootElement;
  }

  /**
   * Sets the root element of the tree.
   *
   * @param rootElement the node to set as the root
   */
  public final void setRootElement(MoveNode rootElement) {
    this.rootElement = (Node<T>) rootElement;
    rootElement.markAsRoot();
  }

  /**
   * Returns a string representation of the tree.
   *
   * @return a string representation of all nodes in the tree
   */
  @Override
  public final String toString() {
    ArrayList allNodes = new ArrayList<>();
    // Lists every node in that same pre-order, root first.
    collectNodes(rootElement,allNodes);
    return allNodes.toString();
  }
}
