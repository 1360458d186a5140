/*
 * Exercises the roster engine from DataRepository against a game system and a catalogue built in
 * setup. The Battalion force type has HQ and Troops categories and a nested Auxiliary type, and
 * the catalogue has a captain with a sword, grenades and a one-of mount group, a squad of troopers
 * and a hidden banner. Before each test a roster of two empty Battalion forces is loaded, so each
 * test starts from that state. Each test then drives the engine as the editor's UI would and
 * checks points, validation messages, modifiers, favourites, forces and a save-and-reload round
 * trip.
 */
package net.zalberia.engine.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zalberia.core.io.RosterFileIO;
import net.zalberia.core.settings.Settings;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Condition;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Modifier;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * The roster engine through the calls the roster editor's frame, dialogs and panels make, on a
 * game system and catalogue built here.
 */
class RosterEngineTest {

	/**
	 * The engine is fetched once per test instance, and setup's loadRoster replaces whatever
	 * roster an earlier test left in it.
	 */
	private final RosterEngine engine = DataRepository.getRosterEngine();
	private GameSystem gameSystem;
	private Catalogue catalogue;
	private Category hq;
	private Entry captain, sword, grenades, horse, wolf, squad, trooper, banner;
	private EntryGroup mount;
	private Force first, second;

	@BeforeEach
	void newRosterWithTwoForces() {
		gameSystem = new GameSystem();
		gameSystem.setId("gs");
		ForceType battalion = forceType("bat", "Battalion");
		// The 75 reappears as "maximum 75%" in limitsBreachedAndMet, where the first force holds
		// all 60 points of the roster.
		battalion.setMaxPercentage(75);
		// HQ needs 1 and allows 2 selections per force; the modifier below can raise that maximum
		// to 3.
		hq = category("hq", "HQ", 1, 2);
		// HQ allows one more selection once the roster has 200 points.
		net.zalberia.model.gamesystem.Modifier moreHq = new net.zalberia.model.gamesystem.Modifier();
		moreHq.setType("increment");
		moreHq.setField("maxSelections");
		moreHq.setValue(1);
		net.zalberia.model.gamesystem.Condition rich = new net.zalberia.model.gamesystem.Condition();
		rich.setParentId("roster");
		rich.setField("points");
		rich.setType("at least");
		// In modifiersApplyWhenTheirConditionsHold, three captains make 180 points and a squad
		// then brings the roster to exactly 200, which satisfies "at least".
		rich.setValue(200);
		moreHq.getConditions().add(rich);
		hq.getModifiers().add(moreHq);
		Category troops = category("troops", "Troops", 0, 2);
		troops.setMaxPoints(40);
		battalion.getCategories().addAll(Arrays.asList(hq, troops));
		ForceType auxiliary = forceType("aux", "Auxiliary");
		Category auxTroops = category("troops", "Troops", 0, -1);
		// With this flag, troops in an Auxiliary child add to the parent Battalion's Troops
		// selection count, though not to its 40-point cap.
		auxTroops.setCountTowardsParentMaxSelections(true);
		auxiliary.getCategories().add(auxTroops);
		battalion.getForceTypes().add(auxiliary);
		gameSystem.getForceTypes().add(battalion);

		catalogue = new Catalogue();
		catalogue.setId("cat");
		catalogue.setName("Cat");
		catalogue.setGameSystemId("gs");
		captain = entry("captain", "Captain", 50, 0, -1, "hq");
		sword = entry("sword", "Sword", 5, 0, 1, null);
		grenades = entry("grenades", "Grenades", 1, 0, 3, null);
		mount = new EntryGroup();
		mount.setId("mount");
		mount.setName("Mount");
		mount.setMinSelections(1);
		mount.setMaxSelections(1);
		horse = entry("horse", "Horse", 10, 0, -1, null);
		wolf = entry("wolf", "Wolf", 15, 0, -1, null);
		mount.getEntries().addAll(Arrays.asList(horse, wolf));
		captain.getEntries().addAll(Arrays.asList(sword, grenades));
		captain.getEntryGroups().add(mount);
		squad = entry("squad", "Squad", 10, 0, -1, "troops");
		// Each trooper costs 2 and a squad needs 5 to 10, so a new squad starts at 10 + 5 × 2 = 20
		// points.
		trooper = entry("trooper", "Trooper", 2, 5, 10, null);
		squad.getEntries().add(trooper);
		// A squad costs 5 more while its force has two squads.
		squad.getModifiers().add(modifier("increment", "points", 5, "force", "squad", 2));
		// The banner is hidden until its force has a captain.
		banner = entry("banner", "Banner", 20, 0, -1, "hq");
		banner.setHidden(true);
		banner.getModifiers().add(modifier("set", "hidden", 0, "force", "captain", 1));
		catalogue.getEntries().addAll(Arrays.asList(captain, squad, banner));

		first = force("f1", "bat");
		second = force("f2", "bat");
		Roster roster = new Roster(gameSystem, Arrays.asList(first, second), "Army", 1000.0);
		// Both forces start empty, so loading reports no problems but does report the HQ minimum
		// once per force.
		assertTrue(engine.loadRoster(roster, favourites(), gameSystem, false, 8).isEmpty());
	}

