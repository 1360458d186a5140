package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import net.zalberia.core.constants.FileExtensions;
import net.zalberia.model.roster.Roster;

/**
 * Finds, reads and writes roster files (.ros, .rosz).
 */
public final class RosterFileIO {

	private RosterFileIO() {
	}

	/**
	 * Lists the roster files directly in a folder (sub-folders are not searched).
	 *
	 * @param directory the folder, e.g. the work directory
	 * @return the files sorted by path; empty if the folder does not exist
	 */
	public static List<File> findFiles(File directory) {
		List<File> files = new ArrayList<>();
		if (directory != null && directory.isDirectory()) {
			files.addAll(FileUtils.listFiles(directory, DataFiles.dataFileFilter(FileExtensions.ROSTER_EXTENSIONS), null));
			Collections.sort(files);
		}
		return files;
	}

	/**
	 * Reads a roster file.
	 *
	 * @param file the file
	 * @return the roster
	 * @throws IOException if the file cannot be read
	 */
	public static Roster loadRoster(File file) throws IOException {
		return loadRoster(file, false);
	}

	/**
	 * Reads a roster file, optionally only its header (name, game system and force ids). As the
	 * header takes in the forces, a roster is always read whole.
	 *
	 * @param file the file
	 * @param headerOnly true to read only the header
	 * @return the roster
	 * @throws IOException if the file cannot be read
	 */
	public static Roster loadRoster(File file, boolean headerOnly) throws IOException {
		return DataFiles.readXml(file, Roster.class, false);
	}

	/**
	 * Writes a roster file; the suffix of the file chooses plain or zipped form.
	 *
	 * @param roster the roster
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	public static void saveRoster(Roster roster, File file) throws IOException {
		DataFiles.writeXml(roster, file);
	}
}
