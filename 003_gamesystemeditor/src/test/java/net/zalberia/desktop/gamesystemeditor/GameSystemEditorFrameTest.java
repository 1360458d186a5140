package net.zalberia.desktop.gamesystemeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.Modifier;

/**
 * Drives the editor window as a user does: toolbar, menu and "Add New..." items, the editor panels
 * and the file dialogs. Modal dialogs are answered from a queue.
 */
class GameSystemEditorFrameTest {

	@TempDir
	static File home;

	private static final GameSystemManager manager = DataRepository.getGameData();
	private static final Deque<Object> answers = new ArrayDeque<>();
	private static final List<String> shown = new ArrayList<>();
	private static GameSystemEditorFrame frame;
	private static int typed;

	@BeforeAll
	static void startEditor() throws Exception {
		System.setProperty("user.home", home.getPath());
		SwingUtilities.invokeAndWait(() -> {
			frame = new GameSystemEditorFrame();
			new Timer(50, event -> answerDialogs()).start();
		});
	}

	@BeforeEach
	void newGameSystem() throws Exception {
		manager.setGameSystem(null);
		click("New Game System");
		shown.clear();
	}

	@Test
	void buildsEditsSavesAndReloadsAGameSystem() throws Exception {
		List<Object> elements = buildThroughTheFrame();
		for (Object element : elements) {
			select(element);
			editShownPanel();
		}
		GameSystem edited = manager.getGameSystem();
		String typedId = edited.getId();
		select(edited);
		click("Generate Id");
		assertNotEquals(typedId, edited.getId());

		// Save As with the .gst filter, then Load: the revision (1) differs from the loaded one (0), so
		// only the repository question comes.
		answer(new File(home, "edited.gst"));
		click("Save Game System As...");
		answer(JOptionPane.NO_OPTION, new File(home, "edited.gst"));
		click("Load Game System");

		GameSystem reloaded = manager.getGameSystem();
		assertNotSame(edited, reloaded);
		assertSameModel(edited, reloaded, "gameSystem");
		assertEquals(1, reloaded.getRevision());
		ForceType child = reloaded.getForceTypes().get(0).getForceTypes().get(0);
		assertTrue(child.isCountTowardsParentMinSelections());
		Modifier modifier = reloaded.getForceTypes().get(0).getCategories().get(0).getModifiers().get(0);
		assertTrue(modifier.isRepeat());
		assertEquals(reloaded.getForceTypes().get(0).getCategories().get(0).getId(), modifier.getConditions().get(0).getParentId());
		assertEquals("or", modifier.getConditionGroups().get(0).getType());
		assertTrue(shown.get(1).contains("updated your repository"), shown.toString());
		assertTrue(answers.isEmpty());
	}

	@Test
	void removesEachKindOfElement() throws Exception {
		List<Object> elements = buildThroughTheFrame();
		// Deepest first: nested group, group condition, group, condition, modifier, category, ...
		for (int i = elements.size() - 1; i > 0; i--) {
			select(elements.get(i));
			click("Remove");
			assertNull(node(elements.get(i)), elements.get(i).toString());
		}
		assertTrue(manager.getForceTypes().isEmpty());
		assertTrue(manager.getProfileTypes().isEmpty());
		assertEquals("Force Types", ((RosterTreeNode) tree().getSelectionPath().getLastPathComponent()).getValue());
	}

	@Test
	void refusesToSaveAnInvalidGameSystem() throws Exception {
		click("Force Type");
		manager.getForceTypes().get(0).setName("");
		File file = new File(home, "invalid.gstz");
		frame.setCurrentFile(file);

		answer(JOptionPane.OK_OPTION);
		click("Save Game System");

		assertTrue(shown.get(0).contains("Force type \"" + manager.getForceTypes().get(0).getId() + "\" has no name"), shown.toString());
		assertFalse(file.exists());
	}

	@Test
	void replacingAnEditedSystemOffersTheRevisionAndTheSave() throws Exception {
		answer(new File(home, "closing"));
		click("Save Game System As...");
		click("Profile Type");

		// New: raise the revision? yes; save? yes (to closing.gstz, the default type); update the repository? no
		answer(JOptionPane.YES_OPTION, JOptionPane.YES_OPTION, JOptionPane.NO_OPTION);
		click("New Game System");

		GameSystem saved = GameSystemFinder.loadGameSystem(new File(home, "closing.gstz"));
		assertEquals(1, saved.getRevision());
		assertEquals("New Profile Type", saved.getProfileTypes().get(0).getName());
		assertTrue(shown.get(1).contains("revision number has not been updated"), shown.toString());
		assertTrue(shown.get(2).contains("has not been saved"), shown.toString());
		assertTrue(shown.get(3).contains("updated your repository"), shown.toString());
		assertEquals(0, manager.getGameSystem().getRevision());
	}

