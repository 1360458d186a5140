/*
 * Drives the data-management dialogs and AppUtils calls end to end: setUp points user.home and the
 * root directory at the JUnit folder, writes a game system and a catalogue into a web folder, and
 * serves that folder over HTTP on a loopback port. Tests build dialogs on the event thread through
 * onEdt, reach components with find and click and private fields with field, then check results
 * through the finders on the data directory. AppUtils settings and DataRepository state are static
 * and shared, so the tests that add a catalogue handler or a game system take them out again.
 */
package net.zalberia.desktop.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.zalberia.core.data.DataException;
import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.ConfigIO;
import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.DataInstaller;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.io.RosterFileIO;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Roster;

/**
 * The data-management jobs through the dialogs' own calls: files and repositories made here,
 * repositories served over HTTP from 127.0.0.1.
 */
@Timeout(120)
class DataManagementTest {

	/**
	 * A fresh folder per test; home, root, web and every install target live under it.
	 */
	@TempDir
	Path temp;
	private File web;
	private String site;
	private HttpServer server;
	private File gameSystemFile;
	private File catalogueFile;

	@BeforeEach
	void setUp() throws IOException {
		System.setProperty("user.home", temp.resolve("home").toString());
		AppUtils.getLocalSettings().setValue("root-directory-path", temp.resolve("root").toString());
		AppUtils.loadSettings();
		web = temp.resolve("web").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(web, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		// Ends in a slash so relative paths such as "repo/index.bsi" can be appended directly.
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

		GameSystem gameSystem = new GameSystem();
		gameSystem.setId("gs1");
		gameSystem.setName("Test System");
		gameSystem.setAuthorName("Ann Author");
		// Both data files share web/folder, which later serves as the source folder and as the
		// in-place repository folder.
		gameSystemFile = new File(web, "folder/Test System.gst");
		GameSystemFinder.writeGameSystem(gameSystem, gameSystemFile);
		Catalogue catalogue = new Catalogue();
		catalogue.setId("cat1");
		catalogue.setName("Orcs");
		catalogue.setGameSystemId("gs1");
		Rule rule = new Rule();
		rule.setName("Waaagh");
		rule.setDescription("Shout a lot");
		catalogue.getSharedRules().add(rule);
		catalogueFile = new File(web, "folder/Orcs.catz");
		CatalogueFinder.writeCatalogue(catalogue, catalogueFile);
	}

	@AfterEach
	void tearDown() {
		server.stop(0);
	}

	/** Import Data File: a .gst (through the dialog's chooser), a .catz and a .bsr are installed and found. */
	@Test
	void importDataFileInstallsGameSystemsCataloguesAndRepositoryFiles() throws Exception {
		// approveSelection acts as if the user picked the .gst in the dialog's chooser.
		onEdt(() -> {
			FileImportDialog dialog = new FileImportDialog(null);
			JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
			chooser.setSelectedFile(gameSystemFile);
			chooser.approveSelection();
			return null;
		});
		assertEquals(gameSystemFile.getParent(), AppUtils.getLocalSettings().getValue("import-load-directory"));
		AppUtils.importFile(catalogueFile);
		assertInstalled(AppUtils.getDataDirectory(), "gs1", "cat1");

		GameSystem other = new GameSystem();
		other.setId("gs2");
		File otherFile = temp.resolve("Other.gstz").toFile();
		GameSystemFinder.writeGameSystem(other, otherFile);
		// The five-argument buildIndex is given a .bsr target; importing that file must install
		// gs2 into the data directory.
		File repository = DataInstaller.buildIndex("Other", "", null, List.of(otherFile), temp.resolve("other.bsr").toFile());
		AppUtils.importFile(repository);
		assertNotNull(GameSystemFinder.findGameSystemFile(AppUtils.getDataDirectory(), "gs2", false));
	}

	/** Manage Data: Add (not the untouched "http://"), Update Data installs the index's files, Remove, the weekly box. */
	@Test
	void manageDataAddsUpdatesRemovesAndStoresTheWeeklyBox() throws Exception {
		String url = site + "repo/index.bsi";
		// With false the index and files are written separately into web/repo, whose index.bsi is
		// then served at url.
		DataInstaller.buildIndex("Repo", url, null, List.of(gameSystemFile, catalogueFile), new File(web, "repo"), false);
		ManageDataDialog dialog = onEdt(() -> new ManageDataDialog(null));
		JTextField urlField = find(dialog, JTextField.class, f -> f.getText().equals("http://"));
		onEdt(() -> click(dialog, "Add"));
		assertTrue(AppUtils.getSettings().getRepositoryUrls().isEmpty());
		onEdt(() -> {
			urlField.setText(url);
			click(dialog, "Add");
			return null;
		});
		assertEquals(List.of(url), AppUtils.getSettings().getRepositoryUrls());

		LoadingDialog loading = onEdt(() -> new LoadingDialog(dialog));
		// Run directly on the test thread, so the update over every stored repository URL has
		// finished when isSucceeded is read.
		loading.updateWorker.run();
		assertTrue(loading.isSucceeded());
		assertInstalled(AppUtils.getDataDirectory(), "gs1", "cat1");

		onEdt(() -> {
			find(dialog, JList.class, l -> true).setSelectedValue(url, false);
			click(dialog, "Remove");
			click(dialog, "Check for new data files weekly on startup?");
			click(dialog, "Done");
			return null;
		});
		assertTrue(AppUtils.getSettings().getRepositoryUrls().isEmpty());
		File localSettings = temp.resolve("home/.zalberia/localSettings.xml").toFile();
		assertEquals("false", ConfigIO.readConfiguration(localSettings).getValues().get("update-files-on-startup"));
	}

	/** A repository URL that does not answer reports its failure; a catalogue without its game system is refused. */
	@Test
	void failuresAreReportedAndInstallNothing() throws Exception {
		// the reports are shown from the event thread, not from the workers
		List<String> offEdt = new ArrayList<>();
		// Records any hierarchy event raised off the event thread, so building or showing a dialog
		// from a worker thread would leave its class name in offEdt.
		AWTEventListener watch = e -> {
			if (!SwingUtilities.isEventDispatchThread()) {
				offEdt.add(e.getSource().getClass().getSimpleName());
			}
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(watch, AWTEvent.HIERARCHY_EVENT_MASK);
		// Nothing exists under web/missing, so this index answers 404.
		AppUtils.getSettings().addRepositoryUrl(site + "missing/index.bsi");
		LoadingDialog loading = onEdt(() -> new LoadingDialog(null));
		// The worker gets its own thread so this thread can wait for the error dialog and close
		// it; join then waits for the worker to end.
		Thread worker = new Thread(loading.updateWorker);
		worker.start();
		List<String> texts = new ArrayList<>();
		ErrorDialog shown = awaitErrorDialog();
		onEdt(() -> {
			collectTexts(shown, texts);
			shown.dispose();
			return null;
		});
		worker.join();
		assertFalse(loading.isSucceeded());
		// The report must name the failing repository URL.
		assertTrue(texts.toString().contains("missing/index.bsi"), texts.toString());

		// The data directory holds no game system here, so the catalogue is refused.
		assertThrows(DataException.class, () -> AppUtils.importFile(catalogueFile));
		ManageDataDialog manage = onEdt(() -> new ManageDataDialog(null));
		JFileChooser chooser = (JFileChooser) field(manage, "fileChooser");
		// Posted with invokeLater rather than onEdt, because invokeAndWait would not return until
		// the approve handling ends, and this thread has to poll for the error dialog meanwhile.
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(catalogueFile);
			chooser.approveSelection();
		});
		ErrorDialog refused = awaitErrorDialog();
		onEdt(() -> {
			refused.dispose();
			return null;
		});
		JLabel status = (JLabel) field(manage, "statusLabel");
		// The status text is polled until it shows the failure; the class-level 120-second timeout
		// bounds this loop.
		while (!status.getText().equals("Failed to import data from file")) {
			Thread.sleep(100);
		}
		// Removed before the check so events after this point are not counted.
		Toolkit.getDefaultToolkit().removeAWTEventListener(watch);
		assertEquals(List.of(), offEdt);
		// Neither failure may leave any data file behind.
		assertTrue(DataFiles.listDataFiles(AppUtils.getDataDirectory()).isEmpty());
	}

