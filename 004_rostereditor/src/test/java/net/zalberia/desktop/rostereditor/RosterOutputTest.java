/*
 * Drives the roster editor's output dialogs, the export dialog and the tree preview popup on a
 * read-only roster that viewRoster builds once and hands to the engine. Every Swing call goes
 * through onEdt, which runs it on the event thread and hands back its value or its exception. Save
 * actions open a modal dialog, so save starts them with invokeLater, then polls for the chooser
 * and approves a file in the shared temp home. State that carries across tests lives in the
 * settings the dialogs write, the captain selection and the temp home folder.
 */
package net.zalberia.desktop.rostereditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.zalberia.desktop.rostereditor.TestData.find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zalberia.core.io.DataFiles;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/** The roster output jobs as the roster editor joins them, on a view-only roster. */
class RosterOutputTest {

	/**
	 * Shared temp folder that becomes user.home; save() finds new files by comparing its listing
	 * before and after.
	 */
	@TempDir
	static Path home;

	/**
	 * Kept for the selection-only view and the tree popup test.
	 */
	static Selection captain;

	@BeforeAll
	static void viewRoster() {
		// Set before the settings calls below.
		System.setProperty("user.home", home.toString());
		// Both service URLs go to the loopback address, so no outside host is contacted.
		AppUtils.getSettings().setValue("update-site-url", "http://127.0.0.1:9");
		AppUtils.getSettings().setValue("sponsor-message-url", "http://127.0.0.1:9/");
		captain = new Selection();
		captain.setName("Captain");
		captain.setPoints(55);
		Selection sword = new Selection();
		// The angle brackets show the escaping: HTML previews hold "&lt;axe&gt;", while text and
		// clipboard output hold the raw name.
		sword.setName("Sword <axe>");
		sword.setPoints(5);
		captain.getSelections().add(sword);
		Category category = new Category();
		category.setName("HQ");
		category.getSelections().add(captain);
		Force force = new Force();
		force.setCatalogueName("Orcs");
		force.setForceTypeName("Patrol");
		force.getCategories().add(category);
		Roster roster = new Roster();
		roster.setName("Raiders");
		// Points 55 and limit 500 give the header "Raiders (55 / 500pts)" asserted below.
		roster.setPoints(55);
		roster.setPointsLimit(500);
		roster.getForces().add(force);
		// Makes this the engine's current roster, which dialogs built without arguments and
		// exportRoster read.
		DataRepository.getRosterEngine().viewRoster(roster);
	}

	@Test
	void viewFollowsTheOptionsCopiesAndKeepsThemOnDone() throws Exception {
		RosterViewDialog dialog = onEdt(() -> new RosterViewDialog());
		assertTrue(preview(dialog).contains("Raiders (55 / 500pts)"), preview(dialog));
		onEdt(() -> {
			// No points drops every "pts" from the preview, then the first combo switches the
			// format to Text before Copy puts that text on the clipboard.
			button(dialog, "No points").doClick();
			find(dialog, JComboBox.class).get(0).setSelectedItem("Text");
			button(dialog, "Copy").doClick();
			return null;
		});
		assertTrue(preview(dialog).contains("Sword &lt;axe&gt;") && !preview(dialog).contains("pts"), preview(dialog));
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// The text format underlines the roster name with '=' to its length: "Raiders" has 7
		// letters, so 7 signs.
		assertTrue(copied.startsWith("Raiders\n=======\n") && copied.contains("Sword <axe>\n"), copied);
		onEdt(() -> {
			button(dialog, "Done").doClick();
			return null;
		});
		// Done is what writes the chosen points option to the settings.
		assertEquals("no-points", AppUtils.getSettings().getValue("view-roster-points-render-option"));

		// Built from one selection, the view shows only that selection's subtree and names it in
		// the title.
		RosterViewDialog selectionDialog = onEdt(() -> new RosterViewDialog(captain));
		assertEquals("View Selection: Captain", selectionDialog.getTitle());
		assertTrue(preview(selectionDialog).contains("Sword &lt;axe&gt;") && !preview(selectionDialog).contains("Raiders"), preview(selectionDialog));
		SwingUtilities.invokeAndWait(selectionDialog::dispose);
	}

