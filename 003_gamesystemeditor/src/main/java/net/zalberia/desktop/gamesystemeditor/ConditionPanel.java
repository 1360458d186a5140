/*
 * Edits one Condition through a row of controls: a parent chooser holding "roster" plus every
 * category from the game data, a sorted type chooser, a numeric value spinner and a field chooser
 * whose options depend on the chosen parent. The constructor attaches the listeners first and then
 * fills each chooser. Selecting an item fires the combo's action listener, so filling the choosers
 * already writes the selections back into the condition. From then on each handler copies one
 * control's value into the shared condition and marks the editor frame unsaved, and a parent
 * change also rebuilds the field list.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.engine.constants.modifier.CategoryFields;
import net.zalberia.engine.constants.condition.ConditionTypes;
import net.zalberia.engine.constants.modifier.RosterFields;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Condition;

public class ConditionPanel extends JPanel {

  /**
   * The condition being edited; every handler writes straight into it as soon as a control
   * changes.
   */
  private Condition condition;
  private GameSystemManager gameSystemManager;

  private javax.swing.JComboBox fieldCombo;
  private javax.swing.JComboBox parentCombo;
  private javax.swing.JComboBox typeCombo;
  private javax.swing.ButtonGroup buttonGroup;
  private javax.swing.JLabel hasLabel;
  private javax.swing.JLabel ifLabel;
  private javax.swing.JSpinner valueSpinner;

  /**
   * initComponents must run before any model is set, because the listeners it attaches are what
   * copy the initial selections into the condition.
   */
  public ConditionPanel(Condition condition) {
    this.condition = condition;
    gameSystemManager = DataRepository.getGameData();
    initComponents();

    List categories = new ArrayList<>();
    categories.addAll(gameSystemManager.getCategories());
    // "roster" is inserted as a plain string ahead of the Category objects, so the combo holds two
    // kinds of item and parentChanged must tell them apart by text.
    categories.add(0, "roster");

    parentCombo.setModel(new DefaultComboBoxModel(categories.toArray()));
    parentCombo.setRenderer(new ModelCellRenderer());

    // The literal text is checked first because the roster entry is a string rather than a
    // category the manager could look up by id.
    if ("roster".equals(condition.getParentId())) {
      parentCombo.setSelectedIndex(0);
    } else {
      Category category = gameSystemManager.getCategory(condition.getParentId());
      // If the id is empty or matches no listed category, "roster" is selected, and parentChanged
      // stores it.
      if (categories.contains(category)) {
        parentCombo.setSelectedItem(category);
      } else {
        parentCombo.setSelectedIndex(0);
      }
    }

    List types = ConditionTypes.names();
    // Sorts the returned list in place into natural string order. setSelectedIndex(0) below needs
    // at least one type, since Swing throws IllegalArgumentException for an index past the end.
    Collections.sort(types);
    typeCombo.setModel(new DefaultComboBoxModel(types.toArray()));

    String type = condition.getType();
    if (!StringUtils.isEmpty(type)) {
      typeCombo.setSelectedItem(type);
    } else {
      // Index 0 is already selected by the new model, yet the combo still fires its action event,
      // so typeChanged stores the first sorted name into a condition that had no type.
      typeCombo.setSelectedIndex(0);
    }

    // The spinner fires a change, and so runs valueChanged, only when the value differs from its
    // current one; a stored 0.0 is therefore not written back.
    valueSpinner.setValue(condition.getValue());

    // Runs even though parentChanged already did, so the field list is simply rebuilt again.
    refreshFieldOptions();
  }

  /**
   * Picks RosterFields names when the parent id is "roster" and CategoryFields names for any other
   * id, including an empty one. A stored field is kept only if it appears in the new list;
   * otherwise the first sorted name is selected, and the action event makes fieldChanged store it,
   * so switching the parent can overwrite the field.
   */
  private void refreshFieldOptions() {
    String parentId = condition.getParentId();
    List fields = null;

    if ("roster".equals(parentId)) {
      fields = RosterFields.getNames();
    } else {
      fields = CategoryFields.getNames();
    }

    Collections.sort(fields);
    fieldCombo.setModel(new DefaultComboBoxModel(fields.toArray()));

    String field = condition.getField();
    if (!StringUtils.isEmpty(field) && fields.contains(field)) {
      fieldCombo.setSelectedItem(field);
    } else {
      fieldCombo.setSelectedIndex(0);
    }

    // This also runs from the constructor through parentChanged, so opening the panel already
    // marks the frame unsaved.
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  private void initComponents() {

    buttonGroup = new javax.swing.ButtonGroup();
    parentCombo = new javax.swing.JComboBox();
    typeCombo = new javax.swing.JComboBox();
    valueSpinner = new javax.swing.JSpinner();
    fieldCombo = new javax.swing.JComboBox();
    hasLabel = new javax.swing.JLabel();
    ifLabel = new javax.swing.JLabel();

    addFocusListener(new java.awt.event.FocusAdapter() {
      public void focusGained(java.awt.event.FocusEvent evt) {
        panelFocusGained(evt);
      }
    });

    parentCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        parentChanged(evt);
      }
    });

    typeCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        typeChanged(evt);
      }
    });

    // The model holds Double values with no bounds and a step of 1.0, which is what the Double
    // cast in valueChanged relies on.
    valueSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0.0d), null, null, Double.valueOf(1.0d)));
    valueSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        valueChanged(evt);
      }
    });

    fieldCombo.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        fieldChanged(evt);
      }
    });

    hasLabel.setText("has");
    ifLabel.setText("if");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(hasLabel)
                    .addComponent(ifLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(parentCombo, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(valueSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fieldCombo, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(parentCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ifLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(typeCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(valueSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(fieldCombo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(hasLabel))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Gives all six controls and labels one height so the two rows line up.
    layout.linkSize(JLabel.VERTICAL, fieldCombo, parentCombo, typeCombo, hasLabel, ifLabel, valueSpinner);
  }

  private void valueChanged(ChangeEvent evt) {
    condition.setValue((Double) valueSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * The roster entry is recognized by its text; any other item is cast to Category and its id
   * stored, after which the field list is rebuilt for the new parent.
   */
  private void parentChanged(ActionEvent evt) {
    Object value = parentCombo.getSelectedItem();
    if (value.toString().equals("roster")) {
      condition.setParentId("roster");
    } else {
      condition.setParentId(((Category) value).getId());
    }

    refreshFieldOptions();

    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  private void typeChanged(ActionEvent evt) {
    condition.setType(typeCombo.getSelectedItem().toString());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  private void fieldChanged(ActionEvent evt) {
    condition.setField(fieldCombo.getSelectedItem().toString());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Passes focus from the panel itself on to the parent chooser, so focusing the panel lands on
   * its first control.
   */
  private void panelFocusGained(FocusEvent evt) {
    parentCombo.requestFocusInWindow();
  }
}