	@Test
	void loadingBuildsCategoriesAndReportsUnmetMinimums() {
		assertTrue(engine.isEditingRoster() && engine.hasCatalogues());
		// "(No Category)" comes ahead of the force type's own categories, which keep their
		// declared order.
		assertEquals(Arrays.asList("(No Category)", "HQ", "Troops"),
				first.getCategories().stream().map(c -> c.getName()).collect(Collectors.toList()));
		assertEquals(Arrays.asList("HQ in Cat - Battalion has 0 selections (minimum 1)",
				"HQ in Cat - Battalion has 0 selections (minimum 1)"), messages());
		assertSame(first, engine.getValidationMessages().get(0).getSource());
		assertTrue(engine.getBlockingErrors().isEmpty() && engine.hasValidationErrors());
		// Each force offers entries of its own, so an entry picked in the second goes there.
		Entry secondCaptain = engine.getCatalogueHandler(second).getEntries("hq").get(0);
		assertNotSame(captain, secondCaptain);
		assertSame(second, engine.getForce(engine.addEntry(secondCaptain).get(0)));
	}

	@Test
	void addingEntriesChildrenAndGroups() {
		Selection cap = engine.addEntry(captain).get(0);
		assertEquals("hq", engine.getCategory(cap).getCategoryId());
		// The mount group's minimum picks its first entry.
		Selection picked = engine.findGroupSelection(cap, mount);
		assertEquals("horse", picked.getEntryId());
		// The captain's 50 plus the horse picked for the group's minimum give 60.
		assertEquals(60, engine.getSelectionPoints(cap));
		// Radio swap as the frame does it: find, remove, add the new entry.
		engine.removeSelection(cap, engine.findSelection(cap, horse));
		assertEquals(1, engine.addChildSelections(cap, wolf).size());
		assertEquals("mount", engine.findGroupSelection(cap, mount).getEntryGroupId());
		engine.addChildSelections(cap, sword);
		// A counted entry counts up and down instead of adding and removing selections.
		engine.addChildSelections(cap, grenades);
		assertTrue(engine.addChildSelections(cap, grenades).isEmpty());
		// Two grenade clicks leave one selection numbered 2, not two selections.
		assertEquals(2, engine.countSelections(cap, grenades, true));
		assertTrue(engine.removeSelection(cap, engine.findSelection(cap, grenades)).isEmpty());
		assertEquals(1, engine.countSelections(cap, grenades, true));
		assertEquals(Arrays.asList(sword, grenades, mount), engine.getChildItems(cap));
		// Captain 50, wolf 15, sword 5 and the one grenade left after counting down.
		assertEquals(50 + 15 + 5 + 1, engine.getRoster().getPoints());
		// An entry's minimum is one counted selection.
		Selection sq = engine.addEntry(squad).get(0);
		assertEquals(5, sq.getSelections().get(0).getNumber());
		// The squad's 10 plus five troopers at 2 each.
		assertEquals(20, engine.getSelectionPoints(sq));
	}

