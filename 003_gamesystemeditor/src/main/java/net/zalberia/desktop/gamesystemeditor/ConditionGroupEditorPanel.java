package net.zalberia.desktop.gamesystemeditor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.zalberia.engine.constants.types.ConditionGroupTypes;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.gamesystem.ConditionGroup;

/**
 * Edits the type of one ConditionGroup in place through a combo of all known condition group
 * types.
 */
public class ConditionGroupEditorPanel extends JPanel {
    private ConditionGroup conditionGroup;

    public ConditionGroupEditorPanel(ConditionGroup conditionGroup) {
        // Assigned before the combo is filled, because the selection below can already fire
        // onTypeChanged, which writes into conditionGroup.
        this.conditionGroup = conditionGroup;

        initComponents();

        List types = ConditionGroupTypes.getAll();
        // Sorts the list returned by getAll in place.
        Collections.sort(types);
        typeCombo.setModel(new DefaultComboBoxModel<>(types.toArray()));

        String type = conditionGroup.getType();
        // A stored type that is not in the list is ignored by a non-editable combo, so the combo
        // stays on the first entry and the group keeps its old type. With no stored type, index 0
        // is already selected, so no event fires and the shown type is stored here.
        // setSelectedIndex(0) needs at least one type; on an empty model it throws.
        if(!StringUtils.isEmpty(type))
            typeCombo.setSelectedItem(type);
        else {
            typeCombo.setSelectedIndex(0);
            onTypeChanged(null);
        }
    }

    private void onFocusGained(FocusEvent evt) {
        typeCombo.requestFocusInWindow();
    }

    /**
     * Runs for both the DESELECTED and SELECTED events of one change. It reads the combo rather
     * than the event, so both calls write the same new type. Opening the panel on a type other
     * than the first sorted one also lands here and marks the editor unsaved.
     */
    private void onTypeChanged(ItemEvent evt) {
        conditionGroup.setType(typeCombo.getSelectedItem().toString());

        GameSystemEditorFrame.getInstance().setSaved(false);
    }

    private void initComponents() {
        typeCombo = new JComboBox<>();

        this.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onFocusGained(evt);
            }
        });
        typeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onTypeChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private JComboBox typeCombo;
}
