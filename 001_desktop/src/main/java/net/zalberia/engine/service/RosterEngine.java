package net.zalberia.engine.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.zalberia.engine.constants.options.PointsScope;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * Holds the current roster and edits it: loading, adding and removing forces and selections,
 * favourites, points and validation. It also answers look-ups in the roster's tree of forces,
 * roster categories and selections.
 */
public class RosterEngine {

	private Roster roster;

	private boolean editing;

	private HashMap<Catalogue, List<Selection>> favourites = new HashMap<>();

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
		DataRepository.getCatalogueHandlers().clear();
	}

	/**
	 * Closes the roster and clears the state that belongs to it.
	 */
	public void reset() {
		this.roster = null;
		this.editing = false;
		this.favourites = new HashMap<>();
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
	 * Gets the rules of the catalogue a selection or force was built from.
	 *
	 * @param owner a Selection or a Force
	 * @return the catalogue's rules, or null if that catalogue is not loaded
	 */
	public EntryRules getCatalogueHandler(Object owner) {
		String catalogueId = null;
		if (owner instanceof Selection) {
			catalogueId = ((Selection) owner).getCatalogueId();
		} else if (owner instanceof Force) {
			catalogueId = ((Force) owner).getCatalogueId();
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
	 * @param dataFormatVersion the data format version of the program (callers pass 8)
	 * @return the problems found in the data files; empty if none
	 */
	public List<ErrorInfo> loadRoster(Roster roster, HashMap<Catalogue, List<Selection>> favourites, GameSystem gameSystem,
			boolean viewOnly, int dataFormatVersion) {
		throw new UnsupportedOperationException("Loading a roster is not implemented yet");
	}

	/**
	 * Validates the current roster.
	 *
	 * @return all current validation messages; empty if the roster is valid
	 */
	public List<ErrorInfo> getValidationMessages() {
		throw new UnsupportedOperationException("Roster validation is not implemented yet");
	}

	/**
	 * Gets the validation messages that forbid saving.
	 *
	 * @return the blocking errors; empty if the roster may be saved
	 */
	public List<ErrorInfo> getBlockingErrors() {
		throw new UnsupportedOperationException("Roster validation is not implemented yet");
	}

	/**
	 * Checks whether the roster has validation errors that allow saving after confirmation.
	 *
	 * @return true if there are such errors
	 */
	public boolean hasValidationErrors() {
		throw new UnsupportedOperationException("Roster validation is not implemented yet");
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
		throw new UnsupportedOperationException("Adding selections is not implemented yet");
	}

	/**
	 * Checks whether a favourite can be copied into the roster.
	 *
	 * @param favourite the favourite selection
	 * @return true if it can
	 */
	public boolean canAddSelection(Selection favourite) {
		throw new UnsupportedOperationException("Adding selections is not implemented yet");
	}

	/**
	 * Copies a favourite into the roster, in the favourite's own force.
	 *
	 * @param favourite the favourite selection
	 * @return the new selection
	 */
	public Selection addSelection(Selection favourite) {
		throw new UnsupportedOperationException("Adding selections is not implemented yet");
	}

	/**
	 * Adds one child selection for an entry (plus its defaults) under a selection.
	 *
	 * @param parent the parent selection
	 * @param entry the entry
	 * @return the new selections
	 */
	public List<Selection> addChildSelections(Selection parent, Entry entry) {
		throw new UnsupportedOperationException("Adding selections is not implemented yet");
	}

	/**
	 * Removes a selection.
	 *
	 * @param parent the roster Category or Selection that holds it
	 * @param selection the selection
	 * @return a modifiable list of the roster objects whose tree nodes must go
	 */
	public List<Object> removeSelection(Object parent, Selection selection) {
		throw new UnsupportedOperationException("Removing selections is not implemented yet");
	}

	/**
	 * Adds a deep copy of a selection under the same parent.
	 *
	 * @param parent the roster Category or Selection that holds it
	 * @param selection the selection
	 * @return the copy
	 */
	public Selection duplicate(Object parent, Selection selection) {
		throw new UnsupportedOperationException("Duplicating selections is not implemented yet");
	}

	/**
	 * Checks whether a selection of an entry may be removed.
	 *
	 * @param parent the parent selection, or null for a top-level selection
	 * @param entry the entry
	 * @return true if it may be removed
	 */
	public boolean canRemove(Selection parent, Entry entry) {
		throw new UnsupportedOperationException("Removing selections is not implemented yet");
	}

	/**
	 * Creates a selection for an entry that is not added to the roster, for previews and prices.
	 *
	 * @param entry the entry
	 * @param parent what it would be added to (a roster Category, a Selection, ...)
	 * @return the selection
	 */
	public Selection createSelection(Entry entry, Object parent) {
		throw new UnsupportedOperationException("Creating selections is not implemented yet");
	}

	/**
	 * Gets the force an entry's selection would be added to.
	 *
	 * @param entry the entry
	 * @return the force
	 */
	public Force getForce(Entry entry) {
		throw new UnsupportedOperationException("Entry look-ups are not implemented yet");
	}

	/**
	 * Checks whether an entry is currently hidden in a force.
	 *
	 * @param force the force
	 * @param entry the entry
	 * @return true if hidden
	 */
	public boolean isHidden(Force force, Entry entry) {
		throw new UnsupportedOperationException("Entry visibility is not implemented yet");
	}

	/**
	 * Gets the child entries and entry groups of a selection's entry, in display order.
	 *
	 * @param selection the selection
	 * @return the Entry and EntryGroup objects
	 */
	public List<Object> getChildItems(Selection selection) {
		throw new UnsupportedOperationException("Entry look-ups are not implemented yet");
	}

	/**
	 * Gets the entries and nested groups of an entry group under a selection, in display order.
	 *
	 * @param parent the parent selection
	 * @param entryGroup the entry group
	 * @return the Entry and EntryGroup objects
	 */
	public List<Object> getGroupItems(Selection parent, EntryGroup entryGroup) {
		throw new UnsupportedOperationException("Entry look-ups are not implemented yet");
	}

	/**
	 * Counts the selections of an entry under a selection.
	 *
	 * @param parent the parent selection
	 * @param entry the entry
	 * @param flag callers pass true
	 * @return the count
	 */
	public int countSelections(Selection parent, Entry entry, boolean flag) {
		throw new UnsupportedOperationException("Counting selections is not implemented yet");
	}

	/**
	 * Counts the selections picked from an entry group under a selection.
	 *
	 * @param parent the parent selection
	 * @param entryGroup the entry group
	 * @param flag callers pass true
	 * @return the count
	 */
	public int countGroupSelections(Selection parent, EntryGroup entryGroup, boolean flag) {
		throw new UnsupportedOperationException("Counting selections is not implemented yet");
	}

	// ---------------------------------------------------------------- points

	/**
	 * Gets the points cost of a selection, modifiers and children included.
	 *
	 * @param selection the selection
	 * @return the points
	 */
	public double getSelectionPoints(Selection selection) {
		throw new UnsupportedOperationException("Points are not implemented yet");
	}

	/**
	 * Gets the points of a force.
	 *
	 * @param force the force
	 * @param scope the scope, or null for the whole force total
	 * @return the points
	 */
	public double getForcePoints(Force force, PointsScope scope) {
		throw new UnsupportedOperationException("Points are not implemented yet");
	}

	/**
	 * Gets the points of a roster category.
	 *
	 * @param category the roster category
	 * @param scope the scope, or null for the whole category total
	 * @return the points
	 */
	public double getCategoryPoints(Category category, PointsScope scope) {
		throw new UnsupportedOperationException("Points are not implemented yet");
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
		throw new UnsupportedOperationException("Adding forces is not implemented yet");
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
		throw new UnsupportedOperationException("Adding forces is not implemented yet");
	}

	/**
	 * Removes a top-level force.
	 *
	 * @param force the force
	 * @return the removed force and its descendants
	 */
	public List<Force> removeForce(Force force) {
		throw new UnsupportedOperationException("Removing forces is not implemented yet");
	}

	/**
	 * Removes a nested force.
	 *
	 * @param parent the parent force
	 * @param force the force
	 * @return the removed force and its descendants
	 */
	public List<Force> removeChildForce(Force parent, Force force) {
		throw new UnsupportedOperationException("Removing forces is not implemented yet");
	}

	// ---------------------------------------------------------------- favourites

	/**
	 * Adds a favourite of a catalogue, with a copy (same id) for every force of that catalogue.
	 *
	 * @param catalogue the catalogue
	 * @param favourite the favourite selection
	 */
	public void addFavourite(Catalogue catalogue, Selection favourite) {
		throw new UnsupportedOperationException("Favourites are not implemented yet");
	}

	/**
	 * Gets a force's copy of a favourite.
	 *
	 * @param force the force
	 * @param favouriteId the favourite's id
	 * @return the force's copy
	 */
	public Selection getFavourite(Force force, String favouriteId) {
		throw new UnsupportedOperationException("Favourites are not implemented yet");
	}

	/**
	 * Gets a force's copies of its catalogue's favourites.
	 *
	 * @param force the force
	 * @return the favourites
	 */
	public List<Selection> getFavourites(Force force) {
		throw new UnsupportedOperationException("Favourites are not implemented yet");
	}

	/**
	 * Removes a favourite and every force's copy of it.
	 *
	 * @param favourite the favourite selection
	 */
	public void removeFavouriteSelection(Selection favourite) {
		throw new UnsupportedOperationException("Favourites are not implemented yet");
	}

	/**
	 * Re-syncs a force's favourites with the (reloaded) settings.
	 *
	 * @param force the force
	 */
	public void updateFavourites(Force force) {
		throw new UnsupportedOperationException("Favourites are not implemented yet");
	}

	// ---------------------------------------------------------------- helpers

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
