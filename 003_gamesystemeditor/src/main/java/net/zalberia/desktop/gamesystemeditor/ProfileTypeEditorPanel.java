/*
 * Edits one ProfileType: its id and name, its list of Characteristics, and the id and name of the
 * selected characteristic. Text fields copy their whole text into the model on each key release.
 * Add and remove go through the GameSystemManager and then rebuild the list from the profile
 * type's own characteristics. The list selection is mirrored in selectedCharacteristic, which the
 * characteristic fields write to and which is null when nothing is selected. Handlers that change
 * something call setSaved(false) on the editor frame, and so does a change of selection.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.model.gamesystem.Characteristic;
import net.zalberia.model.gamesystem.ProfileType;

/**
 * Panel which handles Profile Type editing
 */
public class ProfileTypeEditorPanel extends JPanel {

    /**
     * Taken from DataRepository in the constructor and used only to add and remove
     * characteristics.
     */
    private GameSystemManager gameSystemManager;

    private ProfileType profileType;
    /**
     * Tracks the list's selection. It is set in onCharacteristicSelected and is null when nothing
     * is selected, which the characteristic field handlers check before writing.
     */
    private Characteristic selectedCharacteristic;

    private JButton addButton;
    private JButton removeButton;
    private JTextField characteristicIdField;
    private JTextField characteristicNameField;
    private JTextField profileIdField;
    private JTextField profileNameField;
    private JLabel selectedCharacteristicLabel;
    private JLabel profileTypeLabel;
    private JScrollPane characteristicScrollPane;
    private JLabel nameLabel;
    private JLabel characteristicsLabel;
    private JLabel characteristicIdLabel;
    private JLabel profileIdLabel;
    private JLabel profileNameLabel;
    private JList characteristicList;

    public ProfileTypeEditorPanel(ProfileType profileType) {
        this.gameSystemManager = DataRepository.getGameData();
        this.profileType = profileType;

        initComponents();
        // Must follow initComponents, since it fills the controls that method creates.
        refreshFields();
    }

    private void refreshFields() {
        // setText raises no key events, so loading the fields writes nothing back to the profile
        // type.
        profileIdField.setText(profileType.getId());
        profileNameField.setText(profileType.getName());
        // The renderer is set before the first fill, so entries are drawn by ModelCellRenderer
        // from the start.
        characteristicList.setCellRenderer(new ModelCellRenderer());
        refreshCharacteristicList();
    }

    private void refreshCharacteristicList() {
        // Rebuilds from the profile type's current characteristics. setListData installs a new
        // list model, which clears the selection. If an entry was selected,
        // onCharacteristicSelected then runs with nothing selected, blanking the lower fields and
        // clearing selectedCharacteristic.
        characteristicList.setListData(profileType.getCharacteristics().toArray());
    }

