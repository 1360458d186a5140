/*
 * Runs the updater dialog on the Swing event thread and reads its private status label and buttons
 * by reflection. The main test first makes the copy fail and then retries it. A successful copy
 * moves every file except the .ZIP into the install folder and then fails to start a jar that does
 * not exist. A second test checks that a wrong argument count disables Retry but leaves Cancel
 * enabled.
 */
package net.zalberia.desktop.autoupdater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoUpdateDialogTest {

	/**
	 * The launch jar lies in a folder that does not exist, so starting it fails and the updater shows
	 * that instead of exiting the test's JVM.
	 */
	@Test
	void copiesEveryFileButZipsThenStartsTheNamedJar(@TempDir Path source, @TempDir Path install) throws Exception {
		write(new File(source.toFile(), "RosterEditor.jar"), "new");
		write(new File(source.toFile(), "lib/data.txt"), "new");
		// An upper-case .ZIP file, which must not reach the install folder.
		write(new File(source.toFile(), "ZalbeRia_1.16.00_Multi.ZIP"), "zip");
		write(new File(install.toFile(), "RosterEditor.jar"), "old");
		File blocker = new File(install.toFile(), "lib/data.txt");
		// A directory at the path of a file to be copied makes the first copy fail.
		blocker.mkdirs();

		// The arguments are the source folder, the install folder and the jar to start.
		AutoUpdateDialog dialog = onEdt(() -> new AutoUpdateDialog(new String[] {
				source.toString(), install.toString(), "bin/RosterEditor.jar" }));
		// The test sends an activation event and then waits for the status to change; that is what
		// starts the copy here.
		SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_ACTIVATED)));
		String status = awaitStatus(dialog);
		assertTrue(status.contains("problem copying the files"), status);
		assertTrue(onEdt(() -> field(dialog, "retryButton", JButton.class).isEnabled()));

		// Removing the blocking directory lets the retried copy succeed.
		blocker.delete();
		SwingUtilities.invokeAndWait(() -> field(dialog, "retryButton", JButton.class).doClick());
		status = awaitStatus(dialog);
		assertTrue(status.contains("Could not launch bin/RosterEditor.jar"), status);
		assertEquals("new", read(new File(install.toFile(), "RosterEditor.jar")));
		assertEquals("new", read(new File(install.toFile(), "lib/data.txt")));
		assertFalse(new File(install.toFile(), "ZalbeRia_1.16.00_Multi.ZIP").exists());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void wrongArgumentsShowAnErrorWithRetryDisabled() throws Exception {
		// One argument instead of the three the first test passes.
		AutoUpdateDialog dialog = onEdt(() -> new AutoUpdateDialog(new String[] { "only-one" }));
		assertTrue(onEdt(() -> field(dialog, "statusLabel", JLabel.class).getText()).contains("incorrect arguments"));
		assertFalse(onEdt(() -> field(dialog, "retryButton", JButton.class).isEnabled()));
		assertTrue(onEdt(() -> field(dialog, "cancelButton", JButton.class).isEnabled()));
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/** Waits until the copy worker has finished and gives the status text. */
	private static String awaitStatus(AutoUpdateDialog dialog) throws Exception {
		// Up to 200 polls 50 ms apart, about ten seconds, before giving up.
		for (int i = 0; i < 200; i++) {
			String status = onEdt(() -> field(dialog, "statusLabel", JLabel.class).getText());
			// The label keeps this text while the worker runs, so any other text is the outcome.
			if (!status.equals("Updating ZalbeRia...")) {
				return status;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the copy did not finish");
	}

	private static <T> T field(AutoUpdateDialog dialog, String name, Class<T> type) {
		try {
			Field field = AutoUpdateDialog.class.getDeclaredField(name);
			field.setAccessible(true);
			return type.cast(field.get(dialog));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the call on the event thread and waits for it. The one-element arrays carry the result
	 * or exception out of the lambda, so the exception can be rethrown on the test thread.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String read(File file) throws Exception {
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}
}
