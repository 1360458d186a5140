/*
 * Shows the editable contents of one roster selection and rebuilds itself completely after every
 * change. redraw walks the engine's child items of the selection. Each entry becomes a control
 * chosen by its maximum count: a label, a checkbox, a spinner or an Add button. Each entry group
 * becomes a titled panel or a radio group, and nested groups are handled recursively. Every
 * control stores the entry id, plus the group id for grouped entries, joined by "|" in its action
 * command or component name. actionPerformed and stateChanged split that string back into ids, ask
 * the roster frame to add, remove or replace nested selections, and then call redraw.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.roster.Selection;

/**
 * The panel registers itself as the listener on every checkbox, radio button, Add button and
 * spinner it builds. The two listener methods can therefore identify a control's entry only by
 * decoding its command string or name.
 */
public class SelectionEditPanel extends JPanel implements ActionListener, ChangeListener {
	
	/**
	 * The editor frame's single instance. Every roster change made from this panel goes through
	 * its add, remove and replace methods.
	 */
	private RosterEditorFrame rosterFrame;
	
	/**
	 * The catalogue rules for the edited selection, obtained from engine.getCatalogueHandler. They
	 * supply the min and max counts and turn ids back into Entry and EntryGroup objects.
	 */
	private EntryRules entryRules;
	
	private RosterEngine engine;
	
	private Selection selection;
	
	/**
	 * The catalogue entry of the edited selection. redraw asks whether it has children to decide
	 * between "Nothing to edit." and the list of controls.
	 */
	private Entry entry;
	
	/**
	 * The component name given to the "(None)" radio button. actionPerformed recognises that
	 * button by the "<<<NO_SELECTION>>>" prefix of its command, not by this name.
	 */
	private static final String NO_SELECTION = "no-selection";
	
	/**
	 * Joins an entry id and a group id. String.split takes a regex, so callers split on "\\|".
	 * Only a result with exactly two parts yields a group id.
	 */
	private static final String SEPARATOR = "|";

	/**
	 * The rules are looked up first because the entry is resolved through them. redraw then builds
	 * the controls straight away.
	 */
	public SelectionEditPanel(Selection selection) {
		rosterFrame = RosterEditorFrame.getInstance();
		engine = DataRepository.getRosterEngine();
		entryRules = engine.getCatalogueHandler(selection);
		this.selection = selection;
		entry = entryRules.getEntry(selection.getEntryId());
		redraw();
	}

