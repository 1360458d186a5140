/*
 * Draws the objects shown in the program's trees and lists (game systems, catalogues, rosters and
 * their parts) as an icon with text. Both Swing renderer methods hand the value to buildLabel.
 * buildLabel picks the icon and text from the value's runtime type and, in trees, sets bold and
 * font size from the tree's name ("game-system-tree", "selection-tree" or others). Some labels add
 * points worked out by the shared roster engine. Links, catalogue modifiers and catalogue
 * conditions are looked up in the first catalogue handler of the data repository. Each call builds
 * a new component, so nothing is reused between cells.
 */
package net.zalberia.desktop.app;

import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import net.zalberia.core.io.ResourceUtils;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.constants.types.LinkType;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Condition;
import net.zalberia.model.catalogue.ConditionGroup;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Link;
import net.zalberia.model.catalogue.Modifier;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.config.FavouriteSet;
import net.zalberia.model.gamesystem.Characteristic;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.ProfileType;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

public class ModelCellRenderer implements ListCellRenderer, TreeCellRenderer {

    /**
     * Fetched once per renderer. It supplies force and category lookups, throwaway selections and
     * the points totals shown in labels.
     */
    private RosterEngine engine = DataRepository.getRosterEngine();
    /**
     * Style sheet text read in the constructor. It stays empty when the resource can't be read.
     */
    private String rosterStyle;
    
    public ModelCellRenderer() {
        try {
            // A read failure is printed rather than thrown, so the renderer can always be
            // constructed.
            rosterStyle = ResourceUtils.readResource("/net/zalberia/res/css/roster_html.css");
        } catch (final IOException ex) {
            System.out.println("Error reading roster style:\n" + ex.toString());
            rosterStyle = "";
        }                
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Tree nodes are either RosterTreeNode, whose object comes from getValue, or
        // DefaultMutableTreeNode. Any other node class fails the cast with a ClassCastException.
        Object userObject;
        if (value instanceof RosterTreeNode) {
            userObject = ((RosterTreeNode)value).getValue();
        } else {
            userObject = ((DefaultMutableTreeNode)value).getUserObject();
        }
        JComponent component = buildLabel(userObject, tree);
        // The tree cell is painted opaque with the look-and-feel selection colours only on
        // Windows. On other platforms it stays transparent. A selected cell takes the tree
        // background as its text colour, so its text shows inverted on the selection colour.
        if (AppUtils.isWindows()) {
            component.setOpaque(true);
            if (isSelected) {
                component.setBackground(UIManager.getColor("Tree.selectionBackground"));
                component.setForeground(UIManager.getColor("Tree.background"));
            } else {
                component.setBackground(UIManager.getColor("Tree.background"));
            }
        }
        
        return component;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // List cells are always opaque and coloured, whatever the platform. This also covers the
        // panel built for an ErrorInfo, which buildLabel itself leaves transparent.
        JComponent component = buildLabel(value, list);
        component.setOpaque(true);
        if (isSelected) {
            component.setBackground(UIManager.getColor("List.selectionBackground"));
            component.setForeground(UIManager.getColor("List.background"));
        } else {
            component.setBackground(UIManager.getColor("List.background"));
        }
        return component;
    }

