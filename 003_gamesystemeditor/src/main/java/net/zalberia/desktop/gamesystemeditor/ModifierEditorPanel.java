/*
 * Binds one Modifier to a row of Swing controls and writes every edit straight back into it. The
 * constructor fills the type, field and increment-parent combos from sorted name lists and the
 * game data's categories, loads the modifier's current values, and enables the repeat controls
 * only when repeat is on. Each listener copies its control's value into the modifier and calls
 * setSaved(false) on the editor frame. Listeners are attached in initComponents before the
 * constructor loads values, so loading itself can run the handlers and write values back. The
 * increment-field list is rebuilt whenever the parent changes, since roster and category parents
 * offer different field names.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.engine.constants.modifier.CategoryFields;
import net.zalberia.engine.constants.modifier.ModifierFields;
import net.zalberia.engine.constants.modifier.ModifierTypes;
import net.zalberia.engine.constants.modifier.RosterFields;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Modifier;

/**
 * The Modifier Editor Panel
 */
public class ModifierEditorPanel extends JPanel {

    /**
     * Fetched once when the panel is built. The parent combo reads the category list from it only
     * in the constructor, so categories added later show up only in a new panel.
     */
    private GameSystemManager gameSystemManager = DataRepository.getGameData();

    /**
     * The object edited in place: every handler writes to it at once, with no separate apply step.
     */
    private Modifier modifier;
    private JComboBox fieldCombo;
    private JComboBox incrementFieldCombo;
    private JComboBox incrementParentCombo;
    private JComboBox typeCombo;
    private JCheckBox repeatCheckBox;
    private ButtonGroup buttonGroup;
    private JSeparator separator;
    private JLabel forEveryLabel;
    private JLabel inLabel;
    private JLabel timesLabel;
    private JLabel toLabel;
    private JSpinner incrementValueSpinner;
    private JSpinner repeatsSpinner;
    private JSpinner valueSpinner;

    public ModifierEditorPanel(Modifier modifier) {
        this.modifier = modifier;

        initComponents();

        //Initialise type combo
        List<String> types = ModifierTypes.getNames();
        // Sorts in natural String order, so types are listed alphabetically and case-sensitively,
        // with uppercase letters before lowercase.
        Collections.sort(types);
        // A DefaultComboBoxModel built from a non-empty array starts with its first element
        // selected, and the empty-type branch below relies on that.
        typeCombo.setModel(new DefaultComboBoxModel(types.toArray()));

        String type = modifier.getType();
        if (!StringUtils.isEmpty(type)) {
            // An uneditable combo ignores an item that is not in its list, so an unknown type
            // leaves the first sorted type shown while the modifier keeps its own value. A known
            // type other than the first fires onTypeChanged, which writes the same type back and
            // marks the frame unsaved.
            typeCombo.setSelectedItem(type);
            // The label follows the stored type, not the combo, so it reads "to" only for the SET
            // type and "by" for any other string.
            if (type.equals(ModifierTypes.SET.toString())) {
                toLabel.setText("to");
            } else {
                toLabel.setText("by");
            }
        } else {
            // setSelectedIndex(0) throws IllegalArgumentException on an empty list, so
            // ModifierTypes must provide at least one name. Index 0 is already selected, so no
            // item event fires, and the shown type and its label are set here.
            typeCombo.setSelectedIndex(0);
            onTypeChanged(null);
        }

        //Initialise field combo
        List<String> fields = ModifierFields.getNames();
        Collections.sort(fields);
        fieldCombo.setModel(new DefaultComboBoxModel(fields.toArray()));

        String field = modifier.getField();
        if (!StringUtils.isEmpty(field)) {
            // Same rules as for the type: an unknown field leaves the first sorted field shown,
            // and a known field other than the first runs onFieldChanged.
            fieldCombo.setSelectedItem(field);
        } else {
            // Index 0 is already selected here too, so onFieldChanged is called by hand to store
            // the first sorted field name in the modifier.
            fieldCombo.setSelectedIndex(0);
            onFieldChanged(null);
        }

        // A spinner fires its change listener only when the new value differs from the current
        // one, so this writes back and marks the frame unsaved only if the stored value is not the
        // initial 0.0. The repeats and increment spinners below work the same way against their
        // initial 1 and 0.0.
        valueSpinner.setValue(modifier.getValue());
        // setSelected does not fire the check box's action listener, so the enabled state is
        // applied directly below rather than through onRepeatToggled.
        repeatCheckBox.setSelected(modifier.isRepeat());

        if (modifier.isRepeat()) {
            enableRepeatControls();
        } else {
            disableRepeatControls();
        }

        // Repeat values are loaded even while their controls are disabled, so switching repeat on
        // later shows the stored numbers.
        repeatsSpinner.setValue(modifier.getNumRepeats());
        incrementValueSpinner.setValue(modifier.getIncrementValue());

        // "roster" is inserted ahead of the categories, so with categories A and B the combo holds
        // roster, A, B, and index 0 always means roster.
        List<Object> categoriesAndRoster = new ArrayList();
        categoriesAndRoster.addAll(gameSystemManager.getCategories());
        categoriesAndRoster.add(0, "roster");
        incrementParentCombo.setModel(new DefaultComboBoxModel(categoriesAndRoster.toArray()));
        incrementParentCombo.setRenderer(new ModelCellRenderer());
        // setSelectedItem and setSelectedIndex fire the action listener even when the selection
        // does not change. onIncrementParentChanged therefore runs, rewrites the same id and
        // rebuilds the increment fields. An id that matches no category, null included, selects
        // "roster", which the modifier then stores.
        if (gameSystemManager.hasCategory(modifier.getIncrementParentId())) {
            Category category = gameSystemManager.getCategory(modifier.getIncrementParentId());
            incrementParentCombo.setSelectedItem(category);
        } else {
            incrementParentCombo.setSelectedIndex(0);
        }

        // The selection above has already built the list for the parent; it is simply rebuilt
        // again.
        updateIncrementFields();
    }

