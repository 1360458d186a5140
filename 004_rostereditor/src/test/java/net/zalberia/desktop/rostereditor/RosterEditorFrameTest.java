/*
 * Starts one shared frame in a private home holding the test data and a saved fixture roster, then
 * drives it from the JUnit thread. Each test first queues the dialogs it expects with expect, then
 * presses a control by its private field name through click. Click runs inside invokeAndWait, so a
 * modal dialog opened there blocks the call until the robot's answerDialogs acts on it. The rows
 * and messages helpers read the texts the frame's renderers draw. After each test,
 * allDialogsAnswered fails if any queued step is unused or any error dialog or unexpected prompt
 * appeared.
 */
package net.zalberia.desktop.rostereditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.zalberia.desktop.rostereditor.TestData.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.zalberia.core.io.ConfigIO;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.io.RosterFileIO;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.dialogs.AboutDialog;
import net.zalberia.desktop.dialogs.DataLocationDialog;
import net.zalberia.desktop.dialogs.ErrorDialog;
import net.zalberia.desktop.dialogs.FileImportDialog;
import net.zalberia.desktop.dialogs.LicenseDialog;
import net.zalberia.desktop.dialogs.ManageDataDialog;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.config.Configuration;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * The roster editor's jobs through the frame's own buttons, menus, trees and panels, on the "Test
 * Wars" data of {@link TestData}. Every test starts from the roster file fixture.ros (a Red Legion
 * Battalion and a Blue Host Patrol) opened as Load Roster opens it. The modal dialogs the program
 * shows are answered by a timer on the Event Dispatch Thread.
 */
@Timeout(120)
class RosterEditorFrameTest {

	/**
	 * The frame edits the roster held by this same engine, so tests read and build rosters
	 * directly from it.
	 */
	private static final RosterEngine engine = DataRepository.getRosterEngine();
	/**
	 * The frame is created once and shared by all tests. Its state carries over between tests and
	 * is reset only by openFixture.
	 */
	private static RosterEditorFrame frame;
	private static File fixture;
	/**
	 * Being a Swing Timer, the robot ticks on the Event Dispatch Thread. It keeps ticking while a
	 * modal dialog runs its own event loop, which is what lets blocked clicks get answered.
	 */
	private static Timer robot;
	/** Expected dialogs, answered in order by the robot. */
	private static final List<Step> steps = new CopyOnWriteArrayList<>();
	/** What the answered dialogs showed: the prompt text, the About tab or the dialog class. */
	private static final List<String> shown = new CopyOnWriteArrayList<>();
	/**
	 * Holds the texts of error dialogs and of prompts that no step expected; any entry fails the
	 * test after it ends.
	 */
	private static final List<String> errors = new CopyOnWriteArrayList<>();
	/**
	 * Windows already acted on. A window that is still showing on the next 50 ms tick is then not
	 * answered a second time. The set is never cleared.
	 */
	private static final Set<Window> handled = ConcurrentHashMap.newKeySet();

	/**
	 * The type is matched with isInstance, so Dialog.class takes any dialog. JDialog.class
	 * additionally needs a JOptionPane inside the window (see answerDialogs).
	 */
	private record Step(Class<? extends Window> type, Consumer<Window> action) {
	}

