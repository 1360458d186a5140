/*
 * Edits one ForceType: name and id fields, min/max spinners for selections, points and percentage,
 * and six checkboxes choosing whether each limit counts towards the parent. The constructor builds
 * the components and attaches their listeners, then copies the force type's values in; spinner
 * values that differ from the 0 defaults fire their handlers during that copy and write the same
 * values back. After that each listener writes its control's value straight into the shared
 * forceType and marks the editor frame unsaved. The name field additionally refreshes the frame
 * when it loses focus, and for the root force type all six checkboxes are disabled.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.gamesystem.ForceType;

public class ForceTypePanel extends JPanel {

  /**
   * The force type being edited; each handler writes into it as soon as its control changes.
   */
  private ForceType forceType;

  private JCheckBox countMaxPercentageBox;
  private JCheckBox countMaxPointsBox;
  private JCheckBox countMaxSelectionsBox;
  private JCheckBox countMinPercentageBox;
  private JCheckBox countMinPointsBox;
  private JCheckBox countMinSelectionsBox;
  private JTextField idField;
  private JLabel countTowardsLabel;
  /**
   * Hint labels beside the three maximum spinners; their text ties -1 to "no maximum", which
   * matches those spinners accepting -1 as their lowest value.
   */
  private JLabel maxSelectionsHint;
  private JLabel maxPointsHint;
  private JLabel maxPercentageHint;
  private JLabel idLabel;
  private JLabel maxPercentageLabel;
  private JLabel maxPointsLabel;
  private JLabel maxSelectionsLabel;
  private JLabel minPercentageLabel;
  private JLabel minPointsLabel;
  private JLabel minSelectionsLabel;
  private JLabel nameLabel;
  private JSpinner maxPercentageSpinner;
  private JSpinner maxPointsSpinner;
  private JSpinner maxSelectionsSpinner;
  private JSpinner minPercentageSpinner;
  private JSpinner minPointsSpinner;
  private JSpinner minSelectionsSpinner;
  private JTextField nameField;

  /**
   * initComponents must come first: populateFields writes into the controls it creates, and the
   * listeners it attaches are already active while the values go in.
   */
  public ForceTypePanel(ForceType forceType) {
    this.forceType = forceType;

    // Populate the form
    initComponents();
    populateFields();
  }

  /**
   * Spinner setValue fires stateChanged only when the new value differs from the current one (0 or
   * 0.0 from the models), so each nonzero limit runs its handler here, writes the same value back
   * and marks the frame unsaved. setText fires no key events and setSelected on a checkbox fires
   * no action event, so the name, id and count-towards setters are not called here.
   */
  private void populateFields() {

    nameField.setText(forceType.getName());
    idField.setText(forceType.getId());

    minSelectionsSpinner.setValue(forceType.getMinSelections());
    maxSelectionsSpinner.setValue(forceType.getMaxSelections());

    minPointsSpinner.setValue(forceType.getMinPoints());
    maxPointsSpinner.setValue(forceType.getMaxPoints());

    minPercentageSpinner.setValue(forceType.getMinPercentage());
    maxPercentageSpinner.setValue(forceType.getMaxPercentage());

    countMinPointsBox.setSelected(forceType.isCountTowardsParentMinPoints());
    countMaxPointsBox.setSelected(forceType.isCountTowardsParentMaxPoints());

    countMinSelectionsBox.setSelected(forceType.isCountTowardsParentMinSelections());
    countMaxSelectionsBox.setSelected(forceType.isCountTowardsParentMaxSelections());

    countMinPercentageBox.setSelected(forceType.isCountTowardsParentMinPercentage());
    countMaxPercentageBox.setSelected(forceType.isCountTowardsParentMaxPercentage());

    // The stored flags are still shown on the root force type's boxes, but the user cannot toggle
    // them, so countTowardsParentChanged gets no clicks from them.
    if (DataRepository.getGameData().isRootForceType(forceType)) {
      countMinPointsBox.setEnabled(false);
      countMaxPointsBox.setEnabled(false);
      countMinSelectionsBox.setEnabled(false);
      countMaxSelectionsBox.setEnabled(false);
      countMinPercentageBox.setEnabled(false);
      countMaxPercentageBox.setEnabled(false);
    }
  }

  /**
   * Creates every control, attaches the listeners and builds the GroupLayout; it takes no values
   * from forceType, which is left to populateFields.
   */
  private void initComponents() {
    nameLabel = new JLabel();
    nameField = new JTextField();
    idLabel = new JLabel();
    idField = new JTextField();
    maxPointsLabel = new JLabel();
    maxPointsSpinner = new JSpinner();
    minPercentageSpinner = new JSpinner();
    minPointsSpinner = new JSpinner();
    maxPercentageSpinner = new JSpinner();
    minPercentageLabel = new JLabel();
    minSelectionsSpinner = new JSpinner();
    maxSelectionsSpinner = new JSpinner();
    minSelectionsLabel = new JLabel();
    maxSelectionsLabel = new JLabel();
    maxPercentageLabel = new JLabel();
    minPointsLabel = new JLabel();
    maxSelectionsHint = new JLabel();
    maxPointsHint = new JLabel();
    maxPercentageHint = new JLabel();
    countMaxPercentageBox = new JCheckBox();
    countMinPercentageBox = new JCheckBox();
    countMaxPointsBox = new JCheckBox();
    countMinPointsBox = new JCheckBox();
    countMaxSelectionsBox = new JCheckBox();
    countMinSelectionsBox = new JCheckBox();
    countTowardsLabel = new JLabel();

    // Focus landing on the panel itself is forwarded through nameFocusGained to the name field.
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent evt) {
        nameFocusGained(evt);
      }
    });

    nameLabel.setText("Name:");

    nameField.addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        nameFocusLost(evt);
      }
    });
    // The name is copied on every key release, so forceType always holds the text last typed; the
    // focus-lost listener above only asks the frame to refresh.
    nameField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        nameKeyReleased(evt);
      }
    });

    idLabel.setText("Unique Id:");

    // The id field has only this key listener: each key release copies the whole text into
    // forceType, and unlike the name field there is no frame refresh when focus leaves.
    idField.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
        idKeyReleased(evt);
      }
    });

    maxPointsLabel.setText("Max Points:");

    // Points are Double values, matching the Double casts in the points handlers; max points goes
    // down to -1.0 (no maximum, per its hint) and has no upper bound.
    maxPointsSpinner.setModel(new SpinnerNumberModel(0.0d, -1.0d, null, 1.0d));
    maxPointsSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        maxPointsChanged(evt);
      }
    });

    // Percentages are Integer values kept between 0 and 100 when changed through the spinner.
    minPercentageSpinner.setModel(new SpinnerNumberModel(0, 0, 100, 1));
    minPercentageSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        minPercentageChanged(evt);
      }
    });

    // Min points has neither a lower nor an upper bound, so unlike the other two minimums it
    // accepts negative values.
    minPointsSpinner.setModel(new SpinnerNumberModel(0.0d, null, null, 1.0d));
    minPointsSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        minPointsChanged(evt);
      }
    });

    // Same Integer range as min percentage but starting at -1, the value the hint label reads as
    // no maximum.
    maxPercentageSpinner.setModel(new SpinnerNumberModel(0, -1, 100, 1));
    maxPercentageSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        maxPercentageChanged(evt);
      }
    });

    minPercentageLabel.setText("Min Percentage:");

    // Integer with a floor of 0 and no ceiling.
    minSelectionsSpinner.setModel(new SpinnerNumberModel(0, 0, null, 1));
    minSelectionsSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        minSelectionsChanged(evt);
      }
    });

    // Integer with a floor of -1, meaning no maximum, and no ceiling.
    maxSelectionsSpinner.setModel(new SpinnerNumberModel(0, -1, null, 1));
    maxSelectionsSpinner.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent evt) {
        maxSelectionsChanged(evt);
      }
    });

    minSelectionsLabel.setText("Min Selections:");

    maxSelectionsLabel.setText("Max Selections:");

    maxPercentageLabel.setText("Max Percentage:");

    minPointsLabel.setText("Min Points:");

    maxSelectionsHint.setText("(-1 = no maximum)");

    maxPointsHint.setText("(-1 = no maximum)");

    maxPercentageHint.setText("(-1 = no maximum)");

    // All six boxes share countTowardsParentChanged, which tells them apart by comparing the event
    // source with each field.
    countMaxPercentageBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countMinPercentageBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countMaxPointsBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countMinPointsBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countMaxSelectionsBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countMinSelectionsBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
        countTowardsParentChanged(evt);
      }
    });

    countTowardsLabel.setText("Count towards parent?");

    javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
    this.setLayout(layout);
    // Horizontally the id and name labels sit 42 pixels in, the name label a further 18, and the
    // fields fill the rest. The count-towards heading is pushed right by a fixed 297-pixel gap to
    // sit over the checkbox column. Below come a right-aligned label column, a spinner column and
    // a column pairing each hint with a checkbox; the min-selections and min-percentage boxes are
    // aligned with the right edge of that block.
    layout.setHorizontalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(42, 42, 42)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(idLabel)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(18, 18, 18)
                                .addComponent(nameLabel)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(idField)
                            .addComponent(nameField, javax.swing.GroupLayout.Alignment.TRAILING)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(297, 297, 297)
                        .addComponent(countTowardsLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(countMinSelectionsBox)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(maxPercentageLabel)
                            .addComponent(minPercentageLabel)
                            .addComponent(maxPointsLabel)
                            .addComponent(minPointsLabel)
                            .addComponent(minSelectionsLabel)
                            .addComponent(maxSelectionsLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(maxSelectionsSpinner)
                            .addComponent(minSelectionsSpinner)
                            .addComponent(minPointsSpinner)
                            .addComponent(maxPointsSpinner)
                            .addComponent(minPercentageSpinner)
                            .addComponent(maxPercentageSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 76, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(maxPercentageHint)
                                .addGap(18, 18, 18)
                                .addComponent(countMaxPercentageBox))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(maxPointsHint)
                                .addGap(18, 18, 18)
                                .addComponent(countMaxPointsBox))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(maxSelectionsHint)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(countMinPointsBox)
                                    .addComponent(countMaxSelectionsBox)))))
                    .addComponent(countMinPercentageBox))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // Vertically the rows run id, name, the count-towards heading, then min and max selections,
    // min and max points, min and max percentage, each checkbox in the row of its limit.
    // countMinPercentageBox sits below countMaxPointsBox after a stretchable gap, so it lines up
    // with the min percentage row.
    layout.setVerticalGroup(
        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(idField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(idLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nameField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(countTowardsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(minSelectionsLabel)
                        .addComponent(minSelectionsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(countMinSelectionsBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(maxSelectionsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxSelectionsLabel)
                        .addComponent(maxSelectionsHint, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(countMaxSelectionsBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(countMinPointsBox)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(minPointsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(minPointsLabel)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(maxPointsSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(maxPointsLabel)
                            .addComponent(maxPointsHint, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(minPercentageSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(minPercentageLabel)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(countMaxPointsBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(countMinPercentageBox)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(maxPercentageSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxPercentageLabel)
                        .addComponent(maxPercentageHint, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(countMaxPercentageBox))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Gives every listed label, field, spinner and checkbox the same height so rows stay even;
    // countTowardsLabel is not in the list and keeps its fixed 14-pixel height.
    layout.linkSize(javax.swing.SwingConstants.VERTICAL,
        new java.awt.Component[]{
            countMaxPercentageBox, countMaxPointsBox, countMaxSelectionsBox, countMinPercentageBox,
            countMinPointsBox, countMinSelectionsBox, idField,
            maxPointsHint,
            maxSelectionsHint, maxPercentageHint, idLabel, maxPercentageLabel, maxPointsLabel,
            maxSelectionsLabel, minPercentageLabel, minPointsLabel, minSelectionsLabel,
            nameLabel,
            maxPercentageSpinner, maxPointsSpinner, maxSelectionsSpinner, minPercentageSpinner,
            minPointsSpinner, minSelectionsSpinner, nameField}
    );

  }

  /**
   * Runs for every released key, including ones that change no text such as arrows or Shift, so
   * the frame is marked unsaved even when the name stays the same.
   */
  private void nameKeyReleased(KeyEvent evt) {
    forceType.setName(nameField.getText());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Stores the full text as typed; clearing the field stores an empty string as the id.
   */
  private void idKeyReleased(KeyEvent evt) {
    forceType.setId(idField.getText());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * The Integer cast matches the Integer model built in initComponents; giving the spinner a
   * Double model would make it fail.
   */
  private void minSelectionsChanged(ChangeEvent evt) {
    forceType.setMinSelections((Integer) minSelectionsSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Integer cast as for min selections; -1 arrives here unchanged and is stored as is.
   */
  private void maxSelectionsChanged(ChangeEvent evt) {
    forceType.setMaxSelections((Integer) maxSelectionsSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * The Double cast matches the unbounded Double model of this spinner.
   */
  private void minPointsChanged(ChangeEvent evt) {
    forceType.setMinPoints((Double) minPointsSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Double cast matching the model whose floor is -1.0.
   */
  private void maxPointsChanged(ChangeEvent evt) {
    forceType.setMaxPoints((Double) maxPointsSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Integer cast matching the 0 to 100 model.
   */
  private void minPercentageChanged(ChangeEvent evt) {
    forceType.setMinPercentage((Integer) minPercentageSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Integer cast matching the -1 to 100 model.
   */
  private void maxPercentageChanged(ChangeEvent evt) {
    forceType.setMaxPercentage((Integer) maxPercentageSpinner.getValue());
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * Selecting all text before focusing means the first key typed replaces the whole name.
   */
  private void nameFocusGained(FocusEvent evt) {
    nameField.selectAll();
    nameField.requestFocusInWindow();
  }

  /**
   * The event source is compared by reference with each of the six boxes, so exactly one branch
   * matches and its flag takes the box's new selected state. The cast holds because this handler
   * is registered only on these checkboxes.
   */
  private void countTowardsParentChanged(ActionEvent evt) {
    JCheckBox button = (JCheckBox) evt.getSource();

    if (button == countMinSelectionsBox) {
      forceType.setCountTowardsParentMinSelections(button.isSelected());
    }

    if (button == countMaxSelectionsBox) {
      forceType.setCountTowardsParentMaxSelections(button.isSelected());
    }

        if (button == countMinPointsBox) {
            forceType.setCountTowardsParentMinPoints(button.isSelected());
        }

        if (button == countMaxPointsBox) {
            forceType.setCountTowardsParentMaxPoints(button.isSelected());
        }

    if (button == countMinPercentageBox) {
      forceType.setCountTowardsParentMinPercentage(button.isSelected());
    }

    if (button == countMaxPercentageBox) {
      forceType.setCountTowardsParentMaxPercentage(button.isSelected());
    }
    GameSystemEditorFrame.getInstance().setSaved(false);
  }

  /**
   * The frame refreshes only when the name field loses focus, while nameKeyReleased updates the
   * model on every key, so there is one refresh per name edit rather than one per keystroke.
   */
  private void nameFocusLost(FocusEvent evt) {
    GameSystemEditorFrame.getInstance().refresh();
  }
}