	@Test
	void aCancelledSaveOrAFailedLoadKeepsTheOpenSystemAndItsFile() throws Exception {
		click("Profile Type");
		GameSystem edited = manager.getGameSystem();
		// New (as Exit): raise the revision? no; save? yes, then cancel the file dialog
		answer(JOptionPane.NO_OPTION, JOptionPane.YES_OPTION, "cancel");
		click("New Game System");
		assertSame(edited, manager.getGameSystem());

		File broken = new File(home, "broken.gst");
		Files.writeString(broken.toPath(), "broken");
		answer(new File(home, "kept.gst"));
		click("Save Game System As...");
		answer(JOptionPane.NO_OPTION, broken);
		click("Load Game System");
		click("Save Game System");
		assertEquals("broken", Files.readString(broken.toPath()));
		assertTrue(answers.isEmpty());
	}

	@Test
	void storesTheChoicesShownForEmptyOrUnknownStoredOnes() throws Exception {
		List<Object> elements = buildThroughTheFrame();
		Modifier modifier = (Modifier) elements.get(4);
		Condition condition = (Condition) elements.get(5);
		ConditionGroup group = (ConditionGroup) elements.get(6);
		modifier.setType("");
		modifier.setField("");
		modifier.setIncrementParentId(null);
		condition.setParentId("");
		group.setType("");

		select(modifier);
		assertShown(modifier.getType(), modifier.getField(), modifier.getIncrementParentId(), modifier.getIncrementField());
		select(condition);
		assertShown(condition.getParentId(), condition.getField());
		select(group);
		assertShown(group.getType());
	}

	@Test
	void theTreeBeforeAnyGameSystemCanBeClicked() throws Exception {
		// A new editor with no game system yet; the selection handler must take its placeholder row.
		manager.setGameSystem(null);
		SwingUtilities.invokeAndWait(() -> {
			frame = new GameSystemEditorFrame();
			tree().setSelectionRow(0);
		});
		assertTrue(shown.isEmpty(), shown.toString());
	}

	/** Asserts that the combo boxes of the shown editor panel show each stored value. */
	private static void assertShown(String... stored) {
		List<Object> choices = new ArrayList<>();
		for (Component combo : all(find(frame.getContentPane(), JPanel.class, true), JComboBox.class)) {
			choices.add(((JComboBox<?>) combo).getSelectedItem());
		}
		assertTrue(choices.containsAll(Arrays.asList(stored)), choices + " shown, " + Arrays.asList(stored) + " stored");
	}

	/**
	 * Adds one element of each kind through the "Add New..." items, each under the one added
	 * before it where it can: force type, nested force type, category, modifier, condition,
	 * condition group, group condition, nested condition group, profile type and a characteristic.
	 *
	 * @return the game system and the elements in the order they were added
	 */
	private static List<Object> buildThroughTheFrame() throws Exception {
		List<Object> elements = new ArrayList<>();
		elements.add(manager.getGameSystem());
		String[] items = { "Force Type", "Force Type", "Category", "Modifier", "Condition", "Condition Group", "Condition",
				"Condition Group", "Profile Type" };
		for (String item : items) {
			if (item.equals("Category")) {
				select(elements.get(1));
			} else if (item.equals("Condition Group") && elements.size() == 6) {
				select(elements.get(4));
			} else if (item.equals("Condition Group")) {
				select(elements.get(6));
			}
			click(item);
			elements.add(((RosterTreeNode) tree().getSelectionPath().getLastPathComponent()).getValue());
		}
		click("Add");
		assertEquals(1, manager.getProfileTypes().get(0).getCharacteristics().size());
		ConditionGroup group = (ConditionGroup) elements.get(6);
		assertEquals(1, group.getConditions().size());
		assertEquals(1, group.getConditionGroups().size());
		return elements;
	}

