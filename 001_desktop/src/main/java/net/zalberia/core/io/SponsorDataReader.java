package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.stream.StreamSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import net.zalberia.model.sponsormessage.SponsorData;

/**
 * Reads the sponsor message file (sponsorMessages.xml).
 */
public final class SponsorDataReader {

	private static JAXBContext context;

	private SponsorDataReader() {
	}

	/**
	 * Reads a sponsor message file.
	 *
	 * @param file the file
	 * @return the sponsor data
	 * @throws IOException if the file cannot be read
	 */
	public static synchronized SponsorData read(File file) throws IOException {
		try {
			if (context == null) {
				context = JAXBContext.newInstance(SponsorData.class);
			}
			return context.createUnmarshaller().unmarshal(new StreamSource(file), SponsorData.class).getValue();
		} catch (JAXBException e) {
			throw new IOException("Cannot read sponsor messages from " + file.getAbsolutePath(), e);
		}
	}
}
