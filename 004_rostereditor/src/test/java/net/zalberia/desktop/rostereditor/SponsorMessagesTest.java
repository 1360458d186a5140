/*
 * Tests the frame's sponsor-message logic by calling its private methods and reading its private
 * fields through reflection. startFrame redirects the home and temp folders, serves the zip built
 * by zip() from a loopback HttpServer, points both settings objects at it, creates the frame and
 * waits for its rotation timer. The downloads counter, the frame and its settings are shared by
 * all tests, so each download test compares counts against a value taken at its start.
 */
package net.zalberia.desktop.rostereditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.sponsormessage.SponsorMessage;

/**
 * The free version's sponsor messages, through the frame's own methods, with the message service
 * replaced by a server on 127.0.0.1.
 */
class SponsorMessagesTest {

	/** Message 3 has expired and message 4 needs the keyword "Orks"; both outweigh the rest. */
	private static final String MESSAGES = "<sponsorData countryCode=\"GB\"><sponsorMessages>"
			+ "<sponsorMessage sponsorMessageId=\"1\" ticketCount=\"3\" image=\"img/1.png\"/>"
			+ "<sponsorMessage sponsorMessageId=\"2\" ticketCount=\"6\" endDate=\"2099-01-01T00:00:00Z\" image=\"img/2.png\"/>"
			+ "<sponsorMessage sponsorMessageId=\"3\" ticketCount=\"1000\" endDate=\"2020-01-01T00:00:00Z\" image=\"img/3.png\"/>"
			+ "<sponsorMessage sponsorMessageId=\"4\" ticketCount=\"1000\" keywords=\"Orks\" image=\"img/4.png\"/>"
			+ "</sponsorMessages></sponsorData>";

	/**
	 * Bound to port 0 so a free port is chosen; the URL reads it back.
	 */
	private static HttpServer server;
	/**
	 * Incremented on every request to the messages path.
	 */
	private static final AtomicInteger downloads = new AtomicInteger();
	private static RosterEditorFrame frame;
	/**
	 * The settings object read from the frame's private field; the check date is edited through
	 * it.
	 */
	private static Settings settings;

