package net.zalberia.core.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Reads text resources from the class path and opens streams on URLs.
 */
public final class ResourceUtils {

	/**
	 * Time in milliseconds to wait for a connection or for data before giving up.
	 */
	private static final int TIMEOUT = 30000;

	private ResourceUtils() {
	}

	/**
	 * Reads a class path resource as UTF-8 text.
	 *
	 * @param classpathPath the absolute class path, e.g. "/net/zalberia/res/css/roster_html.css"
	 * @return the text of the resource
	 * @throws IOException if the resource is missing or cannot be read
	 */
	public static String readResource(String classpathPath) throws IOException {
		try (InputStream stream = ResourceUtils.class.getResourceAsStream(classpathPath)) {
			if (stream == null) {
				throw new FileNotFoundException("Resource not found: " + classpathPath);
			}
			return IOUtils.toString(stream, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Opens a stream on a URL (a web address or a local file URL). The caller closes it.
	 *
	 * @param url the URL
	 * @return the stream of the URL's content
	 * @throws IOException if the connection fails
	 */
	public static InputStream openStream(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection.getInputStream();
	}
}
