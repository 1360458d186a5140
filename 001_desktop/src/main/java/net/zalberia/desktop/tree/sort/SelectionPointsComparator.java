package net.zalberia.desktop.tree.sort;

import java.util.Comparator;

import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.model.roster.Selection;

/**
 * Compares two selections by the points cost, highest first.
 *
 */
public class SelectionPointsComparator implements Comparator {

    /**
     * Compare nodes.
     *
     * @param leftNode  the node one
     * @param rightNode the node two
     * @return the int
     */
    public int compareNodes(RosterTreeNode leftNode, RosterTreeNode rightNode) {
        Object leftObject = leftNode.getValue();
        Object rightObject = rightNode.getValue();

        if ((leftObject instanceof Selection) && (rightObject instanceof Selection)) {
            Selection leftSelection = (Selection) leftObject;
            Selection rightSelection = (Selection) rightObject;

            RosterEngine engine = DataRepository.getRosterEngine();
            // Right minus left puts higher points first. For example, left 50 and right 120 give
            // 70, so the left node sorts after the right one.
            double diff = engine.getSelectionPoints(rightSelection) - engine.getSelectionPoints(leftSelection);
            // Only the sign of the difference is returned, because casting the double to int would
            // turn a gap like 0.5 into 0.
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            } else {
                return 0;
            }
        } else {
            //Anything other than two selections keeps its order
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNodes((RosterTreeNode) o1, (RosterTreeNode) o2);
    }
}