	@BeforeAll
	static void startFrame() throws Exception {
		// The folders are moved only while no frame singleton exists yet; once a frame exists, the
		// settings and data it already uses are kept.
		Field instance = RosterEditorFrame.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		if (instance.get(null) == null) {
			// A private home and temp folder for the program's settings and data
			File dir = Files.createTempDirectory("frame-test").toFile();
			// Both properties are set before AppUtils reads its settings, so nothing touches the
			// real home or temp folders.
			System.setProperty("user.home", new File(dir, "home").getPath());
			System.setProperty("java.io.tmpdir", new File(dir, "tmp").getPath());
			new File(dir, "tmp").mkdirs();
			// Drops the settings objects AppUtils already holds, so values read from the real home
			// are not reused.
			for (String name : new String[] { "settings", "localSettings" }) {
				Field field = AppUtils.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		}
		// No outside address: the version check is not due and the sponsor service refuses
		AppUtils.getSettings().setValue("latest-version-available", AppUtils.getVersion(true));
		AppUtils.getSettings().setValue("last-version-update-check", today());
		AppUtils.getSettings().setValue("sponsor-message-url", "http://127.0.0.1:9/");
		// The Test Wars files are written before the frame is created, so the frame finds the game
		// system when it starts.
		TestData.write(AppUtils.getDataDirectory());
		onEdt(() -> frame = RosterEditorFrame.getInstance());
		fixture = new File(AppUtils.getWorkDirectory(), "fixture.ros");
		// The fixture holds two forces of game system "tw": catalogue red with force type bat, and
		// catalogue blue with force type pat. The roster is named Test Army with a 500 point
		// limit, and it is saved in the work directory.
		RosterFileIO.saveRoster(new Roster(GameSystemFinder.loadGameSystem(AppUtils.getDataDirectory(), "tw", true),
				Arrays.asList(force("red", "Red Legion", "bat", "Battalion"), force("blue", "Blue Host", "pat", "Patrol")), "Test Army", 500.0),
				fixture);
		// Every 50 ms the robot looks for showing windows to answer.
		robot = new Timer(50, e -> answerDialogs());
		robot.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// The robot stops first, so it cannot act on windows during the teardown.
		robot.stop();
		onEdt(() -> frame.loadRosterFile(null));
		// Clears the shared engine and game data, so state from these tests does not stay in the
		// repository for other tests in the same JVM.
		engine.reset();
		DataRepository.getGameData().setGameSystem(null);
	}

	@BeforeEach
	void openFixture() throws Exception {
		// Clears any steps and errors left by a failed test, so they are not matched against this
		// test's dialogs.
		steps.clear();
		errors.clear();
		onEdt(() -> {
			// Marks the previous test's roster as saved before reopening. No step is queued here
			// to answer a prompt about unsaved changes.
			frame.setSaved(true);
			// Invokes the private openRoster method, the same one Load Roster reaches after its
			// file dialog.
			call("openRoster", fixture);
		});
		// Cleared after the open, so shown records only what the test body itself brings up.
		shown.clear();
	}

	@AfterEach
	void allDialogsAnswered() throws Exception {
		// Waits up to 10 s (200 x 50 ms) for the queued steps to be used; any error ends the wait
		// early.
		waitFor(() -> steps.isEmpty() || !errors.isEmpty());
		assertTrue(errors.isEmpty(), errors.toString());
		assertTrue(steps.isEmpty(), "dialogs that did not show: " + steps);
	}

	@Test
	void startShowsGettingStartedWithoutDataThenWhatsNewAndChecksDataWeekly() throws Exception {
		// Reads the frame's own settings object by reflection.
		Settings settings = (Settings) get("settings");
		File data = new File(AppUtils.getDataDirectory(), "test-wars");
		File away = new File(AppUtils.getDataDirectory().getParentFile(), "away");
		// An old date makes the weekly data check due when the frame starts.
		settings.setValue("last-data-update-check", "2000-01-01");
		// Moving the test-wars folder away leaves the frame with no data at start, so it shows the
		// Getting Started tab. The finally block moves the folder back even if the start fails.
		assertTrue(data.renameTo(away));
		expect(AboutDialog.class, dialog -> dialog.setVisible(false));
		try {
			onEdt(() -> frame.setVisible(true));
		} finally {
			assertTrue(away.renameTo(data));
		}
		// The weekly check ran (the loading dialog closes itself) and what's new waits for the next start
		assertEquals(today(), settings.getValue("last-data-update-check"));
		// A version older than the current one makes the first call show What's New and store the
		// current version. The second call then finds it current, and the shown list proves that
		// it opened nothing.
		settings.setValue("last-version", "1.0.0");
		expect(AboutDialog.class, dialog -> dialog.setVisible(false));
		onEdt(() -> frame.showWhatsNewIfUpdated());
		onEdt(() -> frame.showWhatsNewIfUpdated());
		assertEquals(Arrays.asList("Getting Started", "What's New"), shown);
		assertEquals(AppUtils.getVersionString(), settings.getValue("last-version"));
	}

	@Test
	void newRosterWithTwoForcesFillsBothTreesAndTheStatusBar() throws Exception {
		expect(NewRosterDialog.class, dialog -> {
			((JTextField) field(dialog, "nameField")).setText("Two Forces");
			((JSpinner) field(dialog, "pointsSpinner")).setValue(400.0);
			addForce(dialog, "Red Legion", "Battalion");
			((JTree) field(dialog, "forceTree")).setSelectionRow(0);
			addForce(dialog, "Blue Host", "Patrol");
			click(dialog, "OK");
		});
		click("newRosterButton");

		assertEquals(Arrays.asList("Two Forces (0 / 400pts)", "Red Legion - Battalion (0pts)", "Blue Host - Patrol (0pts)"),
				rows("selectionTree"));
		// The entry tree lists the categories and entries of both forces' catalogues, each entry
		// with its points.
		assertEquals(Arrays.asList("Red Legion - Battalion (0pts)", "HQ", "Captain (52pts)", "Troops", "Squad (20pts)", "Elites",
				"Veteran (30pts)", "Favourites", "Blue Host - Patrol (0pts)", "HQ", "Warlord (60pts)", "Favourites"), rows("gameSystemTree"));
		// The roster is Invalid because the HQ category is below its minimum; the first message
		// says so.
		assertEquals("Two Forces | 0 of 400 points | Invalid | Saved", ((JLabel) get("statusLabel")).getText());
		assertTrue(messages().get(0).contains("HQ in Red Legion - Battalion has 0 selections"), messages().toString());
	}

	@Test
	void editForcesAddsOneAndRemovesOne() throws Exception {
		expect(NewRosterDialog.class, dialog -> {
			JTree forces = (JTree) field(dialog, "forceTree");
			// With row 0 selected, the new Red Legion force goes in at top level. Row 2 is then
			// the fixture's Blue Host, after the fixture's Red Legion in row 1.
			forces.setSelectionRow(0);
			addForce(dialog, "Red Legion", "Battalion");
			forces.setSelectionRow(2);
			// Queued inside the action and before the click, because Remove shows its confirmation
			// prompt modally.
			expect(JDialog.class, answer(JOptionPane.YES_OPTION));
			click(dialog, "Remove");
			click(dialog, "OK");
		});
		click("editForcesButton");

		assertEquals(Arrays.asList("Test Army (0 / 500pts)", "Red Legion - Battalion (0pts)", "Red Legion - Battalion (0pts)"),
				rows("selectionTree"));
		assertTrue(shown.get(0).startsWith("Are you sure you want to remove Blue Host (Patrol)?"), shown.toString());
		assertFalse(frame.isSaved());
		// Forces that share a catalogue open for editing again
		File file = new File(Files.createTempDirectory("rosters").toFile(), "twins.ros");
		onEdt(() -> {
			RosterFileIO.saveRoster(engine.getRoster(), file);
			call("openRoster", file);
		});
		assertTrue(engine.isEditingRoster());
	}

	@Test
	void entriesAreAddedByButtonMenuAndDoubleClick() throws Exception {
		selectEntry("Captain (52pts)");
		click("selectEntryButton");
		selectEntry("Squad (20pts)");
		click("selectEntryMenuItem");
		selectEntry("Veteran (30pts)");
		// A double click (click count 2) is sent 5 pixels inside the selected row's bounds as a
		// mouse-released event.
		onEdt(() -> {
			JTree tree = (JTree) get("gameSystemTree");
			Rectangle row = tree.getPathBounds(tree.getSelectionPath());
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1));
		});

