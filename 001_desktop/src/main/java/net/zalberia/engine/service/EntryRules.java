package net.zalberia.engine.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalberia.engine.constants.modifier.ModifierFields;
import net.zalberia.engine.constants.types.ConditionGroupTypes;
import net.zalberia.engine.constants.types.LinkType;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Condition;
import net.zalberia.model.catalogue.ConditionGroup;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Link;
import net.zalberia.model.catalogue.Modifier;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Force;

/**
 * The rules of one catalogue, resolved against its game system: look-ups of its entries, entry
 * groups, profiles and rules by id, and what the entries allow (limits, duplication, children).
 */
public class EntryRules {

	/** The id of the roster category of entries without a category. */
	public static final String NO_CATEGORY = "(No Category)";

	/** The catalogue modifier field of an entry's points. */
	static final String POINTS = "points";

	/** The catalogue modifier field that hides an entry while its value is above 0. */
	static final String HIDDEN = "hidden";

	private Catalogue catalogue;

	private GameSystem gameSystem;

	/**
	 * Instantiates rules for no catalogue yet; {@link #prepare(Catalogue, GameSystem)} sets it.
	 */
	public EntryRules() {
	}

	/**
	 * Prepares the rules for a catalogue and its game system.
	 *
	 * @param catalogue the catalogue
	 * @param gameSystem its game system
	 */
	public void prepare(Catalogue catalogue, GameSystem gameSystem) {
		this.catalogue = catalogue;
		this.gameSystem = gameSystem;
	}

	/**
	 * Gets the catalogue.
	 *
	 * @return the catalogue, or null if not prepared
	 */
	public Catalogue getCatalogue() {
		return catalogue;
	}

	/**
	 * Gets every rule of the catalogue: the shared rules and the rules of all entries. These are
	 * the catalogue's own Rule objects, so changing them changes the catalogue.
	 *
	 * @return a new list of the rules; empty if not prepared
	 */
	public List<Rule> getRules() {
		List<Rule> rules = new ArrayList<>();
		if (catalogue != null) {
			rules.addAll(catalogue.getSharedRules());
			for (Entry entry : getAllEntries()) {
				rules.addAll(entry.getRules());
			}
		}
		return rules;
	}

