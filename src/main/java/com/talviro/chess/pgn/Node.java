package com.talviro.chess.pgn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for tree nodes holding a payload, a parent link and an ordered list of children.
 *
 * @param <T> node-specific payload type
 */
public abstract class Node<T> implements Serializable {

    /** Backing list of child nodes; lazily initialised on first {@link #addChild}. */
    public List<Node<T>> children;
    /** Node-specific payload; semantics depend on the concrete subclass. */
    public T data;
    private Node<T> parent;

    /**
     * Appends {@code node} as a child of this node and sets this node as its parent.
     *
     * @param node child node to add
     */
    public void addChild(Node node) {
        // The list is created on the first add, so a node that never had children keeps a null
        // list, and the other methods check for that.
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(node);
        node.setParent(this);
    }

    /**
     * Returns the children of this node, or an empty list if it has none.
     *
     * @return child nodes; never {@code null}
     */
    public List getChildren() {
        // With no list yet, a fresh empty list is returned, so adding to it does not attach
        // anything to this node.
        return this.children == null ? new ArrayList<>() : this.children;
    }

    /**
     * Returns the payload associated with this node.
     *
     * @return node-specific data
     */
    public Object getData() {
        return this.data;
    }

    /**
     * Returns the number of direct children.
     *
     * @return child count, or 0 if the children list has not been initialised
     */
    public int childCount() {
        return this.children == null ? 0 : this.children.size();
    }

    /**
     * Returns the parent node.
     *
     * @return parent node, or {@code null} if this is a root node
     */
    public Node getParent() {
        return this.parent;
    }

    /**
     * Returns {@code true} if this node has at least one child.
     *
     * @return {@code true} if children are present
     */
    public boolean hasChildren() {
        return this.childCount() > 0;
    }

    /**
     * Inserts {@code node} at position {@code index} among the children of this node.
     * If {@code index} equals the current child count the node is appended instead.
     *
     * @param index position at which to insert
     * @param node  node to insert
     */
    public void insertChild(int index, Node node) {
        if (index == this.childCount()) {
            this.addChild(node);
        } else {
            // get throws IndexOutOfBoundsException before any change when index is past the
            // current children. With no list yet and index not 0, it throws NullPointerException
            // instead.
            this.children.get(index);
            this.children.add(index, node);
            node.setParent(this);
        }
    }

    /**
     * Removes {@code node} from the children list of this node.
     *
     * @param node child node to remove
     */
    public void removeChild(Node node) {
        // The removed node keeps its parent link. A node that never had children throws
        // NullPointerException here.
        this.children.remove(node);
    }

    /**
     * Replaces the entire child list and sets this node as the parent of each supplied child.
     *
     * @param children new list of child nodes
     */
    public void setChildren(List children) {
        // The given list is kept, not copied, so later changes to it change this node's children.
        // A null list is stored first and then throws NullPointerException in the loop.
        this.children = children;

        for (Object child : children) {
            ((Node) child).setParent(this);
        }
    }

    /**
     * Sets the payload for this node.
     *
     * @param data node-specific data
     */
    public void setData(Object data) {
        // The cast is unchecked, so a payload of the wrong type is not rejected here. It fails
        // only where it is read as T.
        this.data = (T) data;
    }

    /**
     * Sets the parent of this node.
     *
     * @param parent parent node, may be {@code null} for root nodes
     */
    void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * Returns a string representation of this node in the form {@code {data[child1, child2, ...]}}.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        // A node with data e4 and one leaf child with data e5 prints as {e4[{e5[]}]}.
        String tree = "{" + this.getData();
        tree += this.getChildren();
        tree += "}";
        return tree;
    }
}
