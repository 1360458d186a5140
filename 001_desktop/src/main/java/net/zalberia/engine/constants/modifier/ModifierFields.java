package net.zalberia.engine.constants.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The limits of a category or force type that a modifier changes.
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum ModifierFields {
	MIN_SELECTIONS("minSelections"),
	MAX_SELECTIONS("maxSelections"),
	MIN_POINTS("minPoints"),
	MAX_POINTS("maxPoints"),
	MIN_PERCENTAGE("minPercentage"),
	MAX_PERCENTAGE("maxPercentage");

	private final String text;

	ModifierFields(String text) {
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
	public static List<String> getNames() {
		List<String> strings = new ArrayList<>();
		for (ModifierFields value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