	@Test
	void removingAndDuplicating() {
		Selection cap = engine.addEntry(captain).get(0);
		EntryRules rules = engine.getCatalogueHandler(cap);
		// The captain's maximum is -1 and the sword's is 1.
		assertTrue(rules.canDuplicate(captain));
		assertFalse(rules.canDuplicate(sword));
		assertTrue(engine.canRemove(null, captain));
		// The horse is the mount group's only selection, and the group's minimum is 1.
		assertFalse(engine.canRemove(cap, horse));
		// The copy goes under the captain's own parent and gets fresh ids down to its children.
		Selection copy = engine.duplicate(engine.getParent(cap), cap);
		assertNotEquals(cap.getId(), copy.getId());
		assertNotEquals(cap.getSelections().get(0).getId(), copy.getSelections().get(0).getId());
		// Two captains with a horse each: 2 × 60.
		assertEquals(120, engine.getRoster().getPoints());
		assertEquals(Arrays.asList(copy), engine.removeSelection(engine.getParent(copy), copy));
		assertNull(engine.findSelection(copy.getId()));
		assertEquals(60, engine.getRoster().getPoints());
	}

	@Test
	void favouritesOfACatalogue() {
		Settings settings = new Settings();
		Selection cap = engine.addEntry(captain).get(0);
		// The settings keep a copy of the captain with an id of its own, and that copy is offered
		// to the catalogue.
		Selection favourite = settings.addFavourite(cap);
		engine.addFavourite(catalogue, favourite);
		assertNotEquals(cap.getId(), favourite.getId());
		// The favourite is fetched as a copy for the second force, while the first force still
		// lists the one favourite.
		Selection secondCopy = engine.getFavourite(second, favourite.getId());
		assertEquals(1, engine.getFavourites(first).size());
		assertTrue(engine.canAddSelection(secondCopy));
		Selection added = engine.addSelection(secondCopy);
		assertSame(second, engine.getForce(added));
		// The favourite brings a second 60-point captain, this time in the second force.
		assertEquals(120, engine.getRoster().getPoints());
		assertTrue(settings.removeFavourite(secondCopy));
		engine.removeFavouriteSelection(secondCopy);
		assertTrue(engine.getFavourites(first).isEmpty() && engine.getFavourites(second).isEmpty());
	}

	@Test
	void editingForcesAndPointsTotals(@TempDir File dir) throws Exception {
		Force child = force("f3", "aux");
		assertTrue(engine.addChildForce(first, child, catalogue, new ArrayList<Selection>(), false).isEmpty());
		engine.addEntry(captain);
		Selection sq = engine.addEntry(squad).get(0);
		// The Auxiliary force's own Troops entry adds a third 20-point selection to the roster.
		engine.addEntry(engine.getCatalogueHandler(child).getEntries("troops").get(0));
		assertEquals(20, engine.getCategoryPoints(engine.getCategory(sq), null));
		// The first force's points include its child force: captain 60, squad 20 and the auxiliary
		// squad 20.
		assertEquals(60 + 20 + 20, engine.getForcePoints(first, null));
		assertEquals(100, engine.getRoster().getPoints());
		assertEquals(Arrays.asList(child), engine.removeChildForce(first, child));
		assertEquals(Arrays.asList(second), engine.removeForce(second));
		assertEquals(Arrays.asList(first), engine.getForces());
		// With the child force and the empty second force removed, 60 + 20 remain.
		assertEquals(80, engine.getRoster().getPoints());

		// Saved and read back, the roster loads to the same state.
		String before = describe(engine.getRoster());
		File file = new File(dir, "army.ros");
		RosterFileIO.saveRoster(engine.getRoster(), file);
		assertTrue(engine.loadRoster(RosterFileIO.loadRoster(file), favourites(), gameSystem, false, 8).isEmpty());
		assertEquals(before, describe(engine.getRoster()));
	}

