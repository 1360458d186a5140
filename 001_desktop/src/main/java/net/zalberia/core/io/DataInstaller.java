package net.zalberia.core.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import net.zalberia.core.constants.FileExtensions;
import net.zalberia.core.data.DataException;
import net.zalberia.core.settings.Settings;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.repository.DataIndex;

/**
 * Installs data files and repositories into the data directory, and builds repository indexes.
 * <p>
 * A repository is an index ({@link DataIndex}, "index.xml") listing data files by their path
 * relative to the index. It comes in three forms: a ".bsi" file (a zip holding only the index)
 * beside the zipped data files, an "index.xml" beside the data files, or a ".bsr" file (one zip
 * holding the index and all the data files).
 */
public final class DataInstaller {

	/**
	 * Name of the index inside a .bsi or .bsr file, and of an index written in place.
	 */
	private static final String INDEX_FILE_NAME = "index.xml";

	/**
	 * Name of the zipped index written beside the data files of a separate-files repository.
	 */
	private static final String SEPARATE_INDEX_FILE_NAME = "index.bsi";

	/**
	 * The first bytes of a zip file.
	 */
	private static final byte[] ZIP_SIGNATURE = { 'P', 'K', 3, 4 };

	private static JAXBContext context;

	private DataInstaller() {
	}

	/**
	 * Installs what a stream holds: a game system or catalogue (plain or zipped) into its game
	 * system's folder of the data directory, replacing the installed file with the same id; a
	 * roster into the work directory; or every data file a repository lists: those inside a .bsr
	 * file, or those beside a .bsi or index.xml (fetched relative to the source). A repository's
	 * URL is added to the settings' repository URLs. The stream is closed afterwards.
	 *
	 * @param stream the content
	 * @param sourceDescription where it came from: a URL or a file URI
	 * @param dataDirectory the data directory
	 * @param workDirectory the work directory for rosters
	 * @param settings the settings (repository URLs)
	 * @throws IOException if reading or installing fails ({@link DataException} for content that
	 *                     is not a data file, or a catalogue whose game system is not installed)
	 */
	public static void install(InputStream stream, String sourceDescription, File dataDirectory, File workDirectory, Settings settings) throws IOException {
		byte[] content;
		try (InputStream input = stream) {
			content = IOUtils.toByteArray(input);
		}
		install(content, fileName(sourceDescription), sourceDescription, dataDirectory, workDirectory, settings);
		DataFiles.getCache().clear();
	}