	/**
	 * Finds an entry of the catalogue (shared or not, at any depth) by id.
	 *
	 * @param id the id
	 * @return the entry, or null if unknown
	 */
	public Entry getEntry(String id) {
		for (Entry entry : getAllEntries()) {
			if (id != null && id.equals(entry.getId())) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Finds an entry group of the catalogue (shared or not, at any depth) by id.
	 *
	 * @param id the id
	 * @return the entry group, or null if unknown
	 */
	public EntryGroup getEntryGroup(String id) {
		for (EntryGroup group : getAllEntryGroups()) {
			if (id != null && id.equals(group.getId())) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Finds a profile of the catalogue (shared or of an entry) by id.
	 *
	 * @param id the id
	 * @return the profile, or null if unknown
	 */
	public Profile getProfile(String id) {
		if (catalogue == null || id == null) {
			return null;
		}
		List<Profile> profiles = new ArrayList<>(catalogue.getSharedProfiles());
		for (Entry entry : getAllEntries()) {
			profiles.addAll(entry.getProfiles());
		}
		for (Profile profile : profiles) {
			if (id.equals(profile.getId())) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * Finds a rule of the catalogue (shared or of an entry) by id.
	 *
	 * @param id the id
	 * @return the rule, or null if unknown
	 */
	public Rule getRule(String id) {
		for (Rule rule : getRules()) {
			if (id != null && id.equals(rule.getId())) {
				return rule;
			}
		}
		return null;
	}

	/**
	 * Checks whether an entry is highlighted (shown bold with a pencil icon): its selections have
	 * child entries or groups to edit.
	 *
	 * @param entry the entry, may be null
	 * @return true if highlighted
	 */
	public boolean isHighlighted(Entry entry) {
		return hasChildren(entry);
	}

	/**
	 * Gets the top-level entries of a game-system category, in a new list the caller may sort.
	 * Entries of the catalogue's top-level groups are included; entries without a category belong
	 * to "(No Category)".
	 *
	 * @param gameSystemCategoryId the id of the game-system category
	 * @return the entries
	 */
	public List<Entry> getEntries(String gameSystemCategoryId) {
		List<Entry> entries = new ArrayList<>();
		for (Entry entry : getRootEntries()) {
			if (getCategoryId(entry).equals(gameSystemCategoryId)) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * Checks whether a selection of the entry may be duplicated: its count is not fixed and more
	 * than one is allowed.
	 *
	 * @param entry the entry, may be null
	 * @return true if allowed
	 */
	public boolean canDuplicate(Entry entry) {
		if (entry == null) {
			return false;
		}
		int max = getMaxSelections(entry);
		return max == -1 || (max > 1 && getMinSelections(entry) != max);
	}

	/**
	 * Checks whether the entry has child entries or groups to choose from.
	 *
	 * @param entry the entry, may be null
	 * @return true if it has children
	 */
	public boolean hasChildren(Entry entry) {
		return entry != null && !getChildItems(entry).isEmpty();
	}

	/**
	 * Gets the minimum number of selections of the entry, modifiers applied, in the force the
	 * roster engine finds for it.
	 *
	 * @param entry the entry
	 * @return the minimum
	 */
	public int getMinSelections(Entry entry) {
		return getMinSelections(entry, engine().getForce(entry));
	}

	/**
	 * Gets the maximum number of selections of the entry, modifiers applied, in the force the
	 * roster engine finds for it.
	 *
	 * @param entry the entry
	 * @return the maximum, -1 for no limit
	 */
	public int getMaxSelections(Entry entry) {
		return getMaxSelections(entry, engine().getForce(entry));
	}

	/**
	 * Checks whether each pick of the entry is a selection of its own (rather than a count): the
	 * entry has children and is not collective.
	 *
	 * @param entry the entry
	 * @return true if picks are separate selections
	 */
	public boolean requiresSeparateSelections(Entry entry) {
		return !entry.isCollective() && hasChildren(entry);
	}

	/**
	 * Gets the minimum number of selections from the group, modifiers applied.
	 *
	 * @param entryGroup the group
	 * @return the minimum
	 */
	public int getGroupMinSelections(EntryGroup entryGroup) {
		return getGroupMinSelections(entryGroup, engine().getForce(firstEntry(entryGroup)));
	}

	/**
	 * Gets the maximum number of selections from the group, modifiers applied.
	 *
	 * @param entryGroup the group
	 * @return the maximum, -1 for no limit
	 */
	public int getGroupMaxSelections(EntryGroup entryGroup) {
		return getGroupMaxSelections(entryGroup, engine().getForce(firstEntry(entryGroup)));
	}

	// Catalogue modifiers change an entry's "points", "minSelections", "maxSelections" or
	// "hidden" (hidden while above 0), and a group's "minSelections" or "maxSelections". Their
	// conditions are measured in the given force (see RosterEngine.measure).

	int getMinSelections(Entry entry, Force force) {
		return (int) Math.round(modify(entry.getMinSelections(), entry.getModifiers(), ModifierFields.MIN_SELECTIONS.toString(), force));
	}

	int getMaxSelections(Entry entry, Force force) {
		return (int) Math.round(modify(entry.getMaxSelections(), entry.getModifiers(), ModifierFields.MAX_SELECTIONS.toString(), force));
	}

	int getGroupMinSelections(EntryGroup group, Force force) {
		return (int) Math.round(modify(group.getMinSelections(), group.getModifiers(), ModifierFields.MIN_SELECTIONS.toString(), force));
	}

	int getGroupMaxSelections(EntryGroup group, Force force) {
		return (int) Math.round(modify(group.getMaxSelections(), group.getModifiers(), ModifierFields.MAX_SELECTIONS.toString(), force));
	}

	double getPoints(Entry entry, Force force) {
		return modify(entry.getPoints(), entry.getModifiers(), POINTS, force);
	}

	boolean isHidden(Entry entry, Force force) {
		return modify(entry.isHidden() ? 1 : 0, entry.getModifiers(), HIDDEN, force) > 0;
	}

	/**
	 * Gets the entries and groups a selection of the entry may hold: its own entries, the entries
	 * it links to, its own groups, then the groups it links to.
	 */
	List<Object> getChildItems(Entry entry) {
		return getItems(entry.getEntries(), entry.getLinks(), entry.getEntryGroups());
	}

	/** Gets the entries and nested groups of a group, in the same order as getChildItems. */
	List<Object> getGroupItems(EntryGroup group) {
		return getItems(group.getEntries(), group.getLinks(), group.getEntryGroups());
	}

	/** Gets the catalogue's top-level entries and groups, in the same order as getChildItems. */
	List<Object> getRootItems() {
		if (catalogue == null) {
			return new ArrayList<>();
		}
		return getItems(catalogue.getEntries(), catalogue.getLinks(), catalogue.getEntryGroups());
	}

	/** Checks whether the entry is one of the catalogue's. */
	boolean contains(Entry entry) {
		return getAllEntries().contains(entry);
	}

	/** Gets the id of the game-system category an entry belongs to, "(No Category)" if none. */
	static String getCategoryId(Entry entry) {
		return StringUtils.isEmpty(entry.getCategoryId()) ? NO_CATEGORY : entry.getCategoryId();
	}

	/**
	 * Finds the innermost group among the items that holds the entry.
	 *
	 * @return the group, or null if the entry is one of the items itself or not found
	 */
	EntryGroup findGroup(List<Object> items, Entry entry) {
		if (items.contains(entry)) {
			return null;
		}
		for (Object item : items) {
			if (item instanceof EntryGroup) {
				List<Object> groupItems = getGroupItems((EntryGroup) item);
				if (groupItems.contains(entry)) {
					return (EntryGroup) item;
				}
				EntryGroup found = findGroup(groupItems, entry);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Gets the ids of a group and of the groups nested in it. */
	Set<String> getGroupIds(EntryGroup group) {
		Set<String> ids = new HashSet<>();
		ids.add(group.getId());
		for (Object item : getGroupItems(group)) {
			if (item instanceof EntryGroup) {
				ids.addAll(getGroupIds((EntryGroup) item));
			}
		}
		return ids;
	}

	/** Gets the first entry of a group, nested groups searched after its own entries. */
	Entry firstEntry(EntryGroup group) {
		List<Entry> entries = new ArrayList<>();
		collectEntries(getGroupItems(group), entries);
		return entries.isEmpty() ? null : entries.get(0);
	}

	private List<Entry> getRootEntries() {
		List<Entry> entries = new ArrayList<>();
		collectEntries(getRootItems(), entries);
		return entries;
	}

	private void collectEntries(List<Object> items, List<Entry> found) {
		for (Object item : items) {
			if (item instanceof Entry) {
				found.add((Entry) item);
			}
		}
		for (Object item : items) {
			if (item instanceof EntryGroup) {
				collectEntries(getGroupItems((EntryGroup) item), found);
			}
		}
	}

	private List<Object> getItems(List<Entry> entries, List<Link> links, List<EntryGroup> groups) {
		List<Object> items = new ArrayList<>(entries);
		for (Link link : links) {
			Entry entry = LinkType.parse(link.getLinkType()) == LinkType.ENTRY ? getEntry(link.getTargetId()) : null;
			if (entry != null) {
				items.add(entry);
			}
		}
		items.addAll(groups);
		for (Link link : links) {
			EntryGroup group = LinkType.parse(link.getLinkType()) == LinkType.ENTRY_GROUP ? getEntryGroup(link.getTargetId()) : null;
			if (group != null) {
				items.add(group);
			}
		}
		return items;
	}

	/**
	 * Applies the modifiers of a field whose conditions hold to a value.
	 */
	private double modify(double value, List<Modifier> modifiers, String field, Force force) {
		RosterEngine engine = engine();
		for (Modifier modifier : modifiers) {
			if (field.equals(modifier.getField()) && holds(modifier.getConditions(), modifier.getConditionGroups(), null, force)) {
				double times = modifier.isRepeat() ? engine.countRepeats(modifier.getNumRepeats(), modifier.getIncrementValue(),
						modifier.getIncrementField(), modifier.getIncrementParentId(), force) : 1;
				value = RosterEngine.applyModifier(modifier.getType(), value, modifier.getValue() * times);
			}
		}
		return value;
	}

	/**
	 * Checks conditions and condition groups: all must hold, or any for the type "or". None
	 * always holds.
	 */
	private boolean holds(List<Condition> conditions, List<ConditionGroup> groups, String type, Force force) {
		RosterEngine engine = engine();
		List<Boolean> results = new ArrayList<>();
		for (Condition condition : conditions) {
			double actual = engine.measure(condition.getParentId(), condition.getChildId(), condition.getField(), force);
			results.add(RosterEngine.compare(condition.getType(), actual, condition.getValue()));
		}
		for (ConditionGroup group : groups) {
			results.add(holds(group.getConditions(), group.getConditionGroups(), group.getType(), force));
		}
		if (ConditionGroupTypes.OR.toString().equals(type)) {
			return results.isEmpty() || results.contains(Boolean.TRUE);
		}
		return !results.contains(Boolean.FALSE);
	}

	private static RosterEngine engine() {
		return DataRepository.getRosterEngine();
	}

	private List<Entry> getAllEntries() {
		List<Entry> entries = new ArrayList<>();
		if (catalogue != null) {
			collect(catalogue.getEntries(), catalogue.getEntryGroups(), entries, new ArrayList<EntryGroup>());
			collect(catalogue.getSharedEntries(), catalogue.getSharedEntryGroups(), entries, new ArrayList<EntryGroup>());
		}
		return entries;
	}

	private List<EntryGroup> getAllEntryGroups() {
		List<EntryGroup> groups = new ArrayList<>();
		if (catalogue != null) {
			collect(catalogue.getEntries(), catalogue.getEntryGroups(), new ArrayList<Entry>(), groups);
			collect(catalogue.getSharedEntries(), catalogue.getSharedEntryGroups(), new ArrayList<Entry>(), groups);
		}
		return groups;
	}

	/**
	 * Adds the entries and groups, and everything nested in them, to the found lists.
	 */
	private static void collect(List<Entry> entries, List<EntryGroup> groups, List<Entry> foundEntries,
			List<EntryGroup> foundGroups) {
		for (Entry entry : entries) {
			foundEntries.add(entry);
			collect(entry.getEntries(), entry.getEntryGroups(), foundEntries, foundGroups);
		}
		for (EntryGroup group : groups) {
			foundGroups.add(group);
			collect(group.getEntries(), group.getEntryGroups(), foundEntries, foundGroups);
		}
	}
}
