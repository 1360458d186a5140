/*
 * Provides the desktop window for editing one game system held by a shared GameSystemManager, with
 * a JTree of its elements on the left and an editor panel for the selected element on the right.
 * Every add or remove first changes the model through the manager, then inserts or removes the
 * matching RosterTreeNode through the DefaultTreeModel, then marks the state unsaved. The saved
 * flag, savedRevision and currentFile together drive confirmClose(), which runs before New, Load
 * and Exit (the window's close button included) to offer a revision bump, a save and a repository
 * update. currentFile is shared with SaveGameSystemDialog: the code shows the dialog and then
 * reads the field to learn the chosen file. Window bounds and the split position are read from
 * settings in the constructor and written back on exit.
 */
package net.zalberia.desktop.gamesystemeditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.dialogs.AboutDialog;
import net.zalberia.desktop.dialogs.ErrorDialog;
import net.zalberia.desktop.dialogs.FileImportDialog;
import net.zalberia.desktop.dialogs.ManageDataDialog;
import net.zalberia.desktop.dialogs.DataIndexerDialog;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.Modifier;
import net.zalberia.model.gamesystem.ProfileType;

/**
 * One main window; the static instance field lets other code reach it through getInstance(), and
 * each construction overwrites it, so the most recently built frame wins.
 */
public class GameSystemEditorFrame extends JFrame {
    // the type node for each type of top level value
    private RosterTreeNode profileTypesNode, forceTypesNode;
    /**
     * Cleared by refresh() and onTreeSelectionChanged() while they change the selection or swap
     * the detail panel, so onTreeSelectionChanged() returns at once instead of rebuilding the
     * panel; both set it back to true at their end.
     */
    private boolean selectionListenerActive = true;
    // singleton access to this instance
    private static GameSystemEditorFrame instance;
    // engine
    private GameSystemManager gameSystemManager;
    /**
     * Key/value store read in the constructor for window bounds and divider position;
     * saveWindowBounds() and saveSplitPosition() write the same keys back on exit.
     */
    private Settings settings;
    
    /**
     * confirmClose() compares against it twice: equal means the revision was never bumped, unequal
     * after a save brings up the repository prompt. New sets it to 0 and Load to the loaded
     * revision; saving never changes it.
     */
    private int savedRevision; // the revision number of the game system when it was created or loaded
    /**
     * Null after New, which makes the first save show the file dialog; a non-null value after the
     * dialog closes is the file that is written or loaded.
     */
    private File currentFile; // the file on disk associated with this game system
    /**
     * True means there are no pending edits: it is set after a save, a load, a
     * new game system and at startup. Every edit sets it to false, and confirmClose() offers to
     * save only when it is false.
     */
    private boolean saved;

    /**
     * Every widget field is created and wired in initComponents(); addButton, removeButton and the
     * save controls are also toggled by updateButtonStates().
     */
    private JButton addButton;
    private JButton manageDataButton;
    private JButton exitButton;
    private JButton loadButton;
    private JButton newButton;
    private JButton removeButton;
    private JButton saveButton;
    private JLabel titleLabel;
    private JToolBar.Separator firstToolBarSeparator;
    private JToolBar.Separator secondToolBarSeparator;
    private JSeparator firstFileMenuSeparator;
    private JSeparator secondFileMenuSeparator;
    /**
     * Despite its type, this separator goes into the File menu, between Import Data and Exit.
     */
    private JPopupMenu.Separator popupMenuSeparator;
    private JToolBar.Separator thirdToolBarSeparator;
    private JMenuItem categoryItem;
    private JMenuItem conditionItem;
    private JMenuItem conditionGroupItem;
    private JMenuItem forceTypeItem;
    private JMenuItem modifierItem;
    private JMenuItem profileTypeItem;
    private JMenuItem importDataItem;
    private JMenuItem onlineHelpItem;

    private JMenuItem aboutItem;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    /**
     * Shared by the tree's right-click and the Add New button; which of its items are enabled is
     * worked out anew from the selection each time it opens.
     */
    private JPopupMenu popupMenu;
    private JMenu helpMenu;
    private JMenuItem loadMenuItem;
    private JMenuBar menuBar;
    private JMenuItem newMenuItem;
    private JMenuItem saveMenuItem;
    private JMenuItem saveAsMenuItem;
    private JPanel treePanel;
    private JScrollPane detailScrollPane;
    private JScrollPane treeScrollPane;
    private JSplitPane splitPane;
    private JToolBar toolBar;
    private JTree tree;


