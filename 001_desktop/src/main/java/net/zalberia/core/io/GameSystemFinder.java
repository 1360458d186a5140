package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

import net.zalberia.core.constants.FileExtensions;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.model.gamesystem.GameSystem;

/**
 * Finds, reads and writes game system files (.gst, .gstz, .gst.zip).
 */
public final class GameSystemFinder {

	private GameSystemFinder() {
	}

	/**
	 * Lists the game system files in a folder and its sub-folders.
	 *
	 * @param directory the folder
	 * @return the files sorted by path; empty if the folder does not exist
	 */
	public static List<File> findFiles(File directory) {
		List<File> files = new ArrayList<>();
		if (directory != null && directory.isDirectory()) {
			files.addAll(FileUtils.listFiles(directory, DataFiles.dataFileFilter(FileExtensions.GAME_SYSTEM_EXTENSIONS), TrueFileFilter.INSTANCE));
			Collections.sort(files);
		}
		return files;
	}

	/**
	 * Finds the file of a game system in the data directory.
	 *
	 * @param dataDirectory the data directory
	 * @param gameSystemId the game system id
	 * @param useCache whether loaded data may be taken from the cache
	 * @return the file, or null if the game system is not installed
	 * @throws IOException if the data files cannot be read
	 */
	public static File findGameSystemFile(File dataDirectory, String gameSystemId, boolean useCache) throws IOException {
		for (File file : findFiles(dataDirectory)) {
			if (gameSystemId != null && gameSystemId.equals(loadGameSystem(file, true).getId())) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Reads a game system file.
	 *
	 * @param file the file
	 * @return the game system
	 * @throws IOException if the file cannot be read
	 */
	public static GameSystem loadGameSystem(File file) throws IOException {
		return loadGameSystem(file, false);
	}

	/**
	 * Reads a game system file, optionally only its header (the root element's attributes: id,
	 * name, revision, data version, ...).
	 *
	 * @param file the file
	 * @param headerOnly true to read only the header
	 * @return the game system
	 * @throws IOException if the file cannot be read
	 */
	public static GameSystem loadGameSystem(File file, boolean headerOnly) throws IOException {
		return DataFiles.readXml(file, GameSystem.class, headerOnly);
	}

	/**
	 * Reads a game system of the data directory by its id.
	 *
	 * @param dataDirectory the data directory
	 * @param gameSystemId the game system id
	 * @param useCache whether a loaded game system may be taken from the cache
	 * @return the game system, or null if it is not installed
	 * @throws IOException if the file cannot be read
	 */
	public static GameSystem loadGameSystem(File dataDirectory, String gameSystemId, boolean useCache) throws IOException {
		File file = findGameSystemFile(dataDirectory, gameSystemId, useCache);
		return (file == null) ? null : loadGameSystem(file);
	}

	/**
	 * Reads every game system of the data directory.
	 *
	 * @param dataDirectory the data directory
	 * @param headerOnly true to read only the headers
	 * @return the game systems
	 * @throws IOException if a file cannot be read
	 */
	public static List<GameSystem> loadGameSystems(File dataDirectory, boolean headerOnly) throws IOException {
		List<GameSystem> gameSystems = new ArrayList<>();
		for (File file : findFiles(dataDirectory)) {
			gameSystems.add(loadGameSystem(file, headerOnly));
		}
		return gameSystems;
	}

	/**
	 * Writes a game system file; the suffix of the file chooses plain or zipped form. The game
	 * system's data version is set to the program's data format version.
	 *
	 * @param gameSystem the game system
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	public static void writeGameSystem(GameSystem gameSystem, File file) throws IOException {
		gameSystem.setDataVersion(Resources.dataFormatVersion);
		DataFiles.writeXml(gameSystem, file);
	}
}
