/*
 * Copies an update from a source folder into a destination folder, then starts a jar from the
 * destination. main passes its arguments to the constructor, which checks them and sets
 * updateReady. When the window is activated, startUpdate runs the copy on a SwingWorker, and
 * done() reports the result back on the event thread. Every failure goes through showError, which
 * clears updateReady and enables Cancel and, when allowed, Try Again. Try Again sets the flag
 * again and reruns the copy.
 */
package net.zalberia.desktop.autoupdater;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.util.StringUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class AutoUpdateDialog extends JDialog {

	/**
	 * Set only when exactly three arguments are given; otherwise they stay null and the copy never
	 * starts.
	 */
	private File sourceDir, destDir;
	private String launchJarName;

	/**
	 * The gate read by startUpdate. Only the constructor (with good arguments) and Try Again set
	 * it; showError and startUpdate clear it.
	 */
	private boolean updateReady;

	public static void main(String[] args) {
		AppUtils.applyLookAndFeel();

		// Show the updater on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new AutoUpdateDialog(args).setVisible(true);
			}
		});
	}

	public AutoUpdateDialog(String[] args) {
		// No owner and not modal, so the dialog stands as its own top-level window.
		super((Dialog)null, false);
		initComponents();
		websiteLabel.setVisible(false);
		// The count must be exactly three: with two or four arguments the else branch runs. Each
		// failed check calls showError, which clears updateReady, so one bad path is enough to
		// block the copy. When several checks fail, the last message is the one shown.
		if(args != null && args.length == 3) {
			sourceDir = new File(args[0]);
			destDir = new File(args[1]);
			launchJarName = args[2];
			updateReady = true;
			if(!sourceDir.isDirectory()) {
				showError("Source directory does not exist or is not a directory.", false);
			}
			if(!destDir.isDirectory()) {
				showError("Destination directory does not exist or is not a directory.", false);
			}
			if(StringUtils.isEmpty(launchJarName)) {
				showError("No launch jar specified.", false);
			}
		} else {
			showError("The updater was launched with incorrect arguments. "
					+ "Required: Source path, destination path, jar name.", false);
		}
	}

	private void showErrorDetail(String error, Exception e, boolean canRetry) {
		// String concatenation prints "null" when the exception has no message.
		showError(error + "<br><br>Error message: " + e.getMessage(), canRetry);
	}

	private void showError(String error, boolean canRetry) {
		updateReady = false;
		// Stops the busy animation and re-enables Cancel, which startUpdate disabled during the
		// copy.
		progressBar.setIndeterminate(false);
		cancelButton.setEnabled(true);
		retryButton.setEnabled(canRetry);
		statusLabel.setText(AppUtils.wrapParagraph(error));
		websiteLabel.setText("Visit the ZalbeRia website to download the update yourself.");
		websiteLabel.setVisible(true);
		// Resizes the dialog so the longer error text and the now-visible website label fit.
		pack();
	}

	/**
	 * Runs on every window activation; updateReady decides whether anything happens, and is cleared
	 * so that a later activation does not start a second copy. Cancel is disabled while the copy runs.
	 */
	private void startUpdate() {
		if(!updateReady) {
			return;
		}
		updateReady = false;
		progressBar.setIndeterminate(true);
		cancelButton.setEnabled(false);
		retryButton.setEnabled(false);
		statusLabel.setText("Updating ZalbeRia...");
		websiteLabel.setText(null);
		websiteLabel.setVisible(false);
		pack();

		// The copy runs off the event thread so the window stays responsive while the progress bar
		// animates.
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			private Exception copyException;

			// Runs on the worker thread. The failure is stored instead of thrown so done(), on the
			// event thread, can report it. commons-io reports a destination of the wrong kind (a
			// folder where a file goes) with IllegalArgumentException.
			protected Void copyFiles() {
				try {
					// Skips any entry whose name ends in .zip in any letter case, so "patch.ZIP"
					// is not copied.
					IOFileFilter filter = FileFilterUtils.notFileFilter(
							FileFilterUtils.suffixFileFilter(".zip",
									IOCase.INSENSITIVE));
					// Copies the whole tree under sourceDir into destDir, overwriting destination
					// files that have the same names.
					FileUtils.copyDirectory(sourceDir, destDir, filter);
				} catch (IOException | IllegalArgumentException e) {
					copyException = e;
				}
				return null;
			}

			@Override
			protected void done() {
				// Copy failures allow a retry, because rerunning the copy after other applications
				// close may succeed.
				if(copyException != null) {
					showErrorDetail("There was a problem copying the files. Make sure all "
							+ "ZalbeRia applications are closed and try again.", copyException, true);
				} else {
					// Shown first; if the launch then fails, the error replaces it. Try Again
					// stays disabled there because the files are already in place.
					statusLabel.setText("Success!");
					try {
						AppUtils.launchProcess(new File(destDir,
								launchJarName), new String[] {}, true, false);
					} catch (IOException e1) {
						showErrorDetail("Could not launch " + launchJarName + ". "
								+ "Please try launching the application normally.", e1, false);
					}
				}
			}

			@Override
			protected Void doInBackground() throws Exception {
				// copyFiles catches its own errors, so failures reach done() through copyException
				// rather than through the worker's result.
				return copyFiles();
			}
		};
		worker.execute();
	}

	/**
	 * Must run before any showError call, because that method uses the fields created here; the
	 * constructor keeps this order.
	 */
	private void initComponents() {
		progressBar = new JProgressBar();
		statusLabel = new JLabel();
		websiteLabel = new JLabel();
		separator = new JSeparator();
		retryButton = new JButton();
		cancelButton = new JButton();

		// The title-bar close button does nothing; only Cancel or a successful website click ends
		// the program.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Updating ZalbeRia...");
		setIconImage(Resources.appIcon48.getImage());
		setLocationByPlatform(true);
		setMinimumSize(new Dimension(392, 145));
		setResizable(false);
		// Showing the dialog activates it, and that activation is what starts the copy. Later
		// activations do nothing once updateReady is cleared.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				onWindowActivated(e);
			}
		});

		progressBar.setIndeterminate(true);

		statusLabel.setText("Updating ZalbeRia...");

		websiteLabel.setForeground(Color.blue);
		websiteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		websiteLabel.setText(null);
		websiteLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		websiteLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				onLinkClicked(e);
			}
		});

		retryButton.setIcon(Resources.refreshIcon);
		retryButton.setText("Try Again");
		// Both buttons start disabled and are enabled only by showError.
		retryButton.setEnabled(false);
		retryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onRetryClicked(e);
			}
		});

		cancelButton.setIcon(Resources.crossIcon);
		cancelButton.setText("Cancel");
		cancelButton.setEnabled(false);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancelClicked(e);
			}
		});

		// Horizontally, the status label, progress bar and separator fill the width. Cancel sits
		// left and Try Again right, with a gap that stretches between them, and the website label
		// is right-aligned.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(separator)
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 117, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 86, Short.MAX_VALUE)
										.addComponent(retryButton, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE))
										.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
												.addGap(0, 0, Short.MAX_VALUE)
												.addComponent(websiteLabel)))
												.addContainerGap())
				);
		// Gives both buttons the same width, the larger of the two preferred widths (117 and 143).
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, retryButton});
		// Vertically, from top to bottom: progress bar, status text, website label, separator,
		// buttons. Only the status label stretches.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGap(18, 18, 18)
						.addComponent(websiteLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(retryButton))
								.addContainerGap())
				);

		pack();
	}

	private void onWindowActivated(WindowEvent e) {
		startUpdate();
	}

	private void onCancelClicked(ActionEvent e) {
		// Ends the whole JVM. This cannot happen mid-copy, because startUpdate disables Cancel.
		System.exit(0);
	}

	private void onRetryClicked(ActionEvent e) {
		// The flag must be set first, or startUpdate returns at once. The full copy runs again,
		// including files that were already copied.
		updateReady = true;
		startUpdate();
	}

	private void onLinkClicked(MouseEvent e) {
		try {
			AppUtils.openUrl("http://www.roster-builder.example");
			// Exits only after the browser opened. On failure, Try Again is enabled, and pressing
			// it reruns the copy rather than reopening the browser.
			System.exit(0);
		} catch (Exception e1) {
			showErrorDetail("Could not open web browser.", e1, true);
		}
	}
	/**
	 * All six components are created in initComponents, before the constructor uses them.
	 */
	private JButton cancelButton;
	private JButton retryButton;
	private JSeparator separator;
	private JLabel statusLabel;
	private JLabel websiteLabel;
	private JProgressBar progressBar;
}
