package net.zalberia.desktop.tree.sort;

import java.util.Comparator;

import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.util.compare.ValueComparator;

/**
 * Compares the two user objects.
 *
 */
public class UserObjectComparator implements Comparator {

    /**
     * The comparator.
     */
    private ValueComparator comparator = new ValueComparator();

    /**
     * Compare nodes.
     *
     * @param nodeOne the node one
     * @param nodeTwo the node two
     * @return the int
     */
    public int compareNodes(RosterTreeNode nodeOne, RosterTreeNode nodeTwo) {
        // Only the user objects decide the order. Node position and children have no effect.
        Object leftObject = nodeOne.getValue();
        Object rightObject = nodeTwo.getValue();

        return comparator.compare(leftObject, rightObject);
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Arguments that are not RosterTreeNode throw ClassCastException.
        return compareNodes((RosterTreeNode) o1, (RosterTreeNode) o2);
    }
}
