package net.zalberia.core.constants.indexer;

/**
 * Where the data indexer takes its source files from.
 * The value is stored in the settings with {@link #toString()} and read back with
 * {@link #fromString(String)}.
 */
public enum InputType {

	FROM_DATA_FILES,
	FROM_FOLDER;

	/**
	 * Gives the value whose {@link #toString()} equals the text.
	 *
	 * @param text the stored text
	 * @return the value, or null if the text is null or unknown
	 */
	public static InputType fromString(String text) {
		for (InputType value : values()) {
			if (value.toString().equals(text)) {
				return value;
			}
		}
		return null;
	}
}
