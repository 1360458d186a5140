package net.zalberia.engine.util.comparators;

import java.util.Comparator;

import net.zalberia.model.catalogue.Entry;

/**
 * Orders entries by name, ignoring case. Null entries and null names come first.
 */
public class EntryComparator implements Comparator<Entry> {

	@Override
	public int compare(Entry left, Entry right) {
		String leftName = left == null ? null : left.getName();
		String rightName = right == null ? null : right.getName();
		if (leftName == null || rightName == null) {
			return leftName == null ? (rightName == null ? 0 : -1) : 1;
		}
		int result = String.CASE_INSENSITIVE_ORDER.compare(leftName, rightName);
		return result != 0 ? result : leftName.compareTo(rightName);
	}
}
