package net.zalberia.engine.constants;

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
		 * Gets the number of faces, numbered 1 to that number.
		 *
		 * @return the number of faces, e.g. 6 for D6
		 */
		public int getSides() {
			return Integer.parseInt(name().substring(1));
		}

		/**
		 * Gets the strings of all values, in declaration order.
		 *
		 * @return a new modifiable list
		 */
		public static List<String> getStrings() {
			return RenderConstants.strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static DiceType fromString(String text) {
			return RenderConstants.find(values(), text);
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
		 * Tells whether a die's result (plus the modifier) meets the target value.
		 *
		 * @param result the result plus the modifier
		 * @param targetValue the target value
		 * @return true for a success
		 */
		public boolean isMet(int result, int targetValue) {
			switch (this) {
			case AT_LEAST:
				return result >= targetValue;
			case AT_MOST:
				return result <= targetValue;
			case EXACTLY:
				return result == targetValue;
			case GREATER_THAN:
				return result > targetValue;
			default:
				return result < targetValue;
			}
		}

		/**
		 * Gets the strings of all values, in declaration order.
		 *
		 * @return a new modifiable list
		 */
		public static List<String> getStrings() {
			return RenderConstants.strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static TargetType fromString(String text) {
			return RenderConstants.find(values(), text);
		}
	}
}
