/*
 * Modal dialog that either builds a new roster from a chosen game system and a tree of forces, or
 * edits the forces of the roster already loaded. The constructor flag picks the mode. New-roster
 * mode collects forces in selectedForces, with each force's catalogue in forceCatalogues, and
 * hands them to the roster engine only when OK passes saveRoster. Edit mode sends each add and
 * remove straight to RosterEditorFrame, so OK only saves settings. The JTree mirrors the force
 * hierarchy: its root holds a String and every other node a Force, and its selection decides where
 * Add nests a new force and what Remove deletes.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.RosterProblemException;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.config.FavouriteSet;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;

public class NewRosterDialog
extends JDialog {

    /**
     * Fixed at construction; every handler branches on it to choose between collecting forces
     * locally and changing the live roster.
     */
    private boolean editingForces;
    /**
     * In new-roster mode this holds the object returned by GameSystemFinder.loadGameSystem, not
     * the combo entry, so switches are compared by id rather than by reference.
     */
    private GameSystem gameSystem;
    /**
     * Top-level forces of the roster being built; nested forces hang off their parent's
     * getForces() list instead.
     */
    private List<Force> selectedForces;
    /**
     * Every force attached in new-roster mode, nested or not, mapped to the catalogue it was
     * picked from; saveRoster reads only these values to locate catalogue files.
     */
    private HashMap<Force, Catalogue> forceCatalogues;
    private JButton addButton;
    private JButton cancelButton;
    private JButton okButton;
    private JButton removeButton;
    private JComboBox gameSystemCombo;
    private JTextField nameField;
    private ButtonGroup buttonGroup;
    private JPanel forcesPanel;
    private JSeparator separator;
    private JLabel nameLabel;
    private JLabel pointsLabel;
    private JLabel gameSystemLabel;
    private JScrollPane treeScroll;
    private JSpinner pointsSpinner;
    private JTree forceTree;


    public NewRosterDialog(boolean editingForces) {
        // Modal with the main frame as owner, so a caller's setVisible(true) blocks until the
        // dialog is disposed.
        super(RosterEditorFrame.getInstance(), true);
        // Must run first: the setup methods below reconfigure the widgets it creates and attach
        // models to them.
        this.initComponents();
        this.gameSystem = null;
        this.selectedForces = new ArrayList<Force>();
        this.forceCatalogues = new HashMap<Force, Catalogue>();
        this.editingForces = editingForces;
        // Runs after editingForces is set, because initView branches on it.
        this.initView();
    }

    private void initView() {
        this.setLocationRelativeTo(RosterEditorFrame.getInstance());
        if (this.editingForces) {
            this.setupEditForces();
        } else {
            this.setupNewRoster();
        }
    }

    private void setupEditForces() {
        this.setTitle("Edit Forces");
        this.nameLabel.setVisible(false);
        this.pointsLabel.setVisible(false);
        this.gameSystemLabel.setVisible(false);
        this.nameField.setVisible(false);
        this.pointsSpinner.setVisible(false);
        this.gameSystemCombo.setVisible(false);
        this.cancelButton.setVisible(false);
        // Edit mode takes the game system of the data already loaded, so there is no combo to
        // choose from.
        this.gameSystem = DataRepository.getGameData().getGameSystem();
        this.forceTree.setCellRenderer(new ModelCellRenderer());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Roster");
        this.forceTree.setModel(new DefaultTreeModel(root));
        // Selecting the root first means a plain Add creates a top-level force.
        this.forceTree.setSelectionPath(new TreePath(root));
        List<Force> rootForces = DataRepository.getRosterEngine().getRoster().getForces();
        Iterator<Force> forceIt = rootForces.iterator();
        while (forceIt.hasNext()) {
            // Recursion rebuilds the whole existing hierarchy; addForceNode selects each node
            // whose type allows child types, so the last such node added ends up selected.
            this.addForceTree(root, forceIt.next());
        }
    }

    private void setupNewRoster() {
        this.resetState();
        try {
            this.nameField.selectAll();
            List gameSystems = GameSystemFinder.loadGameSystems(AppUtils.getDataDirectory(), true);
            if (gameSystems.size() > 0) {
                DefaultComboBoxModel gameSystemModel = new DefaultComboBoxModel(gameSystems.toArray());
                this.gameSystemCombo.setRenderer(new ModelCellRenderer());
                this.gameSystemCombo.setModel(gameSystemModel);
                // Set only when the stored id matches an entry, which decides whether the first
                // entry is used instead.
                boolean loadedDefaultSystem = false;
                // Preselect the game system that was chosen last time, if it is still available
                String defaultGameSystemId = AppUtils.getSettings().getValue("new-army-selected-gamesystem");
                if (defaultGameSystemId != null && !defaultGameSystemId.equals("")) {
                    Iterator<GameSystem> systemIt = gameSystems.iterator();
                    while (systemIt.hasNext()) {
                        GameSystem gameSystem = systemIt.next();
                        if (!gameSystem.getId().equals(defaultGameSystemId)) continue;
                        this.gameSystem = gameSystem;
                        loadedDefaultSystem = true;
                        break;
                    }
                }
                if (!loadedDefaultSystem) {
                    // Example: if the stored id names a system that is no longer in the data
                    // directory, the loop finds nothing and the first listed system is used.
                    this.gameSystem = (GameSystem)gameSystems.get(0);
                }
                // Shows the preselected entry; the combo's item listener may fire here, and it
                // reloads the same system without resetting.
                this.gameSystemCombo.setSelectedItem(this.gameSystem);
                // Replaces the list entry with the result of loading that system by id, the same
                // call onGameSystemChanged makes.
                this.gameSystem = GameSystemFinder.loadGameSystem(AppUtils.getDataDirectory(), this.gameSystem.getId(), true);
            } else {
                // With no systems the combo shows a String placeholder, gameSystem stays null, and
                // both buttons are disabled, so nothing can be added and saveRoster refuses.
                DefaultComboBoxModel gameSystemModel = new DefaultComboBoxModel();
                gameSystemModel.addElement("No game systems...");
                this.gameSystemCombo.setRenderer(new ModelCellRenderer());
                this.gameSystemCombo.setModel(gameSystemModel);
                this.addButton.setEnabled(false);
                this.removeButton.setEnabled(false);
            }
        }
        catch (Exception e) {
            // Any load failure closes the dialog before the error is shown.
            this.dispose();
            RosterEditorFrame.showError(e);
        }
    }

    /**
     * Discards every force chosen so far and rebuilds an empty tree; called when a new roster
     * starts and when the user switches game system, since forces belong to one system.
     */
    private void resetState() {
        this.gameSystem = null;
        this.selectedForces = new ArrayList<Force>();
        this.forceCatalogues = new HashMap<Force, Catalogue>();
        this.forceTree.setCellRenderer(new ModelCellRenderer());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Roster");
        this.forceTree.setModel(new DefaultTreeModel(root));
        this.forceTree.setSelectionPath(new TreePath(root));
    }

    /**
     * Appends the node as the parent's last child and expands the parent so it shows. The new node
     * becomes the selection only if its type permits child force types, so the next Add nests
     * beneath it; otherwise the previous selection stays.
     */
    private DefaultMutableTreeNode addForceNode(DefaultMutableTreeNode parent, Force force) {
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(force);
        DefaultTreeModel treeModel = (DefaultTreeModel)this.forceTree.getModel();
        treeModel.insertNodeInto(treeNode, parent, treeModel.getChildCount(parent));
        this.forceTree.expandPath(new TreePath(parent.getPath()));
        ForceType forceType = this.findForceType(force);
        // A null type (id not found) leaves the selection untouched, as does a type with no child
        // types.
        if (forceType != null && !forceType.getForceTypes().isEmpty()) {
            this.forceTree.setSelectionPath(new TreePath(treeNode.getPath()));
        }
        return treeNode;
    }

    /**
     * Depth-first copy of a force and all its descendants into the tree, each parent node inserted
     * before its children.
     */
    private void addForceTree(DefaultMutableTreeNode parentNode, Force parent) {
        DefaultMutableTreeNode newParent = this.addForceNode(parentNode, parent);
        Iterator<Force> childIt = parent.getForces().iterator();
        while (childIt.hasNext()) {
            this.addForceTree(newParent, childIt.next());
        }
    }

    /**
     * Returns null when nothing is selected; callers then do nothing.
     */
    private DefaultMutableTreeNode getSelectedNode() {
        TreePath path = this.forceTree.getSelectionPath();
        if (path != null) {
            return (DefaultMutableTreeNode)path.getLastPathComponent();
        }
        return null;
    }

    /**
     * Linear search of the current game system's force types by id; returns null when none
     * matches, which callers treat as allowing sub-forces.
     */
    private ForceType findForceType(Force force) {
        List<ForceType> forceTypes = DataRepository.getGameData().getForceTypes(this.gameSystem);
        for (ForceType forceType : forceTypes) {
            if (!forceType.getId().equals(force.getForceTypeId())) continue;
            return forceType;
        }
        return null;
    }

    /**
     * New-roster mode only: validates the input, builds a roster from selectedForces, and loads it
     * into the engine and the main frame. Returns false to keep the dialog open.
     */
    private boolean saveRoster() {
        // Checks forces only at the top level; nested forces can exist only under a top-level one.
        if (this.gameSystem == null || this.selectedForces.isEmpty()) {
            JOptionPane.showMessageDialog(this.rootPane, "You must select a game system and at least one force", "Select a Force", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            File gameSystemFile = GameSystemFinder.findGameSystemFile(AppUtils.getDataDirectory(), this.gameSystem.getId(), true);
            ArrayList<File> catFiles = new ArrayList<File>();
            HashMap favourites = new HashMap();
            Iterator<Map.Entry<Force, Catalogue>> catEntryIt = this.forceCatalogues.entrySet().iterator();
            while (catEntryIt.hasNext()) {
                Map.Entry<Force, Catalogue> catEntry = catEntryIt.next();
                Catalogue catalogue = catEntry.getValue();
                // Each stored catalogue is located again by id under the game system's directory;
                // a catalogue whose file is not found is skipped, so it adds neither a file nor
                // favourites.
                File catFile = CatalogueFinder.findCatalogueFile(DataFiles.getGameSystemDirectory(AppUtils.getDataDirectory(), this.gameSystem.getId(), true), catalogue.getId(), true);
                if (catFile == null) continue;
                catFiles.add(catFile);
                // The map is keyed by this freshly loaded catalogue, not by the one stored in
                // forceCatalogues.
                catalogue = CatalogueFinder.loadCatalogue(catFile);
                FavouriteSet favSet = AppUtils.getSettings().getFavouriteSet(catalogue.getId()).copy();
                favourites.put(catalogue, favSet.getSelections());
            }
            // The cast to Double holds because the spinner model is built from double values in
            // initComponents.
            Roster roster = new Roster(this.gameSystem, this.selectedForces, this.nameField.getText(), (Double)this.pointsSpinner.getValue());
            List problems = DataRepository.getRosterEngine().loadRoster(roster, favourites, this.gameSystem, false, 8);
            // The frame is updated before problems are checked, so a roster with problems is
            // already loaded when the error appears.
            RosterEditorFrame.getInstance().setSaved(true);
            RosterEditorFrame.getInstance().loadRosterFile(null);
            RosterEditorFrame.getInstance().setDataFiles(gameSystemFile, catFiles);
            if (problems.size() > 0) {
                // Thrown into the catch below, which shows the problem list and returns false, so
                // onOk neither stores the game system nor closes the dialog.
                throw new RosterProblemException("There were some problems with your data files. If you continue, this may lead to crashes or other strange behaviour.", problems);
            }
        }
        catch (Exception e) {
            RosterEditorFrame.showError(e);
            return false;
        }
        return true;
    }

    /**
     * Edit mode applies each add and remove immediately, so there is nothing left to confirm when
     * OK is pressed.
     */
    private boolean confirmEdit() {
        return true;
    }

    /**
     * New-roster mode only: a null parent means the root was selected and the force becomes
     * top-level; otherwise it nests in the parent's list. The catalogue is recorded either way for
     * saveRoster.
     */
    private void attachForce(Force parent, Force newForce, Catalogue catalogue) {
        if (parent == null) {
            this.selectedForces.add(newForce);
        } else {
            parent.getForces().add(newForce);
        }
        this.forceCatalogues.put(newForce, catalogue);
    }

    /**
     * Edit mode only: loads the catalogue again by id from the game system's directory and has the
     * frame add the force, with the catalogue's favourite selections, to the live roster. Failures
     * are only shown.
     */
    private void addForceToRoster(Force parent, Force newForce, Catalogue catalogue) {
        try {
            File gameSystemDirectory = DataFiles.getGameSystemDirectory(AppUtils.getDataDirectory(), this.gameSystem.getId(), true);
            catalogue = CatalogueFinder.loadCatalogue(gameSystemDirectory, catalogue.getId(), true);
            FavouriteSet favouriteSet = AppUtils.getSettings().getFavouriteSet(catalogue.getId()).copy();
            RosterEditorFrame.getInstance().addSelectionsFromCatalogue(parent, catalogue, newForce, favouriteSet.getSelections());
        }
        catch (Exception e) {
            RosterEditorFrame.showError(e);
        }
    }

    /**
     * Returns the force and its nested forces, never an empty list, so onRemoveForce removes the
     * tree node in new-roster mode. None of them keeps its catalogue entry.
     */
    private List<Force> removeForceFromList(Force parent, Force force) {
        if (parent == null) {
            this.selectedForces.remove(force);
        } else {
            parent.getForces().remove(force);
        }
        ArrayList<Force> removedForces = new ArrayList<Force>();
        removedForces.add(force);
        // The list grows while it is walked, so the size is read again each pass. Example:
        // removing A, whose children are B and C, with D under B, gives [A, B, C, D].
        for (int i = 0; i < removedForces.size(); i++) {
            removedForces.addAll(removedForces.get(i).getForces());
        }
        this.forceCatalogues.keySet().removeAll(removedForces);
        return removedForces;
    }

    /**
     * Edit mode's removal. An empty list means nothing was removed, which tells onRemoveForce to
     * keep the tree node.
     */
    private List<Force> confirmRemoveForce(Force parentForce, Force force) {
        RosterEngine engine = DataRepository.getRosterEngine();
        // Only the roster's last top-level force is protected. A nested force can still be removed
        // when there is a single top-level force.
        if (engine.getRoster().getForces().contains(force) && engine.getRoster().getForces().size() == 1) {
            JOptionPane.showMessageDialog(this.rootPane, "Roster must contain at least one force.", "Cannot Remove Force", JOptionPane.ERROR_MESSAGE);
            return new ArrayList<Force>();
        }
        // Any answer other than yes, including closing the prompt, keeps the force.
        if (JOptionPane.showConfirmDialog(this.rootPane, "Are you sure you want to remove " + force.getCatalogueName() + " (" + force.getForceTypeName() + ")" + "?" + "\n\nAll selections chosen from this force and any child forces will be removed from your roster.", "Remove Force?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The frame removes the force from the live roster, and what it returns decides
            // whether the node is dropped.
            return RosterEditorFrame.getInstance().removeForces(parentForce, force);
        }
        return new ArrayList<Force>();
    }

    /**
     * Creates the widgets and wires each one to an on* handler of this dialog, then lays them out
     * with GroupLayout. The labels and defaults set here are the new-roster ones, which
     * setupEditForces hides or retitles.
     */
    private void initComponents() {
        this.buttonGroup = new ButtonGroup();
        this.cancelButton = new JButton();
        this.okButton = new JButton();
        this.separator = new JSeparator();
        this.gameSystemLabel = new JLabel();
        this.gameSystemCombo = new JComboBox();
        this.nameLabel = new JLabel();
        this.nameField = new JTextField();
        this.pointsLabel = new JLabel();
        this.pointsSpinner = new JSpinner();
        this.forcesPanel = new JPanel();
        this.addButton = new JButton();
        this.removeButton = new JButton();
        this.treeScroll = new JScrollPane();
        this.forceTree = new JTree();
        // Closing the window this way skips onCancel, so settings are not saved.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle("New Roster");
        this.cancelButton.setIcon(Resources.crossIcon);
        this.cancelButton.setText("Cancel");
        this.cancelButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                NewRosterDialog.this.onCancel(actionEvent);
            }
        });
        this.okButton.setIcon(Resources.tickIcon);
        this.okButton.setText("OK");
        this.okButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                NewRosterDialog.this.onOk(actionEvent);
            }
        });
        this.gameSystemLabel.setText("Game System:");
        this.gameSystemCombo.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                NewRosterDialog.this.onGameSystemChanged(itemEvent);
            }
        });
        this.nameLabel.setText("Roster Name:");
        this.nameField.setText("New Roster");
        this.pointsLabel.setText("Points Limit:");
        // No minimum or maximum, unlike the properties panel's spinner, which starts at 0.0.
        this.pointsSpinner.setModel(new SpinnerNumberModel(0.0, null, null, 1.0));
        this.forcesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Forces"));
        this.addButton.setIcon(Resources.plusIcon);
        this.addButton.setText("Add");
        this.addButton.setPreferredSize(new Dimension(35, 35));
        this.addButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                NewRosterDialog.this.onAddForce(actionEvent);
            }
        });
        this.removeButton.setIcon(Resources.crossAltIcon);
        this.removeButton.setText("Remove");
        this.removeButton.setPreferredSize(new Dimension(35, 35));
        this.removeButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                NewRosterDialog.this.onRemoveForce(actionEvent);
            }
        });
        // Placeholder model, replaced by setupEditForces or resetState before the dialog is shown.
        this.forceTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root")));
        this.forceTree.setToolTipText("");
        this.forceTree.addTreeSelectionListener(new TreeSelectionListener(){

            @Override
            public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
                NewRosterDialog.this.onForceSelected(treeSelectionEvent);
            }
        });
        this.treeScroll.setViewportView(this.forceTree);
        GroupLayout forcesPanelLayout = new GroupLayout(this.forcesPanel);
        this.forcesPanel.setLayout(forcesPanelLayout);
        forcesPanelLayout.setHorizontalGroup(forcesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(forcesPanelLayout.createSequentialGroup().addContainerGap().addGroup(forcesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.treeScroll).addGroup(forcesPanelLayout.createSequentialGroup().addComponent(this.addButton, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.removeButton, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // Add and Remove are forced to the same width, as OK and Cancel are below.
        forcesPanelLayout.linkSize(SwingConstants.HORIZONTAL, this.addButton, this.removeButton);
        forcesPanelLayout.setVerticalGroup(forcesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(forcesPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.treeScroll, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(forcesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.removeButton, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(this.addButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.forcesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.separator).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(this.okButton, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.cancelButton)).addGroup(layout.createSequentialGroup().addGap(3, 3, 3).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(this.pointsLabel).addComponent(this.nameLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.nameField).addGroup(layout.createSequentialGroup().addComponent(this.pointsSpinner, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)))).addGroup(layout.createSequentialGroup().addComponent(this.gameSystemLabel).addGap(10, 10, 10).addComponent(this.gameSystemCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap()));
        layout.linkSize(SwingConstants.HORIZONTAL, this.cancelButton, this.okButton);
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.nameLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.pointsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.pointsLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.gameSystemCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(this.gameSystemLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.forcesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.cancelButton).addComponent(this.okButton)).addContainerGap()));
        layout.linkSize(SwingConstants.VERTICAL, this.gameSystemCombo, this.nameField, this.pointsSpinner);
        this.pack();
    }

    /**
     * Saves settings without recording the chosen game system; if saving fails, dispose is skipped
     * and the dialog stays open.
     */
    private void onCancel(ActionEvent evt) {
        try {
            AppUtils.saveSettings();
            this.dispose();
        }
        catch (Exception e) {
            RosterEditorFrame.showError(e);
        }
    }

    private void onOk(ActionEvent evt) {
        // In edit mode confirmEdit always succeeds, so OK only stores settings and closes.
        boolean saved = this.editingForces ? this.confirmEdit() : this.saveRoster();
        if (!saved) {
            return;
        }
        // Recorded for setupNewRoster, which preselects this id the next time a roster is created.
        // In edit mode it stores the loaded data's system.
        AppUtils.getSettings().setValue("new-army-selected-gamesystem", this.gameSystem.getId());
        AppUtils.saveSettings();
        this.dispose();
    }

    /**
     * The handler ignores whether the event is a deselect or a select, so one switch runs it
     * twice; the second run sees matching ids and only reloads.
     */
    private void onGameSystemChanged(ItemEvent evt) {
        Object selection = this.gameSystemCombo.getSelectedItem();
        // The placeholder entry shown when no game systems exist is a plain string
        if (selection instanceof String) {
            return;
        }
        GameSystem newGameSystem = (GameSystem)selection;
        // Forces are reset only when a system was already loaded and the id differs. The first
        // selection, or the same system reselected, keeps them.
        if (this.gameSystem != null && !newGameSystem.getId().equals(this.gameSystem.getId())) {
            this.resetState();
        }
        try {
            // Reloaded by id so gameSystem always holds the object from loadGameSystem; a failure
            // closes the dialog.
            this.gameSystem = GameSystemFinder.loadGameSystem(AppUtils.getDataDirectory(), newGameSystem.getId(), true);
        }
        catch (Exception e) {
            RosterEditorFrame.showError(e);
            this.dispose();
        }
    }

    private void onAddForce(ActionEvent evt) {
        if (this.gameSystem == null) {
            JOptionPane.showMessageDialog(this.rootPane, "You must select a game system", "Select a Game System", JOptionPane.ERROR_MESSAGE);
            return;
        }
        DefaultMutableTreeNode selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            return;
        }
        // The root holds a String, so force stays null there and the new force becomes top-level.
        Object nodeObj = selectedNode.getUserObject();
        Force force = null;
        if (nodeObj instanceof Force) {
            force = (Force)nodeObj;
        }
        AddForceDialog addDialog = new AddForceDialog(this, this.gameSystem, force);
        // Modal, so the lines below run only after the add dialog is closed and read what the user
        // picked.
        addDialog.setVisible(true);
        Catalogue catalogue = addDialog.getCatalogue();
        Force newForce = addDialog.getForce();
        addDialog.dispose();
        // Either value being null means the user cancelled or picked nothing, and nothing is
        // added.
        if (catalogue == null || newForce == null) {
            return;
        }
        if (this.editingForces) {
            this.addForceToRoster(force, newForce, catalogue);
        } else {
            this.attachForce(force, newForce, catalogue);
        }
        // The tree is updated in both modes, under the node that was selected when Add was
        // pressed.
        this.addForceNode(selectedNode, newForce);
    }

    private void onRemoveForce(ActionEvent evt) {
        DefaultMutableTreeNode selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            return;
        }
        Object nodeObj = selectedNode.getUserObject();
        // The root holds a String, so it can never be removed.
        if (nodeObj == null || !(nodeObj instanceof Force)) {
            return;
        }
        // A force node always has a parent, at least the root, so parentNode is not null here.
        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selectedNode.getParent();
        Object parentObj = parentNode.getUserObject();
        Force parentForce = null;
        if (parentObj instanceof Force) {
            parentForce = (Force)parentObj;
        }
        Force removedForce = (Force)nodeObj;
        // Raw List because the two branches come from different methods; only emptiness is
        // checked.
        List removed = this.editingForces ? this.confirmRemoveForce(parentForce, removedForce) : this.removeForceFromList(parentForce, removedForce);
        if (removed.isEmpty()) {
            return;
        }
        DefaultTreeModel forceTreeModel = (DefaultTreeModel)this.forceTree.getModel();
        forceTreeModel.removeNodeFromParent(selectedNode);
        // Selects the parent so that a later Add or Remove acts near the removed node.
        this.forceTree.setSelectionPath(new TreePath(parentNode.getPath()));
    }

    /**
     * Keeps Add enabled only where a new force may go: at the root, under a force of unknown type,
     * or under a force whose type lists child force types.
     */
    private void onForceSelected(TreeSelectionEvent evt) {
        DefaultMutableTreeNode selectedNode = this.getSelectedNode();
        if (selectedNode == null) {
            return;
        }
        Object nodeObj = selectedNode.getUserObject();
        if (nodeObj instanceof Force) {
            Force force = (Force)nodeObj;
            ForceType forceType = this.findForceType(force);
            // Forces whose type allows no child force types cannot receive sub-forces
            if (forceType != null && forceType.getForceTypes().isEmpty()) {
                this.addButton.setEnabled(false);
            } else {
                this.addButton.setEnabled(true);
            }
        } else {
            this.addButton.setEnabled(true);
        }
    }

}
