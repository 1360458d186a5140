/*
 * Lets the user pick a data file in a modal file chooser and passes it to AppUtils.importFile. The
 * chooser opens in the directory remembered under "import-load-directory". After a successful
 * import, that setting is updated to the file's parent directory and saved. Any exception from the
 * import or the save is shown in an ErrorDialog. The dialog is disposed whether the user approved,
 * cancelled or hit an error.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ExtensionFileFilter;
import net.zalberia.engine.util.StringUtils;

public class FileImportDialog extends JDialog {

    public FileImportDialog(Frame parent)
    {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);

        ExtensionFileFilter filter = new ExtensionFileFilter("ZalbeRia data file (.cat, .catz, .cat.zip, .gst, .gstz, .gst.zip)",
                "gst", "gstz", "cat.zip",
                "cat", "catz", "gst.zip");
        this.fileChooser.addChoosableFileFilter(filter);

        // The stored directory is used only when non-empty; otherwise the chooser keeps its
        // default starting directory.
        String fileDir = AppUtils.getLocalSettings().getValue("import-load-directory");
        if (!StringUtils.isEmpty(fileDir))
            this.fileChooser.setCurrentDirectory(new File(fileDir));
    }

    private void initComponents()
    {
        this.fileChooser = new JFileChooser();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import Data File");

        //---- fileChooser ----
        this.fileChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onFileChosen(e);
            }
        });

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addComponent(this.fileChooser, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
        );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addComponent(this.fileChooser, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
        );
        pack();
    }

    /**
     * JFileChooser fires this for both approve and cancel, and only APPROVE_SELECTION imports. The
     * dialog is hidden before the import runs, so the chooser is off screen while it works.
     */
    private void onFileChosen(ActionEvent e)
    {
        this.setVisible(false);

        if (e.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
            try {
                File file = this.fileChooser.getSelectedFile();
                AppUtils.importFile(file);

                // save the import directory for next time
                String dir = file.getParent();
                AppUtils.getLocalSettings().setValue("import-load-directory", dir);
                AppUtils.saveSettings();
            }
            catch (Exception ex)
            {
                new ErrorDialog(this, ex).setVisible(true);
            }
        }

        dispose();
    }

    private JFileChooser fileChooser;
}
