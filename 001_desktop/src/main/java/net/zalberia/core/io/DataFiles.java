package net.zalberia.core.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import net.zalberia.core.constants.FileExtensions;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Roster;

/**
 * Data files and paths: the data directory layout, file type checks, file names, stream and
 * string writing, zip reading and the in-memory cache of loaded data files.
 */
public final class DataFiles {

	/**
	 * Suffix of a single-file repository.
	 */
	private static final String REPOSITORY_EXTENSION = ".bsr";

	/**
	 * Suffixes of the zipped data and roster files; the zip holds one entry, the plain file.
	 */
	private static final String[] ZIPPED_EXTENSIONS = { ".gstz", ".catz", ".rosz", ".zip" };

	/**
	 * Loaded data files, keyed by the caller's choice (e.g. a file path or an id).
	 */
	private static final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	private static File rootDirectory;
	private static File dataDirectory;
	private static Settings settings;

	/**
	 * The JAXB context of the file roots (game system, catalogue, roster), created on first use.
	 */
	private static JAXBContext context;

	private DataFiles() {
	}

	/**
	 * Sets up the data file layer before the finders are used: remembers the directories and the
	 * settings, creates the data directory and empties the cache.
	 *
	 * @param rootDirectory the program's root directory
	 * @param dataDirectory the data directory (game system folders and settings.xml)
	 * @param settings the settings
	 * @throws IOException if the data directory cannot be created
	 */
	public static void initialise(File rootDirectory, File dataDirectory, Settings settings) throws IOException {
		DataFiles.rootDirectory = rootDirectory;
		DataFiles.dataDirectory = dataDirectory;
		DataFiles.settings = settings;
		FileUtils.forceMkdir(dataDirectory);
		cache.clear();
	}

	/**
	 * Gives the in-memory cache of loaded data files.
	 *
	 * @return the cache
	 */
	public static Map<String, Object> getCache() {
		return cache;
	}

	/**
	 * Opens a stream on a file. The caller closes it.
	 *
	 * @param file the file
	 * @return the stream of the file's bytes
	 * @throws IOException if the file cannot be opened
	 */
	public static InputStream openStream(File file) throws IOException {
		return FileUtils.openInputStream(file);
	}

