package net.zalberia.desktop.rostereditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import net.zalberia.core.constants.FileExtensions;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ExtensionFileFilter;
import net.zalberia.engine.util.StringUtils;

/**
 * Modal dialog wrapping a file chooser for opening or saving a roster file. It starts in the
 * folder used last and remembers the folder of every chosen file.
 */
public class RosterFileDialog extends JDialog {

	/**
	 * Local setting holding the folder used last. AppUtils.changeRootDirectory points it at the
	 * new work directory.
	 */
	private static final String DIRECTORY_SETTING = "roster-editor-save-directory";

	private boolean save;
	private File selectedFile;

	/**
	 * @param save true to choose a file to save to, false to choose a file to open
	 */
	public RosterFileDialog(boolean save) {
		super(RosterEditorFrame.getInstance(), true);
		this.save = save;
		// This creates fileChooser, so it must run before the chooser is configured below.
		initComponents();
		setLocationRelativeTo(RosterEditorFrame.getInstance());

		// The remembered folder is used only while it still exists.
		File directory = AppUtils.getWorkDirectory();
		String lastDirectory = AppUtils.getLocalSettings().getValue(DIRECTORY_SETTING);
		if (!StringUtils.isEmpty(lastDirectory) && new File(lastDirectory).isDirectory()) {
			directory = new File(lastDirectory);
		}
		fileChooser.setCurrentDirectory(directory);
	}

	/**
	 * @return the chosen file, or null if the dialog was cancelled. In save mode a name without a
	 * roster extension gets ".ros".
	 */
	public File getSelectedFile() {
		return selectedFile;
	}

	private void initComponents() {
		fileChooser = new JFileChooser();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(save ? "Save Roster" : "Open Roster");

		fileChooser.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new ExtensionFileFilter("Roster files (.ros, .rosz)", FileExtensions.ROSTER_EXTENSIONS));
		fileChooser.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onFileChooserAction(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 617, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 507, Short.MAX_VALUE)
		);
		pack();
	}

	// File chooser approved or cancelled
	private void onFileChooserAction(ActionEvent evt) {
		// Anything but approval, such as cancel, leaves selectedFile null.
		if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())) {
			File file = fileChooser.getSelectedFile();
			if (save && !hasRosterExtension(file)) {
				file = new File(file.getPath() + FileExtensions.ROSTER_EXTENSIONS[0]);
			}
			selectedFile = file;

			// Remember the folder for the next open or save
			AppUtils.getLocalSettings().setValue(DIRECTORY_SETTING, file.getAbsoluteFile().getParent());
			AppUtils.saveSettings();
		}
		setVisible(false);
	}

	private static boolean hasRosterExtension(File file) {
		String name = file.getName().toLowerCase();
		for (String extension : FileExtensions.ROSTER_EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	private JFileChooser fileChooser;
}
