package net.zalberia.engine.constants.types;

/**
 * The kind of target a catalogue link points at. {@link #toString()} is the string stored in
 * {@code Link.getLinkType()}, and {@link #parse(String)} reads it back.
 */
public enum LinkType {
	ENTRY("entry"),
	ENTRY_GROUP("entryGroup"),
	PROFILE("profile"),
	RULE("rule");

	private final String text;

	LinkType(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Parses a link type string, the inverse of {@link #toString()}. Case is ignored, and the
	 * constant's name (e.g. "ENTRY_GROUP") is accepted as well.
	 *
	 * @param text the stored link type
	 * @return the link type, or null if the string is none of them
	 */
	public static LinkType parse(String text) {
		for (LinkType value : values()) {
			if (value.text.equalsIgnoreCase(text) || value.name().equalsIgnoreCase(text)) {
				return value;
			}
		}
		return null;
	}
}
