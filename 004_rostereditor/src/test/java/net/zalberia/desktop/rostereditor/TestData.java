package net.zalberia.desktop.rostereditor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;

/**
 * A small game system "Test Wars" with two catalogues, written as data files with the program's
 * own writers. The Captain has one child of each kind the selection panel shows: a check box
 * (Sword), a spinner (Grenades), a radio group with "(None)" (Mount), a group with a minimum
 * (Weapons) and an entry with its own children that is added separately (Bodyguard).
 */
final class TestData {

	private TestData() {
	}

	/** Writes the data into a game system folder of the data directory; returns that folder. */
	static File write(File dataDirectory) throws IOException {
		File dir = new File(dataDirectory, "test-wars");
		GameSystem gameSystem = new GameSystem();
		gameSystem.setId("tw");
		gameSystem.setName("Test Wars");
		ForceType battalion = forceType("bat", "Battalion", category("hq", "HQ", 1, 2), category("troops", "Troops", 0, -1),
				category("elites", "Elites", 0, -1));
		battalion.getForceTypes().add(forceType("aux", "Auxiliary", category("troops", "Troops", 0, -1)));
		gameSystem.getForceTypes().addAll(Arrays.asList(battalion, forceType("pat", "Patrol", category("hq", "HQ", 0, 1))));
		GameSystemFinder.writeGameSystem(gameSystem, new File(dir, "test-wars.gst"));

		Entry captain = entry("captain", "Captain", 50, 0, -1, "hq");
		Entry bodyguard = entry("bodyguard", "Bodyguard", 12, 0, 3, null);
		bodyguard.getEntries().add(entry("shield", "Shield", 1, 0, 1, null));
		captain.getEntries().addAll(Arrays.asList(entry("sword", "Sword", 5, 0, 1, null), entry("grenades", "Grenades", 1, 0, 3, null),
				bodyguard));
		captain.getEntryGroups().addAll(Arrays.asList(group("mount", "Mount", 0, 1, entry("horse", "Horse", 10, 0, -1, null),
				entry("wolf", "Wolf", 15, 0, -1, null)), group("weapons", "Weapons", 1, 2, entry("pistol", "Pistol", 2, 0, 1, null),
				entry("rifle", "Rifle", 3, 0, 1, null))));
		Entry squad = entry("squad", "Squad", 10, 0, -1, "troops");
		squad.getEntries().add(entry("trooper", "Trooper", 2, 5, 10, null));
		CatalogueFinder.writeCatalogue(catalogue("red", "Red Legion", captain, squad, entry("veteran", "Veteran", 30, 0, -1, "elites")),
				new File(dir, "red-legion.cat"));
		CatalogueFinder.writeCatalogue(catalogue("blue", "Blue Host", entry("warlord", "Warlord", 60, 0, -1, "hq"),
				entry("spearmen", "Spearmen", 8, 0, -1, "troops")), new File(dir, "blue-host.cat"));
		return dir;
	}

	private static ForceType forceType(String id, String name, Category... categories) {
		ForceType forceType = new ForceType();
		forceType.setId(id);
		forceType.setName(name);
		forceType.getCategories().addAll(Arrays.asList(categories));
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

	private static Catalogue catalogue(String id, String name, Entry... entries) {
		Catalogue catalogue = new Catalogue();
		catalogue.setId(id);
		catalogue.setName(name);
		catalogue.setGameSystemId("tw");
		catalogue.getEntries().addAll(Arrays.asList(entries));
		return catalogue;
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

	private static EntryGroup group(String id, String name, int min, int max, Entry... entries) {
		EntryGroup group = new EntryGroup();
		group.setId(id);
		group.setName(name);
		group.setMinSelections(min);
		group.setMaxSelections(max);
		group.getEntries().addAll(Arrays.asList(entries));
		return group;
	}

	/** Finds the components of a type, in the order they were added. */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}
