/*
 * Shows an exception in a modal dialog with two panes. The upper pane holds the exception's string
 * form. The lower pane holds its stack trace, followed by the trace of each cause in its chain.
 * The constructor builds the widgets through initComponents before filling both text areas,
 * because the areas are still null until then. OK disposes the dialog, which lets the caller's
 * blocking setVisible(true) return. Copy Error puts the whole details text, including its
 * "Details:" heading, on the system clipboard.
 */
package net.zalberia.desktop.dialogs;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.zalberia.desktop.resources.Resources;

public class ErrorDialog extends JDialog {

    /**
     * ex must not be null, since its toString and getCause are called directly.
     */
    public ErrorDialog(Window parent, Exception ex) {
        super(parent);

        this.setModal(true);
        initComponents();
        // Centring comes after initComponents because pack there sets the size that the centring
        // uses.
        this.setLocationRelativeTo(parent);

        this.messageArea.setText("Message:\n" + ex.toString());
        // Moving the caret back to the start makes the scroll pane show the first line rather than
        // the caret position that setText leaves.
        this.messageArea.setCaretPosition(0);

        StringBuilder detailsText = new StringBuilder();
        detailsText.append(formatThrowable(ex));

        // Follows getCause until it returns null, adding a banner and the formatted cause each
        // time. An exception with two nested causes yields three blocks separated by two banners.
        Throwable cause = ex.getCause();
        while (cause != null) {
            detailsText.append("\n-------------------- Caused By --------------------\n\n");
            detailsText.append(formatThrowable(cause));

            cause = cause.getCause();
        }

        this.detailsArea.setText("Details:\n" + detailsText.toString());
        this.detailsArea.setCaretPosition(0);
    }

    /**
     * Renders one throwable as its toString line, then one tab-indented "at" line per stack frame,
     * each ending in a newline. An IllegalStateException with message "bad" and two frames gives
     * "java.lang.IllegalStateException: bad\n\tat A.f(A.java:3)\n\tat Main.main(Main.java:9)\n".
     * An empty stack trace gives only the first line.
     */
    private String formatThrowable(Throwable t)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(t.toString()).append("\n");

        StackTraceElement[] frames = t.getStackTrace();
        for (StackTraceElement frame : frames) {
            sb.append("\tat ").append(frame.toString()).append("\n");
        }
        return sb.toString();
    }

    private void initComponents() {
        this.separator = new JSeparator();
        this.okButton = new JButton();
        this.copyButton = new JButton();
        this.splitPane = new JSplitPane();
        this.messageScroll = new JScrollPane();
        this.messageArea = new JTextArea();
        this.detailsScroll = new JScrollPane();
        this.detailsArea = new JTextArea();

        // ======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("An Error Has Occurred");

        // ---- this.okButton ----
        this.okButton.setIcon(Resources.tickIcon);
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ErrorDialog.this.closeDialog(e);
            }
        });

        // ---- this.copyButton ----
        this.copyButton.setIcon(Resources.documentsTextIcon);
        this.copyButton.setText("Copy Error");
        this.copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ErrorDialog.this.copyDetails(e);
            }
        });

        // ======== this.splitPane ========
        this.splitPane.setDividerLocation(300);
        this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.splitPane.setToolTipText("");

        // ---- this.messageArea ----
        this.messageArea.setWrapStyleWord(true);
        this.messageArea.setLineWrap(true);
        this.messageArea.setBorder(null);
        this.messageArea.setOpaque(false);
        this.messageScroll.setViewportView(this.messageArea);

        this.splitPane.setTopComponent(this.messageScroll);

        // ---- this.detailsArea ----
        this.detailsArea.setEditable(false);
        this.detailsArea.setFont(new Font("Monospaced", Font.PLAIN, 10));
        this.detailsArea.setAutoscrolls(false);
        this.detailsArea.setOpaque(false);
        this.detailsScroll.setViewportView(this.detailsArea);

        this.splitPane.setRightComponent(this.detailsScroll);

        GroupLayout contentPaneLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentPaneLayout);
        // copyButton is fixed at 130 pixels on the left, and a stretchable gap pushes okButton to
        // the right edge. The separator and split pane span the full width between the container
        // gaps.
        contentPaneLayout.setHorizontalGroup(
                contentPaneLayout.createParallelGroup()
                        .addGroup(contentPaneLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentPaneLayout.createParallelGroup()
                                        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                                                .addComponent(this.copyButton, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 494, Short.MAX_VALUE)
                                                .addComponent(this.okButton))
                                        .addComponent(this.separator, GroupLayout.Alignment.TRAILING)
                                        .addComponent(this.splitPane))
                                .addContainerGap())
        );
        // Gives both buttons the width of the wider one.
        contentPaneLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{this.copyButton, this.okButton});
        // Vertically, the split pane takes all spare height, starting from 472 pixels. Below it
        // sit a 10-pixel separator and the two buttons on a shared baseline.
        contentPaneLayout.setVerticalGroup(
                contentPaneLayout.createParallelGroup()
                        .addGroup(GroupLayout.Alignment.TRAILING, contentPaneLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(this.splitPane, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(this.separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(contentPaneLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(this.okButton)
                                        .addComponent(this.copyButton))
                                .addContainerGap())
        );
        pack();
    }

    /**
     * Disposing ends the modal wait, so a caller blocked in setVisible(true) carries on.
     */
    private void closeDialog(ActionEvent e) {
        dispose();
    }

    /**
     * Copies the details text exactly as displayed, heading included. The null owner means nothing
     * is notified when the clipboard contents are later replaced.
     */
    private void copyDetails(ActionEvent e) {
        StringSelection strSelection = new StringSelection(this.detailsArea.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(strSelection, null);
    }

    private JSeparator separator;
    private JButton okButton;
    private JButton copyButton;
    private JSplitPane splitPane;
    private JScrollPane messageScroll;
    private JTextArea messageArea;
    private JScrollPane detailsScroll;
    private JTextArea detailsArea;
}
