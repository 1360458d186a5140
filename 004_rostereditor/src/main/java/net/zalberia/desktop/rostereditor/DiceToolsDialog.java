/*
 * Builds a non-modal dice tools window where the user assembles a list of roll steps, edits one
 * step at a time, and reads probability text or a random roll result for them. The steps are held
 * by the DiceStatistics calculator, not by the dialog. The dialog lists them in stepList and edits
 * the selected one, kept in currentRoll. Selecting a step calls showRoll, which either loads its
 * values into the editors or disables them. Each editor's listener writes its value straight into
 * currentRoll and then calls refreshProbability. Both texts are computed by the calculator from
 * the starting dice count. The probability text is rebuilt on almost every change, but the roll
 * result only at setup, on Roll and after a step is removed.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.DiceStatistics;
import net.zalberia.engine.constants.DiceRollerConstants.DiceType;
import net.zalberia.engine.constants.DiceRollerConstants.TargetType;
import net.zalberia.model.dicetools.DiceRoll;

/**
 * The dice tools dialog UI.
 * 
*/
public class DiceToolsDialog extends JDialog {
	// The calculator object to utilize for dice calculations
	private DiceStatistics calculator = DataRepository.getDiceStatistics();
	
	// Current roll
	private DiceRoll currentRoll;
	
	// UI ivars
	private JButton addStepButton;
	/**
	 * Closes the dialog through onDone, the same as the window's close box under DISPOSE_ON_CLOSE.
	 */
	private JButton doneButton;
	private JButton removeStepButton;
	private JButton rollButton;
	/**
	 * Its items are the display strings from DiceType.getStrings(), not DiceType values, so
	 * onDiceTypeChanged maps the chosen string back with DiceType.fromString.
	 */
	private JComboBox diceTypeCombo;
	/**
	 * Like diceTypeCombo, this holds strings from TargetType.getStrings() that are converted back
	 * with TargetType.fromString.
	 */
	private JComboBox targetTypeCombo;
	private JTextField nameField;
	private JLabel currentStepLabel;
	private JLabel stepsLabel;
	private JPanel currentStepPanel;
	private JSeparator separator;
	private JSplitPane splitPane;
	private JLabel modifierLabel;
	private JLabel multiplierLabel;
	private JLabel nameLabel;
	private JLabel startingDiceLabel;
	private JLabel reRollsLabel;
	private JLabel targetLabel;
	private JLabel typeLabel;
	/**
	 * Its values are the calculator's DiceRoll objects themselves, so the renderer and
	 * onStepSelected cast them back to DiceRoll, and edits to currentRoll change the listed step
	 * directly.
	 */
	private JList stepList;
	private JPanel stepsPanel;
	private JPanel rollPanel;
	private JScrollPane stepListScroll;
	private JScrollPane probabilityScroll;
	private JScrollPane rollResultScroll;
	private JSpinner modifierSpinner;
	private JSpinner multiplierSpinner;
	private JSpinner numDiceSpinner;
	/**
	 * This spinner is not part of any step. Its value is passed to the calculator for both the
	 * probability text and the roll result text.
	 */
	private JSpinner startingDiceSpinner;
	private JSpinner reRollsSpinner;
	private JSpinner targetValueSpinner;
	private JTabbedPane tabbedPane;
	/**
	 * This area is read-only and is only filled by refreshProbability.
	 */
	private JTextArea probabilityArea;
	/**
	 * This area is read-only and is only filled by refreshRollResult.
	 */
	private JTextArea rollResultArea;

	// Construction

	/**
	 * Constructs a new {@code DiceToolsDialog}.
	 * @param mainFrame the main {@code Frame}
	 */
	public DiceToolsDialog(Frame mainFrame) {
		// Passing false makes the dialog non-modal, so the owner frame stays usable while it is
		// open.
		super(mainFrame, false);
		initComponents();
		// This call comes after initComponents because pack() there gives the dialog the size that
		// centring over mainFrame needs.
		setLocationRelativeTo(mainFrame);
		
		// This runs after the layout is built, because it sets models, a renderer and icons on
		// components that initComponents creates, and then fills the views for the first time.
		setUpControls();
	}

