package net.zalberia.engine.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a dice-roll step in the dice tools. Each enum's {@link Object#toString()} is one
 * of its {@code getStrings()} entries, which fill the combo boxes, and {@code fromString} reads
 * the chosen entry back.
 */
public class DiceRollerConstants {

	private DiceRollerConstants() {
	}

	/**
	 * The kind of die rolled.
	 */
	public enum DiceType {
		D3,
		D6,
		D8,
		D10,
		D12,
		D20;

		@Override
		public String toString() {
			return name();
		}

		/**
		 * Gets the strings of all values, in declaration order.
		 *
		 * @return a new modifiable list
		 */
		public static List<String> getStrings() {
			List<String> strings = new ArrayList<>();
			for (DiceType value : values()) {
				strings.add(value.toString());
			}
			return strings;
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static DiceType fromString(String text) {
			for (DiceType value : values()) {
				if (value.toString().equalsIgnoreCase(text)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * How a die's result (plus the modifier) is compared with the target value.
	 */
	public enum TargetType {
		AT_LEAST("at least"),
		AT_MOST("at most"),
		EXACTLY("exactly"),
		GREATER_THAN("greater than"),
		LESS_THAN("less than");

		private final String text;

		TargetType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Gets the strings of all values, in declaration order.
		 *
		 * @return a new modifiable list
		 */
		public static List<String> getStrings() {
			List<String> strings = new ArrayList<>();
			for (TargetType value : values()) {
				strings.add(value.toString());
			}
			return strings;
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static TargetType fromString(String text) {
			for (TargetType value : values()) {
				if (value.toString().equalsIgnoreCase(text)) {
					return value;
				}
			}
			return null;
		}
	}
}
