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
import net.zalberia.model.catalogue.Catalogue;

/**
 * Finds, reads and writes catalogue files (.cat, .catz, .cat.zip).
 */
public final class CatalogueFinder {

	private CatalogueFinder() {
	}

	/**
	 * Lists the catalogue files in a folder and its sub-folders.
	 *
	 * @param directory the folder
	 * @return the files sorted by path; empty if the folder does not exist
	 */
	public static List<File> findFiles(File directory) {
		List<File> files = new ArrayList<>();
		if (directory != null && directory.isDirectory()) {
			files.addAll(FileUtils.listFiles(directory, DataFiles.dataFileFilter(FileExtensions.CATALOGUE_EXTENSIONS), TrueFileFilter.INSTANCE));
			Collections.sort(files);
		}
		return files;
	}

	/**
	 * Finds the file of a catalogue in a game system's folder.
	 *
	 * @param gameSystemDirectory the game system's folder
	 * @param catalogueId the catalogue id
	 * @param useCache whether loaded data may be taken from the cache
	 * @return the file, or null if the catalogue is not installed
	 * @throws IOException if the data files cannot be read
	 */
	public static File findCatalogueFile(File gameSystemDirectory, String catalogueId, boolean useCache) throws IOException {
		for (File file : findFiles(gameSystemDirectory)) {
			if (catalogueId != null && catalogueId.equals(loadCatalogue(file, true).getId())) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Reads a catalogue file.
	 *
	 * @param file the file
	 * @return the catalogue
	 * @throws IOException if the file cannot be read
	 */
	public static Catalogue loadCatalogue(File file) throws IOException {
		return loadCatalogue(file, false);
	}

	/**
	 * Reads a catalogue file, optionally only its header (the root element's attributes: id, name,
	 * revision, game system id, data version, ...).
	 *
	 * @param file the file
	 * @param headerOnly true to read only the header
	 * @return the catalogue
	 * @throws IOException if the file cannot be read
	 */
	public static Catalogue loadCatalogue(File file, boolean headerOnly) throws IOException {
		return DataFiles.readXml(file, Catalogue.class, headerOnly);
	}

	/**
	 * Reads a catalogue of a game system's folder by its id.
	 *
	 * @param gameSystemDirectory the game system's folder
	 * @param catalogueId the catalogue id
	 * @param useCache whether a loaded catalogue may be taken from the cache
	 * @return the catalogue, or null if it is not installed
	 * @throws IOException if the file cannot be read
	 */
	public static Catalogue loadCatalogue(File gameSystemDirectory, String catalogueId, boolean useCache) throws IOException {
		File file = findCatalogueFile(gameSystemDirectory, catalogueId, useCache);
		return (file == null) ? null : loadCatalogue(file);
	}

	/**
	 * Writes a catalogue file; the suffix of the file chooses plain or zipped form. The catalogue's
	 * data version is set to the program's data format version.
	 *
	 * @param catalogue the catalogue
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	public static void writeCatalogue(Catalogue catalogue, File file) throws IOException {
		catalogue.setDataVersion(Resources.dataFormatVersion);
		DataFiles.writeXml(catalogue, file);
	}
}