	// Construction helpers

	/**
	 * Sets up various controls in the dialog UI.
	 */
	private void setUpControls() {
		// Set up tab icons
		tabbedPane.setIconAt(0, Resources.balanceIcon);
		// Tab indices 0 and 1 follow the order of the addTab calls in initComponents: Probability
		// first, then Roll Dice.
		tabbedPane.setIconAt(1, Resources.diceIcon);
		
		// Set up dice type and target type combos
		diceTypeCombo.setModel(new DefaultComboBoxModel(DiceType.getStrings().toArray()));
		// Both combos get their items only here, so they are empty while initComponents runs.
		targetTypeCombo.setModel(new DefaultComboBoxModel(TargetType.getStrings().toArray()));
		
		// Set up step list renderer
		stepList.setCellRenderer(new ListCellRenderer() {
			// A fresh JLabel is built for each cell. Its HTML text puts the roll title and summary
			// on two lines inside a 4-pixel margin.
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// The list data always comes from calculator.getRolls(), so every value here is a
				// DiceRoll; any other object would make this cast throw ClassCastException.
				DiceRoll roll = (DiceRoll) value;
				String labelText = new StringBuilder("<html><p style=\"margin: 4px;\">")
						.append(calculator.getRollTitle(roll, 0.0))
						.append("<br>")
						.append(calculator.getRollSummary(roll))
						.append("</p>")
						.append("</html>")
						.toString();
				JLabel label = new JLabel(labelText);
				label.setFont(new Font(label.getFont().getName(), Font.PLAIN, 12));
				// A JLabel is transparent by default, so it must be made opaque for the background
				// colours set below to be painted.
				label.setOpaque(true);
				if(isSelected) {
					label.setBackground(UIManager.getColor("List.selectionBackground"));
					// Selected cells use the list's normal background colour as their text colour,
					// which inverts the pair. Unselected cells keep the label's default text
					// colour.
					label.setForeground(UIManager.getColor("List.background"));
				} else {
					label.setBackground(UIManager.getColor("List.background"));
				}
				return label;
			}
		});
		
