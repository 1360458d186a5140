/*
 * Lets the user pick a new folder for the application's data and then moves the data there through
 * AppUtils.changeRootDirectory. The path text field can be filled in three ways: typed by hand,
 * proposed by the Dropbox search under the user's home folder, or picked in a separate modal
 * folder chooser that appends a ZalbeRia subfolder. The OK handler checks the path, asks before
 * using a folder that is not empty, creates a missing folder and checks write permission. It then
 * hides this dialog and runs the move in a SwingWorker handed to a ProgressDialog. Because the
 * dialog is modal, a caller's setVisible(true) returns only after OK, Cancel or the window's close
 * button disposes it.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.commons.io.FileUtils;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.util.StringUtils;

/**
 * Dialog for choosing a new location for managed data
 */
public class DataLocationDialog extends JDialog {

    /**
     * Initializes dialog controls and centers it on parent window
     */
    public DataLocationDialog(Window parent) {
        super(parent);
        // Modal, so the caller's setVisible(true) blocks; ManageDataDialog depends on this to read
        // the new root directory only after this dialog closes.
        setModal(true);

        initComponents();
        setLocationRelativeTo(parent);

        // Sizes the hidden browse dialog to its layout now, so it has a proper size the first time
        // onBrowseClicked shows it.
        browseDialog.pack();
        // Replaces the value initComponents wrote with the chooser's selected file. Both were set
        // from AppUtils.getRootDirectory(), so the field starts at the current data location.
        pathField.setText(folderChooser.getSelectedFile().getAbsolutePath());
    }

    private void showError(Exception e) {
        new ErrorDialog(getOwner(), e).setVisible(true);
    }

