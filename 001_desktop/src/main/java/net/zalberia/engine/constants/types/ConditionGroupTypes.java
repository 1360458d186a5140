package net.zalberia.engine.constants.types;

import java.util.ArrayList;
import java.util.List;

/**
 * How the conditions of a condition group combine.
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum ConditionGroupTypes {
	AND("and"),
	OR("or");

	private final String text;

	ConditionGroupTypes(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Gets the strings of all values, in declaration order.
	 *
	 * @return a new modifiable, non-empty list
	 */
	public static List<String> getAll() {
		List<String> strings = new ArrayList<>();
		for (ConditionGroupTypes value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
