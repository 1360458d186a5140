package net.zalberia.engine.service;

import java.util.ArrayList;
import java.util.List;

import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.GameSystem;

/**
 * The rules of one catalogue, resolved against its game system: look-ups of its entries, entry
 * groups, profiles and rules by id, and what the entries allow (limits, duplication, children).
 */
public class EntryRules {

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
	 * Checks whether an entry is highlighted (shown bold with a pencil icon).
	 *
	 * @param entry the entry
	 * @return true if highlighted
	 */
	public boolean isHighlighted(Entry entry) {
		throw new UnsupportedOperationException("Entry highlighting is not implemented yet");
	}

	/**
	 * Gets the top-level entries of a game-system category, in a new list the caller may sort.
	 *
	 * @param gameSystemCategoryId the id of the game-system category
	 * @return the entries
	 */
	public List<Entry> getEntries(String gameSystemCategoryId) {
		throw new UnsupportedOperationException("Entry queries are not implemented yet");
	}

	/**
	 * Checks whether a selection of the entry may be duplicated.
	 *
	 * @param entry the entry
	 * @return true if allowed
	 */
	public boolean canDuplicate(Entry entry) {
		throw new UnsupportedOperationException("Entry queries are not implemented yet");
	}

	/**
	 * Checks whether the entry has child entries or groups to choose from.
	 *
	 * @param entry the entry
	 * @return true if it has children
	 */
	public boolean hasChildren(Entry entry) {
		throw new UnsupportedOperationException("Entry queries are not implemented yet");
	}

	/**
	 * Gets the minimum number of selections of the entry, modifiers applied.
	 *
	 * @param entry the entry
	 * @return the minimum
	 */
	public int getMinSelections(Entry entry) {
		throw new UnsupportedOperationException("Entry limits are not implemented yet");
	}

	/**
	 * Gets the maximum number of selections of the entry, modifiers applied.
	 *
	 * @param entry the entry
	 * @return the maximum, -1 for no limit
	 */
	public int getMaxSelections(Entry entry) {
		throw new UnsupportedOperationException("Entry limits are not implemented yet");
	}

	/**
	 * Checks whether each pick of the entry is a selection of its own (rather than a count).
	 *
	 * @param entry the entry
	 * @return true if picks are separate selections
	 */
	public boolean requiresSeparateSelections(Entry entry) {
		throw new UnsupportedOperationException("Entry queries are not implemented yet");
	}

	/**
	 * Gets the minimum number of selections from the group, modifiers applied.
	 *
	 * @param entryGroup the group
	 * @return the minimum
	 */
	public int getGroupMinSelections(EntryGroup entryGroup) {
		throw new UnsupportedOperationException("Entry group limits are not implemented yet");
	}

	/**
	 * Gets the maximum number of selections from the group, modifiers applied.
	 *
	 * @param entryGroup the group
	 * @return the maximum, -1 for no limit
	 */
	public int getGroupMaxSelections(EntryGroup entryGroup) {
		throw new UnsupportedOperationException("Entry group limits are not implemented yet");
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
