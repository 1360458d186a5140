/*
 * Shows a modal, indeterminate progress bar and starts a SwingWorker when the dialog window is
 * activated. The caller must supply the worker through setWorker before showing the dialog, since
 * activation calls execute on that field. The close box is ignored. An exception slot can be set
 * and read back through the public accessors after the modal show returns.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

public class ProgressDialog extends JDialog {
    /**
     * Must be non-null by the time the window is activated, or onWindowActivated throws a
     * NullPointerException.
     */
    private SwingWorker worker;
    private Exception exception;

    public ProgressDialog(Window owner, String title)
    {
        super(owner);
        initComponents();
        this.setLocationRelativeTo(owner);
        this.setModal(true);
        this.setTitle(title);
    }

    private void initComponents()
    {
        progressBar = new JProgressBar();
        //======== this ========
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                onWindowActivated(e);
            }
        });
        progressBar.setIndeterminate(true);
        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 397, Short.MAX_VALUE)
                    .addContainerGap())
        );
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }

    // the worker is started once the dialog is shown
    private void onWindowActivated(WindowEvent e) {
        // Activation can happen again, for example when focus returns from another window. A
        // SwingWorker runs doInBackground at most once, so later execute calls do not restart it.
        this.worker.execute();
    }

    public void setWorker(SwingWorker worker) {
        this.worker = worker;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    private JProgressBar progressBar;
}