	@Test
	void savesTextImageAndTheFramesHtml() throws Exception {
		RosterViewDialog dialog = onEdt(() -> new RosterViewDialog());
		SwingUtilities.invokeAndWait(() -> find(dialog, JComboBox.class).get(0).setSelectedItem("Text"));
		File text = save(() -> button(dialog, "Save").doClick(), "army");
		// In the text file the child selection is indented four spaces under its parent.
		assertTrue(Files.readString(text.toPath()).startsWith("Raiders") && Files.readString(text.toPath()).contains("    Sword <axe>"), text.getName());
		File image = save(() -> button(dialog, "Save Img").doClick(), "army");
		// The chooser was given "army", and the image save adds the ".png" extension.
		assertEquals("army.png", image.getName());
		// ISO-8859-1 maps each byte to one char, so the first four bytes compare directly with the
		// PNG signature.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(image.toPath()), 0, 4, "ISO-8859-1"));
		// This item is found in the main frame's menu bar, not in the dialog.
		File html = save(() -> menuItem("Save as HTML").doClick(), "frame");
		String saved = Files.readString(html.toPath());
		assertTrue(saved.contains("border-collapse") && saved.contains("<h1>Raiders"), saved);
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void exportReportsMissingFilesAndTransformsTheRosterXml() throws Exception {
		// The stylesheet prints the name attribute of every selection element, each followed by
		// ';'.
		Path xsl = Files.writeString(home.resolve("names.xsl"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"//selection\"><xsl:value-of select=\"@name\"/>;</xsl:for-each>"
				+ "</xsl:template></xsl:stylesheet>");
		ExportRosterDialog dialog = onEdt(() -> new ExportRosterDialog(RosterEditorFrame.getInstance(), true));
		List<JTextField> fields = find(dialog, JTextField.class);
		// Each row holds the stylesheet path, the destination path and the status label expected
		// after Export, tried in order.
		String[][] steps = {{"", "", "You must specify a stylesheet"}, {"missing.xsl", "", "Stylesheet file does not exist"},
				{xsl.toString(), "", "You must specify destination file"}, {xsl.toString(), home.resolve("out/names.txt").toString(), "Success"}};
		for (String[] step : steps) {
			String status = onEdt(() -> {
				fields.get(0).setText(step[0]);
				fields.get(1).setText(step[1]);
				button(dialog, "Export").doClick();
				// The expected status is matched exactly among all labels; null means it never
				// appeared, and the assert below fails.
				return find(dialog, JLabel.class).stream().map(JLabel::getText).filter(step[2]::equals).findFirst().orElse(null);
			});
			assertEquals(step[2], status);
		}
		// Names come in document order, parent before child, and the "out" folder did not exist
		// beforehand.
		assertEquals("Captain;Sword <axe>;", Files.readString(home.resolve("out/names.txt")));
		Path broken = Files.writeString(home.resolve("broken.xsl"), "<xsl:stylesheet");
		// A malformed stylesheet surfaces from exportRoster as an IOException.
		assertThrows(IOException.class, () -> DataFiles.exportRoster(DataRepository.getRosterEngine().getRoster(), broken.toFile(), home.resolve("x.txt").toFile()));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void previewPopupFollowsTheMenuToggle() throws Exception {
		JTree tree = onEdt(() -> {
			JTree created = new JTree(new RosterTreeNode(captain, null));
			AppUtils.addTreePreviewListener(created);
			JFrame frame = new JFrame();
			frame.add(created);
			frame.pack();
			frame.setVisible(true);
			return created;
		});
		assertTrue(hover(tree).contains("Captain"));
		onEdt(() -> {
			// Any popup left from the first hover is hidden first, so the second hover can only
			// find a new one.
			for (Window window : Window.getWindows()) {
				find(window, JPopupMenu.class).forEach(popup -> popup.setVisible(false));
			}
			// The toggle writes "false" to the setting, and after that no popup shows.
			menuItem("Show preview popups").doClick();
			return null;
		});
		assertEquals("false", AppUtils.getSettings().getValue("show-preview-popups"));
		assertEquals("", hover(tree));
	}

	/** Rests the mouse on the tree's first row, then gives the text of a preview popup shown over it ("" for none). */
	private static String hover(JTree tree) throws Exception {
		onEdt(() -> {
			java.awt.Rectangle row = tree.getRowBounds(0);
			// A MOUSE_MOVED event 2 px inside the first row's bounds, with no modifiers and no
			// clicks.
			tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, row.x + 2, row.y + 2, 0, false));
			return null;
		});
		// The popup is looked for only after a fixed 2500 ms wait.
		Thread.sleep(2500);
		return onEdt(() -> {
			for (Window window : Window.getWindows()) {
				for (JTextPane pane : find(window, JTextPane.class)) {
					// Only a showing text pane inside a popup menu counts.
					if (pane.isShowing() && SwingUtilities.getAncestorOfClass(JPopupMenu.class, pane) != null) {
						return pane.getText();
					}
				}
			}
			return "";
		});
	}

	/** Runs a Save action (which opens the modal save dialog) and approves the file name in its chooser. */
	private static File save(Runnable action, String name) throws Exception {
		File[] before = home.toFile().listFiles();
		// Not onEdt: a modal dialog blocks the call that shows it, so invokeAndWait would not
		// return while the chooser is open.
		SwingUtilities.invokeLater(action);
		waitFor(() -> chooser() != null);
		onEdt(() -> {
			chooser().setSelectedFile(home.resolve(name).toFile());
			chooser().approveSelection();
			return null;
		});
		// Done once a new file exists and the chooser has closed; the first file not in the
		// earlier listing is returned.
		waitFor(() -> home.toFile().listFiles().length > before.length && chooser() == null);
		List<File> files = new ArrayList<>(List.of(home.toFile().listFiles()));
		files.removeAll(List.of(before));
		return files.get(0);
	}

	/**
	 * A chooser counts only while showing and only inside a SaveRosterDialog window; null
	 * otherwise.
	 */
	private static JFileChooser chooser() {
		for (Window window : Window.getWindows()) {
			for (JFileChooser chooser : find(window, JFileChooser.class)) {
				if (chooser.isShowing() && window instanceof SaveRosterDialog) {
					return chooser;
				}
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 100 checks 100 ms apart, about 10 s, each run on the event thread because the
		// condition reads components.
		for (int i = 0; i < 100 && !onEdt(condition::getAsBoolean); i++) {
			Thread.sleep(100);
		}
		assertTrue(onEdt(condition::getAsBoolean), "timed out");
	}

	private static String preview(RosterViewDialog dialog) throws Exception {
		// The dialog holds more than one text pane; the one with the "Not all options" notice is
		// skipped, and get() throws if no other exists.
		return onEdt(() -> find(dialog, JTextPane.class).stream().filter(pane -> !pane.getText().contains("Not all options"))
				.findFirst().get().getText());
	}

	private static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	private static AbstractButton menuItem(String text) {
		// Only the direct items of each top-level menu are searched; a missing text throws an
		// AssertionError naming it.
		for (int i = 0; i < RosterEditorFrame.getInstance().getJMenuBar().getMenuCount(); i++) {
			for (Component item : RosterEditorFrame.getInstance().getJMenuBar().getMenu(i).getMenuComponents()) {
				if (item instanceof AbstractButton && text.equals(((AbstractButton) item).getText())) {
					return (AbstractButton) item;
				}
			}
		}
		throw new AssertionError(text);
	}


	/**
	 * Exceptions from the task are caught on the event thread and rethrown on the caller's; the
	 * list keeps the single result, null included.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		List<T> result = new ArrayList<>();
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.call());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return result.get(0);
	}
}