    private void setBold(JLabel label) {
        // Keeps the font face and size and only switches the style to bold.
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize()));
    }

    private void setBoldWithSizeIncrease(JLabel label, int increase) {
        // Adds the increase to the current point size. For example, a 12pt font with increase 4
        // becomes 16pt bold.
        label.setFont(new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize() + increase));
    }
    
    /**
     * The component is the hosting tree or list. It is used only for its type and, for trees, its
     * name. Branches are tested in order and the first match wins. A null value falls through
     * every branch and gives an empty label with no icon.
     */
    private JComponent buildLabel(Object value, JComponent component) {

        JLabel label = new JLabel();
        
        if (value instanceof GameSystem) {
            GameSystem gameSystem = (GameSystem)value;
            label.setIcon(Resources.bookmarkIcon);
            // For example, a system named "Core" at revision 3 with books "Rulebook" reads "Core
            // v3 (Rulebook)". With empty books the parenthesised part is left off.
            final StringBuilder bldr = new StringBuilder(gameSystem.getName()).append(" v").append(gameSystem.getRevision());
            if (!StringUtils.isEmpty(gameSystem.getBooks()))
                bldr.append(" (").append(gameSystem.getBooks()).append(")");
            label.setText(bldr.toString());
            // Only trees enlarge the heading. The same object in a list keeps the default font.
            if (component instanceof JTree)
                setBoldWithSizeIncrease(label, 4);
        } else if (value instanceof ProfileType) {
            ProfileType profileType = (ProfileType)value;
            label.setIcon(Resources.unknownUserIcon);
            label.setText(profileType.getName());
        } else if (value instanceof Characteristic) {
            Characteristic characteristic = (Characteristic)value;
            label.setIcon(Resources.editIcon);
            label.setText(characteristic.getName());
        } else if (value instanceof Catalogue) {
            Catalogue catalog = (Catalogue)value;
            label.setIcon(Resources.bookmarkCopyIcon);
            final StringBuilder bldr = new StringBuilder(catalog.getName()).append(" v").append(catalog.getRevision());
            if (!StringUtils.isEmpty(catalog.getBooks()))
                bldr.append(" (").append(catalog.getBooks()).append(")");
            label.setText(bldr.toString());
            if (component instanceof JTree)
                setBoldWithSizeIncrease(label, 4);
        } else if (value instanceof Entry) {
            Entry entry = (Entry)value;
            label.setIcon(Resources.documentListIcon);
            String text = entry.getName();
            if (entry.isCollective())
                text = text + " (Collective)";
            // Costs are shown only in the game system tree. The engine finds the entry's force and
            // category, builds a throwaway selection and prices it. A cost of zero adds no suffix,
            // and a non-zero cost adds " (<formatted points>pts)".
            if (component instanceof JTree && "game-system-tree".equals(((JTree)component).getName())) {
                Force force = engine.getForce(entry);
                Category category = engine.getCategory(force, entry.getCategoryId());
                Selection selection = engine.createSelection(entry, category);
                double points = engine.getSelectionPoints(selection);
                if (points != 0)
                    text = text + " (" + DisplayUtils.formatNumber(points) + "pts)";
            }
            label.setText(text);
        } else if (value instanceof EntryGroup) {
            EntryGroup group = (EntryGroup)value;
            label.setIcon(Resources.checkBoxesIcon);
            String text = group.getName();
            if (group.isCollective())
                text = text + " (Collective)";
            label.setText(text);
        } else if (value instanceof Link) {
            label.setIcon(Resources.chainIcon);
            Link link = (Link)value;            
            StringBuilder bldr = new StringBuilder();
            bldr.append("Link to: ");
            // An empty target id, or the literal "no child", returns early as "Link to: <NO
            // TARGET>" without parsing the link type.
            if (StringUtils.isEmpty(link.getTargetId()) || "no child".equals(link.getTargetId())) {
                bldr.append("<NO TARGET>");
                label.setText(bldr.toString());
                return label;
            }
            // The target is looked up only in the first catalogue handler, so at least one handler
            // must be loaded. A link type outside the four handled ones leaves the text as "Link
            // to: ".
            LinkType linkType = LinkType.parse(link.getLinkType());
            EntryRules dataEngine = DataRepository.getCatalogueHandlers().get(0);
            if (linkType == LinkType.ENTRY) {
                Entry entry = dataEngine.getEntry(link.getTargetId());
                if (entry != null)
                    bldr.append(entry.getName()).append(" (Entry)");
                else
                    bldr.append("<NO TARGET>");
            } else if (linkType == LinkType.ENTRY_GROUP) {
                EntryGroup group = dataEngine.getEntryGroup(link.getTargetId());
                if (group != null)
                    bldr.append(group.getName()).append(" (Entry Group)");
                else
                    bldr.append("<NO TARGET>");
            } else if (linkType == LinkType.PROFILE) {
                Profile profile = dataEngine.getProfile(link.getTargetId());
                if (profile != null)
                    bldr.append(profile.getName()).append(" (Profile)");
                else
                    bldr.append("<NO TARGET>");
            } else if (linkType == LinkType.RULE) {
                Rule rule = dataEngine.getRule(link.getTargetId());
                if (rule != null)
                    bldr.append(rule.getName()).append(" (Rule)");
                else
                    bldr.append("<NO TARGET>");
            }                    
            label.setText(bldr.toString());
        } else if (value instanceof LinkType) {
            label.setIcon(Resources.chainIcon);
            LinkType linkType = (LinkType)value;
            StringBuilder bldr = new StringBuilder();
            bldr.append("Shared ");
            // Used as a group heading. For example, ENTRY reads "Shared Entries", and any other
            // type leaves just "Shared ".
            if (linkType == LinkType.ENTRY)
                bldr.append("Entries");
            else if (linkType == LinkType.ENTRY_GROUP)
                bldr.append("Entry Groups");
            else if (linkType == LinkType.PROFILE)
                bldr.append("Profiles");
            else if (linkType == LinkType.RULE)
                bldr.append("Rules");
            label.setText(bldr.toString());
            if (component instanceof JTree)
                setBoldWithSizeIncrease(label, 2);
        } else if (value instanceof ForceType) {
            label.setIcon(Resources.openBookmarkIcon);
            label.setText(((ForceType)value).getName());
            // Force types are emphasised only in the game system tree. Elsewhere they keep the
            // default font.
            if (component instanceof JTree && "game-system-tree".equals(((JTree)component).getName()))
                setBoldWithSizeIncrease(label, 2);
        } else if (value instanceof net.zalberia.model.gamesystem.Category) {
            label.setIcon(Resources.documentBookmarkIcon);
            net.zalberia.model.gamesystem.Category category = (net.zalberia.model.gamesystem.Category)value;
            StringBuilder bldr = new StringBuilder();
            // The id "(No Category)" marks a placeholder category. That literal is shown instead
            // of the category's name.
            if (category.getId().equals("(No Category)"))
                bldr.append("(No Category)");
            else {
                bldr.append(category.getName());
            }
            // In the game system tree the category is bold at normal size. In every other tree it
            // is bold and 2 points larger.
            if (component instanceof JTree) {
                JTree tree = (JTree)component;
                if (!"game-system-tree".equals(tree.getName()))
                    setBoldWithSizeIncrease(label, 2);
                else if ("game-system-tree".equals(tree.getName()))
                    setBold(label);
            }
            label.setText(bldr.toString());
        } else if (value instanceof Rule) {
            Rule rule = (Rule)value;
            label.setIcon(Resources.dropCapIcon);
            label.setText(rule.getName());
        } else if (value instanceof Profile) {
            Profile profile = (Profile)value;
            label.setIcon(Resources.unknownUserIcon);
            label.setText(profile.getName());
        } else if (value instanceof net.zalberia.model.catalogue.Characteristic) {
            net.zalberia.model.catalogue.Characteristic characteristic = (net.zalberia.model.catalogue.Characteristic)value;
            label.setIcon(Resources.editIcon);
            label.setText(characteristic.getName());
        } else if (value instanceof Modifier) {
            Modifier modifier = (Modifier)value;
            label.setIcon(Resources.wrenchIcon);
            label.setText(DisplayUtils.describeModifier(DataRepository.getCatalogueHandlers().get(0), modifier, false));
        } else if (value instanceof Condition) {
            Condition condition = (Condition)value;
            label.setIcon(Resources.questionWhiteIcon);
            // Prefixing "if " makes the description read as the start of a condition.
            label.setText("if " + DisplayUtils.describeCondition(DataRepository.getCatalogueHandlers().get(0), condition));
        } else if (value instanceof ConditionGroup) {
            ConditionGroup conditionGroup = (ConditionGroup)value;
            label.setIcon(Resources.questionWhiteIcon);
            // A group shows only its type in parentheses. Its member conditions appear as their
            // own nodes.
            label.setText("(" + conditionGroup.getType() + ")");
        } else if (value instanceof net.zalberia.model.gamesystem.Modifier) {
            net.zalberia.model.gamesystem.Modifier modifier = (net.zalberia.model.gamesystem.Modifier)value;
            label.setIcon(Resources.wrenchIcon);
            label.setText(DisplayUtils.describeSystemModifier(modifier, false));
        } else if (value instanceof net.zalberia.model.gamesystem.Condition) {
            net.zalberia.model.gamesystem.Condition condition = (net.zalberia.model.gamesystem.Condition)value;
            label.setIcon(Resources.questionWhiteIcon);
            label.setText("if " + DisplayUtils.describeSystemCondition(condition));
        } else if (value instanceof net.zalberia.model.gamesystem.ConditionGroup) {
            net.zalberia.model.gamesystem.ConditionGroup conditionGroup = (net.zalberia.model.gamesystem.ConditionGroup)value;
            label.setIcon(Resources.questionWhiteIcon);
            label.setText("(" + conditionGroup.getType() + ")");
        } else if (value instanceof Roster) {
            label.setIcon(Resources.bookmarkAltIcon);
            Roster roster = (Roster)value;
            StringBuilder bldr = new StringBuilder();
            // An empty name falls back to "No Name". Points and limit are both formatted, giving
            // "No Name (<points> / <limit>pts)".
            if (!StringUtils.isEmpty(roster.getName()))
                bldr.append(roster.getName());
            else
                bldr.append("No Name");
            bldr.append(" (").append(DisplayUtils.formatNumber(roster.getPoints())).append(" / ").append(DisplayUtils.formatNumber(roster.getPointsLimit())).append("pts)");
            label.setText(bldr.toString());
            if (component instanceof JTree)
                setBoldWithSizeIncrease(label, 4);
        } else if (value instanceof Force) {
            Force force = (Force)value;
            StringBuilder bldr = new StringBuilder();
            
            // Reads as "<catalogue> - <force type>". The points total and larger bold font are
            // added only in the selection and game system trees.
            bldr.append(force.getCatalogueName()).append(" - ").append(force.getForceTypeName());
            
            if (component instanceof JTree) {
                JTree tree = (JTree)component;
                if ("selection-tree".equals(tree.getName()) || "game-system-tree".equals(tree.getName())) {
                    bldr.append(" (").append(DisplayUtils.formatNumber(engine.getForcePoints(force, null))).append("pts)");
                    setBoldWithSizeIncrease(label, 2);
                }
            }
            
            label.setIcon(Resources.bookmarkCopyIcon);
            label.setText(bldr.toString());
        } else if (value instanceof Category) {
            label.setIcon(Resources.documentBookmarkIcon);
            Category category = (Category)value;
            StringBuilder bldr = new StringBuilder();
            // A roster category is matched by getCategoryId, where a game system category uses
            // getId. Points appear only in the selection tree and only when non-zero. Every tree
            // makes the heading bold and 2 points larger.
            if (category.getCategoryId().equals("(No Category)"))
                bldr.append("(No Category)");
            else
                bldr.append(category.getName());
            if (component instanceof JTree) {
                if ("selection-tree".equals(((JTree)component).getName())) {
                    double points = engine.getCategoryPoints(category, null);
                    if (points != 0) {
                        bldr.append(" (");
                        bldr.append(DisplayUtils.formatNumber(points));
                        bldr.append("pts)");
                    }
                }
                setBoldWithSizeIncrease(label, 2);
            }
            label.setText(bldr.toString());
        } else if (value instanceof Selection) {
            Selection selection = (Selection)value;
            // The entry behind the selection is found through the catalogue handler the engine
            // picks for that selection. Highlighted entries get the pencil icon, plus bold text in
            // trees.
            EntryRules dataEngine = engine.getCatalogueHandler(selection);
            if (dataEngine.isHighlighted(dataEngine.getEntry(selection.getEntryId()))) {
                label.setIcon(Resources.notebookPencilIcon);
                if (component instanceof JTree)
                    setBold(label);
            }
            else
                label.setIcon(Resources.notebookIcon);
            double points = engine.getSelectionPoints(selection);
            String pointsText = points != 0 ? " (" + DisplayUtils.formatNumber(points) + "pts)" : "";
            // A count above one adds a prefix. For example, 3 of a selection costing 30 points
            // reads "3x <name> (<formatted 30>pts)". A count of 1 or less shows the name alone.
            if (selection.getNumber() > 1)
                label.setText(selection.getNumber() + "x " + DisplayUtils.getSelectionName(selection) + pointsText);
            else
                label.setText(DisplayUtils.getSelectionName(selection) + pointsText);
        } else if (value instanceof FavouriteSet) {
            label.setIcon(Resources.starIcon);
            label.setText("Favourites");
            if (component instanceof JTree)
                setBoldWithSizeIncrease(label, 2);
        } else if (value instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo)value;
            label.setIcon(Resources.exclamationFrameIcon);
            // Errors return a panel rather than the label: the icon-only label sits beside a text
            // pane holding the details, laid out left to right. The panel is transparent, but the
            // list renderer and the Windows tree path then make it opaque.
            label.setAlignmentX(Component.LEFT_ALIGNMENT);
            JTextPane pane = new JTextPane();
            pane.setText(errorInfo.getDetails());
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.setAlignmentY(Component.TOP_ALIGNMENT);
            panel.setOpaque(false);
            panel.add(label);
            panel.add(pane);
            return panel;                        
        } else if (value != null) {
            // Any other object is shown by its toString. The texts "favourites" and "roster", in
            // any case, also get an icon. All such headings are bold and 2 points larger, in lists
            // as well as trees.
            String text = value.toString();
            if (text.toLowerCase().equals("favourites")) {
                label.setIcon(Resources.starIcon);
            } else if (text.toLowerCase().equals("roster")) {
                label.setIcon(Resources.bookmarkAltIcon);
            }
            label.setText(text);
            setBoldWithSizeIncrease(label, 2);
        }

        return label;

    }
    
}
