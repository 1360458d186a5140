/*
 * Collects an email address and license key and checks them with StringUtils.isValidLicense. When
 * they pass, both are stored in local settings and saved. The constructor prefills the fields from
 * the same settings keys, so reopening the dialog shows the stored pair. A failed check or a
 * thrown exception keeps the dialog open and shows a red message in errorLabel. Success shows a
 * thank-you message and disposes the dialog. A separate button opens the store page through
 * AppUtils.openUrl and reports any failure in an ErrorDialog.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.util.StringUtils;

public class LicenseDialog extends JDialog {

    /**
     * The dialog is modal, so the caller's setVisible(true) blocks until OK succeeds, Cancel is
     * pressed, or the close box disposes it.
     */
    public LicenseDialog(Frame parent)
    {
        super(parent, true);
        initComponents();
        setLocationRelativeTo(parent);
        // pack in initComponents has already run with this label shown, so the fixed window size
        // was computed with room for it.
        this.errorLabel.setVisible(false);

        String emailAddress = AppUtils.getLocalSettings().getValue("user-email-address");
        String licenseKey = AppUtils.getLocalSettings().getValue("user-license-key");
        // Both values must be non-empty to prefill; if only one is stored, both fields stay blank.
        if (!StringUtils.isEmpty(emailAddress) && !StringUtils.isEmpty(licenseKey))
        {
            this.emailField.setText(emailAddress);
            this.licenseKeyField.setText(licenseKey);
        }

        this.emailField.requestFocus();
    }

    private void initComponents()
    {
        this.buyButton = new JButton();
        this.bottomSeparator = new JSeparator();
        this.emailLabel = new JLabel();
        this.emailField = new JTextField();
        this.emailNoteLabel = new JLabel();
        this.licenseKeyLabel = new JLabel();
        this.licenseKeyField = new JTextField();
        this.errorLabel = new JLabel();
        this.topSeparator = new JSeparator();
        this.cancelButton = new JButton();
        this.okButton = new JButton();
        this.instructionLabel = new JLabel();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Enter License Key");
        // The dialog is not resizable, so the size chosen by pack stays for its lifetime.
        setResizable(false);

        //---- buyButton ----
        this.buyButton.setFont(new Font("Tahoma", Font.BOLD, 12));
        this.buyButton.setIcon(Resources.appIcon16);
        this.buyButton.setText("Buy a ZalbeRia Pro Licence Key...");
        this.buyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                openStorePage(e);
            }
        });

        //---- emailLabel ----
        this.emailLabel.setText("Email Address:");

        //---- emailNoteLabel ----
        this.emailNoteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.emailNoteLabel.setText("(This is the email address you entered when purchasing your license key)");

        //---- licenseKeyLabel ----
        this.licenseKeyLabel.setText("License Key:");

        //---- errorLabel ----
        this.errorLabel.setForeground(Color.red);
        this.errorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.errorLabel.setIcon(Resources.crossIcon);

        //---- cancelButton ----
        this.cancelButton.setIcon(Resources.crossIcon);
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        //---- okButton ----
        this.okButton.setIcon(Resources.tickIcon);
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                submitLicense(e);
            }
        });

        //---- instructionLabel ----
        this.instructionLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        this.instructionLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.instructionLabel.setText("Enter your email address and license key:");

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // The two field labels share a first column, emailLabel left-aligned and licenseKeyLabel
        // right-aligned. The fields and the note line share a second column. OK (106 pixels) and
        // Cancel (116 pixels) sit right-aligned, while the buy button and instruction stretch the
        // full width.
        contentPaneLayout.setHorizontalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(contentPaneLayout.createParallelGroup()
                        .addComponent(this.topSeparator)
                        .addComponent(this.errorLabel, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                            .addGroup(contentPaneLayout.createParallelGroup()
                                .addGroup(contentPaneLayout.createSequentialGroup()
                                    .addComponent(this.emailLabel)
                                    .addGap(0, 0, Short.MAX_VALUE))
                                .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                                    .addGap(0, 0, Short.MAX_VALUE)
                                    .addComponent(this.licenseKeyLabel)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(this.emailNoteLabel, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                                .addComponent(this.licenseKeyField)
                                .addComponent(this.emailField)))
                        .addComponent(this.bottomSeparator)
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addComponent(this.okButton, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(this.cancelButton, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                        .addComponent(this.buyButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(this.instructionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // Makes OK and Cancel the same width, taking the larger of the two.
        contentPaneLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {this.cancelButton, this.okButton});
        // Top to bottom the order is: the buy button (41 pixels tall), bottomSeparator, the
        // instruction, the email row, the note, the key row, a 20-pixel slot for errorLabel, a
        // stretchable gap, topSeparator, and finally the OK and Cancel row.
        contentPaneLayout.setVerticalGroup(
            contentPaneLayout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(this.buyButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(this.bottomSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.instructionLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(this.emailField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.emailLabel))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(this.emailNoteLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(this.licenseKeyField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(this.licenseKeyLabel))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(this.errorLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(this.topSeparator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(this.cancelButton)
                        .addComponent(this.okButton))
                    .addContainerGap())
        );
        pack();
    }

    /**
     * Disposes without touching settings, so anything typed here is discarded.
     */
    private void onCancel(ActionEvent e)
    {
        this.dispose();
    }

    /**
     * isValidLicense receives the field text as typed. Only after it returns true are the
     * normalised values written and saved. The try block also covers writing the settings, saving
     * them and showing the success message, so an exception at any of those steps lands in the
     * catch with the dialog still open.
     */
    private void submitLicense(ActionEvent e)
    {
        boolean licenseIsValid = false;

        try {
            // check the email address and license key
            licenseIsValid = StringUtils.isValidLicense(this.emailField.getText(), this.licenseKeyField.getText());

            if (licenseIsValid)
            {
                // save the license data to be loaded the next time we run the app
                AppUtils.getLocalSettings().setValue("user-email-address", this.emailField.getText().trim().toLowerCase());
                AppUtils.getLocalSettings().setValue("user-license-key", this.licenseKeyField.getText().trim().toUpperCase());
                AppUtils.saveSettings();

                // The message box is modal, so dispose runs only after the user dismisses it.
                JOptionPane.showMessageDialog(this, "Thank you for purchasing ZalbeRia!",
                        "Success!", JOptionPane.INFORMATION_MESSAGE, Resources.proIcon48);
                this.dispose();
            }
            else
            {
                // The label keeps this text until a later submit replaces it or the dialog closes.
                this.errorLabel.setText("The email address or license key is invalid. Please check they are correct and try again.");
                this.errorLabel.setVisible(true);
            }
        }
        catch (Exception ex)
        {
            // ErrorDialog is modal, so setVisible returns only once the user closes it, and the
            // failure text appears in errorLabel after that.
            ErrorDialog errorDialog = new ErrorDialog(this, ex);
            errorDialog.setVisible(true);
            this.errorLabel.setText("Failed to validate license information.");
            this.errorLabel.setVisible(true);
        }
    }

    private void openStorePage(ActionEvent e)
    {
        // The license dialog stays open whether or not the page opens; an exception is shown in a
        // modal ErrorDialog.
        try {
            AppUtils.openUrl("https://store.example/store.html");
        }
        catch (Exception ex)
        {
            ErrorDialog errorDialog = new ErrorDialog(this, ex);
            errorDialog.setVisible(true);
        }
    }

    private JButton buyButton;
    private JSeparator bottomSeparator;
    private JLabel emailLabel;
    private JTextField emailField;
    private JLabel emailNoteLabel;
    private JLabel licenseKeyLabel;
    private JTextField licenseKeyField;
    private JLabel errorLabel;
    private JSeparator topSeparator;
    private JButton cancelButton;
    private JButton okButton;
    private JLabel instructionLabel;
}
