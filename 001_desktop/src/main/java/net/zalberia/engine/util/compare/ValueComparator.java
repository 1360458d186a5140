package net.zalberia.engine.util.compare;

import java.util.Comparator;

/**
 * Compares any two values: two Comparables of the same class by their natural order, everything
 * else by the text they are shown with (see {@link TextComparator}). Nulls come first.
 */
public class ValueComparator implements Comparator<Object> {

	private final TextComparator textComparator = new TextComparator();

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(Object left, Object right) {
		if (left instanceof Comparable && right != null && left.getClass() == right.getClass()) {
			return ((Comparable) left).compareTo(right);
		}
		return textComparator.compare(left, right);
	}
}
