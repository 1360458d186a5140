/*
 * Warns, as an application-modal dialog, that data files were made by a newer version of the
 * software. It lets the user continue or go to the download website. Whichever button is pressed,
 * the dialog records the "ignore in future" checkbox and hides itself. The code that showed it can
 * then read isDownloadRequested and isIgnoreFuture once setVisible(true) returns. Closing the
 * window with the title bar disposes it and leaves both flags false.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.resources.Resources;

public class NewVersionDialog extends JDialog {
    
    public NewVersionDialog(Window owner) {
        // Application-modal blocks input to every window of the program, and it makes
        // setVisible(true) wait until the dialog is hidden.
        super(owner, ModalityType.APPLICATION_MODAL);
        initComponents();
        setLocationRelativeTo(owner);
    }
    
    /**
     * False unless the download button was pressed. The dialog itself never exits the program; it
     * only sets this flag.
     */
    private boolean downloadRequested = false;
    /**
     * Copied from the checkbox only when a button is pressed. Closing the window leaves it false
     * whatever the box shows.
     */
    private boolean ignoreFuture = false;

    public boolean isDownloadRequested() {
        return downloadRequested;
    }

    public boolean isIgnoreFuture() {
        return ignoreFuture;
    }

    private void initComponents() {

        messageLabel = new javax.swing.JLabel();
        continueButton = new javax.swing.JButton();
        downloadButton = new javax.swing.JButton();
        separator = new javax.swing.JSeparator();
        ignoreCheckBox = new javax.swing.JCheckBox();

        // The title-bar close button disposes the dialog without touching either flag.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Version Available");
        setResizable(false);

        messageLabel.setIcon(Resources.exclamationBigIcon);
        // The HTML string with an inline style block lets the label show the styled warning text
        // beside the large icon.
        messageLabel.setText("<html>     <style>         div.alert {             margin: 0px 0px 0px 16px;             padding: 0px;             border: 0px;             font-family: helvetica, verdana, arial, sans-serif;             font-size: 10px;         }         h1.alert {             font-size: 16px;             font-weight: bold;             color: #FF0000;             padding: 0px 4px 4px 0px;             margin: 0px;         }         .bold {             font-weight: bold;         }         p {             padding: 4px 4px 4px 0px;         }     </style>     <div class=\"alert\">         <h1 class=\"alert\">Warning!</h1>         <p>             ZalbeRia has detected that you have data files that were created with a newer version of the software.        </p>         <p class=\"bold\">             It is highly recommended that you upgrade to the latest version of ZalbeRia to prevent errors.         </p>         <p>             Clicking the download button will close ZalbeRia and take you to the website so you can download the latest version.         </p>     </div> </html>");

        continueButton.setIcon(Resources.crossIcon);
        continueButton.setText("Continue");
        continueButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onContinue(evt);
            }
        });

        downloadButton.setIcon(Resources.globeArrowIcon);
        downloadButton.setText("Go to rosterbuilder.example to download the latest version");
        downloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDownload(evt);
            }
        });

        // Its state is read only in the two button handlers.
        ignoreCheckBox.setText("Ignore this message in future");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The message label and separator stretch with the dialog width. The download button keeps
        // a fixed preferred width of 362 and the continue button takes the rest of the row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(messageLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                    .addComponent(ignoreCheckBox)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(continueButton, javax.swing.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(downloadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 362, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(separator, javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The message takes the spare height. The two buttons share a baseline row of height 23
        // under the checkbox.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(separator, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ignoreCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(downloadButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(continueButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Records the checkbox and hides the dialog, which releases the waiting caller with
     * downloadRequested still false.
     */
    private void onContinue(ActionEvent evt) {
        ignoreFuture = ignoreCheckBox.isSelected();
        setVisible(false);
    }

    private void onDownload(ActionEvent evt) {
        try {
            // A failure to open the browser is shown in an ErrorDialog over this one. The handler
            // then carries on, so the download still counts as requested.
            AppUtils.openUrl("http://www.rosterbuilder.example");
        } catch (final Exception ex) {
            new ErrorDialog(this, ex).setVisible(true);
        }
        // Both flags are set before hiding, so they are in place when the caller's
        // setVisible(true) returns.
        ignoreFuture = ignoreCheckBox.isSelected();
        downloadRequested = true;
        setVisible(false);
    }

    private javax.swing.JButton continueButton;
    private javax.swing.JButton downloadButton;
    private javax.swing.JCheckBox ignoreCheckBox;
    private javax.swing.JLabel messageLabel;
    private javax.swing.JSeparator separator;
    
}