		// Initial refreshing
		refreshStepList();
		// The dialog starts with no step selected, so every step editor and the Remove Step button
		// begin disabled.
		showRoll(null);
		// The probability text is filled once at startup, before any step exists, using the
		// starting dice value 1.
		refreshProbability();
		refreshRollResult();
	}
	
	/**
	 * Refreshes the steps list. This method should be called
	 * to synchronize the UI with the calculator's data.
	 */
	private void refreshStepList() {
		// setListData replaces the whole list model and clears any selection. If a step was
		// selected, onStepSelected then finds no value and calls showRoll(null), so the editors
		// end up disabled after every reload.
		stepList.setListData(calculator.getRolls().toArray());
	}
	
	/**
	 * Called to refresh the probability field. This method should
	 * be invoked upon every change to current roll and/or steps 
	 * and/or starting dice.
	 */
	private void refreshProbability() {
		// The cast is safe because the spinner's SpinnerNumberModel holds Integer values with a
		// minimum of 1, so the count passed here is always 1 or more.
		probabilityArea.setText(calculator.getProbabilityText((Integer) startingDiceSpinner.getValue()));
		// The step titles and summaries in the list follow the edits too
		stepList.repaint();
	}
	
	/**
	 * Called to refresh the roll result field. This method
	 * should be invoked when the roll button is clicked.
	 */
	private void refreshRollResult() {
		// This uses the same starting dice count as refreshProbability, read at the moment of the
		// call.
		rollResultArea.setText(calculator.getRollResultText((Integer) startingDiceSpinner.getValue()));
	}
	
	/**
	 * Called to show data of the given {@code DiceRoll}.
	 * This method should be called when the selected step
	 * changes.
	 * @param roll the roll to display
	 */
	private void showRoll(DiceRoll roll) {
		// Update current roll
		currentRoll = roll;
		
		// If roll is null, disable all editors
		if(currentRoll == null) {
			// Returning here leaves the editors showing the previous step's values, only greyed
			// out.
			disableEditors();
			return;
		}
		
		// Enable editors and show roll data
		enableEditors();
		// setText does not fire the key listener, so loading the name does not write it back or
		// refresh anything.
		nameField.setText(currentRoll.getName());
		// currentRoll must be assigned before these setters run. setSelectedItem and setValue fire
		// the editors' listeners, which write into currentRoll. A selection whose string is not
		// among the combo's items is ignored by a non-editable JComboBox.
		diceTypeCombo.setSelectedItem(currentRoll.getDiceType().toString());
		targetTypeCombo.setSelectedItem(currentRoll.getTargetType().toString());
		// A spinner only fires its change listener when the new value differs from the old one. So
		// loading an equal value causes no write-back and no refresh.
		numDiceSpinner.setValue(currentRoll.getNumDice());
		targetValueSpinner.setValue(currentRoll.getTargetValue());
		multiplierSpinner.setValue(currentRoll.getMultiplier());
		modifierSpinner.setValue(currentRoll.getModifier());
		reRollsSpinner.setValue(currentRoll.getReRolls());
	}
	
	/**
	 * Disables all editors of current step.
	 */
	private void disableEditors() {
		// The Remove Step button is disabled too, because removing needs a current step. The
		// handlers that write into currentRoll have no null check and rely on these controls
		// staying inactive while it is null.
		nameField.setEnabled(false);
		removeStepButton.setEnabled(false);
		diceTypeCombo.setEnabled(false);
		targetTypeCombo.setEnabled(false);
		modifierSpinner.setEnabled(false);
		multiplierSpinner.setEnabled(false);
		numDiceSpinner.setEnabled(false);
		reRollsSpinner.setEnabled(false);
		targetValueSpinner.setEnabled(false);
	}
	
	/**
	 * Re-enables editors of current step.
	 */
	private void enableEditors() {
		// This is the same set of controls that disableEditors turns off, so the two methods must
		// be kept in step when an editor is added.
		nameField.setEnabled(true);
		removeStepButton.setEnabled(true);
		diceTypeCombo.setEnabled(true);
		targetTypeCombo.setEnabled(true);
		modifierSpinner.setEnabled(true);
		multiplierSpinner.setEnabled(true);
		numDiceSpinner.setEnabled(true);
		reRollsSpinner.setEnabled(true);
		targetValueSpinner.setEnabled(true);
	}

	// @formatter:off
	private void initComponents() {
		splitPane = new JSplitPane();
		stepsPanel = new JPanel();
		addStepButton = new JButton();
		startingDiceSpinner = new JSpinner();
		startingDiceLabel = new JLabel();
		currentStepPanel = new JPanel();
		nameLabel = new JLabel();
		nameField = new JTextField();
		typeLabel = new JLabel();
		numDiceSpinner = new JSpinner();
		diceTypeCombo = new JComboBox<>();
		targetTypeCombo = new JComboBox<>();
		targetLabel = new JLabel();
		reRollsSpinner = new JSpinner();
		modifierSpinner = new JSpinner();
		targetValueSpinner = new JSpinner();
		multiplierSpinner = new JSpinner();
		multiplierLabel = new JLabel();
		modifierLabel = new JLabel();
		reRollsLabel = new JLabel();
		currentStepLabel = new JLabel();
		stepListScroll = new JScrollPane();
		stepList = new JList<>();
		removeStepButton = new JButton();
		stepsLabel = new JLabel();
		tabbedPane = new JTabbedPane();
		probabilityScroll = new JScrollPane();
		probabilityArea = new JTextArea();
		rollPanel = new JPanel();
		rollResultScroll = new JScrollPane();
		rollResultArea = new JTextArea();
		rollButton = new JButton();
		separator = new JSeparator();
		doneButton = new JButton();
		// Closing the window disposes the dialog, exactly as onDone does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle("Dice Tools");
		splitPane.setBorder(null);
		stepsPanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		// The 400-pixel preferred width sets the starting width of the split pane's left side; the
		// height of 50 is overridden by the vertical layout.
		stepsPanel.setPreferredSize(new Dimension(400, 50));
		addStepButton.setIcon(Resources.plusIcon);
		addStepButton.setText("Add Step");
		addStepButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onAddStep(event);
			}
		});
		// The starting dice spinner starts at 1, has a minimum of 1, no maximum, and steps by 1.
		// This guarantees the Integer cast in refreshProbability and refreshRollResult.
		startingDiceSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1),
		  Integer.valueOf(1), null, Integer.valueOf(1)));
		startingDiceSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onStartingDiceChanged(event);
			}
		});
		startingDiceLabel.setText("Starting Dice:");
		nameLabel.setText("Name:");
		// Using key release means every release, including arrow or Shift keys, rewrites the name
		// and refreshes the probability.
		nameField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				onNameChanged(event);
			}
		});
		typeLabel.setText("Type:");
		// Each step has at least one die, with no upper bound.
		numDiceSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1),
		  Integer.valueOf(1), null, Integer.valueOf(1)));
		numDiceSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onNumDiceChanged(event);
			}
		});
		// A combo's ActionListener fires on any selection change, including programmatic ones made
		// by showRoll.
		diceTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onDiceTypeChanged(event);
			}
		});
		targetTypeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onTargetTypeChanged(event);
			}
		});
		targetLabel.setText("Target:");
		// Re-rolls default to 1 and may go down to 0, with no upper bound.
		reRollsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1),
		  Integer.valueOf(0), null, Integer.valueOf(1)));
		reRollsSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onReRollsChanged(event);
			}
		});
		// The default SpinnerNumberModel starts at 0, has no bounds and steps by 1. The target
		// value spinner below uses the same model.
		modifierSpinner.setModel(new SpinnerNumberModel());
		modifierSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onModifierChanged(event);
			}
		});
		targetValueSpinner.setModel(new SpinnerNumberModel());
		targetValueSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onTargetValueChanged(event);
			}
		});
		// The multiplier starts at 1 with neither a lower nor an upper bound, so zero and negative
		// values are accepted.
		multiplierSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1),
		  null, null, Integer.valueOf(1)));
		multiplierSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onMultiplierChanged(event);
			}
		});
		multiplierLabel.setText("Multiplier:");
		modifierLabel.setText("Modifier:");
		reRollsLabel.setText("Re-rolls:");
		currentStepLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		currentStepLabel.setHorizontalAlignment(SwingConstants.LEFT);
		currentStepLabel.setText("Current Step");
		GroupLayout layout = new GroupLayout(currentStepPanel);
		currentStepPanel.setLayout(layout);
		// Labels form one column, with Name, Type and Target right-aligned, and the editors form a
		// second column. The combos stretch, while the spinners keep fixed widths.
		layout.setHorizontalGroup(layout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    layout.createSequentialGroup()
		      .addContainerGap()
		      .addGroup(
		        layout.createParallelGroup(Alignment.LEADING)
		        .addGroup(
		          layout
		            .createSequentialGroup()
		            .addGroup(
		              layout.createParallelGroup(Alignment.LEADING)
		              .addGroup(
		                layout
		                  .createParallelGroup(
		                    Alignment.TRAILING)
		                  .addComponent(typeLabel)
		                  .addComponent(nameLabel)
		                  .addComponent(targetLabel))
		              .addComponent(multiplierLabel))
		            .addPreferredGap(ComponentPlacement.RELATED)
		            .addGroup(
		              layout.createParallelGroup(Alignment.LEADING)
		              .addGroup(
		                layout
		                  .createSequentialGroup()
		                  .addComponent(
		                    targetTypeCombo,
		                    0, GroupLayout.DEFAULT_SIZE,
		                    Short.MAX_VALUE)
		                  .addPreferredGap(ComponentPlacement.RELATED)
		                  .addComponent(targetValueSpinner,
		                    GroupLayout.PREFERRED_SIZE, 68,
		                    GroupLayout.PREFERRED_SIZE))
		              .addComponent(nameField)
		              .addGroup(
		                layout
		                  .createSequentialGroup()
		                  .addComponent(multiplierSpinner,
		                    GroupLayout.PREFERRED_SIZE, 38,
		                    GroupLayout.PREFERRED_SIZE)
		                  .addGap(18, 18, 18)
		                  .addComponent(modifierLabel)
		                  .addPreferredGap(
		                    ComponentPlacement.RELATED)
		                  .addComponent(modifierSpinner,
		                    GroupLayout.PREFERRED_SIZE, 38,
		                    GroupLayout.PREFERRED_SIZE)
		                  .addGap(18, 18, 18)
		                  .addComponent(reRollsLabel)
		                  .addPreferredGap(
		                    ComponentPlacement.RELATED)
		                  .addComponent(reRollsSpinner,
		                    GroupLayout.PREFERRED_SIZE, 54,
		                    GroupLayout.PREFERRED_SIZE))
		              .addGroup(
		                layout
		                  .createSequentialGroup()
		                  .addComponent(numDiceSpinner,
		                    GroupLayout.PREFERRED_SIZE, 68,
		                    GroupLayout.PREFERRED_SIZE)
		                  .addPreferredGap(ComponentPlacement.RELATED)
		                  .addComponent(
		                    diceTypeCombo,
		                    0,
		                    GroupLayout.DEFAULT_SIZE,
		                    Short.MAX_VALUE))))
		        .addComponent(currentStepLabel, Alignment.TRAILING,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		      .addContainerGap()));
		// The three small spinners on the bottom row share one width.
		layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {
		  modifierSpinner, multiplierSpinner, reRollsSpinner });
		// The flexible top gap pushes the rows to the bottom of the panel. Each row aligns its
		// label and editors on the text baseline.
		layout.setVerticalGroup(layout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    layout.createSequentialGroup()
		      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		      .addComponent(currentStepLabel)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        layout.createParallelGroup(Alignment.BASELINE)
		        .addComponent(nameField,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE)
		        .addComponent(nameLabel))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        layout.createParallelGroup(Alignment.BASELINE)
		        .addComponent(numDiceSpinner,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE).addComponent(typeLabel)
		        .addComponent(diceTypeCombo,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        layout.createParallelGroup(Alignment.BASELINE)
		        .addComponent(targetTypeCombo,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE)
		        .addComponent(targetLabel)
		        .addComponent(targetValueSpinner,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        layout.createParallelGroup(Alignment.BASELINE)
		        .addComponent(multiplierLabel)
		        .addComponent(reRollsSpinner,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE)
		        .addComponent(reRollsLabel)
		        .addComponent(modifierSpinner,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE)
		        .addComponent(modifierLabel)
		        .addComponent(multiplierSpinner,
		          GroupLayout.PREFERRED_SIZE,
		          GroupLayout.DEFAULT_SIZE,
		          GroupLayout.PREFERRED_SIZE))
		      .addContainerGap()));
		stepListScroll.setBorder(null);
		stepListScroll.setPreferredSize(new Dimension(256, 50));
		// Single selection is used because the editors show exactly one step, the one held in
		// currentRoll.
		stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This listener is the only path by which the user changes currentRoll.
		stepList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				onStepSelected(event);
			}
		});
		stepListScroll.setViewportView(stepList);
		removeStepButton.setIcon(Resources.crossAltIcon);
		removeStepButton.setText("Remove Step");
		removeStepButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onRemoveStep(event);
			}
		});
		stepsLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		stepsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		stepsLabel.setText("Steps");
		// Remove Step sits at the trailing edge after a fixed 89-pixel gap. The step list and the
		// Current Step panel span the full width of the panel.
		GroupLayout stepsPanelLayout = new GroupLayout(stepsPanel);
		stepsPanel.setLayout(stepsPanelLayout);
		stepsPanelLayout.setHorizontalGroup(stepsPanelLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    stepsPanelLayout
		      .createSequentialGroup()
		      .addContainerGap()
		      .addGroup(
		        stepsPanelLayout
		          .createParallelGroup(Alignment.LEADING)
		          .addComponent(stepsLabel,
		            GroupLayout.PREFERRED_SIZE, 38,
		            GroupLayout.PREFERRED_SIZE)
		          .addGroup(
		            stepsPanelLayout
		              .createSequentialGroup()
		              .addComponent(startingDiceLabel)
		              .addPreferredGap(
		                ComponentPlacement.RELATED)
		              .addComponent(startingDiceSpinner,
		                GroupLayout.PREFERRED_SIZE, 77,
		                GroupLayout.PREFERRED_SIZE))
		          .addGroup(
		            stepsPanelLayout
		              .createSequentialGroup()
		              .addComponent(addStepButton,
		                GroupLayout.PREFERRED_SIZE, 135,
		                GroupLayout.PREFERRED_SIZE)
		              .addGap(0, 0, Short.MAX_VALUE)))
		      .addGap(89, 89, 89)
		      .addComponent(removeStepButton,
		        GroupLayout.PREFERRED_SIZE, 115,
		        GroupLayout.PREFERRED_SIZE))
		  .addComponent(stepListScroll, GroupLayout.DEFAULT_SIZE,
		    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		  .addComponent(currentStepPanel, Alignment.TRAILING,
		    GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// The step list takes the spare height, preferring 279 pixels. The buttons and the Current
		// Step panel are stacked below it at their preferred sizes.
		stepsPanelLayout.setVerticalGroup(stepsPanelLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    stepsPanelLayout
		      .createSequentialGroup()
		      .addContainerGap()
		      .addComponent(stepsLabel)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        stepsPanelLayout
		          .createParallelGroup(Alignment.BASELINE)
		          .addComponent(startingDiceSpinner,
		            GroupLayout.PREFERRED_SIZE, 23,
		            GroupLayout.PREFERRED_SIZE)
		          .addComponent(startingDiceLabel))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(stepListScroll,
		        GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addGroup(
		        stepsPanelLayout
		          .createParallelGroup(Alignment.BASELINE)
		          .addComponent(removeStepButton)
		          .addComponent(addStepButton))
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(currentStepPanel,
		        GroupLayout.PREFERRED_SIZE,
		        GroupLayout.DEFAULT_SIZE,
		        GroupLayout.PREFERRED_SIZE)));
		// This keeps Add Step and Remove Step the same height.
		stepsPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {
		  addStepButton, removeStepButton });
		splitPane.setLeftComponent(stepsPanel);
		tabbedPane.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Switching tabs rebuilds the probability text from the current steps and starting dice.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				onTabChanged(event);
			}
		});
		probabilityScroll.setBorder(null);
		// Users cannot type here; the text is replaced wholesale on each refresh.
		probabilityArea.setEditable(false);
		probabilityArea.setColumns(20);
		probabilityArea.setRows(5);
		probabilityArea.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		probabilityArea.setMargin(new Insets(8, 8, 8, 8));
		probabilityScroll.setViewportView(probabilityArea);
		tabbedPane.addTab("Probability", Resources.balanceIcon, probabilityScroll);
		rollResultScroll.setBorder(null);
		rollResultArea.setEditable(false);
		rollResultArea.setColumns(20);
		rollResultArea.setRows(5);
		rollResultArea.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		rollResultScroll.setViewportView(rollResultArea);
		rollButton.setIcon(Resources.diceRollIcon);
		rollButton.setText("Roll");
		rollButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onRoll(event);
			}
		});
		GroupLayout rollPanelLayout = new GroupLayout(rollPanel);
		rollPanel.setLayout(rollPanelLayout);
		// The roll button and the result area sit in one parallel group, so they overlap in the
		// layout. Each of them stretches across the tab's width.
		rollPanelLayout.setHorizontalGroup(rollPanelLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    rollPanelLayout.createSequentialGroup().addContainerGap()
		      .addComponent(rollButton, GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE)
		      .addContainerGap())
		  .addGroup(
		    rollPanelLayout.createParallelGroup(Alignment.LEADING)
		      .addComponent(rollResultScroll, GroupLayout.DEFAULT_SIZE, 379,
		        Short.MAX_VALUE)));
		// The result area keeps a fixed 43-pixel gap beneath it, while a flexible gap pushes the
		// button down. So the button always occupies the strip under the area.
		rollPanelLayout.setVerticalGroup(rollPanelLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    rollPanelLayout.createSequentialGroup().addContainerGap(454, Short.MAX_VALUE)
		      .addComponent(rollButton).addContainerGap())
		  .addGroup(
		    rollPanelLayout.createParallelGroup(Alignment.LEADING).addGroup(
		      rollPanelLayout.createSequentialGroup()
		        .addComponent(rollResultScroll, GroupLayout.DEFAULT_SIZE, 445,
		          Short.MAX_VALUE).addGap(43, 43, 43))));
		tabbedPane.addTab("Roll Dice", Resources.diceIcon, rollPanel);
		splitPane.setRightComponent(tabbedPane);
		doneButton.setIcon(Resources.tickIcon);
		doneButton.setText("Done");
		doneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onDone(event);
			}
		});
		GroupLayout contentLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(contentLayout);
		// The Done button keeps 140 pixels at the trailing edge, pushed there by a gap that can
		// grow without limit. The split pane and the separator take the full width.
		contentLayout.setHorizontalGroup(contentLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    contentLayout
		      .createSequentialGroup()
		      .addContainerGap()
		      .addGroup(
		        contentLayout
		          .createParallelGroup(Alignment.TRAILING)
		          .addComponent(splitPane)
		          .addComponent(separator)
		          .addGroup(
		            contentLayout
		              .createSequentialGroup()
		              .addGap(0, 0, Short.MAX_VALUE)
		              .addComponent(doneButton,
		                GroupLayout.PREFERRED_SIZE, 140,
		                GroupLayout.PREFERRED_SIZE))).addContainerGap()));
		// The split pane absorbs any extra height, preferring 522 pixels, above a 10-pixel
		// separator and the Done button.
		contentLayout.setVerticalGroup(contentLayout
		  .createParallelGroup(Alignment.LEADING)
		  .addGroup(
		    Alignment.TRAILING,
		    contentLayout.createSequentialGroup()
		      .addContainerGap()
		      .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
		      .addPreferredGap(ComponentPlacement.UNRELATED)
		      .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10,
		        GroupLayout.PREFERRED_SIZE)
		      .addPreferredGap(ComponentPlacement.RELATED)
		      .addComponent(doneButton).addContainerGap()));
		// pack sizes the dialog to its preferred layout, and the constructor then uses that size
		// to centre it.
		pack();
	}
	// @formatter:on

	// Event handlers

	/**
	 * Called whenever {@link #doneButton} is clicked.
	 * @param event associated {@link ActionEvent}
	 */
	private void onDone(ActionEvent event) {
		// Steps stay in the calculator after the dialog is disposed, because the dialog itself
		// holds none of them.
		dispose();
	}
	
	/**
	 * Called whenever {@link #addStepButton} is clicked.
	 * @param event associated {@link ActionEvent}
	 */
	private void onAddStep(ActionEvent event) {
		// The calculator creates the new step. The list reload then drops any selection, so the
		// new step has to be selected before it can be edited.
		calculator.addRoll();
		refreshStepList();
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #nameField} is changed.
	 * @param event associated {@link KeyEvent}
	 */
	private void onNameChanged(KeyEvent event) {
		// There is no null check here because the field is disabled while no step is shown.
		currentRoll.setName(nameField.getText());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #numDiceSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onNumDiceChanged(ChangeEvent event) {
		// The cast is safe because the spinner's model holds Integer values of 1 or more.
		currentRoll.setNumDice((Integer) numDiceSpinner.getValue());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #diceTypeCombo} is changed.
	 * @param event associated {@link ActionEvent}
	 */
	private void onDiceTypeChanged(ActionEvent event) {
		// The combo holds strings, so the selected string is mapped back to the enum before it is
		// stored in the step.
		currentRoll.setDiceType(DiceType.fromString(diceTypeCombo.getSelectedItem().toString()));
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #targetTypeCombo} is changed.
	 * @param event associated {@link ActionEvent}
	 */
	private void onTargetTypeChanged(ActionEvent event) {
		// The target type is converted from its display string the same way as the dice type.
		currentRoll.setTargetType(TargetType.fromString(targetTypeCombo.getSelectedItem().toString()));
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #reRollsSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onReRollsChanged(ChangeEvent event) {
		// The value here is 0 or more, since the spinner's minimum is 0.
		currentRoll.setReRolls((Integer) reRollsSpinner.getValue());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #modifierSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onModifierChanged(ChangeEvent event) {
		// The modifier is unbounded, so negative values pass straight through to the step.
		currentRoll.setModifier((Integer) modifierSpinner.getValue());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #targetValueSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onTargetValueChanged(ChangeEvent event) {
		// The target value is unbounded like the modifier. For a new dialog it starts from the
		// model's default of 0 until a step is shown.
		currentRoll.setTargetValue((Integer) targetValueSpinner.getValue());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #multiplierSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onMultiplierChanged(ChangeEvent event) {
		// The multiplier may be zero or negative, since its spinner has no bounds.
		currentRoll.setMultiplier((Integer) multiplierSpinner.getValue());
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #removeStepButton} is clicked.
	 * @param event associated {@link ActionEvent}
	 */
	private void onRemoveStep(ActionEvent event) {
		// This removes the step shown in the editors. The button is disabled whenever currentRoll
		// is null, so a step is present at this point.
		calculator.removeRoll(currentRoll);
		// This clears currentRoll and disables the editors before the list is reloaded, so the
		// removed step cannot still be edited.
		showRoll(null);
		refreshStepList();
		refreshProbability();
		// A shown run may include the removed step, so the dice are rolled again without it.
		refreshRollResult();
	}
	
	/**
	 * Called whenever a step is selected from {@link #stepList}.
	 * @param event associated {@link ListSelectionEvent}
	 */
	private void onStepSelected(ListSelectionEvent event) {
		// getSelectedValue returns null when the selection is cleared, for example after
		// refreshStepList replaces the list data.
		Object value = stepList.getSelectedValue();
		if(value == null) showRoll(null);
		else showRoll((DiceRoll) value);
	}
	
	/**
	 * Called whenever {@link #startingDiceSpinner} is changed.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onStartingDiceChanged(ChangeEvent event) {
		// Only the probability follows the starting dice. The roll result keeps its old text until
		// the next roll or step removal.
		refreshProbability();
	}
	
	/**
	 * Called whenever {@link #rollButton} is clicked.
	 * @param event associated {@link ActionEvent}
	 */
	private void onRoll(ActionEvent event) {
		// This is the only place where the roll result changes after setup, apart from the initial
		// refresh in setUpControls and the one after a step is removed.
		refreshRollResult();
	}
	
	/**
	 * Called when user changes tabs.
	 * @param event associated {@link ChangeEvent}
	 */
	private void onTabChanged(ChangeEvent event) {
		// The same refresh runs whichever tab becomes selected, including the Roll Dice tab.
		refreshProbability();
	}
}