	/**
	 * Builds a repository index in place: writes "index.xml" into the source folder, listing every
	 * data file in it and its sub-folders.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param sourceDirectory the folder holding the data files
	 * @param oldExtensions not used: the data files keep their names
	 * @return the index file written
	 * @throws IOException if writing fails
	 */
	public static File buildIndex(String name, String url, String description, File sourceDirectory, boolean oldExtensions) throws IOException {
		DataIndex index = newIndex(name, url, description);
		for (File file : DataFiles.listDataFiles(sourceDirectory)) {
			index.getDataFiles().add(sourceDirectory.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/'));
		}
		File indexFile = new File(sourceDirectory, INDEX_FILE_NAME);
		FileUtils.writeByteArrayToFile(indexFile, writeIndex(index));
		return indexFile;
	}

	/**
	 * Builds a repository as separate files: the zipped index ("index.bsi") and the zipped data
	 * files in the target folder.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param files the data files
	 * @param targetDirectory the target folder
	 * @param oldExtensions true for the old ".cat.zip"/".gst.zip" names, else ".catz"/".gstz"
	 * @return the index file written
	 * @throws IOException if reading or writing fails
	 */
	public static File buildIndex(String name, String url, String description, List<File> files, File targetDirectory, boolean oldExtensions) throws IOException {
		DataIndex index = newIndex(name, url, description);
		for (File file : files) {
			// The suffix lists are ordered plain, zipped, old-style zipped.
			String[] extensions = DataFiles.isGameSystemFile(file) ? FileExtensions.GAME_SYSTEM_EXTENSIONS : FileExtensions.CATALOGUE_EXTENSIONS;
			String fileName = DataFiles.toFileName(file.getName(), oldExtensions ? extensions[2] : extensions[1]);
			byte[] content = FileUtils.readFileToByteArray(file);
			if (!isZip(content)) {
				content = zip(Collections.singletonMap(DataFiles.toFileName(file.getName(), extensions[0]), content));
			}
			FileUtils.writeByteArrayToFile(new File(targetDirectory, fileName), content);
			index.getDataFiles().add(fileName);
		}
		File indexFile = new File(targetDirectory, SEPARATE_INDEX_FILE_NAME);
		FileUtils.writeByteArrayToFile(indexFile, zip(Collections.singletonMap(INDEX_FILE_NAME, writeIndex(index))));
		return indexFile;
	}

	/**
	 * Builds a single-file repository (.bsr) holding the index and all data files.
	 *
	 * @param name the repository name
	 * @param url the repository URL
	 * @param description the repository description, or null
	 * @param files the data files
	 * @param targetFile the repository file
	 * @return the repository file written
	 * @throws IOException if reading or writing fails
	 */
	public static File buildIndex(String name, String url, String description, List<File> files, File targetFile) throws IOException {
		DataIndex index = newIndex(name, url, description);
		Map<String, byte[]> entries = new LinkedHashMap<>();
		for (File file : files) {
			entries.put(file.getName(), FileUtils.readFileToByteArray(file));
			index.getDataFiles().add(file.getName());
		}
		entries.put(INDEX_FILE_NAME, writeIndex(index));
		FileUtils.writeByteArrayToFile(targetFile, zip(entries));
		return targetFile;
	}

	/**
	 * Installs content by what it is: a repository (zip holding the index, or an index), else a
	 * data file or roster, plain or zipped, told apart by the root element of its XML.
	 */
	private static void install(byte[] content, String fileName, String source, File dataDirectory, File workDirectory, Settings settings) throws IOException {
		Map<String, byte[]> entries = isZip(content) ? unzip(content) : null;
		if (entries != null && entries.containsKey(INDEX_FILE_NAME)) {
			// A .bsr holds the data files as well; a .bsi only the index.
			installIndex(readIndex(entries.get(INDEX_FILE_NAME)), (entries.size() > 1) ? entries : null, source, dataDirectory, workDirectory, settings);
			return;
		}
		if (entries != null && entries.size() != 1) {
			throw new DataException("Not a data file or repository: " + source);
		}
		byte[] xml = (entries == null) ? content : entries.values().iterator().next();
		XMLStreamReader root = readRoot(xml, source);
		String id = root.getAttributeValue(null, "id");
		String name = root.getAttributeValue(null, "name");
		switch (root.getLocalName()) {
		case "dataIndex":
			installIndex(readIndex(xml), null, source, dataDirectory, workDirectory, settings);
			break;
		case "gameSystem":
			File installedGameSystem = GameSystemFinder.findGameSystemFile(dataDirectory, id, false);
			File gameSystemDirectory = (installedGameSystem != null) ? installedGameSystem.getParentFile() : new File(dataDirectory, DataFiles.toDirectoryName(name));
			writeFile(content, fileName, name, FileExtensions.GAME_SYSTEM_EXTENSIONS, gameSystemDirectory, installedGameSystem);
			break;
		case "catalogue":
			String gameSystemId = root.getAttributeValue(null, "gameSystemId");
			File gameSystemFile = GameSystemFinder.findGameSystemFile(dataDirectory, gameSystemId, false);
			if (gameSystemFile == null) {
				throw new DataException("Cannot install the catalogue \"" + name + "\": its game system (id " + gameSystemId + ") is not installed");
			}
			File installedCatalogue = CatalogueFinder.findCatalogueFile(gameSystemFile.getParentFile(), id, false);
			writeFile(content, fileName, name, FileExtensions.CATALOGUE_EXTENSIONS, gameSystemFile.getParentFile(), installedCatalogue);
			break;
		case "roster":
			writeFile(content, fileName, name, FileExtensions.ROSTER_EXTENSIONS, workDirectory, null);
			break;
		default:
			throw new DataException("Not a data file, roster or repository: " + source);
		}
	}

	/**
	 * Installs every data file an index lists, game systems first so their catalogues find them,
	 * and adds the repository's URL to the settings.
	 *
	 * @param entries the entries of the .bsr holding the files, or null to fetch them beside the
	 *                index
	 */
	private static void installIndex(DataIndex index, Map<String, byte[]> entries, String source, File dataDirectory, File workDirectory, Settings settings) throws IOException {
		List<String> paths = new ArrayList<>(index.getDataFiles());
		paths.sort((a, b) -> Boolean.compare(!DataFiles.isGameSystemFile(new File(a)), !DataFiles.isGameSystemFile(new File(b))));
		for (String path : paths) {
			byte[] content;
			if (entries != null) {
				content = entries.get(path);
				if (content == null) {
					throw new DataException("The repository file " + source + " does not hold " + path);
				}
			} else {
				try (InputStream stream = ResourceUtils.openStream(resolve(source, path))) {
					content = IOUtils.toByteArray(stream);
				}
			}
			install(content, fileName(path), source, dataDirectory, workDirectory, settings);
		}
		if (!StringUtils.isEmpty(index.getUrl()) && !settings.getRepositoryUrls().contains(index.getUrl())) {
			settings.addRepositoryUrl(index.getUrl());
		}
	}

	/**
	 * Writes a data file or roster into a folder, in the form (plain or zipped) of its content,
	 * under the source's file name (its suffix made to fit) or else a name made from the data
	 * name. The installed file it replaces is deleted.
	 *
	 * @param extensions the plain suffix first, then the zipped one
	 */
	private static void writeFile(byte[] content, String fileName, String name, String[] extensions, File directory, File installedFile) throws IOException {
		String baseName = name;
		for (String extension : extensions) {
			if (fileName.toLowerCase(Locale.ROOT).endsWith(extension)) {
				baseName = fileName.substring(0, fileName.length() - extension.length());
				break;
			}
		}
		File file = new File(directory, DataFiles.toFileName(baseName, isZip(content) ? extensions[1] : extensions[0]));
		FileUtils.writeByteArrayToFile(file, content);
		if (installedFile != null && !installedFile.equals(file)) {
			FileUtils.deleteQuietly(installedFile);
		}
	}

	/**
	 * Gives the URL of a file listed by an index, relative to the index's URL or file URI.
	 */
	private static URL resolve(String indexSource, String path) throws IOException {
		try {
			return new URL(new URL(indexSource), new URI(null, null, path, null).getRawPath());
		} catch (URISyntaxException e) {
			throw new DataException("Invalid data file path in the index: " + path, e);
		}
	}

	/**
	 * Gives the file name at the end of a URL, file URI or path ("" if none).
	 */
	private static String fileName(String source) {
		String path = source.replaceAll("[?#].*$", "");
		try {
			path = new URI(path).getPath();
		} catch (URISyntaxException e) {
			// a plain path or a URL with unencoded characters: taken as it is
		}
		return (path == null) ? "" : path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Reads the XML up to its root element.
	 */
	private static XMLStreamReader readRoot(byte[] xml, String source) throws DataException {
		try {
			XMLInputFactory factory = XMLInputFactory.newFactory();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(new ByteArrayInputStream(xml));
			reader.nextTag();
			return reader;
		} catch (XMLStreamException e) {
			throw new DataException("Not a data file, roster or repository: " + source, e);
		}
	}

	private static DataIndex newIndex(String name, String url, String description) {
		DataIndex index = new DataIndex();
		index.setName(name);
		index.setUrl(url);
		index.setDescription(description);
		return index;
	}

	private static DataIndex readIndex(byte[] xml) throws DataException {
		try {
			return getContext().createUnmarshaller().unmarshal(new StreamSource(new ByteArrayInputStream(xml)), DataIndex.class).getValue();
		} catch (JAXBException e) {
			throw new DataException("Cannot read the repository index", e);
		}
	}

	private static byte[] writeIndex(DataIndex index) throws DataException {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Marshaller marshaller = getContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(index, output);
			return output.toByteArray();
		} catch (JAXBException e) {
			throw new DataException("Cannot write the repository index", e);
		}
	}

	private static boolean isZip(byte[] content) {
		for (int i = 0; i < ZIP_SIGNATURE.length; i++) {
			if (content.length <= i || content[i] != ZIP_SIGNATURE[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the file entries of a zip (folders left out).
	 */
	private static Map<String, byte[]> unzip(byte[] content) throws IOException {
		Map<String, byte[]> entries = new HashMap<>();
		for (Map.Entry<String, InputStream> entry : DataFiles.readZipEntries(new ByteArrayInputStream(content)).entrySet()) {
			if (!entry.getKey().endsWith("/")) {
				entries.put(entry.getKey(), IOUtils.toByteArray(entry.getValue()));
			}
		}
		return entries;
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(output)) {
			for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(entry.getKey()));
				zip.write(entry.getValue());
				zip.closeEntry();
			}
		}
		return output.toByteArray();
	}

	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(DataIndex.class);
		}
		return context;
	}
}