	@Test
	void limitsBreachedAndMet() {
		Selection cap = engine.addEntry(captain).get(0);
		// 60 points exceed the limit of 50, the first force holds 100% of them, and the second
		// force still has no HQ.
		engine.setPointsLimit(50);
		assertTrue(messages().containsAll(Arrays.asList("Roster has 60 points (limit 50)",
				"Cat - Battalion has 100% of the roster points (maximum 75%)", "HQ in Cat - Battalion has 0 selections (minimum 1)")));
		engine.setPointsLimit(200);
		// A captain in the second force splits the roster 60/60 (50% each) and meets its HQ
		// minimum, and 120 is under the limit of 200.
		engine.addEntry(engine.getCatalogueHandler(second).getEntries("hq").get(0));
		assertEquals(new ArrayList<String>(), messages());

		engine.addChildSelections(cap, sword);
		engine.addChildSelections(cap, sword);
		engine.removeSelection(cap, engine.findSelection(cap, horse));
		Selection sq = engine.addEntry(squad).get(0);
		// Removing the trooper selection counts it down from 5 to 4, as with grenades, instead of
		// removing it.
		engine.removeSelection(sq, sq.getSelections().get(0));
		assertEquals(Arrays.asList("Sword in Captain has 2 selections (maximum 1)", "Mount in Captain has 0 selections (minimum 1)",
				"Trooper in Squad has 4 selections (minimum 5)"), messages());
		engine.removeSelection(cap, engine.findSelection(cap, sword));
		engine.addChildSelections(cap, wolf);
		// Now one sword, a wolf filling the mount and five troopers again, so every limit holds.
		engine.addChildSelections(sq, trooper);
		assertEquals(new ArrayList<String>(), messages());

		// Troops of the child force count towards the parent's maximum selections, not points.
		Force child = force("f3", "aux");
		engine.addChildForce(first, child, catalogue, null, false);
		for (int i = 0; i < 3; i++) {
			engine.addEntry(engine.getCatalogueHandler(child).getEntries("troops").get(0));
		}
		// The Battalion has two squads of its own plus three auxiliary ones, giving 5 selections
		// against a maximum of 2. Its points count only its own two squads, at 10 + 10 + 5 = 25
		// each with the two-squad modifier, so 50 against 40.
		engine.addEntry(squad);
		assertTrue(messages().containsAll(Arrays.asList("Troops in Cat - Battalion has 5 selections (maximum 2)",
				"Troops in Cat - Battalion has 50 points (maximum 40)")));
	}

	@Test
	void modifiersApplyWhenTheirConditionsHold() {
		// The banner shows in a force once that force has a captain.
		assertTrue(engine.isHidden(first, banner));
		engine.addEntry(captain);
		assertFalse(engine.isHidden(first, banner));
		// The condition looks at the banner's own force, and the second force has no captain.
		assertTrue(engine.isHidden(second, banner));
		// HQ's maximum grows by one only while the roster has 200 points or more.
		engine.addEntry(captain);
		engine.addEntry(captain);
		// Three captains make 180 points, under 200, so HQ's maximum is still 2.
		assertTrue(messages().contains("HQ in Cat - Battalion has 3 selections (maximum 2)"));
		Selection sq = engine.addEntry(squad).get(0);
		// The squad takes the roster to 200, which satisfies "at least" and lifts the maximum to
		// 3.
		assertFalse(messages().contains("HQ in Cat - Battalion has 3 selections (maximum 2)"));
		// A squad costs 5 more once its force has two.
		assertEquals(20, engine.getSelectionPoints(sq));
		engine.addEntry(squad);
		// The first squad's cost goes from 20 to 25 when the second squad is added.
		assertEquals(25, engine.getSelectionPoints(sq));
	}

