/*
 * Checks that adding an existing child again, through add or addChild, moves it to the end of its
 * new parent instead of adding a second copy, and that getNodePath follows the node's current
 * parent after such a move.
 */
package net.zalberia.desktop.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The tree node's moves: a child added again goes to the end, and a moved node's path follows it.
 */
class RosterTreeNodeTest {

	@Test
	void addingAChildAgainMovesItToTheEndAndPathsFollowMoves() {
		RosterTreeNode root = new RosterTreeNode("root", null);
		RosterTreeNode first = new RosterTreeNode("first", null);
		RosterTreeNode second = new RosterTreeNode("second", null);
		RosterTreeNode leaf = new RosterTreeNode("leaf", null);
		root.add(first);
		root.addChild(second);
		first.add(leaf);
		assertArrayEquals(new Object[] { root, first, leaf }, leaf.getNodePath());

		// Re-adding first leaves second at index 0 and first at index 1.
		root.add(first);
		assertEquals(second, root.getChildAt(0));
		assertEquals(first, root.getChildAt(1));
		second.addChild(leaf);
		second.addChild(leaf);
		assertEquals(1, second.getChildCount());
		assertArrayEquals(new Object[] { root, second, leaf }, leaf.getNodePath());
	}
}
