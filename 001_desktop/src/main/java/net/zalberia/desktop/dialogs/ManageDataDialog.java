/*
 * Manages the list of repository URLs kept in AppUtils' settings, starts data updates and file
 * imports, and shows and changes the data location. The constructor builds the controls, and then
 * loadSettings fills the list from the settings, the auto-update box from the local
 * "update-files-on-startup" value, and the location field from the root directory. The add,
 * remove, update and import actions write through AppUtils and save the settings, and
 * refreshRepositoryList then redraws the list from them. Update and import run inside child
 * dialogs (LoadingDialog, and ProgressDialog with a SwingWorker), with disableControls and
 * enableControls around them. Settings are saved again on Done and when the window is closing, and
 * failures there are ignored.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ExtensionFileFilter;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.util.StringUtils;

/**
 * Dialog to manage data repositories and imported data
 */
public class ManageDataDialog extends JDialog {

    /**
     * Initializes the dialog and centers it on its parent
     * Also initializes the controls and settings
     */
    public ManageDataDialog(Window parent) {

        super(parent);
        // Modal, so the caller's setVisible(true) blocks until this dialog is disposed.
        setModal(true);

        initComponents();
        setLocationRelativeTo(parent);

        // Sizes the hidden import-file dialog now, so it has a proper size the first time
        // onImportClicked shows it.
        fileDialog.pack();
        // Must run after initComponents, because it writes into the list, the check box and the
        // location field.
        loadSettings();

    }

    /**
     * Loads settings (local and global)
     */
    private void loadSettings() {
        refreshRepositoryList();

        // A missing or empty value counts as enabled. Boolean.parseBoolean is true only for "true"
        // in any letter case, so "TRUE" ticks the box, while "yes" or "false" leave it at its
        // unticked default.
        String updateFilesOnStartup = AppUtils.getLocalSettings().getValue("update-files-on-startup");
        if (StringUtils.isEmpty(updateFilesOnStartup) ||
                Boolean.parseBoolean(updateFilesOnStartup)) {
            autoUpdateCheckBox.setSelected(true);
        }

        // Read-only copy of the root path. It is refreshed again after DataLocationDialog closes.
        dataLocationField.setText(AppUtils.getRootDirectory().getAbsolutePath());
    }

    /**
     * Refreshes the list of repositories in the list view
     */
    private void refreshRepositoryList() {
        // Rebuilds the list model from the current settings on every call. Replacing the model
        // also clears any selection.
        repositoryList.setListData(AppUtils.getSettings().getRepositoryUrls().toArray());
    }

    /**
     * Shows error dialog and re-enables controls
     */
    private void showError(Exception e) {
        // Controls are re-enabled before the error dialog is shown, and "Failed" is set only after
        // its setVisible call returns.
        enableControls();
        new ErrorDialog(getOwner(), e).setVisible(true);
        statusLabel.setText("Failed");
    }

    /**
     * Enables controls that may have been disabled
     */
    private void enableControls() {
        // changeButton is not in this set or in disableControls, so it is never disabled by
        // either.
        addButton.setEnabled(true);
        removeButton.setEnabled(true);
        updateButton.setEnabled(true);
        importButton.setEnabled(true);
        shareButton.setEnabled(true);
        doneButton.setEnabled(true);
        autoUpdateCheckBox.setEnabled(true);
    }

    /**
     * Disables controls for some operations
     */
    private void disableControls() {
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
        updateButton.setEnabled(false);
        importButton.setEnabled(false);
        shareButton.setEnabled(false);
        doneButton.setEnabled(false);
        autoUpdateCheckBox.setEnabled(false);
    }

    /**
     * Adds repository from URL field
     */
    private void addRepository() {
        // The URL is stored unless it is the untouched "http://" default, blank or already listed, and
        // settings are saved at once so the URL is kept even if the dialog is never closed through Done.
        String url = StringUtils.normalizeUrl(urlField.getText());
        if (!url.isEmpty() && !url.equals("http://") && !AppUtils.getSettings().getRepositoryUrls().contains(url))
            AppUtils.getSettings().addRepositoryUrl(url);
        // Runs even when nothing was added, so the current settings are always written.
        AppUtils.saveSettings();

        refreshRepositoryList();
        // Puts the default back in the field. The check above skips that default if Add is pressed
        // again.
        urlField.setText("http://");
    }