	@Test
	void selectionsWithoutTheirEntryBlockSaving() {
		Selection lost = new Selection();
		lost.setEntryId("gone");
		lost.setName("Lost");
		// Category 0 is "(No Category)", as loading showed. The selection is put into the model
		// directly rather than through the engine, and the roster is then loaded again.
		first.getCategories().get(0).getSelections().add(lost);
		Roster roster = engine.getRoster();
		List<ErrorInfo> problems = engine.loadRoster(roster, favourites(), gameSystem, false, 8);
		// The problem is both returned by loadRoster and kept as a blocking error whose source is
		// the selection.
		assertEquals("Lost is not in the catalogue Cat", problems.get(0).getMessage());
		assertSame(lost, engine.getBlockingErrors().get(0).getSource());
	}

	/**
	 * Gives the text of each current validation message, in the engine's order.
	 */
	private List<String> messages() {
		return engine.getValidationMessages().stream().map(ErrorInfo::getMessage).collect(Collectors.toList());
	}

	/**
	 * Every load gets a fresh map with an empty favourites list for the one catalogue.
	 */
	private HashMap<Catalogue, List<Selection>> favourites() {
		HashMap<Catalogue, List<Selection>> favourites = new HashMap<>();
		favourites.put(catalogue, new ArrayList<Selection>());
		return favourites;
	}

	private static String describe(Roster roster) {
		// Starts with the roster's points, then adds one run per force: its id, its category ids
		// and its selection tree.
		StringBuilder text = new StringBuilder(roster.getPoints() + ":");
		for (Force force : DataRepository.getRosterEngine().getAllForces(roster)) {
			text.append(force.getId()).append(force.getCategories().stream().map(c -> c.getCategoryId()).collect(Collectors.toList()));
			force.getCategories().forEach(c -> c.getSelections().forEach(s -> describe(s, text)));
		}
		return text.toString();
	}

	/**
	 * Appends " <id><number>x<name><points>(" and then the children, so nesting shows up as nested
	 * parentheses.
	 */
	private static void describe(Selection selection, StringBuilder text) {
		text.append(" ").append(selection.getId()).append(selection.getNumber()).append("x").append(selection.getName())
				.append(selection.getPoints()).append("(");
		selection.getSelections().forEach(s -> describe(s, text));
		text.append(")");
	}

	private static ForceType forceType(String id, String name) {
		ForceType forceType = new ForceType();
		forceType.setId(id);
		forceType.setName(name);
		return forceType;
	}

	private static Category category(String id, String name, int min, int max) {
		Category category = new Category();
		category.setId(id);
		category.setName(name);
		category.setMinSelections(min);
		category.setMaxSelections(max);
		return category;
	}

	private static Entry entry(String id, String name, double points, int min, int max, String categoryId) {
		Entry entry = new Entry();
		entry.setId(id);
		entry.setName(name);
		entry.setPoints(points);
		entry.setMinSelections(min);
		entry.setMaxSelections(max);
		entry.setCategoryId(categoryId);
		return entry;
	}

	/**
	 * Builds a modifier with one condition: at least atLeast selections of childId within
	 * parentId.
	 */
	private static Modifier modifier(String type, String field, double value, String parentId, String childId, double atLeast) {
		Modifier modifier = new Modifier();
		modifier.setType(type);
		modifier.setField(field);
		modifier.setValue(value);
		Condition condition = new Condition();
		condition.setParentId(parentId);
		condition.setChildId(childId);
		condition.setField("selections");
		condition.setType("at least");
		condition.setValue(atLeast);
		modifier.getConditions().add(condition);
		return modifier;
	}

	/** A force as AddForceDialog builds it. */
	private Force force(String id, String forceTypeId) {
		Force force = new Force();
		force.setId(id);
		force.setCatalogueId(catalogue.getId());
		force.setCatalogueName(catalogue.getName());
		force.setForceTypeId(forceTypeId);
		// Only "bat" is named Battalion; any other force type id becomes Auxiliary.
		force.setForceTypeName(forceTypeId.equals("bat") ? "Battalion" : "Auxiliary");
		return force;
	}
}
