/*
 * Shows a modal save dialog consisting of a JFileChooser that fills the content pane; on approval
 * it hands the chosen file to the editor frame and stores that file's parent directory in the
 * application settings. The constructor argument selects one of two modes. In directory mode the
 * chooser offers separate .gstz and .gst filters, opens in a per-system folder under the data
 * directory, proposes a file name from the system name, and onApprove rebuilds the name with the
 * extension of the selected filter. Otherwise one combined filter is offered and the chosen file
 * is used as picked.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import net.zalberia.core.io.DataFiles;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ExtensionFileFilter;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.util.StringUtils;

public class SaveGameSystemDialog extends JDialog {
    private FileFilter gstzFilter;
    private FileFilter gstFilter;
    /**
     * Holds the constructor's isDirectoryMode; onApprove checks it to decide whether the selected
     * filter sets the extension.
     */
    private boolean gstzMode;

    public SaveGameSystemDialog(boolean isDirectoryMode) {
        // Modal and owned by the editor frame, so the frame is blocked until the dialog is
        // disposed.
        super(GameSystemEditorFrame.getInstance(), true);

        initComponents();
        setLocationRelativeTo(GameSystemEditorFrame.getInstance());

        this.gstzMode = isDirectoryMode;

        // Remove the default file filters...
        for (FileFilter filter : fileChooser.getChoosableFileFilters()) {
            // After this loop only the filters added below are offered, so no accept-all filter
            // remains.
            fileChooser.removeChoosableFileFilter(filter);
        }

        final GameSystemManager gameSystemManager = DataRepository.getGameData();
        File directory;

        // Add file filters...
        if (isDirectoryMode) {
            gstzFilter = new ExtensionFileFilter("Game System File (.gstz)", new String[]{"gstz"});
            gstFilter = new ExtensionFileFilter("Game System File (.gst)", new String[]{"gst"});

            fileChooser.addChoosableFileFilter(gstzFilter);
            fileChooser.addChoosableFileFilter(gstFilter);
            fileChooser.setFileFilter(gstzFilter);

            // The folder name is derived from the game system's name and is created when missing
            // so the chooser can open inside it.
            directory = new File(AppUtils.getDataDirectory(), DataFiles.toDirectoryName(gameSystemManager.getGameSystem().getName()));

            if (!directory.exists()) {
                directory.mkdir();
            }
        } else {
            fileChooser.addChoosableFileFilter(new ExtensionFileFilter("Game System files (.gstz, .gst)", new String[]{"gstz", "gst", "gst.zip"}));

            directory = AppUtils.getDataDirectory();
        }

        fileChooser.setCurrentDirectory(directory);

        // Set the filename...
        if (isDirectoryMode && gameSystemManager.hasGameSystem()) {
            String filename = DataFiles.toFileName(gameSystemManager.getGameSystem().getName(), null);

            if (!StringUtils.isEmpty(filename)) {
                // The proposal is toFileName's result with each space turned into an underscore.
                fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), filename.replace(" ", "_")));
            }
        }
    }

    private void initComponents() {
        fileChooser = new JFileChooser();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Choose File");

        // The chooser's action listener receives both approve and cancel, and onApprove tells them
        // apart by the action command.
        fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        fileChooser.setApproveButtonText("OK");
        // Only an initial value; the constructor later sets the mode's own directory.
        fileChooser.setCurrentDirectory(AppUtils.getDataDirectory());
        fileChooser.setDialogTitle("Save Game System");
        fileChooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onApprove(event);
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
                .addComponent(fileChooser, GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE)
        );

        pack();
    }

    private void onApprove(ActionEvent event) {
        // Cancel sends a different command, which skips the save and goes straight to dispose.
        if (event.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            try {
                File file = fileChooser.getSelectedFile();

                if (this.gstzMode) {
                    FileFilter filter = fileChooser.getFileFilter();
                    String ext = null;

                    // Filters are matched by identity against the two instances built in the
                    // constructor.
                    if (filter == gstzFilter) {
                        ext = ".gstz";
                    } else if (filter == gstFilter) {
                        ext = ".gst";
                    }

                    String filename = DataFiles.toFileName(file.getName(), ext);

                    // The rebuilt name stays in the directory the user picked.
                    file = new File(file.getParentFile(), filename);
                }

                GameSystemEditorFrame.getInstance().setCurrentFile(file);

                // Save the last save directory location...
                String saveDirectory = file.getParent();

                // A failure above skips this and shows the error instead.
                AppUtils.getSettings().setValue("game-system-editor-save-directory", saveDirectory);
                AppUtils.saveSettings();
            } catch (Exception exception) {
                GameSystemEditorFrame.showError(exception);
            }
        }

        // Runs after approve, cancel and a shown error alike, so the dialog closes once the
        // chooser acts.
        dispose();
    }

    private JFileChooser fileChooser;
}
