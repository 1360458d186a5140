/*
 * Shows a modal save-file chooser over the roster editor frame and writes either a text string or
 * PNG bytes to the chosen file. A constructor stores the content and an extension, which selects
 * both the chooser's file filter and, later, the write path. When the chooser fires its action,
 * cancelling closes the dialog. Approving hands a SwingWorker that performs the write to a
 * progress dialog, then disposes both dialogs.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

import net.zalberia.core.io.DataFiles;
import net.zalberia.desktop.dialogs.ProgressDialog;
import net.zalberia.desktop.app.ExtensionFileFilter;

public class SaveRosterDialog extends JDialog {
    
    /**
     * Set only by the text constructor and left null otherwise, so a text save needs an extension
     * other than ".png".
     */
    private String htmlText;
    /**
     * Set only by the PNG constructor; a ".png" save reads it, so it must not be null then.
     */
    private ByteArrayOutputStream pngData;
    private String extension;

    /**
     * Save roster form, when handling general save operations (html, txt).
     */
    public SaveRosterDialog(String htmlText, String extension) {
        // The chained constructor builds the components and filter first; the content is stored
        // afterwards.
        this(extension);
        this.htmlText = htmlText;
    }
    
    /**
     * Save screen shot form, when handling save operations of png image files.
     */
    public SaveRosterDialog(ByteArrayOutputStream pngData, String extension) {            
        this(extension);
        this.pngData = pngData;
    }
    
    public SaveRosterDialog(String extension) {
        super(RosterEditorFrame.getInstance(), true);
        initComponents();
        setLocationRelativeTo(RosterEditorFrame.getInstance());
        this.extension = extension;
        // Exact, case-sensitive match: ".png" gets the image filter, while any other value,
        // including ".PNG", gets the text and HTML filter.
        if (extension.equals(".png")) {
            fileChooser.addChoosableFileFilter(new ExtensionFileFilter("Image files (PNG)", new String[]{"png"}));
        } else {
            fileChooser.addChoosableFileFilter(new ExtensionFileFilter("Text and HTML files", new String[]{"html", "txt"}));
        }
    }
    
    private JFileChooser fileChooser;

    private void initComponents() {

        fileChooser = new JFileChooser();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Save Roster Html");

        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                handleFileChooserAction(evt);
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
    private void handleFileChooserAction(ActionEvent evt) {
        String command = evt.getActionCommand();

        // Any command other than approval, such as a cancel, closes the dialog without writing.
        if (!command.equals(JFileChooser.APPROVE_SELECTION)) {
            dispose();
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(this, "Saving...");

        // Writes the file in the background, then hides the progress dialog
        SwingWorker worker = new SwingWorker() {

            protected Void saveSelectedFile() throws Exception {
                try {
                    File selectedFile = fileChooser.getSelectedFile();
                    
                    // Case-insensitive suffix test: with ".html", "roster.HTML" is kept as is and
                    // "roster" becomes "roster.html"; with ".txt", "a.html" becomes "a.html.txt".
                    if (!selectedFile.getName().toUpperCase().endsWith(extension.toUpperCase())) {
                        selectedFile = new File(selectedFile.getPath() + extension);
                    }
                    
                    if (extension.equals(".png")) {
                        DataFiles.writeStream(new ByteArrayInputStream(pngData.toByteArray()), selectedFile);
                    } else {
                        DataFiles.writeString(htmlText, selectedFile);
                    }
                } catch (IOException io) {
                    RosterEditorFrame.showError(io);
                }

                progressDialog.setVisible(false);
                
                return null;
            }

            @Override
            protected Object doInBackground() throws Exception {
                return saveSelectedFile();
            }
        };

        progressDialog.setWorker(worker);

        progressDialog.setVisible(true);
        // Disposing the progress dialog and then this one releases both windows.
        progressDialog.dispose();

        dispose();
    }
}
