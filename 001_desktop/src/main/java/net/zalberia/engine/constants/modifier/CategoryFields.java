package net.zalberia.engine.constants.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a category that conditions test and modifiers count ("for every [value] [field]
 * in [category]"). The one category field list, used by conditions and modifiers alike.
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum CategoryFields {
	POINTS("points"),
	SELECTIONS("selections"),
	PERCENTAGE("percentage");

	private final String text;

	CategoryFields(String text) {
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
		for (CategoryFields value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
