package net.zalberia.engine.constants.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of the roster that conditions test and modifiers count ("for every [value] [field]
 * in roster"). The one roster field list, used by conditions and modifiers alike.
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum RosterFields {
	POINTS("points"),
	SELECTIONS("selections");

	private final String text;

	RosterFields(String text) {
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
		for (RosterFields value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
