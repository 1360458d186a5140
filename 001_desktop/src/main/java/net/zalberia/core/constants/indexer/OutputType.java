package net.zalberia.core.constants.indexer;

/**
 * How the data indexer writes the repository.
 * The value is stored in the settings with {@link #toString()} and read back with
 * {@link #fromString(String)}.
 */
public enum OutputType {

	SEPARATE_FILES,
	SINGLE_FILE,
	IN_PLACE;

	/**
	 * Gives the value whose {@link #toString()} equals the text.
	 *
	 * @param text the stored text
	 * @return the value, or null if the text is null or unknown
	 */
	public static OutputType fromString(String text) {
		for (OutputType value : values()) {
			if (value.toString().equals(text)) {
				return value;
			}
		}
		return null;
	}
}