    /**
     * Initializes JSwing controls
     */
    private void initComponents() {
        // Holds fileChooser for picking a repository file to import. Its title is set again on
        // every import.
        fileDialog = new JDialog();
        fileChooser = new JFileChooser();
        popupMenu = new JPopupMenu();
        pasteMenuItem = new JMenuItem();
        scrollPane = new JScrollPane();
        repositoryList = new JList();
        urlField = new JTextField();
        repositoryLabel = new JLabel();
        addButton = new JButton();
        removeButton = new JButton();
        updateButton = new JButton();
        doneButton = new JButton();
        bottomSeparator = new JSeparator();
        statusLabel = new JLabel();
        autoUpdateCheckBox = new JCheckBox();
        importButton = new JButton();
        shareButton = new JButton();
        topSeparator = new JSeparator();
        middleSeparator = new JSeparator();
        dataLocationLabel = new JLabel();
        dataLocationField = new JTextField();
        changeButton = new JButton();

        fileDialog.setTitle("Browse for Directory");
        fileDialog.setModal(true);

        // Shows only files ending in .bsi or .bsr.
        fileChooser.setFileFilter(new ExtensionFileFilter(
                "Repository Files (.bsi, .bsr)",
                "bsi", "bsr"));
        // Fires for both approve and cancel. onImportFileChosen checks the action command.
        fileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onImportFileChosen(evt);
            }
        });

        // The chooser fills the dialog, with a preferred size of 603 by 482 that can grow.
        GroupLayout fileDialogLayout = new GroupLayout(fileDialog.getContentPane());
        fileDialog.getContentPane().setLayout(fileDialogLayout);
        fileDialogLayout.setHorizontalGroup(
            fileDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 603, Short.MAX_VALUE)
        );
        fileDialogLayout.setVerticalGroup(
            fileDialogLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 482, Short.MAX_VALUE)
        );

        // The Paste item is reached from urlField's context menu, which is attached below.
        pasteMenuItem.setText("Paste");
        pasteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPasteClicked(evt);
            }
        });
        popupMenu.add(pasteMenuItem);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Manage Data");
        // Saves settings when the close button is used, since that path skips onDoneClicked.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        // Single selection, so onRemoveClicked removes at most one URL.
        repositoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollPane.setViewportView(repositoryList);

        urlField.setText("http://");
        urlField.setComponentPopupMenu(popupMenu);
        urlField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onUrlFocusGained(evt);
            }
        });

        repositoryLabel.setText("Repository URL:");

        addButton.setIcon(Resources.plusIcon);
        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        removeButton.setIcon(Resources.crossAltIcon);
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        updateButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        updateButton.setIcon(Resources.refreshIcon);
        updateButton.setText("Update Data");
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onUpdateDataClicked(evt);
            }
        });

        doneButton.setIcon(Resources.tickIcon);
        doneButton.setText("Done");
        doneButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDoneClicked(evt);
            }
        });

        statusLabel.setText(" ");

        autoUpdateCheckBox.setText("Check for new data files weekly on startup?");
        autoUpdateCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAutoUpdateToggled(evt);
            }
        });

        importButton.setIcon(Resources.boxIcon);
        importButton.setText("Import Data From File...");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onImportClicked(evt);
            }
        });

        shareButton.setIcon(Resources.boxShareIcon);
        shareButton.setText("Share My Data...");
        shareButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onShareClicked(evt);
            }
        });

        dataLocationLabel.setText("Data location:");

        // Display only. The location changes only through the Change... button and
        // DataLocationDialog.
        dataLocationField.setEditable(false);

        changeButton.setIcon(Resources.folderOpenDocIcon);
        changeButton.setText("Change...");
        changeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChangeLocationClicked(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Arranges, from top to bottom, the URL row, the list with Remove under it, the
        // update/import and auto-update/share pairs, the data-location row with Change..., and the
        // status label with Done.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(repositoryLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(urlField)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrollPane)
                    .addComponent(topSeparator)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(autoUpdateCheckBox)
                            .addComponent(updateButton, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        	.addComponent(importButton, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
                        	.addComponent(shareButton, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(doneButton, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))
                    .addComponent(bottomSeparator)
                    .addComponent(middleSeparator)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    	.addComponent(dataLocationLabel)
                    	.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    	.addComponent(dataLocationField))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    	.addGap(0, 0, Short.MAX_VALUE)
                		.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(removeButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                            .addComponent(changeButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // Gives Add, Change... and Remove one shared width, and Update, Import, Share and the
        // check box another.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addButton, changeButton, removeButton});
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {importButton, shareButton, updateButton, autoUpdateCheckBox});
        
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(urlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(repositoryLabel)
                    .addComponent(addButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removeButton)
                .addGap(18, 18, 18)
                .addComponent(topSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(updateButton)
                	.addComponent(importButton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(shareButton)
                	.addComponent(autoUpdateCheckBox))
                .addGap(18, 18, 18)
                .addComponent(middleSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                	.addComponent(dataLocationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                	.addComponent(dataLocationLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(changeButton)
                .addGap(18, 18, 18)
                .addComponent(bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(doneButton)
                    .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Sizes the dialog before the constructor centres it on the parent.
        pack();
    }

    /**
     * Adds repository based on what is in the URL field
     */
    private void onAddClicked(ActionEvent evt) {
        addRepository();
    }

    /**
     * Removes repository selected in repository list
     */
    private void onRemoveClicked(ActionEvent evt) {
        // Null when no row is selected, and in that case nothing happens.
        Object selectedRepository = repositoryList.getSelectedValue();
        if (selectedRepository == null)
            return;

        // Remove repository and refresh list
        AppUtils.getSettings().removeRepositoryUrl((String)selectedRepository);
        // Saved at once, so the removal is kept even if the dialog is not closed through Done.
        AppUtils.saveSettings();

        refreshRepositoryList();
    }

    /**
     * Adds the repository in the URL field, then updates data from all repositories
     */
    private void onUpdateDataClicked(ActionEvent evt) {
        // Adds any URL typed but not yet added, so it takes part in this update.
        addRepository();

        try {
            disableControls();

            LoadingDialog loadingDialog = new LoadingDialog(this);
            // Success is read from the LoadingDialog only after its setVisible call returns.
            loadingDialog.setVisible(true);

            if (loadingDialog.isSucceeded()) {
                statusLabel.setText("Successfully updated data from repositories");
            } else {
                statusLabel.setText("Failed to update data from repositories");
            }
        } catch (Exception e) {
            // showError re-enables controls too, so the calls below run on both the success and
            // the failure path.
            showError(e);
        }

        enableControls();
        // Redraws the list from the settings once the update has finished.
        refreshRepositoryList();
    }

    /**
     * Saves settings and closes dialog
     */
    private void onDoneClicked(ActionEvent evt) {
        try {
            // Any save failure is swallowed, so Done always closes the dialog.
            AppUtils.saveSettings();
        } catch (Exception ex) {
            // Ignore
        }

        dispose();
    }

    /**
     * Sets startup auto-update flag when it's toggled
     */
    private void onAutoUpdateToggled(ActionEvent evt) {
        // Set it locally, not globally
        AppUtils.getLocalSettings().setValue("update-files-on-startup", Boolean.toString(autoUpdateCheckBox.isSelected()));
    }

    /**
     * Opens the file dialog to select bsi or bsr repository file
     */
    private void onImportClicked(ActionEvent evt) {
        // The title is reset on every call.
        fileDialog.setTitle("Choose file...");
        fileDialog.setLocationRelativeTo(this);
        // fileDialog is modal, so this blocks until onImportFileChosen hides it. The whole import
        // runs inside that handler.
        fileDialog.setVisible(true);
    }

    /**
     * Imports file selected in open dialog and sets status
     */
    private void onImportFileChosen(ActionEvent evt) {
        // Hidden on both approve and cancel. Cancel then returns with nothing imported.
        fileDialog.setVisible(false);
        if (!evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            return;
        }

        // Controls stay disabled until the progress dialog returns at the end of this method.
        disableControls();
        final ProgressDialog progressDialog = new ProgressDialog(this, "Importing Data...");

        // The file is read from the chooser here on the event thread, and the worker only uses
        // this final copy.
        final File selectedFile = fileChooser.getSelectedFile();
        progressDialog.setWorker(new SwingWorker<Void, Void>() {

            protected Void runImport()
                    throws Exception {
                // Every exception is caught inside the worker, so doInBackground never throws and
                // a failure is reported through ErrorDialog with the progress dialog as its owner.
                // The label and the dialogs are changed on the event thread.
                try {
                    // The settings are saved only after a successful import.
                    AppUtils.importFile(selectedFile);
                    AppUtils.saveSettings();
                    SwingUtilities.invokeLater(() -> statusLabel.setText("Successfully imported data from file"));
                } catch (Exception e) {
                    // invokeAndWait makes the worker wait until the error dialog's setVisible
                    // returns and the label is set, before it hides the progress dialog.
                    SwingUtilities.invokeAndWait(() -> {
                        new ErrorDialog(progressDialog, e).setVisible(true);
                        statusLabel.setText("Failed to import data from file");
                    });
                }
                // Hides the progress dialog on the event thread, whatever the import's outcome.
                SwingUtilities.invokeLater(() -> progressDialog.setVisible(false));

                return null;
            }

            protected Void doInBackground() throws Exception {
                return runImport();
            }
        });

        // After setVisible returns, the progress dialog is disposed, the list is redrawn from the
        // settings and controls are re-enabled.
        progressDialog.setVisible(true);
        progressDialog.dispose();

        refreshRepositoryList();
        enableControls();
    }

    /**
     * Opens dialog to share data
     */
    private void onShareClicked(ActionEvent evt) {
        // Opens the sharing dialog owned by this one.
        new DataIndexerDialog(this, false).setVisible(true);
    }

    /**
     * Saves settings on window close
     */
    private void onWindowClosing(WindowEvent evt) {
        try {
            // Save failures are ignored, so they never block the window from closing.
            AppUtils.saveSettings();
        } catch (Exception ex) {
            // Ignore
        }
    }

    /**
     * Pastes clipboard into URL field
     */
    private void onPasteClicked(ActionEvent evt) {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        try {
            // getData throws when the clipboard holds no text. That is caught below and shown
            // through showError, which also sets "Failed".
            Object data = clipboard.getData(DataFlavor.stringFlavor);
            if (data == null)
                return;

            // Non-string data is skipped, and the field keeps its text.
            if (data instanceof String) {
                urlField.setText((String)data);
            }
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Opens dialog to change location of data
     */
    private void onChangeLocationClicked(ActionEvent evt) {
        // DataLocationDialog is modal, so the lines below run only after it closes, whether or not
        // the location changed.
        new DataLocationDialog(this).setVisible(true);

        // Re-reads the root directory, which is new if the move ran.
        dataLocationField.setText(AppUtils.getRootDirectory().getAbsolutePath());

        // Reloads the repository list from the settings as they stand after the location dialog.
        refreshRepositoryList();
    }

    /**
     * Selects all text in URL field on gaining focus
     */
    private void onUrlFocusGained(FocusEvent evt) {
        // Selects from index 0 to the text length, which is the whole field.
        urlField.select(0, urlField.getText().length());
    }

    // Variables declaration - do not modify
    private JButton addButton;
    private JButton changeButton;
    private JButton doneButton;
    private JButton importButton;
    private JButton removeButton;
    private JButton shareButton;
    private JButton updateButton;
    private JCheckBox autoUpdateCheckBox;
    /**
     * Modal window around fileChooser. It is shown by onImportClicked and hidden by
     * onImportFileChosen.
     */
    private JDialog fileDialog;
    /**
     * Reused for every import, so it reopens in the last folder used.
     */
    private JFileChooser fileChooser;
    private JScrollPane scrollPane;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    private JSeparator middleSeparator;
    private JLabel dataLocationLabel;
    /**
     * Reports the result of the last update, import or error.
     */
    private JLabel statusLabel;
    private JLabel repositoryLabel;
    /**
     * Shows the repository URLs from AppUtils.getSettings(). It is rebuilt by
     * refreshRepositoryList after every change.
     */
    private JList repositoryList;
    private JMenuItem pasteMenuItem;
    private JPopupMenu popupMenu;
    /**
     * Read-only display of AppUtils.getRootDirectory().
     */
    private JTextField dataLocationField;
    private JTextField urlField;
    // End of variables declaration
}