	/**
	 * Changes every control of the shown editor panel: picks the first list row, types into text
	 * fields, steps spinners up, ticks check boxes and picks the last choice of combo boxes.
	 */
	private static void editShownPanel() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Container panel = find(frame.getContentPane(), JPanel.class, true);
			for (Component list : all(panel, JList.class)) {
				((JList<?>) list).setSelectedIndex(0);
			}
			edit(panel);
		});
	}

	private static void edit(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JSpinner) {
				JSpinner spinner = (JSpinner) component;
				spinner.setValue(spinner.getNextValue());
			} else if (component instanceof JComboBox) {
				JComboBox<?> combo = (JComboBox<?>) component;
				combo.setSelectedIndex(combo.getItemCount() - 1);
			} else if (component instanceof JCheckBox) {
				if (component.isEnabled()) {
					((JCheckBox) component).doClick();
				}
			} else if (component instanceof JTextField) {
				JTextField field = (JTextField) component;
				field.setText("text " + ++typed);
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
			} else if (component instanceof Container) {
				edit((Container) component);
			}
		}
	}

	/** Queues the answers to the next modal dialogs: an option of a question, a file to choose. */
	private static void answer(Object... next) {
		answers.addAll(Arrays.asList(next));
	}

	/** Runs on the event thread, also while a modal dialog waits; records and answers each dialog shown. */
	private static void answerDialogs() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
				JOptionPane pane = find(window, JOptionPane.class, false);
				JFileChooser chooser = find(window, JFileChooser.class, false);
				Object answer = answers.poll();
				shown.add(pane != null ? String.valueOf(pane.getMessage()) : ((JDialog) window).getTitle());
				if (pane != null) {
					pane.setValue(answer instanceof Integer ? answer : JOptionPane.CLOSED_OPTION);
				} else if (chooser != null && answer instanceof File) {
					for (FileFilter filter : chooser.getChoosableFileFilters()) {
						if (filter.accept((File) answer)) {
							chooser.setFileFilter(filter);
						}
					}
					chooser.setSelectedFile((File) answer);
					chooser.approveSelection();
				} else if (chooser != null) {
					chooser.cancelSelection();
				} else {
					window.dispose();
				}
			}
		}
	}

	/**
	 * Clicks the toolbar button, menu item, "Add New..." item or panel button with the text; of
	 * two, the last found, so the tree's "Remove" wins over the profile type panel's.
	 */
	private static void click(String text) throws Exception {
		List<Component> buttons = all(frame.getRootPane(), AbstractButton.class);
		buttons.addAll(all(tree().getComponentPopupMenu(), AbstractButton.class));
		buttons.removeIf(button -> !text.equals(((AbstractButton) button).getText()));
		AbstractButton button = (AbstractButton) buttons.get(buttons.size() - 1);
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	private static void select(Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree().setSelectionPath(new TreePath(node(value).getNodePath())));
	}

	private static RosterTreeNode node(Object value) {
		return find((RosterTreeNode) tree().getModel().getRoot(), value);
	}

	private static RosterTreeNode find(RosterTreeNode node, Object value) {
		if (node.getValue() == value) {
			return node;
		}
		for (RosterTreeNode child : node.getChildNodes()) {
			RosterTreeNode found = find(child, value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static JTree tree() {
		return find(frame.getContentPane(), JTree.class, false);
	}

	/** Finds the first component of the type; with editorPanel, the first of this package's panels. */
	private static <T> T find(Container container, Class<T> type, boolean editorPanel) {
		for (Component component : all(container, type)) {
			if (!editorPanel || component.getClass().getPackage() == GameSystemEditorFrame.class.getPackage()) {
				return type.cast(component);
			}
		}
		return null;
	}

	/** Lists the components of the type in the container, menus' items included. */
	private static List<Component> all(Container container, Class<?> type) {
		List<Component> found = new ArrayList<>();
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
		for (Component child : children) {
			if (type.isInstance(child)) {
				found.add(child);
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** Compares two model objects field by field, lists element by element. */
	private static void assertSameModel(Object expected, Object actual, String path) throws IllegalAccessException {
		if (expected instanceof List) {
			List<?> expectedList = (List<?>) expected;
			List<?> actualList = (List<?>) actual;
			assertEquals(expectedList.size(), actualList.size(), path);
			for (int i = 0; i < expectedList.size(); i++) {
				assertSameModel(expectedList.get(i), actualList.get(i), path + "[" + i + "]");
			}
		} else if (expected != null && expected.getClass().getPackage() == GameSystem.class.getPackage()) {
			for (Field field : expected.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				assertSameModel(field.get(expected), field.get(actual), path + "." + field.getName());
			}
		} else {
			assertEquals(expected, actual, path);
		}
	}
}
