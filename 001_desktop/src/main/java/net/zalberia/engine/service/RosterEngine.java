package net.zalberia.engine.service;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.engine.constants.condition.ConditionTypes;
import net.zalberia.engine.constants.modifier.CategoryFields;
import net.zalberia.engine.constants.modifier.ModifierFields;
import net.zalberia.engine.constants.modifier.ModifierTypes;
import net.zalberia.engine.constants.options.PointsScope;
import net.zalberia.engine.constants.types.ConditionGroupTypes;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.Modifier;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * Holds the current roster and edits it: loading, adding and removing forces and selections,
 * favourites, points and validation. It also answers look-ups in the roster's tree of forces,
 * roster categories and selections.
 * <p>
 * A force is one catalogue with one force type; it holds a roster category per category of its
 * force type plus "(No Category)". A selection of an entry with children is created with the
 * children its entries' and groups' minimums require. A child entry without children of its own
 * (or a collective one) is one selection counted by its number; other entries get a selection
 * per pick. Conditions of modifiers are measured in the force of what they modify (see
 * {@link #measure}).
 */
public class RosterEngine {

	/** The condition parent id of the whole roster. */
	static final String ROSTER = "roster";

	/** The condition parent id of the force a modified entry or category is in. */
	static final String FORCE = "force";

	private static final String SELECTIONS = " selections";

	private static final String POINTS = " points";

	private static final String PERCENTAGE = "% of the roster points";

	private static JAXBContext catalogueContext;

	private Roster roster;

	private boolean editing;

	private HashMap<Catalogue, List<Selection>> favourites = new HashMap<>();

	/**
	 * Each force's rules: the first force of a catalogue gets the loaded ones, every other force a
	 * copy of the catalogue, so that each force's entries are objects of its own (the callers know
	 * an entry's force by the entry alone).
	 */
	private final Map<Force, EntryRules> forceRules = new HashMap<>();

	/** Each force's copies of its catalogue's favourites; they keep the favourites' ids. */
	private final Map<Force, List<Selection>> forceFavourites = new HashMap<>();

	/** The force each preview selection (createSelection) was made for. */
	private final Map<Selection, Force> previewForces = new WeakHashMap<>();

	/** True while a condition is measured: points are then taken without modifiers. */
	private boolean measuring;

	// ---------------------------------------------------------------- state

	/**
	 * Gets the current roster.
	 *
	 * @return the roster, or null if none is open
	 */
	public Roster getRoster() {
		return roster;
	}

	/**
	 * Checks whether a roster is open, for editing or for viewing.
	 *
	 * @return true if a roster is open
	 */
	public boolean hasRoster() {
		return roster != null;
	}

	/**
	 * Checks whether a roster is open for editing (not just for viewing).
	 *
	 * @return true if editing
	 */
	public boolean isEditingRoster() {
		return roster != null && editing;
	}

	/**
	 * Checks whether the rules of any catalogue are loaded.
	 *
	 * @return true if there are catalogue rules
	 */
	public boolean hasCatalogues() {
		return !DataRepository.getCatalogueHandlers().isEmpty();
	}

	/**
	 * Opens a roster for viewing only: no catalogues are loaded and it cannot be edited.
	 *
	 * @param roster the roster
	 */
	public void viewRoster(Roster roster) {
		this.roster = roster;
		this.editing = false;
		this.favourites = new HashMap<>();
		this.forceFavourites.clear();
		this.forceRules.clear();
		DataRepository.getCatalogueHandlers().clear();
	}

	/**
	 * Closes the roster and clears the state that belongs to it.
	 */
	public void reset() {
		this.roster = null;
		this.editing = false;
		this.favourites = new HashMap<>();
		this.forceFavourites.clear();
		this.forceRules.clear();
		DataRepository.getCatalogueHandlers().clear();
	}

	/**
	 * Sets the points limit of the current roster.
	 *
	 * @param pointsLimit the limit
	 */
	public void setPointsLimit(double pointsLimit) {
		if (roster != null) {
			roster.setPointsLimit(pointsLimit);
		}
	}

	/**
	 * Gets the favourites of each catalogue, as handed to {@link #loadRoster}.
	 *
	 * @return the map, never null
	 */
	public HashMap<Catalogue, List<Selection>> getFavourites() {
		return favourites;
	}

	// ---------------------------------------------------------------- look-ups

	/**
	 * Gets all forces of the current roster, nested ones included, in tree order.
	 *
	 * @return a new list; empty if there is no roster
	 */
	public List<Force> getForces() {
		return getAllForces(roster);
	}

	/**
	 * Gets all forces of a roster, nested ones included, in tree order. The roster need not be
	 * the current one.
	 *
	 * @param roster the roster
	 * @return a new list; empty for null
	 */
	public List<Force> getAllForces(Roster roster) {
		List<Force> forces = new ArrayList<>();
		if (roster != null) {
			collectForces(roster.getForces(), forces);
		}
		return forces;
	}

	/**
	 * Gets the forces of the current roster that were built from a catalogue.
	 *
	 * @param catalogue the catalogue
	 * @return a new list
	 */
	public List<Force> getForcesFor(Catalogue catalogue) {
		List<Force> forces = new ArrayList<>();
		for (Force force : getForces()) {
			if (catalogue != null && catalogue.getId() != null && catalogue.getId().equals(force.getCatalogueId())) {
				forces.add(force);
			}
		}
		return forces;
	}

	/**
	 * Gets the force that holds a roster category.
	 *
	 * @param category the roster category
	 * @return the force, or null if none
	 */
	public Force getContainer(Object category) {
		for (Force force : getForces()) {
			for (Category c : force.getCategories()) {
				if (c == category) {
					return force;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the rules of the catalogue a selection or force was built from: the force's own rules,
	 * or for a selection outside the roster (a favourite, a preview) those of its force or of its
	 * catalogue.
	 *
	 * @param owner a Selection or a Force
	 * @return the catalogue's rules, or null if that catalogue is not loaded
	 */
	public EntryRules getCatalogueHandler(Object owner) {
		String catalogueId = null;
		Force force = null;
		if (owner instanceof Selection) {
			catalogueId = ((Selection) owner).getCatalogueId();
			force = getForce((Selection) owner);
			force = force != null ? force : previewForces.get(owner);
			force = force != null ? force : getFavouriteForce((Selection) owner);
		} else if (owner instanceof Force) {
			force = (Force) owner;
			catalogueId = force.getCatalogueId();
		}
		if (forceRules.containsKey(force)) {
			return forceRules.get(force);
		}
		for (EntryRules rules : DataRepository.getCatalogueHandlers()) {
			Catalogue catalogue = rules.getCatalogue();
			if (catalogueId != null && catalogue != null && catalogueId.equals(catalogue.getId())) {
				return rules;
			}
		}
		return null;
	}

	/**
	 * Finds a selection of the current roster by id.
	 *
	 * @param selectionId the id
	 * @return the selection, or null if it is no longer in the roster
	 */
	public Selection findSelection(String selectionId) {
		for (Force force : getForces()) {
			for (Category category : force.getCategories()) {
				Selection found = findById(category.getSelections(), selectionId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the child of a selection that was made from an entry.
	 *
	 * @param parent the parent selection
	 * @param entry the entry
	 * @return the first such child, or null if none
	 */
	public Selection findSelection(Selection parent, Entry entry) {
		for (Selection child : parent.getSelections()) {
			if (entry.getId() != null && entry.getId().equals(child.getEntryId())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Finds the child of a selection that was picked from an entry group.
	 *
	 * @param parent the parent selection
	 * @param entryGroup the entry group
	 * @return the first such child, or null if none
	 */
	public Selection findGroupSelection(Selection parent, EntryGroup entryGroup) {
		for (Selection child : parent.getSelections()) {
			if (entryGroup.getId() != null && entryGroup.getId().equals(child.getEntryGroupId())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Checks whether a selection has a child made from an entry.
	 *
	 * @param parent the parent selection
	 * @param entryId the entry's id
	 * @return true if it has one
	 */
	public boolean hasSelection(Selection parent, String entryId) {
		for (Selection child : parent.getSelections()) {
			if (entryId != null && entryId.equals(child.getEntryId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a selection has a child picked from an entry group.
	 *
	 * @param parent the parent selection
	 * @param entryGroupId the entry group's id
	 * @return true if it has one
	 */
	public boolean hasGroupSelection(Selection parent, String entryGroupId) {
		for (Selection child : parent.getSelections()) {
			if (entryGroupId != null && entryGroupId.equals(child.getEntryGroupId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets what holds a selection in the current roster.
	 *
	 * @param selection the selection
	 * @return the roster Category of a top-level selection, the parent Selection of a nested one,
	 *         or null if it is not in the roster
	 */
	public Object getParent(Selection selection) {
		for (Force force : getForces()) {
			for (Category category : force.getCategories()) {
				for (Selection s : category.getSelections()) {
					if (s == selection) {
						return category;
					}
					Selection parent = findParent(s, selection);
					if (parent != null) {
						return parent;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gets the parent selection of a nested selection.
	 *
	 * @param selection the selection
	 * @return the parent, or null for a top-level selection
	 */
	public Selection getParentSelection(Selection selection) {
		Object parent = getParent(selection);
		return parent instanceof Selection ? (Selection) parent : null;
	}

	/**
	 * Checks whether a selection sits directly in a roster category.
	 *
	 * @param selection the selection
	 * @return true if top level
	 */
	public boolean isTopLevel(Selection selection) {
		return getParent(selection) instanceof Category;
	}

	/**
	 * Gets the force that holds a selection, at any depth.
	 *
	 * @param selection the selection
	 * @return the force, or null if it is not in the roster
	 */
	public Force getForce(Selection selection) {
		for (Force force : getForces()) {
			if (findCategory(force, selection) != null) {
				return force;
			}
		}
		return null;
	}

	/**
	 * Gets the roster category that holds a selection or its top-level ancestor.
	 *
	 * @param selection the selection
	 * @return the category, or null if it is not in the roster
	 */
	public Category getCategory(Selection selection) {
		for (Force force : getForces()) {
			Category category = findCategory(force, selection);
			if (category != null) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Gets a force's roster category for a game-system category.
	 *
	 * @param force the force
	 * @param categoryId the id of the game-system category
	 * @return the roster category, or null if the force has none
	 */
	public Category getCategory(Force force, String categoryId) {
		if (force == null) {
			return null;
		}
		for (Category category : force.getCategories()) {
			if (categoryId != null && categoryId.equals(category.getCategoryId())) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Gets the top-level selections of a roster category.
	 *
	 * @param category the roster category
	 * @param order the order, or null for the stored order
	 * @return a new list
	 */
	public List<Selection> getSelections(Category category, Comparator<Selection> order) {
		List<Selection> selections = new ArrayList<>(category.getSelections());
		if (order != null) {
			selections.sort(order);
		}
		return selections;
	}

	// ---------------------------------------------------------------- loading and validation

	/**
	 * Loads a roster for editing with the catalogues of its forces and its game system.
	 *
	 * @param roster the roster
	 * @param favourites the favourite selections of each catalogue
	 * @param gameSystem the game system
	 * @param viewOnly false to edit the roster (callers pass false)
	 * @param dataFormatVersion the data format version of the program (callers pass 8); not
	 *        checked here, as newer data files are reported at start-up
	 * @return the problems found in the data files (missing catalogues, force types or entries, a
	 *         catalogue of another game system); empty if none
	 */
	public List<ErrorInfo> loadRoster(Roster roster, HashMap<Catalogue, List<Selection>> favourites, GameSystem gameSystem,
			boolean viewOnly, int dataFormatVersion) {
		this.roster = roster;
		this.editing = !viewOnly;
		this.favourites = favourites == null ? new HashMap<Catalogue, List<Selection>>() : favourites;
		this.forceFavourites.clear();
		this.forceRules.clear();
		DataRepository.getGameData().setGameSystem(gameSystem);
		DataRepository.getCatalogueHandlers().clear();
		for (Catalogue catalogue : this.favourites.keySet()) {
			addCatalogue(catalogue, null);
		}
		if (roster.getId() == null) {
			roster.setId(StringUtils.generateId());
		}
		List<ErrorInfo> problems = new ArrayList<>();
		for (Force force : getForces()) {
			prepareForce(force, problems);
		}
		recalculate();
		return problems;
	}

	/**
	 * Validates the current roster and stores its points: the blocking errors, a roster over its
	 * points limit (0 = none), each force type's and category's selections, points and percentage
	 * of the roster points against its limits (categories after the game system's modifiers), and
	 * each entry's and group's selections under its parent (top-level ones per force).
	 *
	 * @return all current validation messages; empty if the roster is valid
	 */
	public List<ErrorInfo> getValidationMessages() {
		List<ErrorInfo> messages = getBlockingErrors();
		if (!isEditingRoster()) {
			return messages;
		}
		recalculate();
		if (roster.getPointsLimit() > 0 && roster.getPoints() > roster.getPointsLimit()) {
			messages.add(new ErrorInfo(roster, "Roster has " + DisplayUtils.formatNumber(roster.getPoints()) + " points (limit "
					+ DisplayUtils.formatNumber(roster.getPointsLimit()) + ")"));
		}
		for (Force force : getForces()) {
			validateForce(force, messages);
		}
		return messages;
	}

	/**
	 * Gets the validation messages that forbid saving: the roster no longer matches its data
	 * (a force's catalogue or force type, or a selection's entry, is missing). Limits that are not
	 * met only ask for confirmation.
	 *
	 * @return the blocking errors; empty if the roster may be saved
	 */
	public List<ErrorInfo> getBlockingErrors() {
		List<ErrorInfo> errors = new ArrayList<>();
		if (!isEditingRoster()) {
			return errors;
		}
		for (Force force : getForces()) {
			EntryRules rules = getCatalogueHandler(force);
			if (rules == null) {
				errors.add(new ErrorInfo(force, "The catalogue of " + getLabel(force) + " is not loaded"));
				continue;
			}
			if (DataRepository.getGameData().getForceType(force.getForceTypeId()) == null) {
				errors.add(new ErrorInfo(force, "The force type of " + getLabel(force) + " is not in the game system"));
			}
			for (Category category : force.getCategories()) {
				addUnknownEntries(category.getSelections(), rules, errors);
			}
		}
		return errors;
	}

	/**
	 * Checks whether the roster has validation messages, so saving asks for confirmation.
	 *
	 * @return true if there are messages
	 */
	public boolean hasValidationErrors() {
		return !getValidationMessages().isEmpty();
	}

	// ---------------------------------------------------------------- selections

	/**
	 * Adds a top-level selection for an entry, with its mandatory children, to the entry's force
	 * and category.
	 *
	 * @param entry the entry
	 * @return the new selections; the first is the top-level one
	 */
	public List<Selection> addEntry(Entry entry) {
		Force force = getForce(entry);
		EntryRules rules = getCatalogueHandler(force);
		if (rules == null) {
			throw new IllegalArgumentException("No force of the roster holds the entry " + entry.getName());
		}
		EntryGroup group = rules.findGroup(rules.getRootItems(), entry);
		Selection selection = createSelection(entry, group, rules, force);
		getEntryCategory(force, entry).getSelections().add(selection);
		recalculate();
		List<Selection> selections = new ArrayList<>();
		collectSelections(selection, selections);
		return selections;
	}

	/**
	 * Checks whether a favourite can be copied into the roster.
	 *
	 * @param favourite the favourite selection
	 * @return true if it can
	 */
	public boolean canAddSelection(Selection favourite) {
		Force force = getFavouriteForce(favourite);
		EntryRules rules = getCatalogueHandler(force);
		Entry entry = rules == null ? null : rules.getEntry(favourite.getEntryId());
		return entry != null && !rules.isHidden(entry, force);
	}

	/**
	 * Copies a favourite into the roster, in the favourite's own force.
	 *
	 * @param favourite the favourite selection
	 * @return the new selection
	 */
	public Selection addSelection(Selection favourite) {
		Force force = getFavouriteForce(favourite);
		EntryRules rules = getCatalogueHandler(force);
		Selection selection = favourite.copy();
		renewIds(selection);
		getEntryCategory(force, rules.getEntry(favourite.getEntryId())).getSelections().add(selection);
		recalculate();
		return selection;
	}

	/**
	 * Adds one child selection for an entry (with its required children) under a selection. A
	 * counted entry that is already selected counts up instead.
	 *
	 * @param parent the parent selection
	 * @param entry the entry
	 * @return the new selection, or none if an existing one counted up
	 */
	public List<Selection> addChildSelections(Selection parent, Entry entry) {
		Force force = getForce(parent);
		EntryRules rules = getCatalogueHandler(parent);
		Entry parentEntry = rules.getEntry(parent.getEntryId());
		EntryGroup group = parentEntry == null ? null : rules.findGroup(rules.getChildItems(parentEntry), entry);
		List<Selection> added = addChild(parent, entry, group, 1, rules, force);
		recalculate();
		return added;
	}

	/**
	 * Removes a selection. A counted child selection (number above 1) counts down instead.
	 *
	 * @param parent the roster Category or Selection that holds it
	 * @param selection the selection, may be null
	 * @return a modifiable list of the roster objects whose tree nodes must go: the selection, or
	 *         nothing if it counted down
	 */
	public List<Object> removeSelection(Object parent, Selection selection) {
		List<Object> removed = new ArrayList<>();
		if (selection == null) {
			return removed;
		}
		if (parent instanceof Selection && selection.getNumber() > 1) {
			selection.setNumber(selection.getNumber() - 1);
		} else {
			getSiblings(parent).remove(selection);
			removed.add(selection);
		}
		recalculate();
		return removed;
	}

	/**
	 * Adds a deep copy of a selection, with new ids, after it under the same parent.
	 *
	 * @param parent the roster Category or Selection that holds it
	 * @param selection the selection
	 * @return the copy
	 */
	public Selection duplicate(Object parent, Selection selection) {
		Selection copy = selection.copy();
		renewIds(copy);
		List<Selection> siblings = getSiblings(parent);
		siblings.add(siblings.indexOf(selection) + 1, copy);
		recalculate();
		return copy;
	}

	/**
	 * Checks whether a selection of an entry may be removed: it is top level, or its entry and
	 * its group keep their minimums under the parent.
	 *
	 * @param parent the parent selection, or null for a top-level selection
	 * @param entry the entry
	 * @return true if it may be removed
	 */
	public boolean canRemove(Selection parent, Entry entry) {
		if (parent == null || entry == null) {
			return true;
		}
		Force force = getForce(parent);
		EntryRules rules = getCatalogueHandler(parent);
		if (countSelections(parent, entry, true) <= rules.getMinSelections(entry, force)) {
			return false;
		}
		Entry parentEntry = rules.getEntry(parent.getEntryId());
		EntryGroup group = parentEntry == null ? null : rules.findGroup(rules.getChildItems(parentEntry), entry);
		return group == null || countGroupSelections(parent, group, true) > rules.getGroupMinSelections(group, force);
	}

	/**
	 * Creates a selection for an entry that is not added to the roster, for previews and prices.
	 *
	 * @param entry the entry
	 * @param parent what it would be added to (a roster Category, a Selection, ...)
	 * @return the selection
	 */
	public Selection createSelection(Entry entry, Object parent) {
		Force force = null;
		if (parent instanceof Category) {
			force = getContainer(parent);
		} else if (parent instanceof Selection) {
			force = getSelectionForce((Selection) parent);
		}
		if (force == null) {
			force = getForce(entry);
		}
		EntryRules rules = getCatalogueHandler(force);
		Selection selection;
		if (rules == null) {
			selection = new Selection();
			selection.setId(StringUtils.generateId());
			selection.setEntryId(entry.getId());
			selection.setName(entry.getName());
			selection.setPoints(entry.getPoints());
		} else {
			selection = createSelection(entry, null, rules, force);
			storePoints(selection, force);
		}
		previewForces.put(selection, force);
		return selection;
	}

	/**
	 * Gets the force an entry's selection would be added to: the first force of the entry's
	 * catalogue that has the entry's category (forces of one catalogue share its entries).
	 *
	 * @param entry the entry
	 * @return the force, or null if no force has the entry's catalogue
	 */
	public Force getForce(Entry entry) {
		Force first = null;
		for (Force force : getForces()) {
			EntryRules rules = getCatalogueHandler(force);
			if (entry != null && rules != null && rules.contains(entry)) {
				if (getCategory(force, entry.getCategoryId()) != null) {
					return force;
				}
				if (first == null) {
					first = force;
				}
			}
		}
		return first;
	}

	/**
	 * Checks whether an entry is currently hidden in a force, modifiers applied.
	 *
	 * @param force the force
	 * @param entry the entry
	 * @return true if hidden
	 */
	public boolean isHidden(Force force, Entry entry) {
		EntryRules rules = getCatalogueHandler(force);
		return rules == null ? entry.isHidden() : rules.isHidden(entry, force);
	}

	/**
	 * Gets the child entries and entry groups of a selection's entry, in display order: entries,
	 * linked entries, groups, linked groups. Hidden entries without a selection are left out.
	 *
	 * @param selection the selection
	 * @return the Entry and EntryGroup objects
	 */
	public List<Object> getChildItems(Selection selection) {
		EntryRules rules = getCatalogueHandler(selection);
		Entry entry = rules == null ? null : rules.getEntry(selection.getEntryId());
		return entry == null ? new ArrayList<Object>() : visibleItems(selection, rules.getChildItems(entry), rules);
	}

	/**
	 * Gets the entries and nested groups of an entry group under a selection, in display order.
	 *
	 * @param parent the parent selection
	 * @param entryGroup the entry group
	 * @return the Entry and EntryGroup objects
	 */
	public List<Object> getGroupItems(Selection parent, EntryGroup entryGroup) {
		EntryRules rules = getCatalogueHandler(parent);
		return visibleItems(parent, rules.getGroupItems(entryGroup), rules);
	}

	/**
	 * Counts the selections of an entry under a selection.
	 *
	 * @param parent the parent selection
	 * @param entry the entry
	 * @param flag true to add up their numbers, false to count the selections
	 * @return the count
	 */
	public int countSelections(Selection parent, Entry entry, boolean flag) {
		return count(parent.getSelections(), Collections.singleton(entry.getId()), true, flag);
	}

	/**
	 * Counts the selections picked from an entry group (or the groups nested in it) under a
	 * selection.
	 *
	 * @param parent the parent selection
	 * @param entryGroup the entry group
	 * @param flag true to add up their numbers, false to count the selections
	 * @return the count
	 */
	public int countGroupSelections(Selection parent, EntryGroup entryGroup, boolean flag) {
		return count(parent.getSelections(), getCatalogueHandler(parent).getGroupIds(entryGroup), false, flag);
	}

	// ---------------------------------------------------------------- points

	/**
	 * Gets the points cost of a selection, modifiers and children included.
	 *
	 * @param selection the selection
	 * @return the points
	 */
	public double getSelectionPoints(Selection selection) {
		return getPoints(selection, getSelectionForce(selection));
	}

	/**
	 * Gets the points of a force: its categories' and its child forces'.
	 *
	 * @param force the force
	 * @param scope the scope, or null for the whole force total
	 * @return the points
	 */
	public double getForcePoints(Force force, PointsScope scope) {
		double points = 0;
		for (Category category : force.getCategories()) {
			points += getCategoryPoints(category, scope);
		}
		for (Force child : force.getForces()) {
			points += getForcePoints(child, scope);
		}
		return points;
	}

	/**
	 * Gets the points of a roster category.
	 *
	 * @param category the roster category
	 * @param scope the scope, or null for the whole category total
	 * @return the points
	 */
	public double getCategoryPoints(Category category, PointsScope scope) {
		Force force = getContainer(category);
		double points = 0;
		for (Selection selection : category.getSelections()) {
			points += getPoints(selection, force);
		}
		return points;
	}

	// ---------------------------------------------------------------- forces

	/**
	 * Adds a top-level force with its catalogue and favourites.
	 *
	 * @param force the force
	 * @param catalogue its catalogue
	 * @param favourites the catalogue's favourite selections
	 * @param flag callers pass false
	 * @return the problems found in the data files; empty if none
	 */
	public List<ErrorInfo> addForce(Force force, Catalogue catalogue, List<Selection> favourites, boolean flag) {
		roster.getForces().add(force);
		return addedForce(force, catalogue, favourites);
	}

	/**
	 * Adds a force nested in another, with its catalogue and favourites.
	 *
	 * @param parent the parent force
	 * @param force the force
	 * @param catalogue its catalogue
	 * @param favourites the catalogue's favourite selections
	 * @param flag callers pass false
	 * @return the problems found in the data files; empty if none
	 */
	public List<ErrorInfo> addChildForce(Force parent, Force force, Catalogue catalogue, List<Selection> favourites,
			boolean flag) {
		parent.getForces().add(force);
		return addedForce(force, catalogue, favourites);
	}

	/**
	 * Removes a top-level force.
	 *
	 * @param force the force
	 * @return the removed force and its descendants; the rules of a catalogue no force uses any
	 *         more are dropped
	 */
	public List<Force> removeForce(Force force) {
		roster.getForces().remove(force);
		return removedForce(force);
	}

	/**
	 * Removes a nested force.
	 *
	 * @param parent the parent force
	 * @param force the force
	 * @return the removed force and its descendants
	 */
	public List<Force> removeChildForce(Force parent, Force force) {
		parent.getForces().remove(force);
		return removedForce(force);
	}

	// ---------------------------------------------------------------- favourites

	/**
	 * Adds a favourite of a catalogue, with a copy (same id) for every force of that catalogue.
	 * The favourite first gets new ids, so it never shares one with the roster's selection.
	 *
	 * @param catalogue the catalogue
	 * @param favourite the favourite selection
	 */
	public void addFavourite(Catalogue catalogue, Selection favourite) {
		renewIds(favourite);
		List<Selection> catalogueFavourites = favourites.get(catalogue);
		if (catalogueFavourites != null) {
			catalogueFavourites.add(favourite.copy());
		}
		for (Force force : getForcesFor(catalogue)) {
			getForceFavourites(force).add(favourite.copy());
		}
	}

	/**
	 * Gets a force's copy of a favourite.
	 *
	 * @param force the force
	 * @param favouriteId the favourite's id
	 * @return the force's copy
	 */
	public Selection getFavourite(Force force, String favouriteId) {
		return findById(getForceFavourites(force), favouriteId);
	}

	/**
	 * Gets a force's copies of its catalogue's favourites.
	 *
	 * @param force the force
	 * @return the favourites
	 */
	public List<Selection> getFavourites(Force force) {
		return new ArrayList<>(getForceFavourites(force));
	}

	/**
	 * Removes a favourite and every force's copy of it.
	 *
	 * @param favourite the favourite selection
	 */
	public void removeFavouriteSelection(Selection favourite) {
		List<List<Selection>> lists = new ArrayList<>(favourites.values());
		lists.addAll(forceFavourites.values());
		for (List<Selection> list : lists) {
			list.removeIf(s -> s == favourite || (s.getId() != null && s.getId().equals(favourite.getId())));
		}
	}

	/**
	 * Re-syncs a force's favourites with the favourite set of its catalogue in the (reloaded)
	 * settings.
	 *
	 * @param force the force
	 */
	public void updateFavourites(Force force) {
		List<Selection> stored = AppUtils.getSettings().getFavouriteSet(force.getCatalogueId()).copy().getSelections();
		forceFavourites.put(force, stored);
		for (Catalogue catalogue : favourites.keySet()) {
			if (catalogue.getId() != null && catalogue.getId().equals(force.getCatalogueId())) {
				favourites.put(catalogue, copyAll(stored));
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Measures a value a condition tests or a repeating modifier counts.
	 *
	 * @param parentId "roster" (the whole roster), "force" (the force), or the id of a
	 *        game-system category (that category in the force)
	 * @param childId an entry or entry group id to count only its selections (at any depth), or
	 *        empty for the top-level selections
	 * @param field "selections" (their number), "points" or "percentage" (of the roster points)
	 * @param force the force, or null for all forces
	 * @return the value; 0 without a roster or for an unknown field
	 */
	double measure(String parentId, String childId, String field, Force force) {
		if (roster == null) {
			return 0;
		}
		boolean wasMeasuring = measuring;
		measuring = true;
		try {
			double[] totals = new double[2];
			for (Force f : getForces()) {
				if (force != null && f != force && !ROSTER.equals(parentId)) {
					continue;
				}
				for (Category category : f.getCategories()) {
					if (ROSTER.equals(parentId) || FORCE.equals(parentId) || Objects.equals(parentId, category.getCategoryId())) {
						for (Selection selection : category.getSelections()) {
							measureSelection(selection, childId, f, totals);
						}
					}
				}
			}
			if (CategoryFields.SELECTIONS.toString().equals(field)) {
				return totals[0];
			} else if (CategoryFields.POINTS.toString().equals(field)) {
				return totals[1];
			} else if (CategoryFields.PERCENTAGE.toString().equals(field)) {
				double rosterPoints = 0;
				for (Force f : roster.getForces()) {
					rosterPoints += getForcePoints(f, null);
				}
				return rosterPoints == 0 ? 0 : totals[1] * 100 / rosterPoints;
			}
			return 0;
		} finally {
			measuring = wasMeasuring;
		}
	}

	/**
	 * Counts how often a repeating modifier applies: numRepeats times for every incrementValue of
	 * the measured field.
	 */
	double countRepeats(int numRepeats, double incrementValue, String field, String parentId, Force force) {
		if (incrementValue <= 0) {
			return 0;
		}
		return numRepeats * Math.floor(measure(parentId, null, field, force) / incrementValue);
	}

	/**
	 * Applies a modifier: "set" gives the amount, "increment" adds it, "decrement" subtracts it.
	 */
	static double applyModifier(String type, double value, double amount) {
		if (ModifierTypes.SET.toString().equals(type)) {
			return amount;
		} else if (ModifierTypes.INCREMENT.toString().equals(type)) {
			return value + amount;
		} else if (ModifierTypes.DECREMENT.toString().equals(type)) {
			return value - amount;
		}
		return value;
	}

	/**
	 * Compares a measured value with a condition's value; an unknown type never holds.
	 */
	static boolean compare(String type, double actual, double value) {
		if (ConditionTypes.EQUAL_TO.toString().equals(type)) {
			return actual == value;
		} else if (ConditionTypes.NOT_EQUAL_TO.toString().equals(type)) {
			return actual != value;
		} else if (ConditionTypes.AT_LEAST.toString().equals(type)) {
			return actual >= value;
		} else if (ConditionTypes.AT_MOST.toString().equals(type)) {
			return actual <= value;
		} else if (ConditionTypes.GREATER_THAN.toString().equals(type)) {
			return actual > value;
		} else if (ConditionTypes.LESS_THAN.toString().equals(type)) {
			return actual < value;
		}
		return false;
	}

	private void measureSelection(Selection selection, String childId, Force force, double[] totals) {
		if (StringUtils.isEmpty(childId) || childId.equals(selection.getEntryId()) || childId.equals(selection.getEntryGroupId())) {
			totals[0] += selection.getNumber();
			totals[1] += getPoints(selection, force);
		} else {
			for (Selection child : selection.getSelections()) {
				measureSelection(child, childId, force, totals);
			}
		}
	}

	/**
	 * Gets a selection's points: its entry's points (modifiers applied) times its number, plus its
	 * children's. A selection whose entry is unknown keeps its stored points.
	 */
	private double getPoints(Selection selection, Force force) {
		EntryRules rules = forceRules.containsKey(force) ? forceRules.get(force) : getCatalogueHandler(selection);
		Entry entry = rules == null ? null : rules.getEntry(selection.getEntryId());
		if (entry == null) {
			return selection.getPoints();
		}
		double points = (measuring ? entry.getPoints() : rules.getPoints(entry, force)) * selection.getNumber();
		for (Selection child : selection.getSelections()) {
			points += getPoints(child, force);
		}
		return points;
	}

	/**
	 * Stores the points of every selection and of the roster.
	 */
	private void recalculate() {
		if (!isEditingRoster()) {
			return;
		}
		for (Force force : getForces()) {
			for (Category category : force.getCategories()) {
				for (Selection selection : category.getSelections()) {
					storePoints(selection, force);
				}
			}
		}
		double points = 0;
		for (Force force : roster.getForces()) {
			points += getForcePoints(force, null);
		}
		roster.setPoints(points);
	}

	private void storePoints(Selection selection, Force force) {
		for (Selection child : selection.getSelections()) {
			storePoints(child, force);
		}
		selection.setPoints(getPoints(selection, force));
	}

	/**
	 * Gets the force a selection is priced in: its own, the one a preview was made for, the one
	 * holding a favourite, or the first force of its catalogue.
	 */
	private Force getSelectionForce(Selection selection) {
		Force force = getForce(selection);
		force = force != null ? force : previewForces.get(selection);
		force = force != null ? force : getFavouriteForce(selection);
		for (Force f : getForces()) {
			if (force == null && Objects.equals(f.getCatalogueId(), selection.getCatalogueId())) {
				force = f;
			}
		}
		return force;
	}

	// ---------------------------------------------------------------- building

	/**
	 * Loads the rules of a catalogue unless they are, and keeps its favourites unless known.
	 */
	private void addCatalogue(Catalogue catalogue, List<Selection> catalogueFavourites) {
		boolean loaded = false;
		for (EntryRules rules : DataRepository.getCatalogueHandlers()) {
			loaded |= catalogue.equals(rules.getCatalogue());
		}
		if (!loaded) {
			EntryRules rules = new EntryRules();
			rules.prepare(catalogue, DataRepository.getGameData().getGameSystem());
			DataRepository.getCatalogueHandlers().add(rules);
		}
		if (catalogueFavourites != null && !favourites.containsKey(catalogue)) {
			favourites.put(catalogue, catalogueFavourites);
		}
	}

	private List<ErrorInfo> addedForce(Force force, Catalogue catalogue, List<Selection> catalogueFavourites) {
		addCatalogue(catalogue, catalogueFavourites == null ? new ArrayList<Selection>() : catalogueFavourites);
		List<Force> added = new ArrayList<>();
		collectForces(Collections.singletonList(force), added);
		List<ErrorInfo> problems = new ArrayList<>();
		for (Force f : added) {
			prepareForce(f, problems);
		}
		recalculate();
		return problems;
	}

	private List<Force> removedForce(Force force) {
		List<Force> removed = new ArrayList<>();
		collectForces(Collections.singletonList(force), removed);
		for (Force f : removed) {
			forceFavourites.remove(f);
			forceRules.remove(f);
		}
		// The rules and favourites of a catalogue no force uses any more are dropped.
		Iterator<EntryRules> handlers = DataRepository.getCatalogueHandlers().iterator();
		while (handlers.hasNext()) {
			Catalogue catalogue = handlers.next().getCatalogue();
			if (getForcesFor(catalogue).isEmpty()) {
				handlers.remove();
				favourites.remove(catalogue);
			}
		}
		recalculate();
		return removed;
	}

	/**
	 * Gives a force an id, its names, the roster categories of its force type ("(No Category)"
	 * first, then the force type's in order, then any others it already held) and its copies of
	 * the favourites, and reports what its data files lack.
	 */
	private void prepareForce(Force force, List<ErrorInfo> problems) {
		if (force.getId() == null) {
			force.setId(StringUtils.generateId());
		}
		GameSystemManager gameData = DataRepository.getGameData();
		ForceType forceType = gameData.getForceType(force.getForceTypeId());
		EntryRules rules = null;
		for (EntryRules loaded : DataRepository.getCatalogueHandlers()) {
			if (rules == null && loaded.getCatalogue() != null && Objects.equals(loaded.getCatalogue().getId(), force.getCatalogueId())) {
				rules = loaded;
			}
		}
		if (rules != null && forceRules.containsValue(rules)) {
			Catalogue copy = copy(rules.getCatalogue());
			rules = new EntryRules();
			rules.prepare(copy, gameData.getGameSystem());
		}
		if (rules != null) {
			forceRules.put(force, rules);
		}
		if (rules == null) {
			problems.add(new ErrorInfo(force, "The catalogue of " + getLabel(force) + " is not loaded"));
		} else {
			Catalogue catalogue = rules.getCatalogue();
			if (gameData.hasGameSystem() && !Objects.equals(gameData.getGameSystem().getId(), catalogue.getGameSystemId())) {
				problems.add(new ErrorInfo(force, "The catalogue " + catalogue.getName() + " is not for the game system "
						+ gameData.getGameSystem().getName()));
			}
			if (force.getCatalogueName() == null) {
				force.setCatalogueName(catalogue.getName());
				force.setCatalogueRevision(catalogue.getRevision());
			}
			for (Category category : force.getCategories()) {
				setCatalogueId(category.getSelections(), force.getCatalogueId());
				addUnknownEntries(category.getSelections(), rules, problems);
			}
		}
		if (forceType == null) {
			problems.add(new ErrorInfo(force, "The force type of " + getLabel(force) + " is not in the game system"));
		} else if (force.getForceTypeName() == null) {
			force.setForceTypeName(forceType.getName());
		}
		List<Category> categories = new ArrayList<>();
		categories.add(getOrCreateCategory(force, EntryRules.NO_CATEGORY, EntryRules.NO_CATEGORY));
		for (net.zalberia.model.gamesystem.Category category : gameData.getCategories(forceType)) {
			categories.add(getOrCreateCategory(force, category.getId(), category.getName()));
		}
		for (Category category : force.getCategories()) {
			if (!categories.contains(category)) {
				categories.add(category);
			}
		}
		force.getCategories().clear();
		force.getCategories().addAll(categories);
		List<Selection> stored = new ArrayList<>();
		for (Map.Entry<Catalogue, List<Selection>> entry : favourites.entrySet()) {
			if (Objects.equals(entry.getKey().getId(), force.getCatalogueId())) {
				stored = copyAll(entry.getValue());
			}
		}
		forceFavourites.put(force, stored);
	}

	private Category getOrCreateCategory(Force force, String categoryId, String name) {
		Category category = getCategory(force, categoryId);
		if (category == null) {
			category = new Category();
			category.setCategoryId(categoryId);
			force.getCategories().add(category);
		}
		category.setName(name);
		return category;
	}

	/** Gets the roster category of a force an entry's selections go to. */
	private Category getEntryCategory(Force force, Entry entry) {
		Category category = getCategory(force, EntryRules.getCategoryId(entry));
		return category != null ? category : getOrCreateCategory(force, EntryRules.NO_CATEGORY, EntryRules.NO_CATEGORY);
	}

	/**
	 * Creates a selection of an entry with the children its entries' and groups' minimums
	 * require.
	 */
	private Selection createSelection(Entry entry, EntryGroup group, EntryRules rules, Force force) {
		Selection selection = new Selection();
		selection.setId(StringUtils.generateId());
		selection.setEntryId(entry.getId());
		selection.setEntryGroupId(group == null ? null : group.getId());
		selection.setCatalogueId(rules.getCatalogue().getId());
		selection.setName(entry.getName());
		addRequiredChildren(selection, rules.getChildItems(entry), null, rules, force);
		return selection;
	}

	/**
	 * Adds the children the minimums of the items require. A group short of its minimum gets its
	 * first entry.
	 */
	private void addRequiredChildren(Selection parent, List<Object> items, EntryGroup group, EntryRules rules, Force force) {
		for (Object item : items) {
			if (item instanceof Entry) {
				Entry entry = (Entry) item;
				int missing = rules.getMinSelections(entry, force) - countSelections(parent, entry, true);
				if (missing > 0 && !rules.isHidden(entry, force)) {
					addChild(parent, entry, group, missing, rules, force);
				}
			} else {
				EntryGroup child = (EntryGroup) item;
				List<Object> childItems = rules.getGroupItems(child);
				addRequiredChildren(parent, childItems, child, rules, force);
				int missing = rules.getGroupMinSelections(child, force) - countGroupSelections(parent, child, true);
				Entry first = rules.firstEntry(child);
				if (missing > 0 && first != null) {
					EntryGroup inner = rules.findGroup(childItems, first);
					addChild(parent, first, inner == null ? child : inner, missing, rules, force);
				}
			}
		}
	}

	/**
	 * Adds a number of selections of an entry under a parent: separate selections, or one counted
	 * selection (an existing one counts up).
	 *
	 * @return the selections created
	 */
	private List<Selection> addChild(Selection parent, Entry entry, EntryGroup group, int number, EntryRules rules, Force force) {
		List<Selection> added = new ArrayList<>();
		boolean separate = rules.requiresSeparateSelections(entry);
		Selection existing = findSelection(parent, entry);
		if (existing != null && !separate) {
			existing.setNumber(existing.getNumber() + number);
			return added;
		}
		for (int i = 0; i < (separate ? number : 1); i++) {
			Selection child = createSelection(entry, group, rules, force);
			child.setNumber(separate ? 1 : number);
			parent.getSelections().add(child);
			added.add(child);
		}
		return added;
	}

	/** Drops the hidden entries that have no selection under the parent. */
	private List<Object> visibleItems(Selection parent, List<Object> items, EntryRules rules) {
		Force force = getSelectionForce(parent);
		List<Object> visible = new ArrayList<>();
		for (Object item : items) {
			if (!(item instanceof Entry) || !rules.isHidden((Entry) item, force) || hasSelection(parent, ((Entry) item).getId())) {
				visible.add(item);
			}
		}
		return visible;
	}

	private static List<Selection> getSiblings(Object parent) {
		return parent instanceof Selection ? ((Selection) parent).getSelections() : ((Category) parent).getSelections();
	}

	/** Gets the force whose copies of the favourites hold a favourite. */
	private Force getFavouriteForce(Selection favourite) {
		Force byId = null;
		for (Map.Entry<Force, List<Selection>> entry : forceFavourites.entrySet()) {
			for (Selection selection : entry.getValue()) {
				if (selection == favourite) {
					return entry.getKey();
				}
				if (byId == null && Objects.equals(selection.getId(), favourite.getId())) {
					byId = entry.getKey();
				}
			}
		}
		return byId;
	}

	private List<Selection> getForceFavourites(Force force) {
		return forceFavourites.computeIfAbsent(force, f -> new ArrayList<Selection>());
	}

	// ---------------------------------------------------------------- validation

	private void validateForce(Force force, List<ErrorInfo> messages) {
		GameSystemManager gameData = DataRepository.getGameData();
		ForceType forceType = gameData.getForceType(force.getForceTypeId());
		String label = getLabel(force);
		if (forceType != null) {
			checkLimit(messages, force, label, getForceValue(force, false, ForceType::isCountTowardsParentMinSelections), forceType.getMinSelections(), true, SELECTIONS);
			checkLimit(messages, force, label, getForceValue(force, false, ForceType::isCountTowardsParentMaxSelections), forceType.getMaxSelections(), false, SELECTIONS);
			checkLimit(messages, force, label, getForceValue(force, true, ForceType::isCountTowardsParentMinPoints), forceType.getMinPoints(), true, POINTS);
			checkLimit(messages, force, label, getForceValue(force, true, ForceType::isCountTowardsParentMaxPoints), forceType.getMaxPoints(), false, POINTS);
			checkLimit(messages, force, label, getPercentage(getForceValue(force, true, ForceType::isCountTowardsParentMinPercentage)), forceType.getMinPercentage(), true, PERCENTAGE);
			checkLimit(messages, force, label, getPercentage(getForceValue(force, true, ForceType::isCountTowardsParentMaxPercentage)), forceType.getMaxPercentage(), false, PERCENTAGE);
		}
		for (net.zalberia.model.gamesystem.Category category : gameData.getCategories(forceType)) {
			String id = category.getId();
			String name = category.getName() + " in " + label;
			checkLimit(messages, force, name, getCategoryValue(force, id, false, net.zalberia.model.gamesystem.Category::isCountTowardsParentMinSelections),
					modifyLimit(category, ModifierFields.MIN_SELECTIONS, category.getMinSelections(), force), true, SELECTIONS);
			checkLimit(messages, force, name, getCategoryValue(force, id, false, net.zalberia.model.gamesystem.Category::isCountTowardsParentMaxSelections),
					modifyLimit(category, ModifierFields.MAX_SELECTIONS, category.getMaxSelections(), force), false, SELECTIONS);
			checkLimit(messages, force, name, getCategoryValue(force, id, true, net.zalberia.model.gamesystem.Category::isCountTowardsParentMinPoints),
					modifyLimit(category, ModifierFields.MIN_POINTS, category.getMinPoints(), force), true, POINTS);
			checkLimit(messages, force, name, getCategoryValue(force, id, true, net.zalberia.model.gamesystem.Category::isCountTowardsParentMaxPoints),
					modifyLimit(category, ModifierFields.MAX_POINTS, category.getMaxPoints(), force), false, POINTS);
			checkLimit(messages, force, name, getPercentage(getCategoryValue(force, id, true, net.zalberia.model.gamesystem.Category::isCountTowardsParentMinPercentage)),
					modifyLimit(category, ModifierFields.MIN_PERCENTAGE, category.getMinPercentage(), force), true, PERCENTAGE);
			checkLimit(messages, force, name, getPercentage(getCategoryValue(force, id, true, net.zalberia.model.gamesystem.Category::isCountTowardsParentMaxPercentage)),
					modifyLimit(category, ModifierFields.MAX_PERCENTAGE, category.getMaxPercentage(), force), false, PERCENTAGE);
		}
		EntryRules rules = getCatalogueHandler(force);
		if (rules == null) {
			return;
		}
		List<Selection> topLevel = new ArrayList<>();
		for (Category category : force.getCategories()) {
			topLevel.addAll(category.getSelections());
		}
		// Top-level entries count per force, and only those of the force's categories.
		List<Object> rootItems = new ArrayList<>();
		for (Object item : rules.getRootItems()) {
			if (!(item instanceof Entry) || getCategory(force, EntryRules.getCategoryId((Entry) item)) != null) {
				rootItems.add(item);
			}
		}
		checkItems(messages, force, label, topLevel, rootItems, rules, force);
		for (Selection selection : topLevel) {
			validateSelection(selection, rules, force, messages);
		}
	}

	private void validateSelection(Selection selection, EntryRules rules, Force force, List<ErrorInfo> messages) {
		Entry entry = rules.getEntry(selection.getEntryId());
		if (entry != null) {
			checkItems(messages, selection, DisplayUtils.getSelectionName(selection), selection.getSelections(), rules.getChildItems(entry), rules, force);
		}
		for (Selection child : selection.getSelections()) {
			validateSelection(child, rules, force, messages);
		}
	}

	/**
	 * Checks the number of selections of each entry and group among the selections under one
	 * parent. Hidden entries without selections are skipped.
	 */
	private void checkItems(List<ErrorInfo> messages, Object source, String where, List<Selection> selections, List<Object> items,
			EntryRules rules, Force force) {
		for (Object item : items) {
			if (item instanceof Entry) {
				Entry entry = (Entry) item;
				int count = count(selections, Collections.singleton(entry.getId()), true, true);
				if (count > 0 || !rules.isHidden(entry, force)) {
					String name = entry.getName() + " in " + where;
					checkLimit(messages, source, name, count, rules.getMinSelections(entry, force), true, SELECTIONS);
					checkLimit(messages, source, name, count, rules.getMaxSelections(entry, force), false, SELECTIONS);
				}
			} else {
				EntryGroup group = (EntryGroup) item;
				int count = count(selections, rules.getGroupIds(group), false, true);
				String name = group.getName() + " in " + where;
				checkLimit(messages, source, name, count, rules.getGroupMinSelections(group, force), true, SELECTIONS);
				checkLimit(messages, source, name, count, rules.getGroupMaxSelections(group, force), false, SELECTIONS);
				checkItems(messages, source, where, selections, rules.getGroupItems(group), rules, force);
			}
		}
	}

	/**
	 * Adds a message if a value is below a minimum (0 = none) or above a maximum (-1 = none).
	 */
	private static void checkLimit(List<ErrorInfo> messages, Object source, String label, double value, double limit, boolean minimum,
			String unit) {
		if (minimum ? limit > 0 && value < limit : limit >= 0 && value > limit) {
			String percent = unit == PERCENTAGE ? "%" : "";
			messages.add(new ErrorInfo(source, label + " has " + DisplayUtils.formatNumber(Math.round(value * 10) / 10.0) + unit
					+ (minimum ? " (minimum " : " (maximum ") + DisplayUtils.formatNumber(limit) + percent + ")"));
		}
	}

	private double getPercentage(double points) {
		return roster.getPoints() == 0 ? 0 : points * 100 / roster.getPoints();
	}

	/**
	 * Gets a force's number of top-level selections or its points, plus those of the child forces
	 * whose force type counts towards this limit of its parent.
	 */
	private double getForceValue(Force force, boolean points, Predicate<ForceType> counts) {
		double value = 0;
		for (Category category : force.getCategories()) {
			value += getOwnValue(category, points, force);
		}
		for (Force child : force.getForces()) {
			ForceType forceType = DataRepository.getGameData().getForceType(child.getForceTypeId());
			if (forceType != null && counts.test(forceType)) {
				value += getForceValue(child, points, counts);
			}
		}
		return value;
	}

	/**
	 * Gets the number of selections or points of a force's category, plus those of the same
	 * category in the child forces where it counts towards this limit of its parent.
	 */
	private double getCategoryValue(Force force, String categoryId, boolean points,
			Predicate<net.zalberia.model.gamesystem.Category> counts) {
		Category category = getCategory(force, categoryId);
		double value = category == null ? 0 : getOwnValue(category, points, force);
		for (Force child : force.getForces()) {
			ForceType forceType = DataRepository.getGameData().getForceType(child.getForceTypeId());
			for (net.zalberia.model.gamesystem.Category childCategory : DataRepository.getGameData().getCategories(forceType)) {
				if (categoryId.equals(childCategory.getId()) && counts.test(childCategory)) {
					value += getCategoryValue(child, categoryId, points, counts);
				}
			}
		}
		return value;
	}

	private double getOwnValue(Category category, boolean points, Force force) {
		double value = 0;
		for (Selection selection : category.getSelections()) {
			value += points ? getPoints(selection, force) : selection.getNumber();
		}
		return value;
	}

	/**
	 * Applies a game-system category's modifiers of a field whose conditions hold to a limit.
	 */
	private double modifyLimit(net.zalberia.model.gamesystem.Category category, ModifierFields field, double value, Force force) {
		for (Modifier modifier : category.getModifiers()) {
			if (field.toString().equals(modifier.getField()) && holds(modifier.getConditions(), modifier.getConditionGroups(), null, force)) {
				double times = modifier.isRepeat() ? countRepeats(modifier.getNumRepeats(), modifier.getIncrementValue(),
						modifier.getIncrementField(), modifier.getIncrementParentId(), force) : 1;
				value = applyModifier(modifier.getType(), value, modifier.getValue() * times);
			}
		}
		return value;
	}

	/**
	 * Checks game-system conditions and condition groups: all must hold, or any for the type
	 * "or". None always holds.
	 */
	private boolean holds(List<Condition> conditions, List<ConditionGroup> groups, String type, Force force) {
		List<Boolean> results = new ArrayList<>();
		for (Condition condition : conditions) {
			results.add(compare(condition.getType(), measure(condition.getParentId(), null, condition.getField(), force), condition.getValue()));
		}
		for (ConditionGroup group : groups) {
			results.add(holds(group.getConditions(), group.getConditionGroups(), group.getType(), force));
		}
		if (ConditionGroupTypes.OR.toString().equals(type)) {
			return results.isEmpty() || results.contains(Boolean.TRUE);
		}
		return !results.contains(Boolean.FALSE);
	}

	private void addUnknownEntries(List<Selection> selections, EntryRules rules, List<ErrorInfo> errors) {
		for (Selection selection : selections) {
			if (rules.getEntry(selection.getEntryId()) == null) {
				errors.add(new ErrorInfo(selection, DisplayUtils.getSelectionName(selection) + " is not in the catalogue "
						+ rules.getCatalogue().getName()));
			} else {
				addUnknownEntries(selection.getSelections(), rules, errors);
			}
		}
	}

	/**
	 * Copies a catalogue through its XML form.
	 */
	private static Catalogue copy(Catalogue catalogue) {
		try {
			if (catalogueContext == null) {
				catalogueContext = JAXBContext.newInstance(Catalogue.class);
			}
			StringWriter xml = new StringWriter();
			catalogueContext.createMarshaller().marshal(catalogue, xml);
			return (Catalogue) catalogueContext.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
		} catch (JAXBException e) {
			throw new IllegalStateException("The catalogue " + catalogue.getName() + " cannot be copied", e);
		}
	}

	private static String getLabel(Force force) {
		return force.getCatalogueName() + " - " + force.getForceTypeName();
	}

	private static int count(List<Selection> selections, Set<String> ids, boolean byEntry, boolean numbers) {
		int count = 0;
		for (Selection selection : selections) {
			if (ids.contains(byEntry ? selection.getEntryId() : selection.getEntryGroupId())) {
				count += numbers ? selection.getNumber() : 1;
			}
		}
		return count;
	}

	private static void setCatalogueId(List<Selection> selections, String catalogueId) {
		for (Selection selection : selections) {
			if (selection.getCatalogueId() == null) {
				selection.setCatalogueId(catalogueId);
			}
			setCatalogueId(selection.getSelections(), catalogueId);
		}
	}

	private static void renewIds(Selection selection) {
		selection.setId(StringUtils.generateId());
		for (Selection child : selection.getSelections()) {
			renewIds(child);
		}
	}

	private static List<Selection> copyAll(List<Selection> selections) {
		List<Selection> copies = new ArrayList<>();
		for (Selection selection : selections) {
			copies.add(selection.copy());
		}
		return copies;
	}

	private static void collectSelections(Selection selection, List<Selection> found) {
		found.add(selection);
		for (Selection child : selection.getSelections()) {
			collectSelections(child, found);
		}
	}

	private static void collectForces(List<Force> forces, List<Force> found) {
		for (Force force : forces) {
			found.add(force);
			collectForces(force.getForces(), found);
		}
	}

	private static Selection findById(List<Selection> selections, String id) {
		for (Selection selection : selections) {
			if (id != null && id.equals(selection.getId())) {
				return selection;
			}
			Selection found = findById(selection.getSelections(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Finds the selection under (or equal to) root whose children hold target.
	 */
	private static Selection findParent(Selection root, Selection target) {
		for (Selection child : root.getSelections()) {
			if (child == target) {
				return root;
			}
			Selection found = findParent(child, target);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Finds the roster category of a force that holds the selection at any depth.
	 */
	private static Category findCategory(Force force, Selection selection) {
		for (Category category : force.getCategories()) {
			for (Selection s : category.getSelections()) {
				if (s == selection || findParent(s, selection) != null) {
					return category;
				}
			}
		}
		return null;
	}
}