		// Traced: Captain 52 (which includes a 2pt Pistol) plus Squad 20 plus Veteran 30 gives 102
		// for the force and the roster.
		assertEquals(Arrays.asList("Test Army (102 / 500pts)", "Red Legion - Battalion (102pts)", "HQ (52pts)", "Captain (52pts)",
				"Pistol (2pts)", "Troops (20pts)", "Squad (20pts)", "5x Trooper (10pts)", "Elites (30pts)", "Veteran (30pts)",
				"Blue Host - Patrol (0pts)"), rows("selectionTree"));
		// The entry added last stays selected in the selection tree.
		assertEquals("Veteran (30pts)", rows("selectionTree").get(selectedRow()));
		assertEquals("Test Army | 102 of 500 points | Valid | Unsaved", ((JLabel) get("statusLabel")).getText());

		// Preview of an entry and view of a selection
		for (String item : new String[] { "previewMenuItem", "viewSelectionMenuItem" }) {
			// Both menu items open a RosterViewDialog, and each dialog's title is recorded before
			// it is disposed.
			expect(RosterViewDialog.class, dialog -> {
				shown.add(((JDialog) dialog).getTitle());
				dialog.dispose();
			});
			click(item);
		}
		// a step leaves the list before its action records the title
		waitFor(() -> shown.size() == 2);
		assertEquals(Arrays.asList("View Selection: Veteran", "View Selection: Veteran"), shown);
	}

	@Test
	void selectionPanelOptionsAndTheMessageThatLeadsBackToTheSelection() throws Exception {
		selectEntry("Captain (52pts)");
		click("selectEntryButton");
		// panelClick goes through onEdt. The panel is fetched again for each click because it
		// redraws after every one.
		panelClick("Sword (5pts)");
		onEdt(() -> find(detailPanel(), JSpinner.class).get(0).setValue(2));
		panelClick("Horse (10pts)");
		panelClick("Wolf (15pts)");
		panelClick("(None)");
		panelClick("Add");
		panelClick("Pistol (2pts)");
		// Traced: 69 = 52 - 2 for the deselected Pistol + 12 Bodyguard + 2 for two Grenades + 5
		// Sword. Horse and then Wolf were picked and then cleared by (None), so no mount row
		// appears.
		assertEquals(Arrays.asList("Captain (69pts)", "Bodyguard (12pts)", "2x Grenades (2pts)", "Sword (5pts)"),
				rows("selectionTree").subList(3, 7));

		// The group minimum is broken now; its message selects the Captain again
		select("Test Army (69 / 500pts)");
		// The message is found by its text, then selected and clicked once, as a user would.
		int message = messages().indexOf("Weapons in Captain has 0 selections (minimum 1)");
		onEdt(() -> {
			JList<?> list = (JList<?>) get("messageList");
			list.setSelectedIndex(message);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		// Row 3 is the Captain: it comes after the roster, the Red Legion force and the HQ
		// category.
		assertEquals(3, selectedRow());
		assertTrue(detailPanel() instanceof SelectionEditPanel);
	}

	@Test
	void removeDuplicateAndRosterProperties() throws Exception {
		selectEntry("Veteran (30pts)");
		click("selectEntryButton");
		click("duplicateButton");
		// Duplicating the Veteran doubles Elites to 60.
		assertEquals(Arrays.asList("Elites (60pts)", "Veteran (30pts)", "Veteran (30pts)"), rows("selectionTree").subList(2, 5));
		// Remove takes out the selected Veteran and leaves one, so Elites is back at 30.
		click("removeButton");
		assertEquals(Arrays.asList("Elites (30pts)", "Veteran (30pts)", "Blue Host - Patrol (0pts)"), rows("selectionTree").subList(2, 5));

		select("Test Army (30 / 500pts)");
		onEdt(() -> {
			// type fires the key listeners that apply the name; the 20 point limit is below the 30
			// points spent, so the roster turns Invalid.
			type((JTextField) field(detailPanel(), "nameField"), "Renamed");
			((JSpinner) field(detailPanel(), "pointsSpinner")).setValue(20.0);
		});
		assertEquals("Renamed | 30 of 20 points | Invalid | Unsaved", ((JLabel) get("statusLabel")).getText());
		assertEquals(20.0, engine.getRoster().getPointsLimit());
	}

	@Test
	void sortsByPointsAndByName() throws Exception {
		selectEntry("Captain (52pts)");
		click("selectEntryButton");
		onEdt(() -> {
			// The Captain is taken from the engine's roster: the first force, category index 1,
			// first selection.
			Selection captain = engine.getRoster().getForces().get(0).getCategories().get(1).getSelections().get(0);
			// Adds Bodyguard and Sword straight through the frame, without clicking in the panel.
			frame.addChildSelections(captain, engine.getCatalogueHandler(captain).getEntry("bodyguard"), null);
			frame.addChildSelections(captain, engine.getCatalogueHandler(captain).getEntry("sword"), null);
		});
		click("sortPointsButton");
		// Sorted by points, highest first: 12, 5, 2.
		assertEquals(Arrays.asList("Bodyguard (12pts)", "Sword (5pts)", "Pistol (2pts)"), childRows("Captain (69pts)"));
		// The forces are not selections: they keep their order
		String tree = rows("selectionTree").toString();
		assertTrue(tree.indexOf("Red Legion") < tree.indexOf("Blue Host"), tree);
		click("sortAlphaButton");
		// Sorted alphabetically: Bodyguard, Pistol, Sword.
		assertEquals(Arrays.asList("Bodyguard (12pts)", "Pistol (2pts)", "Sword (5pts)"), childRows("Captain (69pts)"));
	}

	@Test
	void saveAsSaveAndOpen() throws Exception {
		// The name is given without an extension, to check that the file dialog appends ".ros".
		File file = new File(Files.createTempDirectory("rosters").toFile(), "saved");
		selectEntry("Veteran (30pts)");
		click("selectEntryButton");
		// Validation errors ask first; the file dialog adds the roster extension
		expect(JDialog.class, answer(JOptionPane.OK_OPTION));
		expect(RosterFileDialog.class, choose(file));
		click("saveAsMenuItem");
		File saved = new File(file.getPath() + ".ros");
		assertEquals(1, selections(saved));
		assertTrue(frame.isSaved());

		expect(RosterFileDialog.class, choose(saved));
		click("loadRosterButton");
		assertTrue(rows("selectionTree").contains("Veteran (30pts)"));
		select("Veteran (30pts)");
		click("removeButton");
		expect(JDialog.class, answer(JOptionPane.OK_OPTION));
		click("saveRosterButton");
		assertEquals(0, selections(saved));
		// shown is not cleared in between, so entry 0 is the validation prompt from the first
		// save.
		assertTrue(shown.get(0).startsWith("Your roster has some validation errors."), shown.toString());
	}

	@Test
	void aRosterWhoseCatalogueIsMissingIsOfferedForViewing() throws Exception {
		Roster roster = RosterFileIO.loadRoster(fixture);
		// Blue Host's catalogue id is changed to one that matches no catalogue file.
		roster.getForces().get(1).setCatalogueId("gone");
		File file = new File(Files.createTempDirectory("rosters").toFile(), "missing.ros");
		RosterFileIO.saveRoster(roster, file);
		expect(RosterFileDialog.class, choose(file));
		expect(JDialog.class, answer(JOptionPane.YES_OPTION));
		expect(RosterViewDialog.class, Window::dispose);
		click("loadRosterMenuItem");

		assertTrue(shown.get(0).startsWith("You do not have the right data files to be able to edit this roster."), shown.toString());
		// The roster stays loaded for viewing only: the status bar shows no roster, View stays
		// enabled and Select is disabled.
		assertTrue(engine.hasRoster() && !engine.isEditingRoster());
		assertEquals("No Roster...", ((JLabel) get("statusLabel")).getText());
		assertTrue(((AbstractButton) get("viewRosterButton")).isEnabled());
		assertFalse(((AbstractButton) get("selectEntryButton")).isEnabled());
	}

	@Test
	void exitWithUnsavedChangesAsksAndKeepsTheRosterUnlessItIsSavedOrDropped() throws Exception {
		selectEntry("Veteran (30pts)");
		click("selectEntryButton");
		// Three exits follow: Cancel, closing the prompt window (answer(null)), and Yes followed
		// by Cancel on the validation prompt.
		expect(JDialog.class, answer(JOptionPane.CANCEL_OPTION));
		click("exitButton");
		expect(JDialog.class, answer(null));
		click("exitMenuItem");
		// Yes, then declining to save a roster with validation errors, keeps it open
		expect(JDialog.class, answer(JOptionPane.YES_OPTION));
		expect(JDialog.class, answer(JOptionPane.CANCEL_OPTION));
		click("exitButton");

		// Four prompts: three unsaved-changes prompts and one validation prompt. The fixture file
		// on disk still has 0 selections, so nothing was written.
		assertEquals(4, shown.size());
		assertTrue(shown.get(0).startsWith("Roster has not been saved."), shown.toString());
		assertFalse(frame.isSaved());
		assertEquals(0, selections(fixture));
	}

	@Test
	void menusOpenTheirDialogs() throws Exception {
		String[] items = { "importDataMenuItem", "dataRepositoriesMenuItem", "manageDataButton", "changeDataLocationMenuItem",
				"enterLicenseMenuItem", "helpMenuItem", "whatsNewButton", "reportProblemButton", "aboutMenuItem" };
		// Each item's dialog is hidden once it shows. answerDialogs records the About tab title
		// for an AboutDialog and the class name for any other dialog.
		for (String item : items) {
			expect(Dialog.class, dialog -> dialog.setVisible(false));
			click(item);
		}
		// The data repositories item and the manage data button both open ManageDataDialog.
		assertEquals(Arrays.asList(FileImportDialog.class.getSimpleName(), ManageDataDialog.class.getSimpleName(),
				ManageDataDialog.class.getSimpleName(), DataLocationDialog.class.getSimpleName(), LicenseDialog.class.getSimpleName(),
				"Getting Started", "What's New", "Report a Problem", "About"), shown);
	}

	@Test
	void theFreeVersionAsksToBuyForProActionsWhoseDialogsStillWork() throws Exception {
		selectEntry("Veteran (30pts)");
		click("selectEntryButton");
		for (String proAction : new String[] { "addFavouriteButton", "diceToolsButton", "customiseNameMenuItem" }) {
			// No declines each prompt, so the favourite set of catalogue red stays empty.
			expect(JDialog.class, answer(JOptionPane.NO_OPTION));
			click(proAction);
		}
		assertEquals(3, shown.stream().filter(text -> text.startsWith("This feature is only available in ZalbeRia Pro.")).count());
		assertTrue(AppUtils.getSettings().getFavouriteSet("red").getSelections().isEmpty());

		// The customise name dialog itself, opened directly
		onEdt(() -> {
			// Opened without the pro prompt, on the selection at category index 3 of the first
			// force: the Veteran.
			CustomiseNameDialog dialog = new CustomiseNameDialog(engine.getRoster().getForces().get(0).getCategories().get(3).getSelections().get(0));
			type((JTextField) field(dialog, "nameField"), "Old Guard");
			dialog.dispose();
		});
		// Typing alone renames the selection; the dialog is disposed without pressing any button.
		assertTrue(rows("selectionTree").contains("Old Guard (30pts)"), rows("selectionTree").toString());
	}

	@Test
	void theFileWatcherOffersToReloadAChangedRosterOrDataFile() throws Exception {
		File file = new File(AppUtils.getWorkDirectory(), "watched.ros");
		// Deleted first, so the save starts from a missing file.
		file.delete();
		expect(JDialog.class, answer(JOptionPane.OK_OPTION));
		expect(RosterFileDialog.class, choose(file));
		click("saveAsMenuItem");

		// A first save watches the roster's data files too
		expect(JDialog.class, answer(JOptionPane.NO_OPTION));
		File catalogue = new File(AppUtils.getDataDirectory(), "test-wars/red-legion.cat");
		// Each change moves the modification time further ahead (5, 10 and 15 s), so the watcher
		// sees every file as newer than before.
		assertTrue(catalogue.setLastModified(System.currentTimeMillis() + 5000));
		waitFor(() -> steps.isEmpty());
		Roster changed = RosterFileIO.loadRoster(file);
		changed.setName("Changed outside");
		expect(JDialog.class, answer(JOptionPane.YES_OPTION));
		// Marked unsaved before the outside change, so the wait below passes only once the reload
		// marks the roster saved again.
		frame.setSaved(false);
		RosterFileIO.saveRoster(changed, file);
		assertTrue(file.setLastModified(System.currentTimeMillis() + 10000));
		// Reopened: the new name, and saved once the file is watched again
		waitFor(() -> "Changed outside".equals(engine.getRoster().getName()) && frame.isSaved());
		// A settings file changed by another program is read again, and the frame goes on with it
		File settingsFile = new File(AppUtils.getDataDirectory(), "settings.xml");
		AppUtils.saveSettings();
		Configuration configuration = ConfigIO.readConfiguration(settingsFile);
		configuration.getValues().put("changed-outside", "yes");
		AppUtils.consumeSettingsSaved();
		ConfigIO.writeConfiguration(configuration, settingsFile);
		assertTrue(settingsFile.setLastModified(System.currentTimeMillis() + 15000));
		waitFor(() -> "yes".equals(((Settings) get("settings")).getValue("changed-outside")));

		assertTrue(shown.get(1).startsWith("A catalogue file was modified outside of ZalbeRia."), shown.toString());
		assertTrue(shown.get(2).startsWith("Your roster file was modified outside of ZalbeRia."), shown.toString());
		// The reload, run on the event thread, leaves one thread polling
		assertEquals(1, Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(call -> call.getClassName().equals(FileAlterationMonitor.class.getName()))).count());
	}

	@Test
	void windowBoundsAndSplitPositionsGoToTheSettings() throws Exception {
		Settings settings = (Settings) get("settings");
		onEdt(() -> {
			// Bounds and divider positions are stored in the settings as strings, checked below.
			frame.setBounds(10, 20, 900, 700);
			// A shown sponsor message does not change the stored divider position
			((JLabel) get("sponsorLabel")).setIcon(Resources.proDesktopAdIcon);
			frame.validate();
		});
		// A separate onEdt call, so the validate above has finished before the dividers move.
		onEdt(() -> {
			((javax.swing.JSplitPane) get("messagesSplit")).setDividerLocation(300);
			((javax.swing.JSplitPane) get("entriesSplit")).setDividerLocation(250);
		});
		assertEquals("300", settings.getValue("selections-messages-split-position"));
		assertEquals("250", settings.getValue("entries-selections-split-position"));
		assertEquals(Arrays.asList("10", "20", "900", "700"), Arrays.asList(settings.getValue("roster-editor-xpos"),
				settings.getValue("roster-editor-ypos"), settings.getValue("roster-editor-width"), settings.getValue("roster-editor-height")));
	}

	// ---------------------------------------------------------------- the frame

	private static void addForce(Window newRosterDialog, String catalogue, String forceType) {
		// Queued before Add is clicked, because Add opens the AddForceDialog modally.
		expect(AddForceDialog.class, dialog -> {
			for (JComboBox<?> combo : find(dialog, JComboBox.class)) {
				for (int i = 0; i < combo.getItemCount(); i++) {
					// Catalogue combo items are Catalogues and force type combo items are
					// ForceTypes. An item is selected when its name matches either argument.
					Object item = combo.getItemAt(i);
					String name = item instanceof Catalogue ? ((Catalogue) item).getName() : ((ForceType) item).getName();
					if (name.equals(catalogue) || name.equals(forceType)) {
						combo.setSelectedIndex(i);
					}
				}
			}
			click(dialog, "OK");
		});
		click(newRosterDialog, "Add");
	}

	private static void selectEntry(String text) throws Exception {
		onEdt(() -> {
			JTree tree = (JTree) get("gameSystemTree");
			// The row is found by its rendered text among the visible rows.
			tree.setSelectionRow(rows("gameSystemTree").indexOf(text));
		});
	}

	/** Selects a row of the selection tree; returns its index. */
	private static int select(String text) throws Exception {
		int row = rows("selectionTree").indexOf(text);
		onEdt(() -> ((JTree) get("selectionTree")).setSelectionRow(row));
		return row;
	}

	private static int selectedRow() throws Exception {
		JTree tree = (JTree) get("selectionTree");
		// The row index of the selection path, or -1 when nothing is selected.
		return tree.getRowForPath(tree.getSelectionPath());
	}

	private static Container detailPanel() throws Exception {
		// The view of the detail scroll pane changes with the tree selection, so it is looked up
		// on each call.
		return (Container) ((javax.swing.JScrollPane) get("detailScrollPane")).getViewport().getView();
	}

	/** Clicks a control of the selection panel (it redraws after each). */
	private static void panelClick(String text) throws Exception {
		onEdt(() -> click(detailPanel(), text));
	}

	/** The texts the frame's renderer draws for the visible rows of a tree. */
	private static List<String> rows(String treeName) throws Exception {
		// Rows inside collapsed nodes are not counted.
		JTree tree = (JTree) get(treeName);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			TreePath path = tree.getPathForRow(i);
			// Rendered as not selected, expanded, not a leaf and without focus, so the text is the
			// one the frame draws.
			rows.add(((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(), false, true,
					false, i, false)).getText());
		}
		return rows;
	}

	/** The texts the renderer draws for the message list. */
	private static List<String> messages() throws Exception {
		JList<Object> list = (JList<Object>) get("messageList");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			Object value = list.getModel().getElementAt(i);
			Component cell = list.getCellRenderer().getListCellRendererComponent(list, value, i, false, false);
			// ErrorInfo values render as a container whose JTextPane holds the text; any other
			// value renders as a JLabel.
			texts.add(value instanceof ErrorInfo ? find((Container) cell, JTextPane.class).get(0).getText() : ((JLabel) cell).getText());
		}
		return texts;
	}

	private static void click(String field) throws Exception {
		// Runs doClick inside invokeAndWait. A modal dialog that the click opens blocks this call
		// until the robot closes it.
		onEdt(() -> ((AbstractButton) get(field)).doClick());
	}

	private static Object get(String field) throws Exception {
		Field declared = RosterEditorFrame.class.getDeclaredField(field);
		declared.setAccessible(true);
		// Reads a private field of the frame by reflection.
		return declared.get(frame);
	}

	private static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, not its superclasses. The
			// checked exception is wrapped so that Consumer lambdas can call this.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Types into a field as its key listeners see it. */
	private static void type(JTextField field, String text) {
		// setText alone does not reach the key listeners, so a KEY_RELEASED event for 'a' is sent
		// to each of them.
		field.setText(text);
		for (KeyListener listener : field.getKeyListeners()) {
			listener.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		}
	}

	/** The three rows below a row of the selection tree. */
	private static List<String> childRows(String parent) throws Exception {
		List<String> rows = rows("selectionTree");
		// A parent that is not found gives an index of -1, so the list starts at row 0.
		int start = rows.indexOf(parent) + 1;
		return rows.subList(start, start + 3);
	}

	/** The number of top-level selections in a roster file. */
	private static int selections(File file) throws Exception {
		// Counts only the selections placed directly in categories, not their children.
		return RosterFileIO.loadRoster(file).getForces().stream().flatMap(force -> force.getCategories().stream())
				.mapToInt(category -> category.getSelections().size()).sum();
	}

	private static void call(String name, File file) throws Exception {
		// Calls a private one-argument File method of the frame.
		Method method = RosterEditorFrame.class.getDeclaredMethod(name, File.class);
		method.setAccessible(true);
		method.invoke(frame, file);
	}

	// ---------------------------------------------------------------- dialogs

	private static void expect(Class<? extends Window> type, Consumer<Window> action) {
		steps.add(new Step(type, action));
	}

	/** Answers a JOptionPane prompt, recording its text; null closes it. */
	private static Consumer<Window> answer(Integer value) {
		return dialog -> {
			JOptionPane pane = find(dialog, JOptionPane.class).get(0);
			// The prompt's message is recorded before the answer, so the order in shown follows
			// the order of the prompts.
			shown.add(String.valueOf(pane.getMessage()));
			if (value == null) {
				// Sends the same close event as the title bar's close button.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			} else {
				// Setting the option pane's value closes the dialog that JOptionPane built around
				// it.
				pane.setValue(value);
			}
		};
	}

	private static Consumer<Window> choose(File file) {
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file);
			// Fires APPROVE_SELECTION, which the roster file dialog handles as an approved choice.
			chooser.approveSelection();
		};
	}

	/**
	 * Runs on the Event Dispatch Thread, also inside modal dialogs: the next expected step acts on
	 * the first showing window of its type, later (so that the step may open further dialogs). An
	 * error dialog is recorded and closed.
	 */
	private static void answerDialogs() {
		for (Window window : Window.getWindows()) {
			// The frame itself and windows already handled are skipped.
			if (!window.isShowing() || handled.contains(window) || window == frame) {
				continue;
			}
			if (window instanceof ErrorDialog) {
				handled.add(window);
				errors.add(find(window, javax.swing.text.JTextComponent.class).stream().map(text -> text.getText()).toList().toString());
				window.dispose();
			} else if (!steps.isEmpty() && steps.get(0).type().isInstance(window)
					&& (steps.get(0).type() != JDialog.class || !find(window, JOptionPane.class).isEmpty())) {
				Step step = steps.remove(0);
				// The window is marked handled before its action runs, so a later tick does not
				// pick it up again.
				handled.add(window);
				List<JTabbedPane> tabs = find(window, JTabbedPane.class);
				if (window instanceof AboutDialog) {
					shown.add(tabs.get(0).getTitleAt(tabs.get(0).getSelectedIndex()));
				} else if (step.type() == Dialog.class) {
					shown.add(window.getClass().getSimpleName());
				}
				// Deferred with invokeLater: the action may open another modal dialog, which would
				// otherwise block this tick.
				EventQueue.invokeLater(() -> step.action().accept(window));
			} else if (!find(window, JOptionPane.class).isEmpty()) {
				handled.add(window);
				errors.add("unexpected: " + find(window, JOptionPane.class).get(0).getMessage());
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
			}
		}
	}

	private static void click(Container container, String text) {
		// Stops at the first matching button and throws if none matches, so a missing control
		// fails the test.
		for (AbstractButton button : find(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				button.doClick();
				return;
			}
		}
		throw new IllegalStateException("no button " + text);
	}


	// ---------------------------------------------------------------- helpers

	private interface Task {
		void run() throws Exception;
	}

	private static void onEdt(Task task) throws Exception {
		// Exceptions thrown by the task, unchecked ones included, are caught on the Event Dispatch
		// Thread and rethrown on the calling thread.
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private interface Check {
		boolean holds() throws Exception;
	}

	private static void waitFor(Check condition) throws Exception {
		// Polls up to 200 times, 50 ms apart, then asserts once more. A condition still false
		// after about 10 s fails the test.
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.holds());
	}

	private static Force force(String catalogueId, String catalogueName, String forceTypeId, String forceTypeName) {
		// Builds a force without a catalogue revision; the ids passed in must match the catalogue
		// and force type ids in the test data.
		Force force = new Force();
		force.setId(StringUtils.generateId());
		force.setCatalogueId(catalogueId);
		force.setCatalogueName(catalogueName);
		force.setForceTypeId(forceTypeId);
		force.setForceTypeName(forceTypeName);
		return force;
	}

	private static String today() {
		// Same yyyy-MM-dd form as the update check dates stored in the settings.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