	@BeforeAll
	static void startFrame() throws Exception {
		File dir = Files.createTempDirectory("sponsor-test").toFile();
		System.setProperty("user.home", new File(dir, "home").getPath());
		System.setProperty("java.io.tmpdir", new File(dir, "tmp").getPath());
		// Only the tmp folder is created up front.
		new File(dir, "tmp").mkdirs();
		byte[] zip = zip();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/getMessages", exchange -> {
			downloads.incrementAndGet();
			// The length is sent before the body, and close ends the exchange.
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip);
			exchange.close();
		});
		server.start();
		// No outside address: the messages come from the server above, the version check is not due.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/getMessages";
		AppUtils.getSettings().setValue("sponsor-message-url", url);
		AppUtils.getSettings().setValue("latest-version-available", AppUtils.getVersion(true));
		AppUtils.getSettings().setValue("last-version-update-check", today);
		AppUtils.getLocalSettings().setValue("ignore-new-file-version-warning", "true");
		// The frame is created on the event thread and stored from inside the lambda.
		SwingUtilities.invokeAndWait(() -> frame = RosterEditorFrame.getInstance());
		settings = (Settings) field("settings").get(frame);
		settings.setValue("sponsor-message-url", url);
		// The frame's own start downloads on a thread, then starts the rotation timer.
		for (int i = 0; i < 200 && field("sponsorTimer").get(frame) == null; i++) {
			Thread.sleep(50);
		}
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void downloadsOnceAWeekAndStoresTheMessages() throws Exception {
		File messageDir = AppUtils.getSponsorMessageDirectory();
		// An empty last-check date makes the next fetch download.
		settings.setValue("last-sponsor-message-check", "");
		int before = downloads.get();
		call("fetchSponsorMessages");
		assertEquals(before + 1, downloads.get());
		assertTrue(new File(messageDir, "sponsorMessages.xml").isFile());
		// The zip is unpacked with its folders, so the image lands under img/.
		assertTrue(new File(messageDir, "img/4.png").isFile());
		// The country code comes from the sponsorData element.
		assertEquals("GB", settings.getValue("country-code"));

		call("fetchSponsorMessages");
		assertEquals(before + 1, downloads.get(), "checked again within the week");

		// A stored date far in the past counts as over a week, so this fetch downloads again.
		settings.setValue("last-sponsor-message-check", "2000-01-01");
		call("fetchSponsorMessages");
		assertEquals(before + 2, downloads.get(), "a week has passed");
	}

	@Test
	void keywordsMatchWholeWordsOfTheRosterCatalogueAndGameSystemNames() throws Exception {
		SponsorMessage orks = new SponsorMessage();
		orks.setKeywords("Goblins|Orks");
		Roster roster = new Roster();
		Catalogue catalogue = new Catalogue();
		GameSystem gameSystem = new GameSystem();
		EntryRules rules = new EntryRules();
		// Binds the catalogue and game system to the rules; the catalogue name only counts once
		// the rules are in the handler list.
		rules.prepare(catalogue, gameSystem);
		try {
			assertTrue(matches(new SponsorMessage()), "no keywords: always");
			assertFalse(matches(orks), "nothing loaded");
			roster.setName("Orkslayer horde");
			DataRepository.getRosterEngine().viewRoster(roster);
			// "Orkslayer" holds "Orks" only as part of a word.
			assertFalse(matches(orks), "a part of a word");
			roster.setName("My orks");
			assertTrue(matches(orks), "roster name, any case");
			roster.setName("Elves");
			// With the roster renamed, only the catalogue can match, through "Goblins", the other
			// '|'-separated keyword.
			catalogue.setName("Night Goblins");
			DataRepository.getCatalogueHandlers().add(rules);
			assertTrue(matches(orks), "catalogue name");
			// Clearing the handlers leaves the game system name as the only source.
			DataRepository.getCatalogueHandlers().clear();
			gameSystem.setName("Orks and Men");
			DataRepository.getGameData().setGameSystem(gameSystem);
			assertTrue(matches(orks), "game system name");
		} finally {
			// Resets the shared engine and game data so later tests see nothing loaded.
			DataRepository.getRosterEngine().reset();
			DataRepository.getGameData().setGameSystem(null);
		}
	}

	@Test
	void rotationPicksByTicketCountAndNeverAnExpiredMessage() throws Exception {
		Map<Integer, Integer> picks = new HashMap<>();
		SwingUtilities.invokeAndWait(() -> {
			// All 400 rotations run in one event-thread task; reflective exceptions are wrapped
			// because the lambda cannot throw checked ones.
			for (int i = 0; i < 400; i++) {
				try {
					call("rotateSponsorMessage");
					int id = ((SponsorMessage) field("currentSponsor").get(frame)).getSponsorMessageId();
					picks.merge(id, 1, Integer::sum);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Tickets: the built-in message (-1) 1, message 1 3, message 2 6.
		assertNull(picks.get(3), "expired");
		assertNull(picks.get(4), "keyword not loaded");
		int builtIn = picks.getOrDefault(-1, 0);
		// Of 10 tickets the expected shares over 400 picks are about 40, 120 and 240, so message 2
		// should beat 1 plus built-in (240 > 160) and 1 should beat built-in (120 > 40).
		assertTrue(picks.get(2) > picks.get(1) + builtIn && picks.get(1) > builtIn, picks.toString());
	}

	private static boolean matches(SponsorMessage message) throws Exception {
		Method method = RosterEditorFrame.class.getDeclaredMethod("matchesKeywords", SponsorMessage.class);
		method.setAccessible(true);
		return (Boolean) method.invoke(frame, message);
	}

	private static void call(String name) throws Exception {
		Method method = RosterEditorFrame.class.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(frame);
	}

	private static Field field(String name) throws Exception {
		Field field = RosterEditorFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** The served zip: the messages, a folder entry and one image per message. */
	private static byte[] zip() throws Exception {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// One blank 4x2 RGB image, encoded once and written for every image entry.
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", image);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream finishes the zip before its bytes are taken.
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("sponsorMessages.xml"));
			zip.write(MESSAGES.getBytes(StandardCharsets.UTF_8));
			// A folder entry with no data.
			zip.putNextEntry(new ZipEntry("img/"));
			for (int id = 1; id <= 4; id++) {
				zip.putNextEntry(new ZipEntry("img/" + id + ".png"));
				zip.write(image.toByteArray());
			}
		}
		return bytes.toByteArray();
	}
}
