package net.zalberia.engine.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of roster rendering (viewing, saving, printing). Each option is an enum whose
 * {@link Object#toString()} is one of its {@code getStrings()} entries and is read back with
 * {@code fromString}, so a value stored in the settings survives a save and reload.
 */
public class RenderConstants {

	private RenderConstants() {
	}

	/**
	 * Gets the strings of the given values, in their order.
	 *
	 * @param values the values of one option
	 * @return a new modifiable list
	 */
	static List<String> strings(Object[] values) {
		List<String> strings = new ArrayList<>();
		for (Object value : values) {
			strings.add(value.toString());
		}
		return strings;
	}

	/**
	 * Finds the value whose string is given (case is ignored).
	 *
	 * @param values the values of one option
	 * @param text the string
	 * @return the value, or null if none matches
	 */
	static <E> E find(E[] values, String text) {
		for (E value : values) {
			if (value.toString().equalsIgnoreCase(text)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The output format. HTML comes first: it is the default and the first entry of the format
	 * combo box. Every other value is plain text.
	 */
	public enum OutputFormatOptions {
		HTML("HTML"),
		TEXT("Text");

		private final String text;

		OutputFormatOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static OutputFormatOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * How much is shown: everything, or a compact list.
	 */
	public enum VerbosityRenderOptions {
		VERBOSE("verbose"),
		MINIMAL("minimal");

		private final String text;

		VerbosityRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static VerbosityRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * Spaces per nesting level in text formats.
	 */
	public enum IndentationRenderOptions {
		NO_INDENT("no-indent"),
		INDENT_2("indent-2"),
		INDENT_4("indent-4");

		private final String text;

		IndentationRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static IndentationRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * Where points are shown.
	 */
	public enum PointsRenderOptions {
		NO_POINTS("no-points"),
		ROOT_POINTS("root-points"),
		ALL_POINTS("all-points");

		private final String text;

		PointsRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static PointsRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * Where profiles are shown.
	 */
	public enum ProfileRenderOptions {
		NO_PROFILES("no-profiles"),
		INLINE("inline"),
		SUMMARY("summary");

		private final String text;

		ProfileRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static ProfileRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * Where rules are shown.
	 */
	public enum RuleRenderOptions {
		NO_RULES("no-rules"),
		INLINE("inline"),
		SUMMARY("summary");

		private final String text;

		RuleRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static RuleRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}

	/**
	 * How custom names and descriptions of selections are shown.
	 */
	public enum CustomNameRenderOptions {
		NO_CUSTOM_NAMES("no-custom-names"),
		NAMES("names"),
		NAMES_AND_DESCRIPTIONS("names-and-descriptions");

		private final String text;

		CustomNameRenderOptions(String text) {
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
			return strings(values());
		}

		/**
		 * Finds the value whose string is given (case is ignored).
		 *
		 * @param text the string
		 * @return the value, or null if none matches
		 */
		public static CustomNameRenderOptions fromString(String text) {
			return find(values(), text);
		}
	}
}