	/*
	 * Redraws panel to reflect selection changes
	 */
	private void redraw() {
		System.out.println("Edit selection panel redrawing");
		// The whole panel is rebuilt from scratch. Old controls and the listeners on them are
		// discarded, so nothing from the previous layout carries over.
		removeAll();
		this.setLayout(new GridBagLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new GridBagLayout());
		
		JLabel label = new JLabel(DisplayUtils.getSelectionName(selection));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, 12));
		GridBagConstraints controlConstraints = AppUtils.createConstraints(true);
		controlConstraints.insets = new Insets(0, 2, 2, 2);
		innerPanel.add(label, controlConstraints);
		
		JButton customiseButton = new JButton("Customise Name...", Resources.pencilIcon);
		customiseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				RosterEditorFrame rFrame = RosterEditorFrame.getInstance();
				// The customise dialog opens only when requireProFeature returns true.
				if (rFrame.requireProFeature()) {
					CustomiseNameDialog dialog = new CustomiseNameDialog(selection);
					dialog.setVisible(true);
				}
			}
		});
		innerPanel.add(customiseButton, AppUtils.createConstraints(true));

		GridBagConstraints separatorConstraints = AppUtils.createConstraints(true);
		separatorConstraints.insets = new Insets(8, 2, 8, 2);
		innerPanel.add(new JSeparator(), separatorConstraints);
		
		if (!entryRules.hasChildren(entry)) {
			JLabel emptyLabel = new JLabel("Nothing to edit.");
			emptyLabel.setHorizontalAlignment(JLabel.CENTER);
			innerPanel.add(emptyLabel, controlConstraints);
		}
		else {
			// The engine returns a mixed list. Items that are neither Entry nor EntryGroup produce
			// no control.
			List<Object> items = engine.getChildItems(selection);
			for (Object item : items) {
				if (item instanceof Entry) {
					addEntryControl(innerPanel, (Entry) item, null);
				}
				else if (item instanceof EntryGroup) {
					addEntryGroup(innerPanel, (EntryGroup) item);
				}
			}
		}
		innerPanel.validate();
		
		// The inner panel sits in a single cell anchored at the top-left, with horizontal fill and
		// both weights set to 1. It therefore stays at the top and stretches across the width.
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.gridx = 0;
		panelConstraints.gridy = 0;
		panelConstraints.insets = new Insets(2, 2, 2, 2);
		panelConstraints.gridwidth = 1;
		panelConstraints.gridheight = 1;
		panelConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.weightx = 1;
		panelConstraints.weighty = 1;
		add(innerPanel, panelConstraints);
		
		// validate and repaint are needed after removeAll and add so that the rebuilt components
		// appear.
		validate();
		repaint();
	}
	
	/**
	 * Adds a control for selecting/editing/removing a selection for an entry
	 * @param entry
	 */
	private void addEntryControl(JPanel parentPanel, Entry entry, EntryGroup entryGroup) {
		// The current count widens the rule limits so the spinner model accepts it, since
		// SpinnerNumberModel rejects a value outside its range. For example, with rule min 2 and
		// max 3 but 5 already chosen, max becomes 5. With only 1 chosen, min becomes 1. A max of
		// -1 means unbounded and is left as it is.
		int num = engine.countSelections(selection, entry, true);
		int min = entryRules.getMinSelections(entry);
		if (num < min) {
			min = num;
		}
		int max = entryRules.getMaxSelections(entry);
		if (max != -1 && num > max) {
			max = num;
		}
		
		// Either "entryId" or "entryId|groupId". The listener methods split this string back into
		// its ids.
		String commandString = entryGroup == null ? entry.getId() : entry.getId() + SEPARATOR + entryGroup.getId();
		
		// A selection built for this entry supplies the shown point cost and serves as the target
		// of the preview listeners.
		Selection entrySelection = engine.createSelection(entry, selection);
		
		double costs = engine.getSelectionPoints(entrySelection);

		// A max of 0 gives a plain label with no listener, so the entry cannot be changed here.
		if (max == 0) {
			JLabel effectiveLabel = new JLabel(entry.getName() + " (" + DisplayUtils.formatNumber(costs) + "pts)");
			AppUtils.addPreviewListener(
					effectiveLabel, entrySelection);
			parentPanel.add(effectiveLabel);
		}
		else if (max == 1) {
			JCheckBox checkBox = new JCheckBox(entry.getName() + " (" + DisplayUtils.formatNumber(costs) + "pts)");
			checkBox.setSelected(engine.hasSelection(selection, entry.getId()));
			checkBox.setActionCommand(commandString);
			checkBox.addActionListener(this);
			AppUtils.addPreviewListener(checkBox, entrySelection);
			parentPanel.add(checkBox, AppUtils.createDefaultConstraints());
		}
		else {
			JComponent control;
			// Entries that have children and need separate selections get an Add button that adds
			// one selection per click. All other entries get a count spinner.
			if (entryRules.hasChildren(entry) && entryRules.requiresSeparateSelections(entry)) {
				JButton addButton = new JButton("Add", Resources.plusIcon);
				addButton.addActionListener(this);
				addButton.setActionCommand(commandString);
				control = addButton;
			}
			else {
				// A max of -1 passes a null maximum, which SpinnerNumberModel treats as no upper
				// bound. The step is 1.
				SpinnerNumberModel numModel = new SpinnerNumberModel(new Integer(num), new Integer(min), max != -1 ? new Integer(max) : null, new Integer(1));
				JSpinner numSpinner = new JSpinner(numModel);
				Dimension dim = new Dimension(50, 24);
				numSpinner.setMaximumSize(dim);
				numSpinner.setMinimumSize(dim);
				numSpinner.setPreferredSize(dim);
				// The command string is stored as the component name because ChangeEvent carries
				// no action command. stateChanged reads it back from here.
				numSpinner.setName(commandString);
				numSpinner.addChangeListener(this);
				control = numSpinner;
			}
			AppUtils.addPreviewListener(control, entrySelection);
			
			JLabel label = new JLabel(" " + entry.getName() + " (" + DisplayUtils.formatNumber(costs) + "pts)");
			AppUtils.addPreviewListener(label, entrySelection);
			
			// A horizontal box keeps the control and its label on one left-aligned line.
			JPanel interiorPanel = new JPanel();
			interiorPanel.setLayout(new BoxLayout(interiorPanel, BoxLayout.LINE_AXIS));
			interiorPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			interiorPanel.add(control);
			interiorPanel.add(label);
			interiorPanel.validate();
			parentPanel.add(interiorPanel, AppUtils.createDefaultConstraints());
		}
	}
	
	/**
	 * Adds a panel for an entry group
	 * @param parentPanel
	 * @param entryGroup
	 */
	private void addEntryGroup(JPanel parentPanel, EntryGroup entryGroup) {
		JPanel panel;
		// Radio buttons are used only when the group allows a single choice, is not collective and
		// has no nested groups. A current count above max raises max first, so a group with max 1
		// but 2 chosen falls through to the titled panel.
		int num = engine.countGroupSelections(selection, entryGroup, true);
		int max = entryRules.getGroupMaxSelections(entryGroup);
		if (max != -1 && num > max) {
			max = num;
		}
		if (max == 1 && !entryGroup.isCollective() && entryGroup.getEntryGroups().isEmpty()) {
			panel = buildRadioGroupPanel(entryGroup);
		}
		else {
			panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			panel.setBorder(BorderFactory.createTitledBorder(entryGroup.getName()));
			// Each child control gets this group's id in its command string, and nested groups are
			// built recursively inside this panel.
			List<Object> childEntries = engine.getGroupItems(selection, entryGroup);
			for (Object child : childEntries) {
				if (child instanceof Entry) {
					addEntryControl(panel, (Entry)child, entryGroup);
				}
				else if (child instanceof EntryGroup) {
					addEntryGroup(panel, (EntryGroup)child);
				}
			}
			panel.validate();
		}
		parentPanel.add(panel, AppUtils.createConstraints(true));
	}
	
	/**
	 * Builds a panel supporting radio group of entries
	 * @param entryGroup
	 * @return
	 */
	private JPanel buildRadioGroupPanel(EntryGroup entryGroup) {
		JPanel panel;
		int num = engine.countGroupSelections(selection, entryGroup, true);
		// The group's minimum, lowered to the current count. "(None)" is offered when it ends at 0.
		int min = entryRules.getGroupMinSelections(entryGroup);
		if (num < min) {
			min = num;
		}
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(entryGroup.getName()));
		ButtonGroup buttonGroup = new ButtonGroup();
		// The "(None)" button is added when the group's lowered minimum is 0 or the group has
		// nested groups. It starts selected when the group currently has no selection.
		if (min == 0 || !entryGroup.getEntryGroups().isEmpty()) {
			JRadioButton radio = new JRadioButton("(None)");
			radio.setName(NO_SELECTION);
			// Splits into the marker and the group id. actionPerformed compares the first part
			// with this marker.
			radio.setActionCommand("<<<NO_SELECTION>>>|" + entryGroup.getId());
			radio.addActionListener(this);
			radio.setSelected(!engine.hasGroupSelection(selection, entryGroup.getId()));
			buttonGroup.add(radio);
			panel.add(radio, AppUtils.createDefaultConstraints());
		}
		List<Object> childEntries = engine.getGroupItems(selection, entryGroup);
		for (Object child : childEntries) {
			if (child instanceof Entry) {
				Entry entry = (Entry)child;
				// Each entry is priced and previewed just as in addEntryControl. The ButtonGroup
				// keeps at most one radio selected at a time.
				Selection entrySelection = engine.createSelection(entry, selection);
				double costs = engine.getSelectionPoints(entrySelection);
				JRadioButton radioButton = new JRadioButton(entry.getName() + " (" + DisplayUtils.formatNumber(costs) + "pts)");
				radioButton.setSelected(engine.hasSelection(selection, entry.getId()));
				radioButton.setActionCommand(entry.getId() + SEPARATOR + entryGroup.getId());
				radioButton.addActionListener(this);
				AppUtils.addPreviewListener(radioButton, entrySelection);
				buttonGroup.add(radioButton);
				panel.add(radioButton, AppUtils.createDefaultConstraints());
			}
			else if (child instanceof EntryGroup) {
				// Nested groups are rendered as their own panels inside the radio panel, without
				// joining its ButtonGroup.
				addEntryGroup(panel, (EntryGroup)child);
			}
		}
		panel.validate();
		return panel;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		System.out.println("Edit selection panel state changed");
		// Only spinners register this panel as a ChangeListener, so the source is always a
		// JSpinner.
		JSpinner spinner = (JSpinner)event.getSource();
		String[] path = spinner.getName().split("\\" + SEPARATOR);
		String entryId = path[0];
		String entryGroupId = null;
		if (path.length == 2) {
			entryGroupId = path[1];
		}
		Entry entry = entryRules.getEntry(entryId);
		EntryGroup entryGroup = null;
		if (!StringUtils.isEmpty(entryGroupId)) {
			entryGroup = entryRules.getEntryGroup(entryGroupId);
		}
		
		// Adjust num selections
		Selection entrySelection = engine.findSelection(selection, entry);
		// newNum is the value the spinner now shows and oldNum the count before the change, so
		// numDiff is the requested change. For example, with 1 selected and the spinner raised to
		// 3, numDiff is 2 and addChildSelections runs twice.
		int newNum = ((Integer) spinner.getValue()).intValue();
		int oldNum = engine.countSelections(selection, entry, true);
		int numDiff;
		// When no selection for the entry is found, the full new value is treated as the change.
		// For example, a spinner raised to 2 with nothing found adds twice.
		if (entrySelection == null) {
			numDiff = newNum;
		}
		else {
			numDiff = newNum - oldNum;
		}
		// Selections are added or removed one at a time through the frame, once per unit of
		// difference.
		if (numDiff > 0) {
			// Create some nested selections
			for (int k = 0; k < numDiff; k++) {
				rosterFrame.addChildSelections(selection, entry, entryGroup);
			}
		}
		else if (numDiff < 0) {
			// Remove some nested selections
			int diff = numDiff * -1;
			for (int k = 0; k < diff; k++) {
				rosterFrame.removeNestedSelection(selection, entry, entryGroup);
			}
		}
		// Rebuilding replaces this spinner with a new one whose model is built from the updated
		// count.
		redraw();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		System.out.println("Edit selection panel action performed");
		Object source = actionEvent.getSource();
		// The same encoding that addEntryControl and buildRadioGroupPanel wrote: an entry id or
		// marker, optionally followed by "|" and a group id.
		String[] path = actionEvent.getActionCommand().split("\\" + SEPARATOR);
		String entryId = path[0];
		String entryGroupId = null;
		if (path.length == 2) {
			entryGroupId = path[1];
		}
		Entry entry = entryRules.getEntry(entryId);
		EntryGroup entryGroup = null;
		if (!StringUtils.isEmpty(entryGroupId)) {
			entryGroup = entryRules.getEntryGroup(entryGroupId);
		}
		
		// The checkbox's state after the click decides the action: ticked adds one selection,
		// unticked removes one.
		if (source instanceof JCheckBox) {
			if (((JCheckBox)source).isSelected()) {
				// Add a selection
				rosterFrame.addChildSelections(selection, entry, entryGroup);
			}
			else {
				rosterFrame.removeNestedSelection(selection, entry, entryGroup);
			}
		}
		else if (source instanceof JRadioButton) {
			// The group's current selection decides the action. "(None)" with an existing entry
			// removes that entry. An entry chosen when the group has none adds it. An entry chosen
			// when another exists replaces it. "(None)" with nothing existing changes nothing.
			Selection existing = engine.findGroupSelection(selection, entryGroup);
			Entry existingEntry = null;
			if (existing != null) {
				existingEntry = entryRules.getEntry(existing.getEntryId());
			}
			if (entryId.equals("<<<NO_SELECTION>>>") && existingEntry != null) {
				rosterFrame.removeNestedSelection(selection, existingEntry, entryGroup);
			}
			else if (!entryId.equals("<<<NO_SELECTION>>>") && existing == null) {
				rosterFrame.addChildSelections(selection, entry, entryGroup);
			}
			else if (existing != null) {
				rosterFrame.replaceSelection(selection, existingEntry, entry);
			}
		}
		else if (source instanceof JButton) {
			rosterFrame.addChildSelections(selection, entry, entryGroup);
		}
		
		// Every action ends with a full rebuild, so all controls reflect the roster after the
		// change.
		redraw();
	}
}
