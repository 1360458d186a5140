/*
 * Edits one Category in a Swing form made of a unique id field, a combo box listing the categories
 * of every other force type, a name field, six spinners for selection, point and percentage
 * limits, and six count-towards-parent check boxes. The constructor first copies the category's
 * values into the widgets and only then attaches the key and change listeners, so loading values
 * never writes back into the category. After that, the key, spinner and check box handlers write
 * each edit straight into the category and mark the editor frame unsaved. The id field and the
 * combo box follow each other: typing an id selects the combo entry with the same id, and picking
 * an entry copies its id into the field. The updating flag stops either side from setting off the
 * other.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.ForceType;

/**
 * Acts as the key listener of the two text fields and the change listener of the six spinners.
 * Action events from the combo box and the check boxes arrive through anonymous listeners created
 * in initComponents.
 */
public class CategoryEditorPanel extends JPanel implements KeyListener, ChangeListener {
    /**
     * The category being edited. Every handler writes into this object directly; nothing is staged
     * for a later commit.
     */
    private Category category;
    /**
     * Combo entries: the string "None" at index 0, then the categories of every force type except
     * the edited category's own. Stays null when the constructor returns early.
     */
    private List<Object> items;
    // Cleared while the id field and the combo box update each other, to stop re-entrant updates.
    private boolean updating = true;

