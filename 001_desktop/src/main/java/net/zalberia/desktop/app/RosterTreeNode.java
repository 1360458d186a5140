package net.zalberia.desktop.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The Class RosterTreeNode.
 */
public class RosterTreeNode implements MutableTreeNode {

    /**
     * The children.
     */
    private List<RosterTreeNode> children;

    /**
     * The user object.
     */
    private Object userObject;

    /**
     * The parent.
     */
    private MutableTreeNode parent;

    /**
     * The comparator.
     */
    private Comparator<RosterTreeNode> comparator;

    /**
     * The path.
     */
    private TreeNode[] path;

    /**
     * Instantiates a new roster tree node.
     *
     * @param userObject the user object
     * @param comparator the comparator
     */
    public RosterTreeNode(Object userObject, Comparator<RosterTreeNode> comparator) {
        // Children start empty, so a new node is a leaf until something is inserted. The
        // comparator is used only by sort and can be replaced later through setComparator.
        this.userObject = userObject;
        this.comparator = comparator;
        children = new ArrayList<RosterTreeNode>();
    }

    /**
     * Returns the path from the root, to get to this node. The last element
     * in the path is this node.
     *
     * @return The path.
     */
    public TreeNode[] getNodePath() {
        // The path is rebuilt on every call, because inserts, removals and moves of this node or
        // of any ancestor change it.
        buildPath();
        return path;
    }

    /**
     * Re-reads the children for display. The nodes keep no display text of their own, because
     * the cell renderer reads the user object on every paint, so every child node is kept as it
     * is (callers hold on to them). Only the order is refreshed: each level with a comparator is
     * sorted again, since a changed name or value can move a node. Levels without a comparator
     * keep their order.
     */
    public void refreshChildren() {
        if (comparator != null) {
            Collections.sort(children, comparator);
        }
        for (RosterTreeNode childrenNode : children) {
            childrenNode.refreshChildren();
        }
    }

    /**
     * Builds the path.
     */
    private void buildPath() {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        // Walks parent links up to the node with no parent, then reverses the list so the root
        // comes first and this node last. For example, root > army > unit gives [root, army,
        // unit].
        TreeNode node = this;
        while (node != null) {
            nodes.add(node);
            node = node.getParent();
        }
        Collections.reverse(nodes);
        path = nodes.toArray(new TreeNode[nodes.size()]);
    }

    /**
     * Sorts the children and, recursively, their children.
     */
    public void sortChildren() {
        // Each level is sorted with the comparator held by its own node, so different levels can
        // use different orders. Collections.sort is stable, so nodes that compare equal keep their
        // insertion order. With two or more children the comparator must not be null, because
        // RosterTreeNode has no natural ordering.
        Collections.sort(children, comparator);
        for (RosterTreeNode childrenNode : children) {
            childrenNode.sortChildren();
        }
    }

    /**
     * Adds a child at the end.
     *
     * @param newChild the new child
     */
    public void add(MutableTreeNode newChild) {
        // A node that is already a child moves to the end: insert detaches it first, so the list
        // is one shorter by then.
        insert(newChild, newChild.getParent() == this ? children.size() - 1 : children.size());
    }

    /**
     * Insert.
     *
     * @param child the child
     * @param index the index
     */
    @Override
    public void insert(MutableTreeNode child, int index) {
        // Only RosterTreeNode children are accepted. Any other MutableTreeNode throws
        // ClassCastException here.
        RosterTreeNode rosterChild = (RosterTreeNode) child;
        // Detaching from the old parent first keeps a node from being listed under two parents at
        // once.
        rosterChild.removeFromParent();
        // The index must lie between 0 and the current child count, otherwise ArrayList throws.
        children.add(index, rosterChild);
        rosterChild.setParent(this);
    }

    /**
     * Index of child.
     *
     * @param child the child
     * @return the int
     */
    public int indexOfNode(RosterTreeNode child) {
        return children.indexOf(child);
    }

