/*
 * Runs a small HTTP server on a free loopback port that answers each request with the bytes stored
 * in site under its path, points the update-site-url setting at it, and checks the version
 * comparison and the update download against it. Each test fills site through publish and direct
 * puts before calling AppUtils. startSite and stopSite must bracket every test, because the
 * setting and the java.io.tmpdir property are shared by the whole JVM and are put back only in
 * stopSite.
 */
package net.zalberia.desktop.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.zalberia.core.io.ConfigIO;

/**
 * The version check and the update download against a stand-in update site on 127.0.0.1.
 */
class AppUtilsUpdateTest {

	/**
	 * Request path to response body; the handler looks it up on every request, so entries added or
	 * cleared in the middle of a test take effect on the next request.
	 */
	private final Map<String, byte[]> site = new HashMap<>();
	private HttpServer server;
	private String tempDir;

	@BeforeEach
	void startSite(@TempDir Path temp) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = site.get(exchange.getRequestURI().getPath());
			// A path with no entry answers 404 with length -1, meaning no body; otherwise the
			// exact body length is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		AppUtils.getSettings().setValue("update-site-url", "http://127.0.0.1:" + server.getAddress().getPort());
		// setProperty returns the old value, kept so stopSite can restore it, while files the code
		// puts in the temp directory land in the JUnit folder.
		tempDir = System.setProperty("java.io.tmpdir", temp.toString());
	}

	@AfterEach
	void stopSite() {
		server.stop(0);
		AppUtils.getSettings().setValue("update-site-url", null);
		System.setProperty("java.io.tmpdir", tempDir);
	}

	/**
	 * Overwrites /version.xml with one version element built from the given attributes, with
	 * downloadUrl "files" so the release is looked up under /files/.
	 */
	private void publish(String version) {
		site.put("/version.xml", ("<version " + version + " downloadUrl=\"files\"/>").getBytes(StandardCharsets.UTF_8));
	}

	/** The strings RosterEditorFrame.checkForUpdates compares: newer shows the upgrade label, the same hides it. */
	@Test
	void versionCheckFindsANewerVersionOrNone() throws IOException {
		publish("major=\"1\" minor=\"16\" revision=\"0\" build=\"0\"");
		String latest = AppUtils.formatVersion(ConfigIO.getLatestVersion(AppUtils.getSettings().getValue("update-site-url")), true);
		assertEquals("1.16.00.0", latest);
		assertTrue(AppUtils.compareVersions(AppUtils.getVersion(true), latest) < 0);

		publish("major=\"1\" minor=\"15\" revision=\"7\" build=\"8\"");
		assertEquals(0, AppUtils.compareVersions(AppUtils.getVersion(true), AppUtils.formatVersion(ConfigIO.getLatestVersion(AppUtils.getSettings().getValue("update-site-url")), true)));

		// numbers, not text
		assertTrue(AppUtils.compareVersions("1.15.07.8", "1.15.07.10") < 0);
		// As text "1.9" would sort after "1.15"; compared part by part as numbers, 9 < 15.
		assertTrue(AppUtils.compareVersions("1.9", "1.15") < 0);
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void downloadsTheReleaseZipIntoTheUpdateFolderOrReportsTheFailure() throws Exception {
		publish("major=\"1\" minor=\"16\" revision=\"0\" build=\"0\"");
		byte[] zip = "zip".getBytes(StandardCharsets.UTF_8);
		// The zip name the download is expected to request for version 1.16.00, under the site's
		// files folder.
		site.put("/files/ZalbeRia_1.16.00_Multi.zip", zip);

		File file = AppUtils.downloadUpdate(null);
		assertEquals(new File(AppUtils.getUpdateDirectory(), "ZalbeRia_1.16.00_Multi.zip"), file);
		assertArrayEquals(zip, Files.readAllBytes(file.toPath()));

		// a failed download closes the progress dialog and reaches the caller
		site.clear();
		publish("major=\"1\" minor=\"16\" revision=\"0\" build=\"0\"");
		// After the clear only /version.xml is served again, so the zip answers 404 and
		// downloadUpdate must throw IOException.
		assertThrows(IOException.class, () -> AppUtils.downloadUpdate(null));
	}
}
