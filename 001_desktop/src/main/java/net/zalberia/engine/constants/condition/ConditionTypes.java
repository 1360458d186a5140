package net.zalberia.engine.constants.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * The comparisons of a condition, read as "if [parent] has [type] [value] [field]".
 * The string of each value is its {@link #toString()}, which is what gets stored in the data.
 */
public enum ConditionTypes {
	EQUAL_TO("equal to"),
	NOT_EQUAL_TO("not equal to"),
	AT_LEAST("at least"),
	AT_MOST("at most"),
	GREATER_THAN("greater than"),
	LESS_THAN("less than");

	private final String text;

	ConditionTypes(String text) {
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
	public static List<String> names() {
		List<String> strings = new ArrayList<>();
		for (ConditionTypes value : values()) {
			strings.add(value.toString());
		}
		return strings;
	}
}
