package net.zalberia.desktop.dialogs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Builds an ErrorDialog for an IOException with a cause on the event thread, gathers its text
 * areas and clicks its Copy Error button in one walk, then checks the shown text and what the
 * system clipboard holds.
 */
class ErrorDialogTest {

	@Test
	void showsTheMessageAndCopiesTheDetails() throws Exception {
		// The cause is there so the copied details must carry a Caused By section with its
		// message.
		IOException error = new IOException("disk full", new IllegalStateException("no space left"));
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			ErrorDialog dialog = new ErrorDialog(null, error);
			collect(dialog.getContentPane(), texts);
			dialog.dispose();
		});

		assertTrue(texts.get(0).contains("java.io.IOException: disk full"), texts.get(0));
		// Read after invokeAndWait has returned, so the copy click has already run; a headless
		// toolkit throws HeadlessException here.
		String clipboard = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertTrue(clipboard.startsWith("Details:\njava.io.IOException: disk full"), clipboard);
		assertTrue(clipboard.contains("Caused By"), clipboard);
		assertTrue(clipboard.contains("java.lang.IllegalStateException: no space left"), clipboard);
	}

	/** Collects the text areas' texts in order and clicks "Copy Error". */
	private static void collect(Container container, List<String> texts) {
		for (Component component : container.getComponents()) {
			if (component instanceof JTextArea) {
				texts.add(((JTextArea) component).getText());
			} else if (component instanceof JButton && "Copy Error".equals(((JButton) component).getText())) {
				((JButton) component).doClick();
			}
			// Recurses into every component, so buttons and text areas nested in panels are
			// reached.
			if (component instanceof Container) {
				collect((Container) component, texts);
			}
		}
	}
}
