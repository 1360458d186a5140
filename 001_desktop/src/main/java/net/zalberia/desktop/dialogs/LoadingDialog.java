/*
 * Shows a modal "Please Wait" dialog while data files are updated from every repository URL in the
 * settings. Once the dialog is on screen, activation starts a background worker. The worker
 * imports from each repository, collecting failures instead of stopping, saves the settings, shows
 * an ErrorDialog if anything failed, and then hides the dialog. Because the dialog is modal, the
 * caller's setVisible(true) returns only after that, and isSucceeded then reports the outcome.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.engine.util.ErrorListException;

public class LoadingDialog extends JDialog {

    /**
     * Written by the worker thread and meant to be read once the modal dialog has closed. It stays
     * false if the worker never ran.
     */
    private boolean succeeded;
    
    public LoadingDialog(Window owner) {
        super(owner);
        // Modal, so the showing thread blocks in setVisible until the worker hides the dialog.
        setModal(true);
        initComponents();
        setLocationRelativeTo(owner);
    }
    
    /**
     * Called from the worker thread during the update to change the message above the progress
     * bar.
     */
    public void setStatus(final String status) {
        statusLabel.setText(status);
    }

    public boolean isSucceeded() {
        return succeeded;
    }
        
    /**
     * A SwingWorker runs its background work only once, so the update runs a single time per
     * dialog.
     */
    SwingWorker<Void,Void> updateWorker = new SwingWorker() {
        protected Void updateDataFiles() throws Exception {
            try {
                setStatus("Checking for new data files from repositories...");
                final List<ErrorInfo> errorList = new ArrayList();
                // Loops over a copy of the URL list, so changes to the settings' list during an
                // import don't affect the loop. A failing repository is recorded and the loop goes
                // on to the next.
                for (final String repositoryPath : new ArrayList<String>(AppUtils.getSettings().getRepositoryUrls()))
                    try {
                        AppUtils.importFromUrl(repositoryPath);
                    } catch (final Exception ex) {
                        errorList.add(new ErrorInfo(repositoryPath, "Error updating from repository " + repositoryPath + ": " + ex.toString(), ex));
                    }
                // Settings are saved even when some repositories failed, before the failure is
                // raised.
                AppUtils.saveSettings();
                // A single failed repository is enough to raise the error, so succeeded is true
                // only when every import worked.
                if (!errorList.isEmpty())
                    throw new ErrorListException("Errors occurred updating data files from repositories", errorList);
                
                succeeded = true;
            } catch (final Exception ex) {
                succeeded = false;
                // The worker waits until the error dialog's setVisible call has returned on the
                // event thread before hiding this dialog.
                SwingUtilities.invokeAndWait(() -> new ErrorDialog(LoadingDialog.this, ex).setVisible(true));
            }
            // Reached on success and on failure alike, so the modal dialog always closes. The
            // dialogs are shown and hidden on the event thread.
            SwingUtilities.invokeLater(() -> setVisible(false));
            return null;
        }

        @Override
        protected Object doInBackground() throws Exception {
            return updateDataFiles();
        }
    };

    private void initComponents() {

        progressBar = new javax.swing.JProgressBar();
        statusLabel = new javax.swing.JLabel();

        // The user can't close the dialog. Only the worker hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Please Wait...");
        setResizable(false);
       
        // Starting the update on activation means the work begins only after the modal dialog is
        // showing. Later activations call execute again, but a SwingWorker does not repeat its
        // work.
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowActivated(java.awt.event.WindowEvent evt) {
                onWindowActivated(evt);
            }
        });

        // Indeterminate because the update reports only status text, not a count of steps done.
        progressBar.setIndeterminate(true);

        statusLabel.setText("title...");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, javax.swing.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    private void onWindowActivated(java.awt.event.WindowEvent evt) {
        updateWorker.execute();
    }

    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel statusLabel;
    
}
