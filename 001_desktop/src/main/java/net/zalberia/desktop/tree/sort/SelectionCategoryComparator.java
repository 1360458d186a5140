package net.zalberia.desktop.tree.sort;

import java.util.Comparator;

import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Selection;

/**
 * Sorts selections by name and categories by their position in their container's category list.
 */
public class SelectionCategoryComparator implements Comparator {

    /**
     * Compare nodes.
     *
     * @param nodeOne the node one
     * @param nodeTwo the node two
     * @return the int
     */
    public int compareNodes(RosterTreeNode nodeOne, RosterTreeNode nodeTwo) {
        Object leftObject = nodeOne.getValue();
        Object rightObject = nodeTwo.getValue();

        //Two selections, sort by name
        if ((leftObject instanceof Selection) && (rightObject instanceof Selection)) {
            Selection leftSelection = (Selection) leftObject;
            Selection rightSelection = (Selection) rightObject;
            // Names are compared after lowercasing, so "Tank" and "tank" compare equal.
            return leftSelection.getName().toLowerCase().compareTo(rightSelection.getName().toLowerCase());
            //Two categories, "(No Category)" first, then by position in the category list
        } else if ((leftObject instanceof Category) && (rightObject instanceof Category)) {
            Category leftCategory = (Category) leftObject;
            Category rightCategory = (Category) rightObject;

            // The "(No Category)" id sorts before any other category. The left side is checked
            // first, so two such categories give -1.
            if (leftCategory.getCategoryId().equals("(No Category)")) {
                return -1;
            }
            if (rightCategory.getCategoryId().equals("(No Category)")) {
                return 1;
            }

            RosterEngine engine = DataRepository.getRosterEngine();
            // Categories are ordered by their index in their own container's category list. For
            // example, indexes 2 and 5 give -3.
            return engine.getContainer(leftObject).getCategories().indexOf(leftObject)
                    - engine.getContainer(rightObject).getCategories().indexOf(rightObject);
        }
        //Any other combination keeps its order
        return 0;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNodes((RosterTreeNode) o1, (RosterTreeNode) o2);
    }
}