    /**
     * Appends a child at the end.
     *
     * @param newChild the new child
     */
    public void addChild(MutableTreeNode newChild) {
        insert(newChild, newChild.getParent() == this ? children.size() - 1 : children.size());
    }

    /**
     * Removes the child at the given index.
     *
     * @param childIndex the child index
     */
    @Override
    public void remove(int childIndex) {
        // Clears the child's back link so it no longer reports this node as its parent.
        MutableTreeNode child = children.remove(childIndex);
        if (child != null) {
            child.setParent(null);
        }
    }

    /**
     * Removes the given child.
     *
     * @param aChild the child
     */
    @Override
    public void remove(MutableTreeNode aChild) {
        // Nodes of other types are ignored. A RosterTreeNode that is not a child gives index -1,
        // which the list rejects with an exception.
        if (aChild instanceof RosterTreeNode) {
            remove(getIndex(aChild));
        }
    }

    /**
     * Removes all children.
     */
    public void clearChildren() {
        // Iterates over a copy because each remove shrinks the live children list.
        Iterator<MutableTreeNode> it = new ArrayList<MutableTreeNode>(getChildNodes()).iterator();
        while (it.hasNext()) {
            remove(it.next());
        }
    }

    /**
     * Removes this node from its parent.
     */
    @Override
    public void removeFromParent() {
        // A root node has no parent, so this does nothing.
        if (parent != null) {
            parent.remove(this);
        }
    }

    /**
     * Sets the parent.
     *
     * @param newParent the new parent
     */
    @Override
    public void setParent(MutableTreeNode newParent) {
        // Only sets the back link and does not add this node to the parent's children. insert
        // keeps both sides in step.
        parent = newParent;
    }

    /**
     * Sets the user object.
     *
     * @param object the new user object
     */
    @Override
    public void setUserObject(Object object) {
        this.userObject = object;
    }

    /**
     * Children.
     *
     * @return the enumeration
     */
    @Override
    public Enumeration<MutableTreeNode> children() {
        // The enumeration reads the live list, so inserts or removals made while enumerating
        // change what it yields.
        return new Enumeration<MutableTreeNode>() {

            private int nextIndex = 0;

            @Override
            public boolean hasMoreElements() {
                if (nextIndex == children.size()) {
                    return false;
                }
                return true;
            }

            /**
             * Next child.
             *
             * @return the mutable tree node
             */
            public MutableTreeNode nextChild() {
                MutableTreeNode next = children.get(nextIndex);
                nextIndex++;
                return next;
            }

            @Override
            public MutableTreeNode nextElement() {
                return nextChild();
            }
        };
    }

    /**
     * Gets the user object.
     *
     * @return the user object
     */
    public Object getValue() {
        return userObject;
    }

    /**
     * Gets the allows children.
     *
     * @return the allows children
     */
    @Override
    public boolean getAllowsChildren() {
        // Every node accepts children, so isLeaf depends only on the current child count.
        return true;
    }

    /**
     * Gets the child at.
     *
     * @param childIndex the child index
     * @return the child at
     */
    @Override
    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    /**
     * Gets the child count.
     *
     * @return the child count
     */
    @Override
    public int getChildCount() {
        return children.size();
    }

    /**
     * Gets the index.
     *
     * @param node the node
     * @return the index
     */
    @Override
    public int getIndex(TreeNode node) {
        // Uses equals through indexOf and returns -1 when the node is not a child.
        return children.indexOf(node);
    }

    /**
     * Gets the parent.
     *
     * @return the parent
     */
    @Override
    public TreeNode getParent() {
        return parent;
    }

    /**
     * Checks if is leaf.
     *
     * @return true, if is leaf
     */
    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    /**
     * Sets the comparator.
     *
     * @param comparator the new comparator
     */
    public void setComparator(Comparator<RosterTreeNode> comparator) {
        this.comparator = comparator;
    }

    public List<RosterTreeNode> getChildNodes() {
        // Returns the live list, so changes made through it bypass the parent-link updates done by
        // insert and remove.
        return children;
    }
}