    /**
     * Initializes controls and event handlers
     */
    private void initComponents() {
        // The browse dialog is a separate modal window that holds only the folder chooser. Its
        // result comes back through the chooser's action listener, not through a return value.
        browseDialog = new JDialog();
        folderChooser = new JFileChooser();
        findDropboxButton = new JButton();
        okButton = new JButton();
        dataLocationLabel = new JLabel();
        pathField = new JTextField();
        statusLabel = new JLabel();
        orLabel = new JLabel();
        cancelButton = new JButton();
        separator = new JSeparator();
        browseButton = new JButton();

        browseDialog.setTitle("Browse for folder...");
        browseDialog.setModal(true);

        // The chooser opens at the current data root, accepts only directories, and preselects the
        // root, so getSelectedFile() is never null when the constructor reads it.
        folderChooser.setCurrentDirectory(AppUtils.getRootDirectory());
        folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        folderChooser.setSelectedFile(AppUtils.getRootDirectory());
        // JFileChooser fires this listener for both its approve and cancel buttons. onFolderChosen
        // tells them apart by the action command.
        folderChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFolderChosen(evt);
            }
        });

        // The chooser fills the browse dialog, with a preferred size of 620 by 494 that can grow
        // to any size.
        GroupLayout browseDialogLayout = new GroupLayout(browseDialog.getContentPane());
        browseDialog.getContentPane().setLayout(browseDialogLayout);
        browseDialogLayout.setHorizontalGroup(
            browseDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderChooser, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
        );
        browseDialogLayout.setVerticalGroup(
            browseDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderChooser, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
        );

        // Closing the window only disposes it. No data is moved unless OK succeeds.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Change data location");
        setResizable(false);

        findDropboxButton.setIcon(Resources.dropboxIcon);
        findDropboxButton.setText("Find Dropbox Folder");
        findDropboxButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFindDropboxClicked(evt);
            }
        });

        okButton.setIcon(Resources.tickIcon);
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOkClicked(evt);
            }
        });

        dataLocationLabel.setText("Data location:");

        // Overwritten by the constructor with the chooser's selection, which names the same
        // folder.
        pathField.setText(AppUtils.getRootDirectory().getAbsolutePath());

        orLabel.setHorizontalAlignment(SwingConstants.CENTER);
        orLabel.setText("- or -");

        cancelButton.setIcon(Resources.crossIcon);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancelClicked(evt);
            }
        });

        browseButton.setIcon(Resources.folderOpenDocIcon);
        browseButton.setText("Browse...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onBrowseClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Lays out the label and path field on top, the Dropbox button, "or" label and Browse
        // button under the field, then the separator, and the status label beside OK and Cancel at
        // the bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(okButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(dataLocationLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(findDropboxButton, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(orLabel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 209, GroupLayout.PREFERRED_SIZE))
                            .addComponent(pathField)))
                    .addComponent(separator, GroupLayout.Alignment.LEADING))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives OK and Cancel the same width. Cancel is fixed at 123 pixels, so OK matches it.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(dataLocationLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(browseButton)
                    .addComponent(findDropboxButton)
                    .addComponent(orLabel))
                .addGap(18, 18, 18)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(okButton)
                        .addComponent(cancelButton))
                    .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the dialog to the layout before the constructor centres it on the parent.
        pack();
    }

    /**
     * Tries to find the Dropbox folder and ZalbeRia folder in it
     */
    private void onFindDropboxClicked(ActionEvent evt) {
        // The Dropbox folder is looked for only directly under the user's home directory, for
        // example "/home/u/Dropbox". If it is missing, the path field is left unchanged.
        File findDropbox = new File(FileUtils.getUserDirectory(), "Dropbox");
        if (!findDropbox.exists()) {
            statusLabel.setText("Could not find Dropbox folder.");
            return;
        }

        // An existing Apps/ZalbeRia folder is preferred. Otherwise Dropbox/ZalbeRia is
        // proposed even if it does not exist yet; onOkClicked creates it.
        File dropboxAppFolder = new File(findDropbox, "Apps/ZalbeRia/");
        // An existing Apps/ZalbeRia folder is proposed without any extra prompt.
        if (dropboxAppFolder.exists()) {
            pathField.setText(dropboxAppFolder.getAbsolutePath());
            statusLabel.setText("Found Dropbox folder!");
            return;
        }

        // For example "/home/u/Dropbox/ZalbeRia". The folder need not exist yet.
        File dropboxFolder = new File(findDropbox, "ZalbeRia/");
        pathField.setText(dropboxFolder.getAbsolutePath());
        statusLabel.setText("Found Dropbox folder!");

        // Reached only when the Apps/ZalbeRia folder was not found.
        JOptionPane.showMessageDialog(rootPane, "If you wish to sync with your mobile device at a later date, you will need change your data location again " +
                "after the mobile device has synced with Dropbox.", "Dropbox", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Tries to change the location to the selected folder
     */
    private void onOkClicked(ActionEvent evt) {
        // An empty path, or one naming a file rather than a folder, is rejected before anything
        // moves.
        if (StringUtils.isEmpty(pathField.getText()) || new File(pathField.getText()).isFile()) {
            statusLabel.setText("Invalid folder selected.");
            return;
        }

        // Only the text in the field counts. Nothing chosen earlier is remembered apart from it.
        File newDataFolder = new File(pathField.getText());

        // Any entry at all, hidden ones included, counts as "not empty". Any answer other than
        // Yes, including closing the prompt, leaves the dialog open with nothing moved.
        if (newDataFolder.exists() && newDataFolder.listFiles().length != 0) {
            if (JOptionPane.showConfirmDialog(rootPane, "The folder you selected is not empty!\n\nPath: " + newDataFolder.getAbsolutePath() + "\n\n" +
                    "Are you sure you want to move your data here?", "Folder Not Empty", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                return;
        }

        // forceMkdir also creates missing parent folders. If it fails, the message is shown and
        // the dialog stays open for another try.
        if (!newDataFolder.exists()) {
            try {
                FileUtils.forceMkdir(newDataFolder);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(rootPane, "Cannot change folder to: " + newDataFolder.getAbsolutePath() + "\n\nZalbeRia was unable " +
                        "to create the folder.", "Cannot Change Folder", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Checked after creation, so a folder that was just created must also be writable before
        // any data moves.
        if (!newDataFolder.canWrite()) {
            JOptionPane.showMessageDialog(rootPane, "Cannot change folder to: " + newDataFolder.getAbsolutePath() + "\n\nZalbeRia does not " +
                    "have permission to write to this folder.", "Cannot Change Folder", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // This dialog is hidden rather than disposed while the move runs, and is disposed only
        // after the progress dialog returns.
        setVisible(false);
        final ProgressDialog progressDialog = new ProgressDialog(this, "Moving data...");
        // The worker calls runMove from doInBackground. newDataFolder is captured from the
        // enclosing method, so it must stay effectively final.
        progressDialog.setWorker(new SwingWorker<Void, Void>() {
            protected Void runMove()
                    throws Exception {
                try {
                    // Performs the actual move of the data root to the chosen folder.
                    AppUtils.changeRootDirectory(newDataFolder);
                } catch (Exception e) {
                    // Failures are reported through ErrorDialog owned by this dialog's owner,
                    // since this dialog is hidden by now. They are not rethrown from the worker.
                    showError(e);
                }

                // Hides the progress dialog whether the move succeeded or failed.
                progressDialog.setVisible(false);

                return null;
            }

            protected Void doInBackground() throws Exception {
                return runMove();
            }
        });

        // After setVisible returns, the progress dialog is disposed and then this dialog closes,
        // whatever the move's outcome.
        progressDialog.setVisible(true);
        progressDialog.dispose();

        dispose();
    }

    /**
     * Closes dialog
     */
    private void onCancelClicked(ActionEvent evt) {
        // Any path typed or found exists only in the field, so nothing has been changed yet.
        dispose();
    }

    /**
     * Opens the Browse for Folder dialog
     */
    private void onBrowseClicked(ActionEvent evt) {
        browseDialog.setLocationRelativeTo(this);
        // The browse dialog is modal, so this call blocks until onFolderChosen hides it.
        browseDialog.setVisible(true);
    }

    /**
     * Processes the folder selected by the Browse for Folder dialog
     */
    private void onFolderChosen(ActionEvent evt) {
        // Hidden on both approve and cancel. On cancel, the path field keeps its previous text.
        browseDialog.setVisible(false);
        if (!evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            return;
        }

        // Read from the chooser, not from the event, because the event carries only the command
        // string.
        String folderPath = folderChooser.getSelectedFile().getAbsolutePath();
        // Unless the path already contains "zalberia" in any letter case, a ZalbeRia
        // subfolder is appended: "/home/u/Documents" becomes "/home/u/Documents/ZalbeRia",
        // while "/home/u/ZalbeRiaData" stays as chosen.
        if (!StringUtils.isEmpty(folderPath) && !folderPath.toLowerCase().contains("zalberia")) {
            // Avoids a doubled separator when the chosen path already ends in one, such as the
            // root "/", which gives "/ZalbeRia".
            if (!folderPath.endsWith(File.separator))
                folderPath += File.separator;

            folderPath += "ZalbeRia";
        }

        // The field gets only a proposal. The folder is validated and created later by
        // onOkClicked.
        pathField.setText(folderPath);
    }

    // Variables declaration - do not modify
    private JButton browseButton;
    private JButton cancelButton;
    private JButton findDropboxButton;
    private JButton okButton;
    /**
     * Modal window that contains folderChooser. It is shown by onBrowseClicked and hidden by
     * onFolderChosen.
     */
    private JDialog browseDialog;
    /**
     * Reused across every Browse click, so it reopens at the last selected folder.
     */
    private JFileChooser folderChooser;
    private JLabel dataLocationLabel;
    private JLabel orLabel;
    private JSeparator separator;
    /**
     * Shows the result of the Dropbox search, or "Invalid folder selected." when OK rejects the
     * path.
     */
    private JLabel statusLabel;
    /**
     * Holds the candidate data folder. onOkClicked reads it, and the Dropbox search and folder
     * chooser write it.
     */
    private JTextField pathField;
    // End of variables declaration
}