    /**
     * Chooses the field names by the modifier's stored parent id: exactly "roster" gives
     * RosterFields, and anything else, null included, gives CategoryFields. The parent id must
     * already be written, as onIncrementParentChanged does before calling this.
     */
    private void updateIncrementFields() {
        List<String> fields;
        if ("roster".equals(modifier.getIncrementParentId())) {
            fields = RosterFields.getNames();
        } else {
            fields = CategoryFields.getNames();
        }
        Collections.sort(fields);
        incrementFieldCombo.setModel(new DefaultComboBoxModel(fields.toArray()));

        String incrementField = modifier.getIncrementField();
        // A stored field that belongs to the other kind of parent is dropped. For example, after
        // switching from a category to roster, a category-only field fails contains, index 0 is
        // selected, and the action listener stores the first sorted roster field in the modifier.
        if (!StringUtils.isEmpty(incrementField) && fields.contains(incrementField)) {
            incrementFieldCombo.setSelectedItem(incrementField);
        } else {
            incrementFieldCombo.setSelectedIndex(0);
        }
    }

    /**
     * Only greys out the controls; the modifier's repeat values stay as they are.
     */
    private void disableRepeatControls() {
        repeatsSpinner.setEnabled(false);
        incrementFieldCombo.setEnabled(false);
        incrementValueSpinner.setEnabled(false);
        incrementParentCombo.setEnabled(false);
    }

    /**
     * Counterpart of disableRepeatControls; the same four controls must be listed in both.
     */
    private void enableRepeatControls() {
        repeatsSpinner.setEnabled(true);
        incrementFieldCombo.setEnabled(true);
        incrementValueSpinner.setEnabled(true);
        incrementParentCombo.setEnabled(true);
    }

