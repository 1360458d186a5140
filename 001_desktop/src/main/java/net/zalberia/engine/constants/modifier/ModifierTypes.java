package net.zalberia.engine.constants.modifier;

import java.util.ArrayList;
import java.util.List;

/**
 * What a modifier does to its field: SET reads "set [field] to [value]", the others
 * "[type] [field] by [value]".
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum ModifierTypes {
	SET("set"),
	INCREMENT("increment"),
	DECREMENT("decrement");

	private final String text;

	ModifierTypes(String text) {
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
		for (ModifierTypes value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