	/**
	 * Polls every 100 ms over all windows for a showing ErrorDialog; it has no limit of its own
	 * and relies on the class timeout.
	 */
	private static ErrorDialog awaitErrorDialog() throws InterruptedException {
		ErrorDialog report = null;
		while (report == null) {
			Thread.sleep(100);
			report = (ErrorDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof ErrorDialog && w.isShowing()).findFirst().orElse(null);
		}
		return report;
	}

	/** Share My Data: each output from the data files and from a folder gives a repository that installs again. */
	@Test
	void shareMyDataMakesRepositoriesThatInstallAgain() throws Exception {
		// Both files are installed so the runs that read from my data files have something to
		// index.
		AppUtils.importFile(gameSystemFile);
		AppUtils.importFile(catalogueFile);
		// the catalogue rules an open roster uses are not the indexer's to clear
		EntryRules loaded = new EntryRules();
		DataRepository.getCatalogueHandlers().add(loaded);
		// Each row: the source option, the output option, the target name under web, and the index
		// path under the site, used both as repository URL and as the file installed again; the
		// in-place row has an empty target and writes folder/index.xml.
		String[][] runs = {
				{ "Create a repository from my data files", "Write repository to separate files (for hosting on the web)", "data-separate", "data-separate/index.bsi" },
				{ "Create a repository from my data files", "Write repository to a single file (for sending to friends)", "data.bsr", "data.bsr" },
				{ "Create a repository from an existing folder containing data files", "Write repository to separate files (for hosting on the web)", "folder-separate", "folder-separate/index.bsi" },
				{ "Create a repository from an existing folder containing data files", "Write repository to a single file (for sending to friends)", "folder", "folder.bsr" },
				{ "Create a repository from an existing folder containing data files", "Create repository in place (in the same folder as the data files)", "", "folder/index.xml" } };
		for (String[] run : runs) {
			DataIndexerDialog dialog = onEdt(() -> new DataIndexerDialog(null, false));
			onEdt(() -> {
				((JTextField) field(dialog, "repoNameField")).setText("Shared");
				((JTextField) field(dialog, "repoUrlField")).setText(site + run[3]);
				((JTextField) field(dialog, "sourceField")).setText(gameSystemFile.getParent());
				((JTextField) field(dialog, "targetField")).setText(new File(web, run[2]).getPath());
				((AbstractButton) field(dialog, "cleanseRulesCheckBox")).setSelected(true);
				((AbstractButton) field(dialog, "oldExtensionsCheckBox")).setSelected(run[2].equals("folder-separate"));
				click(dialog, run[0]);
				click(dialog, run[1]);
				return null;
			});
			// createRepository is private and is invoked by reflection on the test thread, so it
			// has finished before the status label is read.
			Method create = DataIndexerDialog.class.getDeclaredMethod("createRepository");
			create.setAccessible(true);
			create.invoke(dialog);
			assertEquals("Index successfully created: " + new File(web, run[3]).getPath(), ((JLabel) field(dialog, "statusLabel")).getText());
			assertEquals(run[2].equals("folder-separate"), new File(web, run[2] + "/Orcs.cat.zip").exists());
			onEdt(() -> {
				dialog.dispose();
				return null;
			});

			File dataDirectory = temp.resolve("again/" + run[2] + "/data").toFile();
			Settings settings = new Settings();
			// Each repository goes into its own data directory with fresh Settings, so the
			// recorded URL list holds only this repository.
			DataInstaller.install(new FileInputStream(new File(web, run[3])), site + run[3], dataDirectory, dataDirectory, settings);
			assertInstalled(dataDirectory, "gs1", "cat1");
			assertEquals(List.of(site + run[3]), settings.getRepositoryUrls());
			// Each repository holds one catalogue, so the first file found is Orcs.
			Catalogue installed = CatalogueFinder.loadCatalogue(CatalogueFinder.findFiles(dataDirectory).get(0));
			// in place, the index lists the source files themselves: no rule descriptions are removed
			assertEquals(run[2].isEmpty() ? "Shout a lot" : "", installed.getSharedRules().get(0).getDescription());
		}
		// remove returns true only if the handler was still registered after all the indexing
		// runs.
		assertTrue(DataRepository.getCatalogueHandlers().remove(loaded));

		// an empty single-file target is refused, not written as a bare ".bsr"
		DataIndexerDialog dialog = onEdt(() -> new DataIndexerDialog(null, false));
		onEdt(() -> {
			((JTextField) field(dialog, "repoNameField")).setText("Shared");
			((JTextField) field(dialog, "targetField")).setText("");
			// runs[1][1] is the single-file output option, chosen with an empty target field.
			return click(dialog, runs[1][1]);
		});
		Method create = DataIndexerDialog.class.getDeclaredMethod("createRepository");
		create.setAccessible(true);
		create.invoke(dialog);
		assertEquals("You must specify a target file", ((JLabel) field(dialog, "statusLabel")).getText());
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	/** Change data location: data, rosters and the repository list move to the new root. */
	@Test
	void changeDataLocationMovesDataRostersAndSettings() throws Exception {
		AppUtils.importFile(gameSystemFile);
		AppUtils.importFile(catalogueFile);
		File oldRoot = AppUtils.getRootDirectory();
		// A roster in the old root, to check that rosters move with the data.
		RosterFileIO.saveRoster(new Roster(GameSystemFinder.loadGameSystem(gameSystemFile), null, "Army", 500.0), new File(oldRoot, "Army.ros"));
		AppUtils.getSettings().addRepositoryUrl(site + "repo/index.bsi");
		// Saved before the move so the repository list is stored when the root changes.
		AppUtils.saveSettings();

		File newRoot = temp.resolve("moved/ZalbeRia").toFile();
		AppUtils.changeRootDirectory(newRoot);

		// Both sides are made absolute so a relative and an absolute form of the same folder
		// compare equal.
		assertEquals(newRoot.getAbsoluteFile(), AppUtils.getRootDirectory().getAbsoluteFile());
		assertInstalled(new File(newRoot, "data"), "gs1", "cat1");
		assertEquals("Army", RosterFileIO.loadRoster(new File(newRoot, "Army.ros")).getName());
		assertEquals(List.of(site + "repo/index.bsi"), AppUtils.getSettings().getRepositoryUrls());
		// The roster and the data files must be gone from the old root, not copied.
		assertFalse(new File(oldRoot, "Army.ros").exists());
		assertTrue(DataFiles.listDataFiles(new File(oldRoot, "data")).isEmpty());
	}

	/** About: every tab shows its page, with the version and the loaded data files' authors. */
	@Test
	void aboutShowsEveryPageWithVersionAndAuthors() throws Exception {
		// A loaded game system lets the About pages show its author; the finally block clears it
		// again for the other tests.
		DataRepository.getGameData().setGameSystem(GameSystemFinder.loadGameSystem(gameSystemFile));
		List<String> pages = new ArrayList<>();
		try {
			onEdt(() -> {
				AboutDialog dialog = new AboutDialog(null, AboutDialog.Page.ABOUT);
				collectTexts(dialog, pages);
				dialog.dispose();
				return null;
			});
		} finally {
			DataRepository.getGameData().setGameSystem(null);
		}
		// One text pane per tab, four in all, collected in component order.
		assertEquals(4, pages.size());
		assertTrue(pages.get(0).contains("What's new") && pages.get(0).contains("free version"), pages.get(0));
		assertTrue(pages.get(1).contains("Getting started"), pages.get(1));
		assertTrue(pages.get(2).contains("Report a problem") && pages.get(2).contains("Ann Author"), pages.get(2));
		assertTrue(pages.get(3).contains("Version 1.15.07") && pages.get(3).contains("Ann Author"), pages.get(3));
	}

	/** Enter licence key: any key is refused and nothing is stored. */
	@Test
	void licenceDialogRefusesAnyKey() throws Exception {
		// The label is read back on the event thread and returned so its state can be checked
		// after the click.
		JLabel error = onEdt(() -> {
			LicenseDialog dialog = new LicenseDialog(null);
			((JTextField) field(dialog, "emailField")).setText("me@example.org");
			((JTextField) field(dialog, "licenseKeyField")).setText("ABCD-1234");
			click(dialog, "OK");
			return (JLabel) field(dialog, "errorLabel");
		});
		assertTrue(error.isVisible() && error.getText().contains("invalid"), error.getText());
		// A refused key must not be stored, and the app stays in its free mode.
		assertNull(AppUtils.getLocalSettings().getValue("user-license-key"));
		assertTrue(AppUtils.isFreeVersion());
	}

	/**
	 * The catalogue is searched in the game system file's folder, so it must sit next to its game
	 * system.
	 */
	private static void assertInstalled(File dataDirectory, String gameSystemId, String catalogueId) throws IOException {
		File gameSystem = GameSystemFinder.findGameSystemFile(dataDirectory, gameSystemId, false);
		assertNotNull(gameSystem, "game system " + gameSystemId);
		assertNotNull(CatalogueFinder.findCatalogueFile(gameSystem.getParentFile(), catalogueId, false), "catalogue " + catalogueId);
	}

	/** Collects the texts of the text panes (HTML pages) and labels, in component order. */
	private static void collectTexts(Container container, List<String> texts) {
		// Swing components are Containers too, so the walk goes into every component depth first
		// and also picks up nested panes.
		for (Component component : container.getComponents()) {
			if (component instanceof JTextPane) {
				texts.add(((JTextPane) component).getText());
			} else if (component instanceof JTextArea) {
				texts.add(((JTextArea) component).getText());
			}
			if (component instanceof Container) {
				collectTexts((Container) component, texts);
			}
		}
	}

	/** Finds the first component of a type that passes the test, depth first. */
	private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component component : container.getComponents()) {
			// The first match in depth-first pre-order wins; null when none matches, so click
			// would then fail with a NullPointerException.
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AbstractButton click(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
		button.doClick();
		return button;
	}

	/**
	 * getDeclaredField looks only in the object's own class, so the named fields must be declared
	 * in the dialog class itself.
	 */
	private static Object field(Object object, String name) throws ReflectiveOperationException {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * FutureTask carries the value or the exception back from the event thread; get rethrows a
	 * failure wrapped in ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