    /**
     * Creates every control and attaches its listener before any model value is set, which is why
     * the constructor's loading steps reach the handlers.
     */
    private void initComponents() {
        buttonGroup = new ButtonGroup();
        typeCombo = new JComboBox();
        fieldCombo = new JComboBox();
        valueSpinner = new JSpinner();
        repeatCheckBox = new JCheckBox();
        repeatsSpinner = new JSpinner();
        incrementParentCombo = new JComboBox();
        incrementValueSpinner = new JSpinner();
        incrementFieldCombo = new JComboBox();
        forEveryLabel = new JLabel();
        inLabel = new JLabel();
        toLabel = new JLabel();
        timesLabel = new JLabel();
        separator = new JSeparator();

        // Focus that lands on the panel itself is passed on to the type combo.
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onModifierFocusGained(evt);
            }
        });

        // An item listener runs for both the deselected and the selected item on each change. The
        // handler ignores the event and reads the current selection, so both runs store the same
        // new type.
        typeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onTypeChanged(evt);
            }
        });

        fieldCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onFieldChanged(evt);
            }
        });

        // Unbounded doubles in steps of 1.0; onValueChanged relies on the model holding Double
        // values.
        valueSpinner.setModel(new SpinnerNumberModel(0.0d, null, null, 1.0d));
        valueSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                onValueChanged(evt);
            }
        });

        repeatCheckBox.setText("Repeat");
        repeatCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        // An action listener runs for user clicks, not for the constructor's setSelected call.
        repeatCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRepeatToggled(evt);
            }
        });

        // Whole numbers from 1 upward in steps of 1, with no upper bound; onRepeatsChanged casts
        // the value to Integer.
        repeatsSpinner.setModel(new SpinnerNumberModel(1, 1, null, 1));
        repeatsSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                onRepeatsChanged(evt);
            }
        });

        incrementParentCombo.setMaximumRowCount(15);
        incrementParentCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onIncrementParentChanged(evt);
            }
        });

        // The same unbounded Double model as the value spinner.
        incrementValueSpinner.setModel(new SpinnerNumberModel(0.0d, null, null, 1.0d));
        incrementValueSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                onIncrementValueChanged(evt);
            }
        });

        // The field combo also uses an action listener, so every rebuild in updateIncrementFields
        // stores its selection in the modifier.
        incrementFieldCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onIncrementFieldChanged(evt);
            }
        });

        forEveryLabel.setText("for every");

        inLabel.setText("in");

        toLabel.setText("to");

        timesLabel.setText("times");

        // Rows from top: type, field, the "to"/"by" label and value; a separator; the repeat check
        // box with its count; the increment value and field after "for every"; and the parent
        // combo after "in".
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(10, 10, 10)
                                                .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(fieldCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(toLabel)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(valueSpinner, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                .addComponent(repeatCheckBox)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(repeatsSpinner, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(timesLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                                .addGap(14, 14, 14)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(inLabel)
                                                                        .addComponent(forEveryLabel))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(incrementValueSpinner, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                .addComponent(incrementFieldCombo, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(74, 74, 74))
                                                                        .addComponent(incrementParentCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                                        .addComponent(separator, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 319, GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The type and field combos always share one width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{fieldCombo, typeCombo});

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fieldCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(toLabel)
                                        .addComponent(valueSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(repeatCheckBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(repeatsSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(timesLabel))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(incrementValueSpinner, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(forEveryLabel)
                                        .addComponent(incrementFieldCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(inLabel)
                                        .addComponent(incrementParentCombo, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Every control in these rows shares one height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{fieldCombo, incrementFieldCombo, incrementParentCombo, typeCombo, repeatCheckBox, forEveryLabel, inLabel, timesLabel, toLabel, incrementValueSpinner, repeatsSpinner, valueSpinner});
    }

    /**
     * Also called with null from the constructor, so the event must not be read. The label rule
     * matches the constructor's: "to" for SET, "by" otherwise.
     */
    private void onTypeChanged(ItemEvent evt) {
        String selected = typeCombo.getSelectedItem().toString();
        if (selected.equals(ModifierTypes.SET.toString())) {
            toLabel.setText("to");
        } else {
            toLabel.setText("by");
        }
        modifier.setType(selected);
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Also called with null from the constructor; stores the selected name as a string.
     */
    private void onFieldChanged(ItemEvent evt) {
        modifier.setField(fieldCombo.getSelectedItem().toString());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onValueChanged(ChangeEvent evt) {
        // The cast holds because the spinner model was built from 0.0d.
        modifier.setValue((Double) valueSpinner.getValue());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onRepeatsChanged(ChangeEvent evt) {
        modifier.setNumRepeats((Integer) repeatsSpinner.getValue());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Reads the check box after the click, so the modifier's repeat flag and the enabled state of
     * the four repeat controls end up matching.
     */
    private void onRepeatToggled(ActionEvent evt) {
        modifier.setRepeat(repeatCheckBox.isSelected());
        if (repeatCheckBox.isSelected()) {
            enableRepeatControls();
        } else {
            disableRepeatControls();
        }
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onIncrementValueChanged(ChangeEvent evt) {
        modifier.setIncrementValue((Double) incrementValueSpinner.getValue());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void onIncrementFieldChanged(ActionEvent evt) {
        // Runs on every selection call, including those made while updateIncrementFields rebuilds
        // the list.
        modifier.setIncrementField(incrementFieldCombo.getSelectedItem().toString());
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Roster is recognised by its string form, and any other entry is taken as a Category whose id
     * is stored. The id must be set before updateIncrementFields, which picks the field names from
     * it.
     */
    private void onIncrementParentChanged(ActionEvent evt) {
        Object parent = incrementParentCombo.getSelectedItem();
        if ("roster".equals(parent.toString())) {
            modifier.setIncrementParentId("roster");
        } else {
            modifier.setIncrementParentId(((Category) parent).getId());
        }
        updateIncrementFields();
        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    /**
     * Moves focus to the first control, so keyboard input starts at the type.
     */
    private void onModifierFocusGained(FocusEvent evt) {
        typeCombo.requestFocusInWindow();
    }
}