    /**
     * Applies the look and feel before any Swing component exists, then builds and shows the frame
     * on the event dispatch thread as Swing requires.
     */
    public static void main(String args[]) {
        AppUtils.applyLookAndFeel();
        
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new GameSystemEditorFrame().setVisible(true);
            }
        });
    }

    /**
     * Returns the most recently constructed frame, or null before the first constructor has
     * finished.
     */
    public static GameSystemEditorFrame getInstance() {
        return instance;
    }

    /**
     * Order matters here: initComponents() creates every widget before updateButtonStates() and
     * the divider code touch them, and instance is assigned only at the very end.
     */
    public GameSystemEditorFrame() {
        initComponents();
        // The manager owns the game system being edited; all add and remove handlers go through it
        // before touching the tree.
        gameSystemManager = DataRepository.getGameData();
        settings = AppUtils.getSettings();

            
        // A failure to import the bundled data or initialise the data files only prints the
        // message to standard output; the window still opens.
        try
        {
            // initialize FileNames
            AppUtils.importBundledData();
            DataFiles.initialise(AppUtils.getRootDirectory(), AppUtils.getDataDirectory(), settings);
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        
        // set bounds of the window
        String width = settings.getValue("game-system-editor-width");
        String height = settings.getValue("game-system-editor-height");
        String xpos = settings.getValue("game-system-editor-xpos");
        String ypos = settings.getValue("game-system-editor-ypos");

        // The four stored values are used only as a set; if any one is empty the platform places
        // the window at 800 by 600.
        if (StringUtils.isEmpty(width) || StringUtils.isEmpty(height) || StringUtils.isEmpty(xpos) || StringUtils.isEmpty(ypos))
        {
            // if anything is missing, use a default size and let the platform locate the window
            setLocationByPlatform(true);
            setSize(800, 600);
        }
        else
        {
            // setBounds runs only after all four values parse, so one non-numeric value applies
            // none of them and leaves the size pack() gave in initComponents(). instance is not
            // yet this frame, so the error dialog gets the previous instance as owner, null for
            // the first frame.
            try
            {
                int intXPos = Integer.parseInt(xpos);
                int intYPos = Integer.parseInt(ypos);
                int intWidth = Integer.parseInt(width);
                int intHeight = Integer.parseInt(height);

                setBounds(intXPos, intYPos, intWidth, intHeight);

            }
            catch (Exception ex)
            {
                showError(ex);
            }
        }
        // Divider position written by saveSplitPosition(); when absent, the 300 set in
        // initComponents() stays.
        String pos = settings.getValue("gamesystem-customize-split-position");

        if (!StringUtils.isEmpty(pos))
        {
            try
            {
                splitPane.setDividerLocation(Integer.parseInt(pos));
            }
            catch (Exception ex)
            {
                showError(ex);
            }
        }

        // The tree still holds the placeholder model here; these controls follow only whether the
        // manager already has a game system.
        updateButtonStates();
        setTitle("Game System Editor v" + AppUtils.getVersionString());
        // Starting as saved means confirmClose() offers no save prompt until something is edited.
        setSaved(true);
        
        // save the instance (supports singleton access)
        instance = this;
    }

    /**
     * Replaces the whole tree model with one built from the manager's current game system: the
     * game system as root, the two group nodes under it, then each force type and profile type
     * below its group. Called after New and Load; the two group fields are reassigned here, so
     * later adds land in the new model.
     */
    private void populateTree() {
        tree.setName("game-system-tree");
        tree.setCellRenderer(new ModelCellRenderer());

        // root level is the game system
        RosterTreeNode rootNode = new RosterTreeNode(gameSystemManager.getGameSystem(), null);
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        tree.setModel(treeModel);

        // create the force type and profile type roots
        forceTypesNode = new RosterTreeNode("Force Types", null);
        // Each insertNodeInto appends at index getChildCount(), so Force Types is always the first
        // child and Profile Types the second.
        treeModel.insertNodeInto(forceTypesNode, rootNode, rootNode.getChildCount());
        profileTypesNode = new RosterTreeNode("Profile Types", null);
        treeModel.insertNodeInto(profileTypesNode, rootNode, rootNode.getChildCount());

        // populate the tree
        for (ForceType forceType : gameSystemManager.getGameSystem().getForceTypes()) {
            addNode(forceTypesNode, forceType);
        }

        // Profile types are read from the manager while force types come from the game system
        // object itself.
        for (ProfileType profileType : gameSystemManager.getProfileTypes()) {
            addNode(profileTypesNode, profileType);
        }

        // Both group nodes start expanded; addNode() has already expanded each inserted element's
        // own node.
        tree.expandPath(new TreePath(forceTypesNode.getNodePath()));
        tree.expandPath(new TreePath(profileTypesNode.getNodePath()));

        updateButtonStates();
    }

    /**
     * All five controls follow one condition, the presence of a game system; the popup's Add items
     * have their own per-selection rules in onPopupMenuWillBecomeVisible(). Called only from the
     * constructor and populateTree().
     */
    private void updateButtonStates() {
        if (gameSystemManager.hasGameSystem()) {
            addButton.setEnabled(true);
            saveMenuItem.setEnabled(true);
            saveAsMenuItem.setEnabled(true);
            saveButton.setEnabled(true);
            removeButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
            saveMenuItem.setEnabled(false);
            saveAsMenuItem.setEnabled(false);
            saveButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    /**
     * Returns the last node of the selection path, or null when nothing is selected; the cast
     * holds because every model this class installs, the placeholder included, is built from
     * RosterTreeNode.
     */
    private RosterTreeNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();

        if (path != null) {
            return (RosterTreeNode) path.getLastPathComponent();
        }

        return null;
    }

    /**
     * Null when nothing is selected; otherwise the value the node wraps, which may be a model
     * element, the game system or one of the group label strings that
     * onPopupMenuWillBecomeVisible() compares against.
     */
    private Object getSelectedObject() {
        RosterTreeNode selectedNode = getSelectedNode();

        if (selectedNode == null) {
            return null;
        }

        return selectedNode.getValue();
    }

    /**
     * Builds the node for element, including the whole subtree for force types, categories, modifiers
     * and condition groups. It appends the node as the last child of parent and expands it.
     * Profile types, conditions and any other object become leaf nodes. Returns the new node so
     * the caller can select it.
     */
    private RosterTreeNode addNode(RosterTreeNode parent, Object element) {
        RosterTreeNode newNode;
        if (element instanceof Category)
            newNode = createCategoryNode((Category) element);
        else if (element instanceof Modifier)
            newNode = createModifierNode((Modifier) element);
        else if (element instanceof ConditionGroup)
            newNode = createConditionGroupNode((ConditionGroup) element);
        else if (element instanceof ForceType)
            newNode = createForceTypeNode((ForceType) element);
        else
            newNode = new RosterTreeNode(element, null);

        ((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, parent, parent.getChildCount());
        // Expanding right after insertion shows a force type, category, modifier or condition
        // group with its subtree open.
        tree.expandPath(new TreePath(newNode.getNodePath()));
        parent.refreshChildren();
        // refreshNode() announces a structure change on the parent, which by itself would collapse
        // everything below it, and then restores every path that was expanded.
        refreshNode(parent);

        return newNode;
    }
    
    /**
     * Snapshots each expanded path in the whole tree, fires nodeStructureChanged for node, then
     * re-expands the snapshot, because JTree drops the expanded state below a node whose structure
     * changed. The snapshot starts at the root, not at node, so it also covers nodes outside
     * node's subtree.
     */
    private void refreshNode(RosterTreeNode node) {
        // store the expanded state of all the nodes
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        RosterTreeNode rootNode = (RosterTreeNode) model.getRoot();
        // JTree returns null when the root path itself is not expanded, hence the null check
        // before iterating.
        Enumeration iterator = tree.getExpandedDescendants(new TreePath(rootNode.getNodePath()));
        ArrayList<RosterTreeNode> expandedNodes = new ArrayList<RosterTreeNode>();

        if (iterator != null) {
            while (iterator.hasMoreElements()) {
                expandedNodes.add((RosterTreeNode) ((TreePath) iterator.nextElement()).getLastPathComponent());
            }
        }

        model.nodeStructureChanged(node);

        // force expansion of the previously expanded nodes
        for (RosterTreeNode expandedNode : expandedNodes) {
            // A node whose getNodePath() now yields null is skipped instead of being expanded.
            TreeNode[] path = expandedNode.getNodePath();
            if (path != null)
                tree.expandPath(new TreePath(path));
        }
    }

    /**
     * Re-syncs the whole tree from the root and puts the selection back on the same node object.
     * The listener flag is off for the whole call, so re-selecting does not rebuild the detail
     * panel the user may be working in.
     */
    public void refresh() {
        selectionListenerActive = false;

        RosterTreeNode selectedNode = getSelectedNode();
        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        RosterTreeNode rootNode = (RosterTreeNode) model.getRoot();

        rootNode.refreshChildren();
        refreshNode(rootNode);

        // If the previously selected node has no path any more, the selection is left as the tree
        // now has it.
        if (selectedNode != null) {
            TreeNode[] selectedPath = selectedNode.getNodePath();
            if (selectedPath != null) {
                TreePath selectedTreePath;

                // re-select the originally selected node
                selectedTreePath = new TreePath(selectedPath);
                tree.setSelectionPath(selectedTreePath);
                tree.scrollPathToVisible(selectedTreePath);
            }
        }

        // Revalidate and repaint so the scroll pane picks up a changed tree size and redraws.
        treeScrollPane.revalidate();
        treeScrollPane.repaint();

        selectionListenerActive = true;
    }

    /**
     * Setting the selection fires onTreeSelectionChanged(), which installs the editor panel for
     * the node; scrolling then brings it into view.
     */
    private void selectNode(RosterTreeNode node) {
        TreePath path = new TreePath(node.getNodePath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /**
     * Builds the force type's subtree outside the model: its categories first, each with its
     * modifiers and their conditions, then nested force types recursively. Children are attached
     * with addChild before the node enters the model, and addNode() then inserts the finished
     * subtree in one insertNodeInto call.
     */
    private RosterTreeNode createForceTypeNode(ForceType forceType) {
        RosterTreeNode forceNode = new RosterTreeNode(forceType, null);

        // subcategories
        for (Category category : forceType.getCategories()) {
            forceNode.addChild(createCategoryNode(category));
        }

        // subforcetypes
        for (ForceType subforceType : forceType.getForceTypes()) {
            forceNode.addChild(createForceTypeNode(subforceType));
        }

        return forceNode;
    }

    /**
     * A category's only children are its modifiers, each bringing its own condition subtree.
     */
    private RosterTreeNode createCategoryNode(Category category) {
        RosterTreeNode categoryNode = new RosterTreeNode(category, null);

        // subnodes
        for (Modifier modifier : category.getModifiers()) {
            categoryNode.addChild(createModifierNode(modifier));
        }

        return categoryNode;
    }

    /**
     * Conditions become leaves, while condition groups recurse through createConditionGroupNode(),
     * so the tree mirrors whatever nesting depth the model has.
     */
    private RosterTreeNode createModifierNode(Modifier modifier) {
        RosterTreeNode modifierNode = new RosterTreeNode(modifier, null);

        // conditions first, then condition groups
        for (Condition condition : modifier.getConditions()) {
            modifierNode.addChild(new RosterTreeNode(condition, null));
        }

        for (ConditionGroup group : modifier.getConditionGroups()) {
            modifierNode.addChild(createConditionGroupNode(group));
        }

        return modifierNode;
    }

    /**
     * Same shape as a modifier: leaf conditions first, then nested groups, recursing until a group
     * has no subgroups.
     */
    private RosterTreeNode createConditionGroupNode(ConditionGroup group) {
        RosterTreeNode conditionGroupNode = new RosterTreeNode(group, null);

        // subconditions and subgroups
        for (Condition condition : group.getConditions()) {
            conditionGroupNode.addChild(new RosterTreeNode(condition, null));
        }

        for (ConditionGroup conditionGroup : group.getConditionGroups()) {
            conditionGroupNode.addChild(createConditionGroupNode(conditionGroup));
        }

        return conditionGroupNode;
    }

    /**
     * Returns false when validation fails, no file is chosen or writing throws. showDialog forces
     * the file dialog as Save As does; otherwise the dialog appears only when no file is associated
     * yet.
     */
    private boolean saveGameSystem(boolean showDialog) {
        // check that the game system can be exported
        List<ErrorInfo> errors = gameSystemManager.getValidationErrors();

        // Any validation error blocks the save completely; the messages are listed one per line
        // with a "> " prefix, so errors A and B read "> A", then "> B".
        if (errors.size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (ErrorInfo error : errors) {
                builder.append("> ").append(error.getMessage()).append("\n");
            }

            String errorMessage = builder.toString();

            JOptionPane.showMessageDialog(rootPane, "Your game system does not meet all requirements. You cannot save until the following errors are fixed:\n\n" + errorMessage, "Invalid Game System", JOptionPane.ERROR_MESSAGE);

            // Returning false here also makes confirmClose() abort a pending New, Load or Exit.
            return false;
        }

        try {

            // The dialog may assign currentFile through setCurrentFile(). If currentFile is still
            // null afterwards, nothing is written and the method returns false.
            if (currentFile == null || showDialog) {
                // true is passed here and false in onLoadGameSystem(); the code reads currentFile
                // right after this call returns.
                new SaveGameSystemDialog(true).setVisible(true);
            }

            if (currentFile != null) {
                // setSaved(true) follows only if writeGameSystem() returns without throwing.
                GameSystemFinder.writeGameSystem(gameSystemManager.getGameSystem(), currentFile);
                // Marks the state as saved; see the note on the saved field.
                setSaved(true);
            }

            return currentFile != null;

        } catch (Exception ex) {
            // On a write error the message is shown, the saved flag keeps its value, and false
            // cancels any close that was waiting on this save.
            showError(ex);
            return false;
        }
    }

    /**
     * Runs before anything replaces or ends the current game system and returns whether that may
     * go ahead. It asks up to three questions in turn: bump the revision if it still equals
     * savedRevision, save if unsaved, then offer DataIndexerDialog when the state is saved with a
     * revision different from savedRevision. Example: loaded at revision 3, the user accepts the
     * bump to 4, which marks the state unsaved; the save prompt appears, the save succeeds, and
     * since 4 differs from 3 the repository prompt follows.
     */
    private boolean confirmClose() {
        // With no game system there is nothing to lose, so no prompt is shown.
        if (!gameSystemManager.hasGameSystem())
            return true;

        // check whether they have updated the revision number
        if (gameSystemManager.getGameSystem().getRevision() == savedRevision) {
            if (JOptionPane.showConfirmDialog(this,
                    "GameSystem revision number has not been updated. Do you want to increment it now?",
                    "GameSystem Revision Not Increased",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE)
                    == JOptionPane.YES_OPTION) {
                // The bump is itself an edit, so the state becomes unsaved and the save prompt
                // just below always follows it.
                gameSystemManager.getGameSystem().setRevision(gameSystemManager.getGameSystem().getRevision() + 1);
                setSaved(false);
            }
        }

        // check whether they saved the game system
        if (!isSaved()) {
            // Starts as YES, so if showing the question throws, the code still goes on to attempt
            // the save.
            int result = JOptionPane.YES_OPTION;

            try {
                result = JOptionPane.showConfirmDialog(this,
                        "GameSystem has not been saved. Do you want to save the GameSystem now?",
                        "Unsaved GameSystem",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);
            } catch (Exception ex) {
                showError(ex);
            }

            // No, and closing the dialog, both carry on without saving.
            if (result == JOptionPane.YES_OPTION) {
                // yes
                if (!saveGameSystem(false))
                    return false;
            } else if (result == JOptionPane.CANCEL_OPTION) {
                // cancel
                return false;
            }
        }

        // check whether they updated the repository
        if (isSaved() && gameSystemManager.getGameSystem().getRevision() != savedRevision) {
            // if they saved, and the revision numbers don't match, let them update the repository
            if (JOptionPane.showConfirmDialog(this,
                    "You have not updated your repository. Do you want to update it now?",
                    "Repository Not Updated",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // The dialog gets this frame as owner; whatever happens in it, confirmClose() then
                // returns true.
                new DataIndexerDialog(this, false).setVisible(true);
            }
        }

        // Also reached after answering No to the save question, so the caller goes ahead and the
        // unsaved edits are dropped.
        return true;
    }

    /**
     * Static so any code can report an exception; the dialog's owner is the static instance, which
     * stays null until the first constructor finishes.
     */
    public static void showError(Exception ex) {
        new ErrorDialog(instance, ex).setVisible(true);
    }

    /**
     * Stores the four values as decimal strings, the same keys and format the constructor parses;
     * onExit() then persists them through AppUtils.saveSettings().
     */
    private void saveWindowBounds() {
        settings.setValue("game-system-editor-height",
                Integer.toString(getHeight()));
        settings.setValue("game-system-editor-width",
                Integer.toString(getWidth()));
        settings.setValue("game-system-editor-xpos",
                Integer.toString(getX()));
        settings.setValue("game-system-editor-ypos",
                Integer.toString(getY()));
    }

    /**
     * Uses the same key the constructor reads to restore the divider.
     */
    private void saveSplitPosition() {
        settings.setValue("gamesystem-customize-split-position",
                Integer.toString(splitPane.getDividerLocation()));
    }

    /**
     * Shown for selections that have no editor, such as the two group label nodes.
     */
    private JPanel createEmptyPanel() {
        // creates a blank panel
        JPanel panel = new JPanel();
        panel.add(new JLabel("No Selection..."));

        return panel;
    }

    /**
     * Creates every widget, wires each listener to its on... handler, and lays out the toolbar,
     * the split pane (tree panel on the left, detail pane on the right) and the menu bar. It ends
     * with pack(), whose size the constructor keeps when the stored bounds do not parse.
     */
    private void initComponents() {

        popupMenu = new JPopupMenu();
        forceTypeItem = new JMenuItem();
        categoryItem = new JMenuItem();
        profileTypeItem = new JMenuItem();
        modifierItem = new JMenuItem();
        conditionItem = new JMenuItem();
        conditionGroupItem = new JMenuItem();
        toolBar = new JToolBar();
        newButton = new JButton();
        loadButton = new JButton();
        firstToolBarSeparator = new JToolBar.Separator();
        saveButton = new JButton();
        secondToolBarSeparator = new JToolBar.Separator();
        manageDataButton = new JButton();
        thirdToolBarSeparator = new JToolBar.Separator();
        exitButton = new JButton();
        splitPane = new JSplitPane();
        detailScrollPane = new JScrollPane();
        treePanel = new JPanel();
        treeScrollPane = new JScrollPane();
        tree = new JTree();
        addButton = new JButton();
        removeButton = new JButton();
        titleLabel = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newMenuItem = new JMenuItem();
        loadMenuItem = new JMenuItem();
        firstFileMenuSeparator = new JSeparator();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        secondFileMenuSeparator = new JSeparator();
        importDataItem = new JMenuItem();
        popupMenuSeparator = new JPopupMenu.Separator();
        exitMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        onlineHelpItem = new JMenuItem();
        aboutItem = new JMenuItem();



        // Only the will-become-visible event is handled: it selects the row under the pointer and
        // enables the Add items that fit that selection.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                onPopupMenuWillBecomeVisible(evt);
            }
        });

        forceTypeItem.setIcon(Resources.openBookmarkIcon);
        forceTypeItem.setText("Force Type");
        forceTypeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddForceType(evt);
            }
        });
        popupMenu.add(forceTypeItem);

        categoryItem.setIcon(Resources.documentBookmarkIcon);
        categoryItem.setText("Category");
        categoryItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddCategory(evt);
            }
        });
        popupMenu.add(categoryItem);

        profileTypeItem.setIcon(Resources.unknownUserIcon);
        profileTypeItem.setText("Profile Type");
        profileTypeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddProfileType(evt);
            }
        });
        popupMenu.add(profileTypeItem);

        modifierItem.setIcon(Resources.wrenchIcon);
        modifierItem.setText("Modifier");
        modifierItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddModifier(evt);
            }
        });
        popupMenu.add(modifierItem);

        conditionItem.setIcon(Resources.questionWhiteIcon);
        conditionItem.setText("Condition");
        conditionItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddCondition(evt);
            }
        });
        popupMenu.add(conditionItem);

        conditionGroupItem.setIcon(Resources.questionWhiteIcon);
        conditionGroupItem.setText("Condition Group");
        conditionGroupItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddConditionGroup(evt);
            }
        });
        popupMenu.add(conditionGroupItem);

        // The window never closes by itself: the close button goes through onWindowClosing() to
        // onExit(), so confirmClose() can still cancel it.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImage(Resources.appIcon48.getImage());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        toolBar.setBorder(BorderFactory.createEtchedBorder());
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        newButton.setIcon(Resources.bookPlusIcon);
        newButton.setText("New Game System");
        newButton.setFocusable(false);
        newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewGameSystem(evt);
            }
        });
        toolBar.add(newButton);

        loadButton.setIcon(Resources.folderOpenDocIcon);
        loadButton.setText("Load Game System");
        loadButton.setFocusable(false);
        loadButton.setHorizontalTextPosition(SwingConstants.CENTER);
        loadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onLoadGameSystem(evt);
            }
        });
        toolBar.add(loadButton);
        toolBar.add(firstToolBarSeparator);

        saveButton.setIcon(Resources.diskIcon);
        saveButton.setText("Save Game System");
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveGameSystem(evt);
            }
        });
        toolBar.add(saveButton);
        toolBar.add(secondToolBarSeparator);

        manageDataButton.setIcon(Resources.globeArrowIcon);
        manageDataButton.setText("Manage Data");
        manageDataButton.setFocusable(false);
        manageDataButton.setHorizontalTextPosition(SwingConstants.CENTER);
        manageDataButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        manageDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onManageData(evt);
            }
        });
        toolBar.add(manageDataButton);
        toolBar.add(thirdToolBarSeparator);

        exitButton.setIcon(Resources.doorOpenIcon);
        exitButton.setText("Exit");
        exitButton.setFocusable(false);
        exitButton.setHorizontalTextPosition(SwingConstants.CENTER);
        exitButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        exitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
        toolBar.add(exitButton);

        splitPane.setBorder(null);
        // Default divider position; the constructor overrides it with the stored one when present.
        splitPane.setDividerLocation(300);
        // A weight of 0.5 shares extra width equally between the tree and the detail pane when the
        // window is resized.
        splitPane.setResizeWeight(0.5);

        detailScrollPane.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        splitPane.setRightComponent(detailScrollPane);

        treePanel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));

        treeScrollPane.setBorder(null);

        // Placeholder model until populateTree() installs the game system's nodes. It is a
        // RosterTreeNode too, as the selection and popup handlers expect.
        tree.setModel(new DefaultTreeModel(new RosterTreeNode("empty", null)));
        tree.setCellRenderer(new ModelCellRenderer());
        // Right-clicking the tree opens the same popup the Add New button uses.
        tree.setComponentPopupMenu(popupMenu);
        // Press and click both go to selectNodeAtMouse(), so a right-click selects the row it hits
        // whichever event the platform reports.
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                onTreeMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                onTreeMousePressed(evt);
            }
        });
        // Every selection change goes to onTreeSelectionChanged(), which replaces the detail panel
        // unless the listener flag is off.
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent evt) {
                onTreeSelectionChanged(evt);
            }
        });
        treeScrollPane.setViewportView(tree);

        addButton.setIcon(Resources.plusIcon);
        addButton.setText("Add New...");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        removeButton.setIcon(Resources.crossAltIcon);
        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRemove(evt);
            }
        });

        titleLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Game System Elements");
        titleLabel.setMinimumSize(new Dimension(100, 15));

        // Title on top, the Add and Remove buttons in one row below it, and the tree filling the
        // remaining height.
        GroupLayout treePanelLayout = new GroupLayout(treePanel);
        treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(
            treePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(treeScrollPane, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
            .addGroup(treePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(treePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(treePanelLayout.createSequentialGroup()
                        .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                        .addComponent(removeButton))
                    .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives Add and Remove the same width, so the wider of the two decides both.
        treePanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {addButton, removeButton});

        treePanelLayout.setVerticalGroup(
            treePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(treePanelLayout.createSequentialGroup()
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(treePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addButton)
                    .addComponent(removeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(treeScrollPane, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE))
        );

        splitPane.setLeftComponent(treePanel);

        fileMenu.setText("File");
        newMenuItem.setText("New Game System");
        newMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewGameSystem(evt);
            }
        });
        fileMenu.add(newMenuItem);
        loadMenuItem.setText("Load Game System");
        loadMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onLoadGameSystem(evt);
            }
        });
        fileMenu.add(loadMenuItem);
        fileMenu.add(firstFileMenuSeparator);
        saveMenuItem.setText("Save Game System");
        saveMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveGameSystem(evt);
            }
        });
        fileMenu.add(saveMenuItem);
        saveAsMenuItem.setText("Save Game System As...");
        saveAsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSaveAsGameSystem(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(secondFileMenuSeparator);
        importDataItem.setText("Import Data File...");
        importDataItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onImportData(evt);
            }
        });
        fileMenu.add(importDataItem);
        // Separates Import Data from Exit in the File menu.
        fileMenu.add(popupMenuSeparator);
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExit(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText("Help");
        onlineHelpItem.setText("Online Help...");
        onlineHelpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOnlineHelp(evt);
            }
        });
        helpMenu.add(onlineHelpItem);
        aboutItem.setText("About...");
        aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAbout(evt);
            }
        });
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        // Toolbar fixed at 50 pixels high across the top; the split pane takes the rest, with
        // 10-pixel gaps on both sides.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(splitPane, GroupLayout.DEFAULT_SIZE, 591, Short.MAX_VALUE)
                .addGap(10, 10, 10))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(splitPane)
                .addContainerGap())
        );

        // pack() sizes the frame from the preferred sizes given by the layout groups above.
        pack();
    }

    /**
     * Replaces the right-hand pane with an editor matching the selected element's type, or a blank
     * panel for anything else. The flag stays false while the panel is built and installed, so any
     * selection change made meanwhile is ignored.
     */
    private void onTreeSelectionChanged(TreeSelectionEvent evt) {
        if (!selectionListenerActive) {
            return;
        }

        // A deselection, which has no new lead path, leaves the current panel in place.
        if (evt.getNewLeadSelectionPath() != null) {
            selectionListenerActive = false;

            TreePath path = evt.getPath();
            Object element = ((RosterTreeNode) path.getLastPathComponent()).getValue();
            JPanel panel;
            
            if (element instanceof GameSystem) {
                panel = new GameSystemInfoPanel((GameSystem) element);
            } else if (element instanceof ForceType) {
                panel = new ForceTypePanel((ForceType) element);
            } else if (element instanceof Category) {
                panel = new CategoryEditorPanel((Category) element);
            } else if (element instanceof ProfileType) {
                panel = new ProfileTypeEditorPanel((ProfileType) element);
            } else if (element instanceof Modifier) {
                panel = new ModifierEditorPanel((Modifier) element);
            } else if (element instanceof Condition) {
                panel = new ConditionPanel((Condition) element);
            } else if (element instanceof ConditionGroup) {
                panel = new ConditionGroupEditorPanel((ConditionGroup) element);
            } else {
                // this is a blank panel
                panel = createEmptyPanel();
            }

            detailScrollPane.setViewportView(panel);
            // Focus moves into the new editor so it can be used at once.
            panel.requestFocusInWindow();

            selectionListenerActive = true;
        }
    }

    /**
     * Opens the popup just below the button. The pointer is then over the button, so
     * tree.getMousePosition() is null and the current tree selection alone decides which items are
     * enabled.
     */
    private void onAddClicked(ActionEvent evt) {
            popupMenu.show(addButton, 0, addButton.getHeight());
    }

    /**
     * Once confirmClose() agrees, a fresh game system replaces the old one with revision baseline
     * 0 and no file, so the first save always shows the file dialog.
     */
    private void onNewGameSystem(ActionEvent evt) {
        if (confirmClose()) {
            gameSystemManager.createGameSystem("New Game System");
            savedRevision = 0;
            currentFile = null;
            setSaved(true);
            populateTree();
        }
    }

    private void onLoadGameSystem(ActionEvent evt) {
        if (confirmClose()) {
            // Kept so a failed load can restore the previous file association.
            File openFile = currentFile;
            try {
                // After the dialog, any non-null currentFile is loaded, including a file that was
                // already set before it opened; a null one loads nothing and leaves the tree as it
                // was.
                new SaveGameSystemDialog(false).setVisible(true);

                if (currentFile != null) {
                    GameSystem gameSystem = GameSystemFinder.loadGameSystem(currentFile);

                    gameSystemManager.setGameSystem(gameSystem);
                    // Records the loaded revision so confirmClose() can tell later whether it was
                    // bumped.
                    savedRevision = gameSystemManager.getGameSystem().getRevision();
                    setSaved(true);
                    populateTree();
                }

            } catch (Exception ex) {
                // The open game system stays, and so does the file it is saved to.
                currentFile = openFile;
                showError(ex);
            }
        }
    }

    /**
     * Plain save reuses the associated file and shows the dialog only when there is none.
     */
    private void onSaveGameSystem(ActionEvent evt) {
        saveGameSystem(false);
    }

    /**
     * Save As always shows the file dialog, even when a file is already associated.
     */
    private void onSaveAsGameSystem(ActionEvent evt) {
        saveGameSystem(true);
    }

    /**
     * Settings are written only once the close is confirmed; an error while saving them is
     * reported, but the process exits anyway.
     */
    private void onExit(ActionEvent evt) {
        if (confirmClose()) {
            try {
                saveWindowBounds();
                saveSplitPosition();

                AppUtils.saveSettings();
            } catch (Exception ex) {
                showError(ex);
            }

            System.exit(0);
        }
    }

    private void onAbout(ActionEvent evt) {
        new AboutDialog(this, AboutDialog.Page.ABOUT).setVisible(true);
    }

    /**
     * Removes the selected element from the model through the manager method that matches its type
     * and its parent's type, then removes the node and moves the selection to a neighbour or to
     * the parent.
     */
    private void onRemove(ActionEvent evt) {
        TreePath selectionPath = tree.getSelectionPath();

        // nothing selected, or the root node selected
        if (selectionPath == null || ((RosterTreeNode) selectionPath.getLastPathComponent()).getParent() == null)
            return;

        RosterTreeNode node = (RosterTreeNode) selectionPath.getLastPathComponent();
        Object element = node.getValue();
        RosterTreeNode parent = (RosterTreeNode) node.getParent();
        Object parentElement = parent.getValue();
        // Stays false when a group label node is selected or the manager declines, and the tree is
        // then left unchanged.
        boolean removed = false;

        // The parent's element decides which collection loses the child: a nested force type is
        // removed from its parent force type, a top-level one, whose parent is the Force Types
        // group node, from the game system.
        if (element instanceof ForceType) {
            if (parentElement instanceof ForceType) {
                removed = gameSystemManager.removeChildForceType((ForceType) parentElement, (ForceType) element);
            } else // root-level force type
            {
                removed = gameSystemManager.removeForceType((ForceType) element);
            }
        } else if (element instanceof Category) {
            // These casts match how nodes are built: categories only ever sit under force types
            // and modifiers only under categories.
            removed = gameSystemManager.removeCategory((ForceType) parentElement, (Category) element);
        } else if (element instanceof ProfileType) {
            // Profile types live in one flat list, so the parent is not needed.
            removed = gameSystemManager.removeProfileType((ProfileType) element);
        } else if (element instanceof Modifier) {
            removed = gameSystemManager.removeModifier((Category) parentElement, (Modifier) element);
        } else if (element instanceof Condition) {
            if (parentElement instanceof Modifier) {
                removed = gameSystemManager.removeModifierCondition((Modifier) parentElement, (Condition) element);
            } else if (parentElement instanceof ConditionGroup) {
                removed = gameSystemManager.removeGroupCondition((ConditionGroup) parentElement, (Condition) element);
            }
        } else if (element instanceof ConditionGroup) {
            if (parentElement instanceof Modifier) {
                removed = gameSystemManager.removeModifierConditionGroup((Modifier) parentElement, (ConditionGroup) element);
            } else if (parentElement instanceof ConditionGroup) {
                removed = gameSystemManager.removeNestedConditionGroup((ConditionGroup) parentElement, (ConditionGroup) element);
            }
        }

        setSaved(false);

        if (removed) {
            int index;
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

            // remember the index where the child is removed
            index = parent.indexOfNode(node);
            model.removeNodeFromParent(node);

            // select parent, or child in the same index as the removed node
            int childCount = parent.getChildCount();

            // Example: removing index 2 of three children leaves two, so index 2 is clamped to 1
            // and the new last child is selected; removing index 1 of three selects the old third
            // child, now at 1; removing an only child selects the parent.
            if (childCount > 0) {
                // indexOfNode() gives a negative index when the node is not found; it is raised to
                // 0.
                if (index < 0) {
                    index = 0;
                }

                if (index >= childCount) {
                    index = childCount - 1;
                }

                RosterTreeNode nextNode = (RosterTreeNode) parent.getChildAt(index);
                // Selecting fires onTreeSelectionChanged(), so the detail pane stops showing the
                // removed element.
                tree.setSelectionPath(new TreePath(nextNode.getNodePath()));
            } else {
                tree.setSelectionPath(new TreePath(parent.getNodePath()));
            }
        }
    }

    /**
     * Routes the window's close button through the same confirmation as Exit; if it is declined
     * the frame stays open, since the default close operation does nothing.
     */
    private void onWindowClosing(WindowEvent evt) {
        onExit(null);
    }

    /**
     * Opening the help page can fail, for example when no browser is available; the failure is
     * shown in the error dialog.
     */
    private void onOnlineHelp(ActionEvent evt) {
        try {
            AppUtils.openUrl("http://www.docs.example/help-gettingstarted-desktop.html");
        } catch (Exception ex) {
            showError(ex);
        }

    }

    /**
     * The popup enables this item only when a ForceType is selected, and the cast relies on that.
     */
    private void onAddCategory(ActionEvent evt) {
        Object element = getSelectedObject();

        // should never happen
        if (element == null)
            return;

        ForceType forceType = (ForceType) element;
        // The manager creates the category and returns it, and the new node is then added under
        // the selected node and selected, which opens its editor.
        Category category = gameSystemManager.addCategory(forceType);
        setSaved(false);

        // add new category
        selectNode(addNode(getSelectedNode(), category));
    }

    /**
     * Ignores the selection: the new profile type always goes under the Profile Types group node.
     * It is inserted directly rather than through addNode(), so no refreshNode() pass runs.
     */
    private void onAddProfileType(ActionEvent evt) {
        ProfileType newType = gameSystemManager.addProfileType();
        RosterTreeNode node = new RosterTreeNode(newType, null);

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        model.insertNodeInto(node, profileTypesNode, profileTypesNode.getChildCount());
        TreePath path = new TreePath(node.getNodePath());
        tree.expandPath(path);
        // Selecting the new node opens its editor in the detail pane.
        tree.setSelectionPath(path);

        setSaved(false);
    }

    /**
     * Only a selected Category gets a new modifier; any other selection does nothing.
     */
    private void onAddModifier(ActionEvent evt) {
        Object element = getSelectedObject();

        // should never happen
        if (element == null)
            return;

        if (element instanceof Category) {
            Modifier modifier = gameSystemManager.addModifier((Category) element);
            setSaved(false);

            // add new modifier node
            selectNode(addNode(getSelectedNode(), modifier));
        }
    }

    /**
     * The condition goes into the selected modifier's or condition group's own list; any other
     * selection leaves condition null and nothing changes. addNode() appends it last, so it shows
     * after any existing condition groups until populateTree() rebuilds the tree.
     */
    private void onAddCondition(ActionEvent evt) {
        Object element = getSelectedObject();

        // should never happen
        if (element == null)
            return;

        Condition condition = null;

        if (element instanceof Modifier) {
            condition = gameSystemManager.addModifierCondition((Modifier) element);
        } else if (element instanceof ConditionGroup) {
            condition = gameSystemManager.addGroupCondition((ConditionGroup) element);
        }

        if (condition != null) {
            setSaved(false);
            selectNode(addNode(getSelectedNode(), condition));
        }
    }

    /**
     * A group is added to a selected modifier or nested in a selected condition group; any other
     * selection changes nothing.
     */
    private void onAddConditionGroup(ActionEvent evt) {
        Object element = getSelectedObject();

        // should never happen
        if (element == null)
            return;

        ConditionGroup conditionGroup = null;

        if (element instanceof Modifier) {
            conditionGroup = gameSystemManager.addModifierConditionGroup((Modifier) element);
        } else if (element instanceof ConditionGroup) {
            conditionGroup = gameSystemManager.addNestedConditionGroup((ConditionGroup) element);
        }

        if (conditionGroup != null) {
            setSaved(false);
            selectNode(addNode(getSelectedNode(), conditionGroup));
        }
    }

    // gets called before the popup menu becomes visible
    private void onPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // Where the press is the popup trigger, the menu opens before the tree's mouse listener
        // sees the press, so a right-click on the tree selects the row under the pointer here.
        Point mouse = tree.getMousePosition();
        // getMousePosition() is null when the pointer is not over the tree, as when the Add New
        // button opens the menu, and the selection is then left alone.
        if (mouse != null)
            tree.setSelectionPath(tree.getClosestPathForLocation(mouse.x, mouse.y));
        // Enabled items by selection: nothing or the game system gives force type and profile
        // type; the Force Types group gives force type; the Profile Types group gives profile
        // type; a force type gives force type and category; a category gives modifier; a modifier
        // or condition group gives condition and condition group; anything else, such as a profile
        // type or a condition, gives none.
        Object element = getSelectedObject();

        if (element == null || element instanceof GameSystem) {
            forceTypeItem.setEnabled(true);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(true);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        } else if (element instanceof String && element.equals("Force Types")) {
            forceTypeItem.setEnabled(true);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        } else if (element instanceof String && element.equals("Profile Types")) {
            forceTypeItem.setEnabled(false);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(true);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        } else if (element instanceof ForceType) {
            forceTypeItem.setEnabled(true);
            categoryItem.setEnabled(true);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        } else if (element instanceof Category) {
            forceTypeItem.setEnabled(false);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(true);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        } else if (element instanceof Modifier) {
            forceTypeItem.setEnabled(false);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(true);
            conditionGroupItem.setEnabled(true);
        } else if (element instanceof ConditionGroup) {
            forceTypeItem.setEnabled(false);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(true);
            conditionGroupItem.setEnabled(true);
        } else // nothing can be added below this node
        {
            forceTypeItem.setEnabled(false);
            categoryItem.setEnabled(false);
            profileTypeItem.setEnabled(false);
            modifierItem.setEnabled(false);
            conditionItem.setEnabled(false);
            conditionGroupItem.setEnabled(false);
        }
    }

    /**
     * The import dialog is owned by this frame; the tree is not rebuilt afterwards.
     */
    private void onImportData(ActionEvent evt) {
        new FileImportDialog(this).setVisible(true);
    }

    /**
     * A selected force type gets a nested child; nothing selected, the game system root or the
     * Force Types group adds a top-level force type under forceTypesNode; any other selection
     * returns without changing anything.
     */
    private void onAddForceType(ActionEvent evt) {
        Object element = getSelectedObject();
        ForceType forceType = null;
        RosterTreeNode parent = null;

        if (element instanceof ForceType) {
            ForceType parentForceType = (ForceType) element;
            forceType = gameSystemManager.addChildForceType(parentForceType);
            parent = getSelectedNode();
        } else if (element == null || element instanceof GameSystem || "Force Types".equals(element)) {
            forceType = gameSystemManager.addForceType();
            parent = forceTypesNode;
        } else {
            return;
        }

        setSaved(false);

        // add node
        selectNode(addNode(parent, forceType));
    }

    private void onManageData(ActionEvent evt) {
        new ManageDataDialog(this).setVisible(true);
    }

    /**
     * Handled on both click and press because Swing reports the popup trigger on press on some
     * platforms and on release on others.
     */
    private void onTreeMouseClicked(MouseEvent evt) {
        selectNodeAtMouse(evt);
    }

    private void onTreeMousePressed(MouseEvent evt) {
        selectNodeAtMouse(evt);
    }

    /**
     * A right-click or popup trigger selects the closest row before the popup appears;
     * getClosestPathForLocation() picks the nearest row even when the pointer is below the last
     * one.
     */
    private void selectNodeAtMouse(MouseEvent evt) {
        if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
            tree.setSelectionPath(tree.getClosestPathForLocation(evt.getX(), evt.getY()));
        }
    }

    /**
     * Public accessors let code outside this frame read and set the file association that saving
     * and loading use.
     */
    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public boolean isSaved() {
        return saved;
    }

    /**
     * Plain setter: neither the title nor any control state is updated from this flag.
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