    /**
     * Creates the controls and attaches listeners. The profile and characteristic text fields use
     * key-release listeners, so the model is updated from typing.
     */
    private void initComponents() {
        profileNameLabel = new JLabel();
        profileNameField = new JTextField();
        characteristicScrollPane = new JScrollPane();
        characteristicList = new JList();
        addButton = new JButton();
        removeButton = new JButton();
        characteristicsLabel = new JLabel();
        nameLabel = new JLabel();
        characteristicNameField = new JTextField();
        characteristicIdLabel = new JLabel();
        characteristicIdField = new JTextField();
        selectedCharacteristicLabel = new JLabel();
        profileTypeLabel = new JLabel();
        profileIdLabel = new JLabel();
        profileIdField = new JTextField();

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onProfileFocusGained(evt);
            }
        });

        profileNameLabel.setText("Name:");

        profileNameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onProfileNameChanged(evt);
            }
        });

        // Single selection makes getSelectedValue, which the handlers read, name the one
        // characteristic being edited.
        characteristicList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        characteristicList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onCharacteristicSelected(evt);
            }
        });
        characteristicScrollPane.setViewportView(characteristicList);

        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        // Section headings use bold 11-point Tahoma to stand apart from the field labels.
        characteristicsLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        characteristicsLabel.setText("Characteristics:");

        nameLabel.setText("Name:");

        characteristicNameField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onCharacteristicNameChanged(evt);
            }
        });

        characteristicIdLabel.setText("Unique Id:");

        characteristicIdField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onCharacteristicIdChanged(evt);
            }
        });

        selectedCharacteristicLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        selectedCharacteristicLabel.setText("Selected Characteristic:");

        profileTypeLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
        profileTypeLabel.setText("Profile Type:");

        profileIdLabel.setText("Unique Id:");

        profileIdField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                onProfileIdChanged(evt);
            }
        });

        // Horizontally, each label column is right-aligned against its fields, and the list and
        // text fields stretch with the panel width.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The stretchable gap between Add and Remove pushes Remove to the right edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(characteristicScrollPane, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(characteristicIdLabel)
                                                        .addComponent(nameLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(characteristicNameField)
                                                        .addComponent(characteristicIdField)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(profileIdLabel)
                                                        .addComponent(profileNameLabel))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(profileIdField)
                                                        .addComponent(profileNameField)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(selectedCharacteristicLabel)
                                                        .addComponent(profileTypeLabel)
                                                        .addComponent(characteristicsLabel))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(addButton)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(removeButton)))
                                .addContainerGap())
        );
        // Add and Remove keep equal widths.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{addButton, removeButton});

        // Top to bottom: the profile heading, id and name, the characteristics heading, Add and
        // Remove, the list, which takes any extra height beyond its preferred 165, and then the
        // selected-characteristic heading with its id and name.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(profileTypeLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(profileIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(profileIdLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(profileNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(profileNameLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(characteristicsLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(addButton)
                                        .addComponent(removeButton))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(characteristicScrollPane, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(selectedCharacteristicLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(characteristicIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(characteristicIdLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(characteristicNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(nameLabel))
                                .addContainerGap())
        );
    }

    /**
     * The manager changes the profile type's characteristics. The list is rebuilt afterwards
     * because it holds an array made by toArray, not the live collection.
     */
    private void onAddClicked(ActionEvent evt) {
        gameSystemManager.addCharacteristic(profileType);
        refreshCharacteristicList();
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onRemoveClicked(ActionEvent evt) {
        // With nothing selected the click does nothing, and the saved state is left alone.
        Object selected = characteristicList.getSelectedValue();
        if (selected == null) {
            return;
        }

        // The cast holds because the list is only ever filled from the profile type's
        // characteristics.
        Characteristic characteristic = (Characteristic) selected;
        gameSystemManager.removeCharacteristic(profileType, characteristic);
        refreshCharacteristicList();
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Copies the whole field on each key release, so after every keystroke the name matches the
     * field.
     */
    private void onProfileNameChanged(KeyEvent evt) {
        profileType.setName(profileNameField.getText());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onCharacteristicSelected(ListSelectionEvent evt) {
        // Runs for every selection change, including the one caused by a list rebuild. With no
        // selection the fields are cleared, so they don't go on showing a characteristic that was
        // removed or deselected.
        selectedCharacteristic = (Characteristic) characteristicList.getSelectedValue();
        if (selectedCharacteristic != null) {
            characteristicIdField.setText(selectedCharacteristic.getId());
            characteristicNameField.setText(selectedCharacteristic.getName());
        } else {
            characteristicIdField.setText("");
            characteristicNameField.setText("");
        }

        // Selecting an entry, or losing the selection, also marks the frame unsaved.
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onCharacteristicNameChanged(KeyEvent evt) {
        // Typing with nothing selected changes only the text field.
        if (selectedCharacteristic == null) {
            return;
        }

        selectedCharacteristic.setName(characteristicNameField.getText());
        // The list holds this same object, so a repaint is enough to redraw its entry with the new
        // name; no rebuild is needed.
        characteristicList.repaint();
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onCharacteristicIdChanged(KeyEvent evt) {
        if (selectedCharacteristic == null) {
            return;
        }

        selectedCharacteristic.setId(characteristicIdField.getText());
        // As with the name, the edited object is already in the list, so repainting shows the new
        // id.
        characteristicList.repaint();
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onProfileIdChanged(KeyEvent evt) {
        // Stores the text as typed, empty text included.
        profileType.setId(profileIdField.getText());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onProfileFocusGained(FocusEvent evt) {
        // The text is selected first, so typing after focus arrives replaces the whole name.
        profileNameField.selectAll();
        profileNameField.requestFocusInWindow();
    }
}
