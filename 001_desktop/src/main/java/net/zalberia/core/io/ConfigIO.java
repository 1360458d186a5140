package net.zalberia.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlRootElement;
import net.zalberia.model.config.Configuration;
import net.zalberia.model.version.Version;

/**
 * Reads and writes the settings files (settings.xml, localSettings.xml) and reads the latest
 * released program version.
 */
public final class ConfigIO {

	/**
	 * Root element name used when Configuration declares none.
	 */
	private static final QName ROOT_ELEMENT = new QName("configuration");

	/**
	 * The maker's update site; the setting "update-site-url" may name another, e.g. a stand-in on
	 * 127.0.0.1. The site serves the latest version's description as version.xml.
	 */
	private static final String DEFAULT_UPDATE_SITE = "https://www.appsite.example/update";

	private static JAXBContext context;

	private ConfigIO() {
	}

	/**
	 * Reads a settings file.
	 *
	 * @param file the settings file
	 * @return the configuration; a new empty one if the file is missing or empty
	 * @throws IllegalStateException if the file exists but cannot be read
	 */
	public static Configuration readConfiguration(File file) {
		if (!file.isFile() || file.length() == 0) {
			return new Configuration();
		}
		try {
			JAXBElement<Configuration> element = getContext().createUnmarshaller().unmarshal(new StreamSource(file), Configuration.class);
			Configuration configuration = element.getValue();
			return (configuration == null) ? new Configuration() : configuration;
		} catch (JAXBException e) {
			throw new IllegalStateException("Cannot read settings file " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Writes a settings file, creating its folder.
	 *
	 * @param configuration the configuration
	 * @param file the settings file
	 * @throws IllegalStateException if the file cannot be written
	 */
	public static void writeConfiguration(Configuration configuration, File file) {
		try {
			FileUtils.forceMkdirParent(file);
			Marshaller marshaller = getContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			if (Configuration.class.isAnnotationPresent(XmlRootElement.class)) {
				marshaller.marshal(configuration, file);
			} else {
				marshaller.marshal(new JAXBElement<Configuration>(ROOT_ELEMENT, Configuration.class, configuration), file);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot create the folder of " + file.getAbsolutePath(), e);
		} catch (JAXBException e) {
			throw new IllegalStateException("Cannot write settings file " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * Reads the latest released version of the program from the maker's site.
	 *
	 * @param updateSite the base URL of the update site, or null or empty for the maker's site
	 * @return the latest version
	 * @throws IOException if the version cannot be read
	 */
	public static Version getLatestVersion(String updateSite) throws IOException {
		URL url = new URL((updateSite == null || updateSite.isEmpty() ? DEFAULT_UPDATE_SITE : updateSite) + "/version.xml");
		try (InputStream stream = ResourceUtils.openStream(url)) {
			Version version = JAXBContext.newInstance(Version.class).createUnmarshaller()
					.unmarshal(new StreamSource(stream), Version.class).getValue();
			// A relative download URL is taken relative to the version file.
			version.setDownloadUrl(new URL(url, version.getDownloadUrl()).toString());
			return version;
		} catch (JAXBException e) {
			throw new IOException("Cannot read the latest version from " + url, e);
		}
	}

	/**
	 * Gives the JAXB context for Configuration, created on first use.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(Configuration.class);
		}
		return context;
	}
}
