/*
 * A modal dialog that exports the current roster through a user-chosen XML stylesheet to a
 * destination file. Both Browse buttons open one nested modal dialog that holds a single shared
 * file chooser. The chooseStylesheet flag is set just before that dialog opens, and it decides
 * which text field receives the chosen path. Export checks the two fields in order, then passes
 * the engine's roster, the stylesheet and the destination to DataFiles.exportRoster, and reports
 * the outcome in the status label. initComponents must run before browseDialog is packed or
 * positioned, because that is where browseDialog is created.
 */
package net.zalberia.desktop.rostereditor;

import java.io.File;

import javax.swing.JDialog;

import net.zalberia.core.io.DataFiles;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.StringUtils;

public class ExportRosterDialog extends JDialog {

	/**
	 * Selects which field the shared chooser fills: true for the stylesheet field, false for the
	 * destination field. Each Browse handler writes it before opening the chooser, and
	 * onFileChosen reads it while that modal dialog is showing.
	 */
	boolean chooseStylesheet = true;
	/**
	 * The roster engine is fetched from DataRepository once, at construction. onExport calls
	 * getRoster on it only when Export is clicked, so the export contains whatever the roster
	 * holds at that moment.
	 */
	RosterEngine engine;
	/**
	 * Creates new form ExportRosterDialog
	 */
	public ExportRosterDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		engine = DataRepository.getRosterEngine();
		initComponents();
		// The dialog is centred on the editor frame's single instance, not on the parent passed
		// in.
		setLocationRelativeTo(RosterEditorFrame.getInstance());
		// browseDialog is laid out but not packed in initComponents, so it is sized and then
		// positioned here, once the form exists.
		browseDialog.pack();
		browseDialog.setLocationRelativeTo(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		browseDialog = new javax.swing.JDialog();
		fileChooser = new javax.swing.JFileChooser();
		stylesheetField = new javax.swing.JTextField();
		destinationField = new javax.swing.JTextField();
		stylesheetLabel = new javax.swing.JLabel();
		destinationLabel = new javax.swing.JLabel();
		exportButton = new javax.swing.JButton();
		doneButton = new javax.swing.JButton();
		stylesheetBrowseButton = new javax.swing.JButton();
		destinationBrowseButton = new javax.swing.JButton();
		separator = new javax.swing.JSeparator();
		statusLabel = new javax.swing.JLabel();

		browseDialog.setTitle("Browse...");
		// Modal, so the setVisible(true) call in each Browse handler blocks until onFileChosen
		// hides this dialog.
		browseDialog.setModal(true);
		browseDialog.setResizable(false);

		// JFileChooser fires this listener both when a file is approved and when the user cancels.
		// onFileChosen therefore handles both outcomes and closes the browse dialog in either
		// case.
		fileChooser.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onFileChosen(evt);
			}
		});

		javax.swing.GroupLayout browseDialogLayout = new javax.swing.GroupLayout(browseDialog.getContentPane());
		browseDialog.getContentPane().setLayout(browseDialogLayout);
		browseDialogLayout.setHorizontalGroup(
			browseDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(fileChooser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		);
		browseDialogLayout.setVerticalGroup(
			browseDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(fileChooser, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		);

		// Closing the window disposes of it, which has the same effect as the Done button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Export Roster");
		setModal(true);

		stylesheetLabel.setText("XML Stylesheet:");

		destinationLabel.setText("Destination File:");

		exportButton.setIcon(Resources.boxShareIcon);
		exportButton.setText("Export");
		exportButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onExport(evt);
			}
		});

		doneButton.setIcon(Resources.tickIcon);
		doneButton.setText("Done");
		doneButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onDone(evt);
			}
		});

		stylesheetBrowseButton.setIcon(Resources.folderOpenDocIcon);
		stylesheetBrowseButton.setText("Browse...");
		stylesheetBrowseButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
		stylesheetBrowseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBrowseStylesheet(evt);
			}
		});

		destinationBrowseButton.setIcon(Resources.folderOpenDocIcon);
		destinationBrowseButton.setText("Browse...");
		destinationBrowseButton.setMargin(new java.awt.Insets(2, 5, 2, 5));
		destinationBrowseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBrowseDestination(evt);
			}
		});

		statusLabel.setText("Choose a stylesheet and destination file, then click export.");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(destinationBrowseButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 91, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(stylesheetBrowseButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addGroup(layout.createSequentialGroup()
						.addComponent(stylesheetLabel)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(stylesheetField, javax.swing.GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE))
					.addGroup(layout.createSequentialGroup()
						.addComponent(destinationLabel)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(destinationField, javax.swing.GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE))
					.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(exportButton)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(doneButton, javax.swing.GroupLayout.PREFERRED_SIZE, 88, javax.swing.GroupLayout.PREFERRED_SIZE))
					.addComponent(statusLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
					.addComponent(separator, javax.swing.GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE))
				.addContainerGap())
		);

		// Export and Done are kept at the same width, and the next call does the same for the two
		// Browse buttons.
		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {doneButton, exportButton});

		layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {destinationBrowseButton, stylesheetBrowseButton});

		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(stylesheetField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(stylesheetLabel))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(stylesheetBrowseButton)
				.addGap(12, 12, 12)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(destinationLabel)
					.addComponent(destinationField))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(destinationBrowseButton)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(statusLabel)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
					.addComponent(exportButton)
					.addComponent(doneButton))
				.addContainerGap())
		);

		// Both labels, the status line and the stylesheet field share one height, so the rows line
		// up.
		layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {stylesheetLabel, destinationLabel, statusLabel, stylesheetField});

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * The flag has to be set before setVisible, because the modal call blocks and onFileChosen
	 * reads the flag while it is blocked.
	 */
	private void onBrowseStylesheet(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onBrowseStylesheet
		chooseStylesheet = true;
		browseDialog.setVisible(true);
	}//GEN-LAST:event_onBrowseStylesheet

	private void onFileChosen(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onFileChosen
		// "ApproveSelection" is JFileChooser's approve command. On cancel, neither field changes,
		// but the dialog is still hidden below.
		if (evt.getActionCommand().equals("ApproveSelection")) {
			// If reading the selected file or setting the text throws, the error is shown through
			// the frame, and the browse dialog is still closed afterwards.
			try {
				File file = fileChooser.getSelectedFile();
				if (chooseStylesheet) {
					stylesheetField.setText(file.getAbsolutePath());
				}
				else {
					destinationField.setText(file.getAbsolutePath());
				}
			}
			catch (Exception e) {
				RosterEditorFrame.showError(e);
			}
		}
		// Hiding the dialog ends the blocking setVisible call in whichever Browse handler opened
		// it.
		browseDialog.setVisible(false);
	}//GEN-LAST:event_onFileChosen

	private void onBrowseDestination(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onBrowseDestination
		chooseStylesheet = false;
		browseDialog.setVisible(true);
	}//GEN-LAST:event_onBrowseDestination

	private void onDone(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onDone
		this.dispose();
	}//GEN-LAST:event_onDone

	/**
	 * The checks run in order and stop at the first failure, which is reported only in the status
	 * label. For example, a blank stylesheet shows "You must specify a stylesheet" and nothing
	 * else is checked. The destination is checked only for emptiness, not for existence.
	 */
	private void onExport(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onExport
		if (StringUtils.isEmpty(stylesheetField.getText())) {
			statusLabel.setText("You must specify a stylesheet");
			return;
		}
		// The path is taken exactly as typed, so a relative path resolves against the process's
		// working directory, as java.io.File does.
		File stylesheet = new File(stylesheetField.getText());
		if (!stylesheet.exists()) {
			statusLabel.setText("Stylesheet file does not exist");
			return;
		}
		if (StringUtils.isEmpty(destinationField.getText())) {
			statusLabel.setText("You must specify destination file");
			return;
		}
		
		try {
			// Any exception from the export shows "Failed" and also goes to the frame's error
			// display. "Success" appears only when exportRoster returns normally.
			DataFiles.exportRoster(engine.getRoster(), stylesheet, new File(destinationField.getText()));
			statusLabel.setText("Success");
		}
		catch (Exception e) {
			statusLabel.setText("Failed");
			RosterEditorFrame.showError(e);
		}
	}//GEN-LAST:event_onExport

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JDialog browseDialog;
	private javax.swing.JButton destinationBrowseButton;
	private javax.swing.JTextField destinationField;
	private javax.swing.JLabel destinationLabel;
	private javax.swing.JButton doneButton;
	private javax.swing.JButton exportButton;
	/**
	 * A single chooser instance serves both Browse buttons. Only chooseStylesheet tells the two
	 * uses apart.
	 */
	private javax.swing.JFileChooser fileChooser;
	/**
	 * Shows the starting instructions, each validation message and the final Success or Failed.
	 */
	private javax.swing.JLabel statusLabel;
	private javax.swing.JSeparator separator;
	private javax.swing.JButton stylesheetBrowseButton;
	private javax.swing.JTextField stylesheetField;
	private javax.swing.JLabel stylesheetLabel;
	// End of variables declaration//GEN-END:variables
}
