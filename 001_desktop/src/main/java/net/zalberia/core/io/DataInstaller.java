package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.zalberia.core.settings.Settings;

/**
 * Installs data files and repositories into the data directory, and builds repository indexes.
 */
public final class DataInstaller {

	private DataInstaller() {
	}

	/**
	 * Installs what a stream holds: a game system or catalogue into its game system's folder of
	 * the data directory, a roster into the work directory, or every data file listed by a
	 * repository index (.bsi, .bsr).
	 *
	 * @param stream the content
	 * @param sourceDescription where it came from: a URL or a file URI
	 * @param dataDirectory the data directory
	 * @param workDirectory the work directory for rosters
	 * @param settings the settings (repository URLs)
	 * @throws IOException if reading or installing fails ({@link net.zalberia.core.data.DataException}
	 *                     for a data file that cannot be installed)
	 */
	public static void install(InputStream stream, String sourceDescription, File dataDirectory, File workDirectory, Settings settings) throws IOException {
		throw new UnsupportedOperationException("Installing data files is not implemented yet");
	}

	/**
	 * Builds a repository index in place: writes the index into the source folder.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param sourceDirectory the folder holding the data files
	 * @param oldExtensions true for the old ".cat.zip"/".gst.zip" names
	 * @return the index file written, or null
	 * @throws IOException if reading or writing fails
	 */
	public static File buildIndex(String name, String url, String description, File sourceDirectory, boolean oldExtensions) throws IOException {
		throw new UnsupportedOperationException("Building a repository index is not implemented yet");
	}

	/**
	 * Builds a repository as separate files: the zipped index and the zipped data files in the
	 * target folder.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param files the data files
	 * @param targetDirectory the target folder
	 * @param oldExtensions true for the old ".cat.zip"/".gst.zip" names
	 * @return the index file written, or null
	 * @throws IOException if reading or writing fails
	 */
	public static File buildIndex(String name, String url, String description, List<File> files, File targetDirectory, boolean oldExtensions) throws IOException {
		throw new UnsupportedOperationException("Building a repository index is not implemented yet");
	}

	/**
	 * Builds a single-file repository (.bsr) holding the index and all data files.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param files the data files
	 * @param targetFile the repository file
	 * @return the repository file written, or null
	 * @throws IOException if reading or writing fails
	 */
	public static File buildIndex(String name, String url, String description, List<File> files, File targetFile) throws IOException {
		throw new UnsupportedOperationException("Building a repository file is not implemented yet");
	}
}
