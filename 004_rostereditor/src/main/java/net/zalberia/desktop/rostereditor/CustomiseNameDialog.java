package net.zalberia.desktop.rostereditor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import net.zalberia.desktop.resources.Resources;
import net.zalberia.model.roster.Selection;

/**
 * The customise name dialog UI.
 * 
*/
public class CustomiseNameDialog extends JDialog {

	// Data ivars
	private Selection selection;

	// UI ivars
	private JButton okButton;
	private JScrollPane descriptionScroll;
	private JSeparator separator;
	private JLabel descriptionLabel;
	private JLabel nameLabel;
	private JTextArea descriptionArea;
	private JTextField nameField;

	// Construction

	/**
	 * Constructs a new {@code CustomiseNameDialog}.
	 * @param selection the {@link Selection} to be customised
	 */
	public CustomiseNameDialog(Selection selection) {
		// Modal and owned by the roster editor frame, so the frame stays blocked while the name
		// and description are being edited.
		super(RosterEditorFrame.getInstance(), true);
		this.selection = selection;

		initComponents();
		// This comes after initComponents because pack() gives the dialog its size, and centring
		// needs that size.
		setLocationRelativeTo(RosterEditorFrame.getInstance());

		// The fields exist only after initComponents. setText fires no key event, so showing the
		// current values neither writes back to the selection nor marks the roster unsaved.
		nameField.setText(selection.getCustomName());
		descriptionArea.setText(selection.getCustomDescription());
	}

	// Construction helpers

	// @formatter:off
	private void initComponents() {
		nameLabel = new JLabel();
		nameField = new JTextField();
		descriptionLabel = new JLabel();
		descriptionScroll = new JScrollPane();
		descriptionArea = new JTextArea();
		okButton = new JButton();
		separator = new JSeparator();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Customise Name");
		nameLabel.setText("Name:");
		// Edits go into the selection on every key release, not on OK. Closing the window with its
		// frame button therefore keeps them.
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				onNameKeyReleased(event);
			}
		});
		descriptionLabel.setText("Description:");
		descriptionArea.setColumns(20);
		descriptionArea.setFont(new Font("Tahoma", Font.PLAIN, 12));
		descriptionArea.setLineWrap(true);
		descriptionArea.setRows(5);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				onDescriptionKeyReleased(event);
			}
		});
		descriptionScroll.setViewportView(descriptionArea);
		okButton.setIcon(Resources.tickIcon);
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onOkClicked(event);
			}
		});
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The separator, description and name field stretch with the dialog, while the OK button
		// keeps its 87-pixel width at the trailing edge.
		layout.setHorizontalGroup(layout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    layout.createSequentialGroup()
		      .addContainerGap()
		      .addGroup(
		        layout.createParallelGroup(Alignment.LEADING)
		        .addComponent(separator, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
		        .addComponent(descriptionScroll,
		          GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
		        .addComponent(descriptionLabel)
		        .addGroup(
		          layout.createSequentialGroup()
		            .addComponent(nameLabel)
		            .addPreferredGap(
		              ComponentPlacement.RELATED)
		            .addComponent(nameField,
		              GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE))
		        .addComponent(okButton, Alignment.TRAILING,
		          GroupLayout.PREFERRED_SIZE, 87,
		          GroupLayout.PREFERRED_SIZE))
		      .addContainerGap()));
		// Vertically only the description scroll pane grows; it starts at 236 pixels.
		layout.setVerticalGroup(layout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    layout.createSequentialGroup()
		      .addContainerGap()
		      .addGroup(
		        layout.createParallelGroup(Alignment.BASELINE)
		        .addComponent(nameField,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE)
		        .addComponent(nameLabel))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(descriptionLabel)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(descriptionScroll,
		        GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(separator,
		        GroupLayout.PREFERRED_SIZE, 5,
		        GroupLayout.PREFERRED_SIZE)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(okButton)
		      .addContainerGap()));
		pack();
	}
	// @formatter:on

	// Event handlers

	/**
	 * Called whenever a key is released on {@link #nameField}.
	 * @param event associated {@link KeyEvent}
	 */
	private void onNameKeyReleased(KeyEvent event) {
		// Update selection's custom name
		selection.setCustomName(nameField.getText());

		// Update roster editor frame
		RosterEditorFrame.getInstance().setSaved(false);
		// The frame is refreshed after the selection changes so it shows the new name.
		RosterEditorFrame.getInstance().refreshView();
	}

	/**
	 * Called whenever a key is released on {@link #descriptionArea}.
	 * @param event associated {@link KeyEvent}
	 */
	private void onDescriptionKeyReleased(KeyEvent event) {
		// Update selection's custom description
		selection.setCustomDescription(descriptionArea.getText());

		// Update roster editor frame
		RosterEditorFrame.getInstance().setSaved(false);
		RosterEditorFrame.getInstance().refreshView();
	}

	/**
	 * Called whenever {@link #okButton} is clicked.
	 * @param event associated {@link ActionEvent}
	 */
	private void onOkClicked(ActionEvent event) {
		// Update roster editor frame
		RosterEditorFrame.getInstance().setSaved(false);
		// This runs even when nothing was typed, so pressing OK always leaves the roster marked
		// unsaved.
		RosterEditorFrame.getInstance().refreshView();

		// Close dialog
		dispose();
	}
}
