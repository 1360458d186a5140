/*
 * Panel that edits the name, points limit and description of one roster. populateFields fills the
 * widgets and then attaches a single FieldChangeListener to them. Name and description keystrokes
 * write straight into the Roster, while points changes go through the roster engine. Every change
 * marks the main frame unsaved and refreshes its view.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.roster.Roster;

public class RosterPropertiesPanel
extends JPanel {

    /**
     * Edited in place; the panel never replaces or copies it.
     */
    private Roster roster;
    private JTextField nameField;
    private JScrollPane descriptionScroll;
    private JLabel descriptionLabel;
    private JLabel nameLabel;
    private JLabel pointsLabel;
    private JSpinner pointsSpinner;
    private JTextPane descriptionPane;


    public RosterPropertiesPanel(Roster roster) {
        this.roster = roster;
        this.initComponents();
        // Must follow initComponents, which creates the fields this fills in.
        this.populateFields();
    }

    private void populateFields() {
        this.nameField.setText(this.roster.getName());
        // Set before the change listener is attached, so filling the field does not mark the
        // roster unsaved.
        this.pointsSpinner.setValue(this.roster.getPointsLimit());
        // One instance serves both key and spinner events, telling the fields apart by event
        // source.
        FieldChangeListener changeListener = new FieldChangeListener();
        this.nameField.addKeyListener(changeListener);
        // The roster description can only be edited in the Pro version
        if (!AppUtils.isFreeVersion()) {
            this.descriptionPane.setText(this.roster.getDescription());
            this.descriptionPane.addKeyListener(changeListener);
        } else {
            this.descriptionPane.setText("Available in ZalbeRia Pro");
            // No key listener is added in this branch, so the roster's description is never
            // changed from here.
            this.descriptionPane.setEnabled(false);
        }
        this.pointsSpinner.addChangeListener(changeListener);
    }

    /**
     * Acts as a KeyAdapter for the text fields and a ChangeListener for the points spinner.
     */
    private class FieldChangeListener
    extends KeyAdapter
    implements ChangeListener {

        private FieldChangeListener() {
        }

        @Override
        public void keyReleased(KeyEvent e) {
            Object source = e.getSource();
            // Compared against the two registered text fields. Any other source still reaches the
            // lines below, which only mark the roster unsaved and refresh.
            if (source.equals(RosterPropertiesPanel.this.nameField)) {
                RosterPropertiesPanel.this.roster.setName(RosterPropertiesPanel.this.nameField.getText());
            } else if (source.equals(RosterPropertiesPanel.this.descriptionPane)) {
                RosterPropertiesPanel.this.roster.setDescription(RosterPropertiesPanel.this.descriptionPane.getText());
            }
            // Runs on every key release, including keys that change no text, such as arrows.
            RosterEditorFrame.getInstance().setSaved(false);
            RosterEditorFrame.getInstance().refreshView();
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            JSpinner pointsSpinner = (JSpinner)e.getSource();
            // The cast holds because the spinner model is built from Double values; the limit goes
            // through the engine rather than Roster directly.
            DataRepository.getRosterEngine().setPointsLimit(((Double)pointsSpinner.getValue()).doubleValue());
            RosterEditorFrame.getInstance().setSaved(false);
            RosterEditorFrame.getInstance().refreshView();
        }
    }

    private void initComponents() {
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.pointsLabel = new JLabel();
        this.pointsSpinner = new JSpinner();
        this.descriptionLabel = new JLabel();
        this.descriptionScroll = new JScrollPane();
        this.descriptionPane = new JTextPane();
        this.nameLabel.setText("Roster Name:");
        this.pointsLabel.setText("Points Limit:");
        // The limit starts at 0.0 and cannot go below it, moves in steps of 1.0, and has no upper
        // bound.
        this.pointsSpinner.setModel(new SpinnerNumberModel(Double.valueOf(0.0), Double.valueOf(0.0), null, Double.valueOf(1.0)));
        this.descriptionLabel.setText("Roster Description:");
        this.descriptionScroll.setViewportView(this.descriptionPane);
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.pointsLabel).addComponent(this.nameLabel).addComponent(this.descriptionLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.pointsSpinner, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE).addComponent(this.nameField, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))).addComponent(this.descriptionScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.nameLabel).addComponent(this.nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.pointsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.pointsLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.descriptionLabel).addGap(7, 7, 7).addComponent(this.descriptionScroll, GroupLayout.PREFERRED_SIZE, 328, Short.MAX_VALUE).addContainerGap()));
    }

}
