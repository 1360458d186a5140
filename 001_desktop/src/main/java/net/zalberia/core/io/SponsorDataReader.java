package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;

import net.zalberia.model.sponsormessage.SponsorData;

/**
 * Reads the sponsor message file (sponsorMessages.xml).
 */
public final class SponsorDataReader {

	private SponsorDataReader() {
	}

	/**
	 * Reads a sponsor message file.
	 *
	 * @param file the file
	 * @return the sponsor data
	 * @throws IOException if the file cannot be read
	 */
	public static SponsorData read(File file) throws IOException {
		throw new UnsupportedOperationException("Reading sponsor messages is not implemented yet");
	}
}