	/**
	 * Writes a stream to a file, creating the parent folders. The stream is closed afterwards.
	 *
	 * @param stream the stream
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	public static void writeStream(InputStream stream, File file) throws IOException {
		FileUtils.copyInputStreamToFile(stream, file);
	}

	/**
	 * Writes a string to a file as UTF-8, creating the parent folders.
	 *
	 * @param text the text
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	public static void writeString(String text, File file) throws IOException {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	/**
	 * Reads every entry of a zip stream into memory. The stream is closed afterwards.
	 *
	 * @param stream the zip stream
	 * @return entry name to entry content; directory entries end in "/" and are empty
	 * @throws IOException if the zip cannot be read
	 */
	public static HashMap<String, InputStream> readZipEntries(InputStream stream) throws IOException {
		HashMap<String, InputStream> entries = new HashMap<>();
		try (ZipInputStream zip = new ZipInputStream(stream)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				entries.put(entry.getName(), new ByteArrayInputStream(IOUtils.toByteArray(zip)));
			}
		}
		return entries;
	}

	/**
	 * Checks for a game system file (.gst, .gstz, .gst.zip).
	 *
	 * @param file the file
	 * @return true if the name has a game system suffix
	 */
	public static boolean isGameSystemFile(File file) {
		return endsWithAny(file.getName(), FileExtensions.GAME_SYSTEM_EXTENSIONS);
	}

	/**
	 * Checks for a catalogue file (.cat, .catz, .cat.zip).
	 *
	 * @param file the file
	 * @return true if the name has a catalogue suffix
	 */
	public static boolean isCatalogueFile(File file) {
		return endsWithAny(file.getName(), FileExtensions.CATALOGUE_EXTENSIONS);
	}

	/**
	 * Checks for a zip archive (.zip).
	 *
	 * @param file the file
	 * @return true if the name ends in ".zip"
	 */
	public static boolean isZipArchive(File file) {
		return endsWithAny(file.getName(), new String[] { ".zip" });
	}

	/**
	 * Checks for a Mac disk image (.dmg).
	 *
	 * @param file the file
	 * @return true if the name ends in ".dmg"
	 */
	public static boolean isDiskImage(File file) {
		return endsWithAny(file.getName(), new String[] { ".dmg" });
	}

	/**
	 * Checks for a Windows installer (.exe).
	 *
	 * @param file the file
	 * @return true if the name ends in ".exe"
	 */
	public static boolean isSetupExecutable(File file) {
		return endsWithAny(file.getName(), new String[] { ".exe" });
	}

	/**
	 * Checks whether a path already ends with the repository suffix ".bsr".
	 *
	 * @param path the path
	 * @return true if it does
	 */
	public static boolean hasRepositoryExtension(String path) {
		return endsWithAny(path, new String[] { REPOSITORY_EXTENSION });
	}

	/**
	 * Gives a filter accepting names that end with any of the suffixes, ignoring case.
	 *
	 * @param suffixes the suffixes, e.g. {@link FileExtensions#DATA_FILE_EXTENSIONS}
	 * @return the filter
	 */
	public static IOFileFilter dataFileFilter(String[] suffixes) {
		return new SuffixFileFilter(suffixes, IOCase.INSENSITIVE);
	}

	/**
	 * Lists the game system and catalogue files in a folder and its sub-folders.
	 *
	 * @param directory the folder
	 * @return the files sorted by path; empty if the folder does not exist
	 */
	public static List<File> listDataFiles(File directory) {
		List<File> files = new ArrayList<>();
		if (directory != null && directory.isDirectory()) {
			files.addAll(FileUtils.listFiles(directory, dataFileFilter(FileExtensions.DATA_FILE_EXTENSIONS), TrueFileFilter.INSTANCE));
			Collections.sort(files);
		}
		return files;
	}

	/**
	 * Checks whether the data directory holds any game system or catalogue file.
	 *
	 * @param dataDirectory the data directory
	 * @return true if there is at least one data file
	 */
	public static boolean hasDataFiles(File dataDirectory) {
		return !listDataFiles(dataDirectory).isEmpty();
	}

	/**
	 * Gives the name for the temporary copy of a data file. It keeps the original name, so the
	 * copy keeps its suffix.
	 *
	 * @param source the data file
	 * @return the file name of the copy
	 */
	public static String tempFileName(File source) {
		return source.getName();
	}

	/**
	 * Turns a name (e.g. a game system name) into a safe folder name.
	 *
	 * @param name the name
	 * @return the folder name; empty if nothing usable is left
	 */
	public static String toDirectoryName(String name) {
		return toSafeName(name);
	}

	/**
	 * Turns a name into a safe file name with the given suffix. A game system or catalogue suffix
	 * already on the name is replaced, not doubled.
	 *
	 * @param name the name
	 * @param extension the suffix with its dot, e.g. ".gstz", or null to add none
	 * @return the file name
	 */
	public static String toFileName(String name, String extension) {
		String baseName = (name == null) ? "" : name;
		String lowerName = baseName.toLowerCase(Locale.ROOT);
		for (String suffix : FileExtensions.DATA_FILE_EXTENSIONS) {
			if (lowerName.endsWith(suffix)) {
				baseName = baseName.substring(0, baseName.length() - suffix.length());
				break;
			}
		}
		String fileName = toSafeName(baseName);
		return (extension == null) ? fileName : fileName + extension;
	}

	/**
	 * Gives the folder of the data directory that holds a game system and its catalogues.
	 *
	 * @param dataDirectory the data directory
	 * @param gameSystemId the game system id
	 * @param useCache whether loaded data may be taken from the cache
	 * @return the folder of the game system's file; if it is not installed, the folder named after
	 *         the id where it would go (it may not exist)
	 * @throws IOException if the data files cannot be read
	 */
	public static File getGameSystemDirectory(File dataDirectory, String gameSystemId, boolean useCache) throws IOException {
		File gameSystemFile = GameSystemFinder.findGameSystemFile(dataDirectory, gameSystemId, useCache);
		return (gameSystemFile != null) ? gameSystemFile.getParentFile() : new File(dataDirectory, toDirectoryName(gameSystemId));
	}

	/**
	 * Checks whether any data file in the data directory was written by a newer data format
	 * than this program reads.
	 *
	 * @param dataDirectory the data directory
	 * @return true if a newer-format file is present
	 * @throws IOException if the data files cannot be read
	 */
	public static boolean hasNewerFileVersions(File dataDirectory) throws IOException {
		for (File file : listDataFiles(dataDirectory)) {
			String version = isGameSystemFile(file) ? GameSystemFinder.loadGameSystem(file, true).getDataVersion()
					: CatalogueFinder.loadCatalogue(file, true).getDataVersion();
			if (version != null && version.matches("\\d+") && Integer.parseInt(version) > Integer.parseInt(Resources.dataFormatVersion)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes a roster through an XSL stylesheet into a file: the roster's own XML (as in a roster
	 * file) is the input of the transformation.
	 *
	 * @param roster the roster
	 * @param xslStylesheet the stylesheet
	 * @param destination the output file
	 * @throws IOException if reading or writing fails, or the stylesheet cannot be applied
	 */
	public static void exportRoster(Roster roster, File xslStylesheet, File destination) throws IOException {
		try {
			StringWriter xml = new StringWriter();
			JAXBContext.newInstance(Roster.class).createMarshaller().marshal(roster, xml);
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslStylesheet));
			try (OutputStream stream = FileUtils.openOutputStream(destination)) {
				transformer.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(stream));
			}
		} catch (JAXBException | TransformerException e) {
			throw new IOException("Cannot export the roster with " + xslStylesheet.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reads a game system, catalogue or roster file, plain XML or zipped (the zip's first file).
	 *
	 * @param file the file
	 * @param type the class of the root element
	 * @param headerOnly true to read only the root element's attributes (the rest of the file is skipped)
	 * @return the object
	 * @throws IOException if the file cannot be read or holds another kind of root element
	 */
	static <T> T readXml(File file, Class<T> type, boolean headerOnly) throws IOException {
		Object root;
		try (InputStream stream = openXmlStream(file)) {
			StreamSource source = headerOnly ? new StreamSource(new StringReader(readRootElement(stream))) : new StreamSource(stream);
			root = getContext().createUnmarshaller().unmarshal(source);
		} catch (JAXBException | XMLStreamException e) {
			throw new IOException("Cannot read " + file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
		if (!type.isInstance(root)) {
			throw new IOException(file.getAbsolutePath() + " does not hold a " + type.getSimpleName());
		}
		return type.cast(root);
	}

	/**
	 * Writes a game system, catalogue or roster file, creating the parent folders. A name ending in
	 * ".gstz", ".catz", ".rosz" or ".zip" gets a zip holding the plain file, any other the plain XML.
	 *
	 * @param root the game system, catalogue or roster
	 * @param file the target file
	 * @throws IOException if writing fails
	 */
	static void writeXml(Object root, File file) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			Marshaller marshaller = getContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.marshal(root, bytes);
		} catch (JAXBException e) {
			throw new IOException("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
		if (endsWithAny(file.getName(), ZIPPED_EXTENSIONS)) {
			String name = file.getName();
			String entryName = name.toLowerCase(Locale.ROOT).endsWith(".zip") ? name.substring(0, name.length() - 4) : name.substring(0, name.length() - 1);
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
				zip.putNextEntry(new ZipEntry(entryName));
				bytes.writeTo(zip);
				zip.closeEntry();
			}
			bytes = zipped;
		}
		FileUtils.writeByteArrayToFile(file, bytes.toByteArray());
	}

	/**
	 * Opens a file for reading its XML: a zip (whatever the suffix) is opened at its first file entry.
	 */
	private static InputStream openXmlStream(File file) throws IOException {
		InputStream stream = new BufferedInputStream(openStream(file));
		stream.mark(4);
		byte[] magic = new byte[4];
		int length = IOUtils.read(stream, magic);
		stream.reset();
		if (length < 4 || magic[0] != 'P' || magic[1] != 'K' || magic[2] != 3 || magic[3] != 4) {
			return stream;
		}
		ZipInputStream zip = new ZipInputStream(stream);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			if (!entry.isDirectory()) {
				return zip;
			}
		}
		zip.close();
		throw new IOException(file.getAbsolutePath() + " is an empty zip");
	}

	/**
	 * Reads the root element of an XML stream and gives it, with its attributes but without
	 * content, as an XML text.
	 */
	private static String readRootElement(InputStream stream) throws XMLStreamException {
		XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(stream);
		while (reader.next() != XMLStreamConstants.START_ELEMENT) {
			// skip the prolog
		}
		StringWriter text = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
		writer.writeStartElement(reader.getLocalName());
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			writer.writeAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
		writer.writeEndElement();
		writer.close();
		reader.close();
		return text.toString();
	}

	/**
	 * Gives the JAXB context of the file roots, created on first use.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(GameSystem.class, Catalogue.class, Roster.class);
		}
		return context;
	}

	/**
	 * Checks a name against suffixes, ignoring case.
	 */
	private static boolean endsWithAny(String name, String[] suffixes) {
		String lowerName = name.toLowerCase(Locale.ROOT);
		for (String suffix : suffixes) {
			if (lowerName.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces characters that are not allowed in file names, and strips leading and trailing
	 * dots and spaces (so ".." cannot leave the folder).
	 */
	private static String toSafeName(String name) {
		if (name == null) {
			return "";
		}
		String safeName = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
		return safeName.replaceAll("^[.\\s]+|[.\\s]+$", "");
	}
}