    public CategoryEditorPanel(Category category) {
        // Builds the widgets first, because every component field below is null until
        // initComponents runs.
        initComponents();

        this.category = category;

        // Set before the force type check, so the id is shown even when the constructor returns
        // early.
        idField.setText(category.getId());

        GameSystemManager gameSystemManager = DataRepository.getGameData();

        ForceType type = gameSystemManager.getForceType(category);

        // With no force type for the category the constructor stops here. Only the id is shown,
        // the combo keeps its empty default model, and no key or change listeners are attached.
        if(type == null)
            return;

        items = new ArrayList<>();
        items.add("None");

        for(ForceType t : gameSystemManager.getForceTypes()) {
            // Force types are told apart by id. For force types A, B and C with this category in
            // B, the list is "None", then the categories of A, then those of C.
            if(!t.getId().equals(type.getId()))
                items.addAll(t.getCategories());
        }

        parentCombo.setModel(new DefaultComboBoxModel<>(items.toArray()));
        // Builds a fresh opaque label for every cell. Category entries get an icon and their force
        // type's name in brackets; any other entry, which here is only "None", is shown through
        // toString.
        parentCombo.setRenderer(new ListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                JLabel label = new JLabel();
                label.setOpaque(true);
                // Selected rows use the tree selection background and take the tree background
                // colour as text colour. Other rows keep the default text colour on the tree
                // background.
                if (isSelected) {
                    label.setBackground(UIManager.getColor("Tree.selectionBackground"));
                    label.setForeground(UIManager.getColor("Tree.background"));
                } else
                    label.setBackground(UIManager.getColor("Tree.background"));

                if(value instanceof Category) {
                    Category category = (Category) value;
                    ForceType forceType = DataRepository.getGameData().getForceType(category);
                    label.setIcon(Resources.documentBookmarkIcon);
                    // For example, a category named "Troops" in a force type named "Army" is shown
                    // as "Troops (Army)".
                    label.setText(category.getName() + " (" + forceType.getName() + ")");
                } else {
                    label.setText(value.toString());
                }

                return label;
            }
        });

        // Looks for an entry of another force type with the same id as this category. Selecting it
        // runs onParentSelected while updating is true, and that handler only writes the same id
        // back. With no match, the combo stays on its first entry, "None".
        Category parent = findCategory(category.getId());

        if(parent != null)
            parentCombo.setSelectedItem(parent);

        nameField.setText(category.getName());

        // These values are set before the change listeners are attached further down, so loading
        // them neither calls stateChanged nor marks the frame unsaved.
        minSelectionsSpinner.setValue(category.getMinSelections());
        maxSelectionsSpinner.setValue(category.getMaxSelections());
        minPointsSpinner.setValue(category.getMinPoints());
        maxPointsSpinner.setValue(category.getMaxPoints());
        minPercentageSpinner.setValue(category.getMinPercentage());
        maxPercentageSpinner.setValue(category.getMaxPercentage());

        // Text-field listeners are attached only after loading, for the same reason as the spinner
        // listeners below.
        idField.addKeyListener(this);
        nameField.addKeyListener(this);

        minSelectionsSpinner.addChangeListener(this);
        maxSelectionsSpinner.addChangeListener(this);
        minPointsSpinner.addChangeListener(this);
        maxPointsSpinner.addChangeListener(this);
        minPercentageSpinner.addChangeListener(this);
        maxPercentageSpinner.addChangeListener(this);

        // setSelected raises no action events, so these initial values never reach
        // onCountTowardsParentChanged and do not mark the frame unsaved.
        countTowardsParentMinPointsBox.setSelected(category.isCountTowardsParentMinPoints());
        countTowardsParentMaxPointsBox.setSelected(category.isCountTowardsParentMaxPoints());
        countTowardsParentMinSelectionsBox.setSelected(category.isCountTowardsParentMinSelections());
        countTowardsParentMaxSelectionsBox.setSelected(category.isCountTowardsParentMaxSelections());
        countTowardsParentMinPercentageBox.setSelected(category.isCountTowardsParentMinPercentage());
        countTowardsParentMaxPercentageBox.setSelected(category.isCountTowardsParentMaxPercentage());

        // If the game data reports that the category has no parent, all six boxes are disabled but
        // still show their stored flags.
        if(DataRepository.getGameData().hasNoParent(category)) {
            countTowardsParentMinPointsBox.setEnabled(false);
            countTowardsParentMaxPointsBox.setEnabled(false);
            countTowardsParentMinSelectionsBox.setEnabled(false);
            countTowardsParentMaxSelectionsBox.setEnabled(false);
            countTowardsParentMinPercentageBox.setEnabled(false);
            countTowardsParentMaxPercentageBox.setEnabled(false);
        }
    }

    /**
     * Linear search of items for the first Category whose id equals the given one. The "None"
     * string is skipped by the instanceof test, and null comes back when no entry matches.
     */
    private Category findCategory(String id) {
        for(Object o : items) {
            if(o instanceof Category) {
                Category c = (Category) o;
                if(c.getId().equals(id))
                    return c;
            }
        }
        return null;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // A JSpinner fires change events with itself as the source, so comparing the source with
        // each spinner field selects the property to update.
        JSpinner source = (JSpinner) e.getSource();
        // The casts must match the models built in initComponents: the selection and percentage
        // spinners hold Integer values, and the point spinners hold Double values. Changing a
        // model's number type makes the matching cast throw ClassCastException.
        if(source.equals(minSelectionsSpinner))
            category.setMinSelections((Integer) minSelectionsSpinner.getValue());
        else if(source.equals(maxSelectionsSpinner))
            category.setMaxSelections((Integer) maxSelectionsSpinner.getValue());
        else if(source.equals(minPointsSpinner))
            category.setMinPoints((Double) minPointsSpinner.getValue());
        else if(source.equals(maxPointsSpinner))
            category.setMaxPoints((Double) maxPointsSpinner.getValue());
        else if(source.equals(maxPercentageSpinner))
            category.setMaxPercentage((Integer) maxPercentageSpinner.getValue());
        else if(source.equals(minPercentageSpinner))
            category.setMinPercentage((Integer) minPercentageSpinner.getValue());

        // Marks the frame unsaved after any spinner change, including steps made with the spinner
        // arrows.
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs on every key release in either text field, including keys such as arrows that leave
        // the text unchanged. Each time, the category property is rewritten from the field text
        // and the frame is marked unsaved. The early return drops keys released while an update is
        // already running.
        if(!updating)
            return;
        // The flag is cleared before the combo is touched. The action event raised by
        // setSelectedItem or setSelectedIndex then reaches onParentSelected while the flag is off,
        // and that handler returns without copying an entry's id over the typed one.
        updating = false;

        JTextField source = (JTextField) e.getSource();

        if(source.equals(nameField))
            category.setName(nameField.getText());
        else if(source.equals(idField)) {
            // By key release, the field text already includes the typed character, so the stored
            // id matches what is on screen.
            category.setId(idField.getText());
            Category parent = findCategory(category.getId());
            // For example, typing "elite" when another force type has a category with id "elite"
            // selects that category. After typing "elit" nothing matches, so the combo falls back
            // to index 0, "None".
            if(parent != null) {
                parentCombo.setSelectedItem(parent);
            } else {
                parentCombo.setSelectedIndex(0);
            }
        }

        GameSystemEditorFrame.getInstance().setSaved(false);

        // Restored so the next key release or combo pick is handled again.
        updating = true;
    }

    /**
     * Required by KeyListener but left empty; all work happens in keyReleased.
     */
    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyTyped(KeyEvent e) {}

    /**
     * Runs when the panel itself gains focus. It passes focus on to the name field with the whole
     * text selected, so typing replaces the name.
     */
    private void onFocusGained(FocusEvent evt) {
        nameField.selectAll();
        nameField.requestFocusInWindow();
    }

    private void onParentSelected(ActionEvent evt) {
        if(!updating)
            return;
        // Cleared so that the action event raised by the reselect below returns at once instead of
        // running this method again.
        updating = false;

        Object selectedItem = parentCombo.getSelectedItem();
        // Picking a category copies its id into both the category and the id field. setText raises
        // no key events, so keyReleased does not run.
        if(selectedItem instanceof Category) {
            category.setId(((Category) selectedItem).getId());
            idField.setText(category.getId());
        } else {
            Category parent = findCategory(category.getId());
            if(parent != null) {
                parentCombo.setSelectedItem(parent);
            }
        }

        updating = true;
    }

    /**
     * All six check boxes share this handler. A reference comparison maps the clicked box to its
     * flag and stores the box's new selected state. Only user clicks reach it, not the
     * constructor's setSelected calls.
     */
    private void onCountTowardsParentChanged(ActionEvent evt) {
        JCheckBox source = (JCheckBox) evt.getSource();

        if(source == countTowardsParentMinSelectionsBox)
            category.setCountTowardsParentMinSelections(source.isSelected());
        if(source == countTowardsParentMaxSelectionsBox)
            category.setCountTowardsParentMaxSelections(source.isSelected());
        if(source == countTowardsParentMinPointsBox)
            category.setCountTowardsParentMinPoints(source.isSelected());
        if(source == countTowardsParentMaxPointsBox)
            category.setCountTowardsParentMaxPoints(source.isSelected());
        if(source == countTowardsParentMinPercentageBox)
            category.setCountTowardsParentMinPercentage(source.isSelected());
        if(source == countTowardsParentMaxPercentageBox)
            category.setCountTowardsParentMaxPercentage(source.isSelected());

        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Creates every widget, sets the label texts and spinner models, wires the panel focus, combo
     * and check box listeners, and lays everything out with GroupLayout. It adds no listeners to
     * the text fields or spinners; the constructor attaches those after the values are loaded.
     */
    private void initComponents() {
        nameField = new JTextField();
        nameLabel = new JLabel();
        minSelectionsLabel = new JLabel();
        maxSelectionsLabel = new JLabel();
        minSelectionsSpinner = new JSpinner();
        maxSelectionsSpinner = new JSpinner();
        maxPointsSpinner = new JSpinner();
        minPointsSpinner = new JSpinner();
        maxPointsLabel = new JLabel();
        minPointsLabel = new JLabel();
        maxPercentageLabel = new JLabel();
        minPercentageSpinner = new JSpinner();
        maxPercentageSpinner = new JSpinner();
        minPercentageLabel = new JLabel();
        idLabel = new JLabel();
        idField = new JTextField();
        parentCombo = new JComboBox<>();
        selectIdLabel = new JLabel();
        maxSelectionsHintLabel = new JLabel();
        maxPointsHintLabel = new JLabel();
        maxPercentageHintLabel = new JLabel();
        countTowardsParentMaxPercentageBox = new JCheckBox();
        countTowardsParentMinSelectionsBox = new JCheckBox();
        countTowardsParentMinPointsBox = new JCheckBox();
        countTowardsParentMaxPointsBox = new JCheckBox();
        countTowardsParentMinPercentageBox = new JCheckBox();
        countTowardsParentMaxSelectionsBox = new JCheckBox();
        countTowardsParentLabel = new JLabel();

        // Panel focus goes to onFocusGained, which passes it on to the name field.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onFocusGained(evt);
            }
        });

        nameField.setName("NameField");

        nameLabel.setText("Name:");

        minSelectionsLabel.setText("Min Selections:");

        maxSelectionsLabel.setText("Max Selections:");

        // Min selections starts at 0, cannot go below 0 and has no upper bound.
        minSelectionsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(0), null, Integer.valueOf(1)));

        // Max selections can go down to -1, which the hint label below describes as no maximum.
        maxSelectionsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(0), Integer.valueOf(-1), null, Integer.valueOf(1)));

        // The point models are built from double values, so they hold Double, the type that
        // stateChanged casts to. Max points can also go down to -1.0.
        maxPointsSpinner.setModel(new SpinnerNumberModel(0.0, -1.0, null, 1.0));

        // Min points has no bound in either direction, so negative minimums are accepted.
        minPointsSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));

        maxPointsLabel.setText("Max Points:");

        minPointsLabel.setText("Min Points:");

        maxPercentageLabel.setText("Max Percentage:");

        // The percentage models use int values, so they hold Integer limited to 0 to 100. The max
        // spinner also accepts -1.
        minPercentageSpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));

        maxPercentageSpinner.setModel(new SpinnerNumberModel(0, -1, 100, 1));

        minPercentageLabel.setText("Min Percentage:");

        idLabel.setText("Unique Id:");

        // The combo's action events, from user picks and from programmatic selection alike, go to
        // onParentSelected, which guards itself with the updating flag.
        parentCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onParentSelected(evt);
            }
        });

        selectIdLabel.setText("Select Id:");

        maxSelectionsHintLabel.setText("(-1 = no maximum)");

        maxPointsHintLabel.setText("(-1 = no maximum)");

        maxPercentageHintLabel.setText("(-1 = no maximum)");

        // Each box gets its own listener object, but all six call the same handler, which tells
        // them apart by event source.
        countTowardsParentMaxSelectionsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentMinSelectionsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentMinPointsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentMaxPointsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentMinPercentageBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentMaxPercentageBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCountTowardsParentChanged(evt);
            }
        });

        countTowardsParentLabel.setText("Count towards parent?");

        // Horizontally, the id, select-id and name rows share a label column and a stretching
        // field column, and the count-towards-parent label sits 195 pixels into the name column.
        // Below them, the limit rows form columns of right-aligned labels, spinners, hint labels
        // and, after an 18-pixel gap, the check boxes.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(42, 42, 42)
                                                                .addComponent(idLabel))
                                                        .addComponent(selectIdLabel, Alignment.TRAILING))
                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(idField)
                                                        .addComponent(parentCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                                .addGap(61, 61, 61)
                                                .addComponent(nameLabel)
                                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(nameField)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGap(195, 195, 195)
                                                                .addComponent(countTowardsParentLabel)
                                                                .addGap(0, 0, Short.MAX_VALUE)))))
                                .addContainerGap())
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                                        .addComponent(maxPercentageLabel)
                                        .addComponent(minPercentageLabel)
                                        .addComponent(maxPointsLabel)
                                        .addComponent(minPointsLabel)
                                        .addComponent(minSelectionsLabel)
                                        .addComponent(maxSelectionsLabel))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                        .addComponent(maxSelectionsSpinner)
                                        .addComponent(minSelectionsSpinner)
                                        .addComponent(minPointsSpinner)
                                        .addComponent(maxPointsSpinner)
                                        .addComponent(minPercentageSpinner)
                                        .addComponent(maxPercentageSpinner, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(maxPercentageHintLabel)
                                                .addGap(18, 18, 18)
                                                .addComponent(countTowardsParentMaxPercentageBox))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(maxSelectionsHintLabel)
                                                .addGap(18, 18, 18)
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(countTowardsParentMinPointsBox)
                                                        .addComponent(countTowardsParentMaxSelectionsBox)
                                                        .addComponent(countTowardsParentMinSelectionsBox)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(maxPointsHintLabel)
                                                .addGap(18, 18, 18)
                                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                        .addComponent(countTowardsParentMinPercentageBox)
                                                        .addComponent(countTowardsParentMaxPointsBox))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The rows run top to bottom: id, select id, name, the count-towards-parent label, then
        // min and max selections, points and percentage. Each row is aligned on its baseline, and
        // each hint label is given a preferred height of 14.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(idLabel)
                                        .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(parentCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(selectIdLabel))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(nameLabel))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(countTowardsParentLabel)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(minSelectionsLabel)
                                        .addComponent(minSelectionsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(countTowardsParentMinSelectionsBox))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(maxSelectionsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(maxSelectionsLabel)
                                        .addComponent(maxSelectionsHintLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(countTowardsParentMaxSelectionsBox))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(minPointsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minPointsLabel)
                                        .addComponent(countTowardsParentMinPointsBox))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(maxPointsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(maxPointsLabel)
                                        .addComponent(maxPointsHintLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(countTowardsParentMaxPointsBox))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(minPercentageSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(minPercentageLabel)
                                        .addComponent(countTowardsParentMinPercentageBox))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(maxPercentageSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(maxPercentageLabel)
                                        .addComponent(maxPercentageHintLabel, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(countTowardsParentMaxPercentageBox))
                                .addContainerGap(18, Short.MAX_VALUE))
        );

        // Makes all listed components share one height, the largest of their preferred heights, so
        // the rows line up evenly. countTowardsParentLabel is not in the list.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {parentCombo, countTowardsParentMaxPercentageBox, countTowardsParentMaxPointsBox, countTowardsParentMaxSelectionsBox, countTowardsParentMinPercentageBox, countTowardsParentMinPointsBox, countTowardsParentMinSelectionsBox, nameField, idField, selectIdLabel, maxPercentageHintLabel, maxSelectionsHintLabel, maxPointsHintLabel, nameLabel, idLabel, maxPercentageLabel, maxPointsLabel, maxSelectionsLabel, minPercentageLabel, minPointsLabel, minSelectionsLabel, maxPercentageSpinner, maxPointsSpinner, maxSelectionsSpinner, minPercentageSpinner, minPointsSpinner, minSelectionsSpinner});

    }

    /**
     * Components created by initComponents; they remain null until it runs.
     */
    private JLabel countTowardsParentLabel;
    private JCheckBox countTowardsParentMaxPercentageBox;
    private JCheckBox countTowardsParentMaxPointsBox;
    private JCheckBox countTowardsParentMaxSelectionsBox;
    private JCheckBox countTowardsParentMinPercentageBox;
    private JCheckBox countTowardsParentMinPointsBox;
    private JCheckBox countTowardsParentMinSelectionsBox;
    private JLabel idLabel;
    private JTextField idField;
    private JLabel maxPercentageHintLabel;
    private JLabel maxPointsHintLabel;
    private JLabel maxSelectionsHintLabel;
    private JLabel maxPercentageLabel;
    private JSpinner maxPercentageSpinner;
    private JLabel maxPointsLabel;
    private JSpinner maxPointsSpinner;
    private JLabel maxSelectionsLabel;
    private JSpinner maxSelectionsSpinner;
    private JLabel minPercentageLabel;
    private JSpinner minPercentageSpinner;
    private JLabel minPointsLabel;
    private JSpinner minPointsSpinner;
    private JLabel minSelectionsLabel;
    private JSpinner minSelectionsSpinner;
    private JTextField nameField;
    private JLabel nameLabel;
    /**
     * A raw JComboBox holding both the "None" string and Category objects. Its entries are
     * therefore handled as Object and checked with instanceof.
     */
    private JComboBox parentCombo;
    private JLabel selectIdLabel;
}
