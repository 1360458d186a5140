package net.zalberia.core.constants.indexer;

/**
 * Which of the source files the data indexer puts into the repository.
 * The value is stored in the settings with {@link #toString()} and read back with
 * {@link #fromString(String)}.
 */
public enum SourceFilesType {

	ALL_FILES,
	CHOSEN_FILES;

	/**
	 * Gives the value whose {@link #toString()} equals the text.
	 *
	 * @param text the stored text
	 * @return the value, or null if the text is null or unknown
	 */
	public static SourceFilesType fromString(String text) {
		for (SourceFilesType value : values()) {
			if (value.toString().equals(text)) {
				return value;
			}
		}
		return null;
	}
}
