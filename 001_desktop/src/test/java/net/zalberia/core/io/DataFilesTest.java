/*
 * Round-trips game systems, catalogues and rosters through the finders and RosterFileIO. Each case
 * checks the container format chosen by the extension, and checks that the loaded tree marshals to
 * exactly the same XML as the one written. A small data folder is also built to test lookup by id,
 * loading of game system headers and detection of files with a newer data version. The builders
 * fill nested lists and text containing ampersands, quotes and angle brackets, so that nesting and
 * escaping are covered. The xml helper is also used by ConfigIOTest.
 */
package net.zalberia.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Link;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Characteristic;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.Modifier;
import net.zalberia.model.gamesystem.ProfileType;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

class DataFilesTest {

	/**
	 * The test class has the default per-test lifecycle, so JUnit injects a fresh temporary
	 * directory for each test, and files written in one case never reach another.
	 */
	@TempDir
	File dir;

	@ParameterizedTest
	@ValueSource(strings = { ".gst", ".gstz", ".gst.zip" })
	void gameSystemSurvivesWriteAndLoad(String extension) throws Exception {
		GameSystem gameSystem = gameSystem("gs1");
		// The Game subfolder does not exist yet, so writeGameSystem is expected to create it.
		File file = new File(dir, "Game/game" + extension);
		GameSystemFinder.writeGameSystem(gameSystem, file);

		// A plain .gst is expected to be XML text, while .gstz and .gst.zip are expected to be zip
		// archives, as detected by isZip.
		assertEquals(!extension.equals(".gst"), isZip(file));
		// Comparing marshalled XML checks every mapped field of the whole tree in one assertion.
		assertEquals(xml(gameSystem), xml(GameSystemFinder.loadGameSystem(file)));
	}

	@ParameterizedTest
	@ValueSource(strings = { ".cat", ".catz", ".cat.zip" })
	void catalogueSurvivesWriteAndLoad(String extension) throws Exception {
		Catalogue catalogue = catalogue("cat1", "gs1");
		File file = new File(dir, "army" + extension);
		CatalogueFinder.writeCatalogue(catalogue, file);

		// As with game systems, .cat is expected to be text, while .catz and .cat.zip are expected
		// to be archives.
		assertEquals(!extension.equals(".cat"), isZip(file));
		assertEquals(xml(catalogue), xml(CatalogueFinder.loadCatalogue(file)));
	}

	@ParameterizedTest
	@ValueSource(strings = { ".ros", ".rosz" })
	void rosterSurvivesSaveAndLoad(String extension) throws Exception {
		// s1 gets s2 as its child. Each has entry id e-<id>, number 2 and 12.5 points, so a nested
		// selection and fractional points are round-tripped.
		Selection child = selection("s2", null);
		Selection selection = selection("s1", child);
		selection.setCustomName("Big Boss");
		selection.setCustomDescription("painted red");
		net.zalberia.model.roster.Category category = new net.zalberia.model.roster.Category();
		category.setCategoryId("c1");
		category.setName("HQ");
		category.getSelections().add(selection);
		Force force = new Force();
		force.setId("f1");
		force.setCatalogueId("cat1");
		force.setForceTypeId("ft1");
		force.getCategories().add(category);
		// An empty child force covers a force with no attributes and empty lists.
		force.getForces().add(new Force());
		// 1500.0 is boxed to the Double limit. The constructor copies the game system's id, name
		// and revision 3 into the roster.
		Roster roster = new Roster(gameSystem("gs1"), List.of(force), "My army", 1500.0);
		roster.setDescription("for the league");
		File file = new File(dir, "my army" + extension);
		RosterFileIO.saveRoster(roster, file);

		// Unlike the data files, only .rosz is expected to be zipped; .ros stays plain XML.
		assertEquals(extension.equals(".rosz"), isZip(file));
		assertEquals(xml(roster), xml(RosterFileIO.loadRoster(file)));
	}

	@Test
	void findsGameSystemsAndCataloguesById() throws Exception {
		File data = new File(dir, "data");
		GameSystemFinder.writeGameSystem(gameSystem("gs1"), new File(data, "One/one.gst"));
		GameSystemFinder.writeGameSystem(gameSystem("gs2"), new File(data, "Two/two.gstz"));
		CatalogueFinder.writeCatalogue(catalogue("cat1", "gs2"), new File(data, "Two/a.cat"));
		CatalogueFinder.writeCatalogue(catalogue("cat2", "gs2"), new File(data, "Two/b.catz"));

		// The name two.gstz does not contain gs2, so finding the file by id depends on the id read
		// from inside the archive.
		assertEquals(new File(data, "Two/two.gstz"), GameSystemFinder.findGameSystemFile(data, "gs2", true));
		// The game system's directory is the folder holding its file, and the catalogue lookups
		// below are given that folder.
		File folder = DataFiles.getGameSystemDirectory(data, "gs2", true);
		assertEquals(new File(data, "Two"), folder);
		assertEquals(new File(data, "Two/b.catz"), CatalogueFinder.findCatalogueFile(folder, "cat2", true));
		assertEquals("cat1", CatalogueFinder.loadCatalogue(folder, "cat1", true).getId());
		// Unknown ids give null rather than an exception. This holds both for loading gs3 and for
		// finding a catalogue under gs3's directory.
		assertNull(GameSystemFinder.loadGameSystem(data, "gs3", true));
		assertNull(CatalogueFinder.findCatalogueFile(DataFiles.getGameSystemDirectory(data, "gs3", true), "cat1", true));

		// The headers come back in gs1, gs2 order, and gs2 has no force types even though one was
		// written. So this load is expected to fill only top-level fields, not the full tree.
		List<GameSystem> headers = GameSystemFinder.loadGameSystems(data, true);
		assertEquals(List.of("gs1", "gs2"), headers.stream().map(GameSystem::getId).collect(Collectors.toList()));
		assertTrue(headers.get(1).getForceTypes().isEmpty());

		// All files so far were written through the finders, so none is newer. A catalogue written
		// by hand with a dataVersion attribute of 9 is then expected to be reported.
		assertFalse(DataFiles.hasNewerFileVersions(data));
		DataFiles.writeString("<catalogue id=\"cat3\" dataVersion=\"9\"><entries/></catalogue>", new File(data, "Two/newer.cat"));
		assertTrue(DataFiles.hasNewerFileVersions(data));
	}

	/** A game system with nested force types, categories, modifiers, conditions and profile types. */
	private static GameSystem gameSystem(String id) {
		Condition condition = new Condition();
		condition.setParentId("roster");
		condition.setField("points");
		condition.setType("at least");
		condition.setValue(500);
		ConditionGroup group = new ConditionGroup();
		group.setType("or");
		group.getConditions().add(condition);
		// An empty nested condition group covers an element with no attributes and empty lists.
		group.getConditionGroups().add(new ConditionGroup());
		Modifier modifier = new Modifier();
		modifier.setType("increment");
		modifier.setField("maxSelections");
		modifier.setValue(1);
		modifier.setRepeat(true);
		// The same condition object is added both to the group and directly to the modifier, so it
		// is marshalled in two places. JAXB writes a shared object without cycles once at each
		// place.
		modifier.getConditions().add(condition);
		modifier.getConditionGroups().add(group);
		Category category = new Category();
		category.setId("c1");
		category.setName("HQ");
		category.setMinSelections(1);
		category.setMaxPoints(250.5);
		category.setCountTowardsParentMaxPoints(true);
		category.getModifiers().add(modifier);
		ForceType child = new ForceType();
		child.setId("ft2");
		ForceType forceType = new ForceType();
		forceType.setId("ft1");
		forceType.setName("Detachment");
		forceType.setMaxPercentage(50);
		forceType.getCategories().add(category);
		forceType.getForceTypes().add(child);
		ProfileType profileType = new ProfileType();
		profileType.setId("pt1");
		profileType.setName("Unit");
		Characteristic characteristic = new Characteristic();
		characteristic.setId("ch1");
		characteristic.setName("Move");
		profileType.getCharacteristics().add(characteristic);
		GameSystem gameSystem = new GameSystem();
		gameSystem.setId(id);
		gameSystem.setName("Game " + id);
		gameSystem.setRevision(3);
		// The ampersand checks that escaping survives the round trip.
		gameSystem.setAuthorName("Ann & Bob");
		gameSystem.getForceTypes().add(forceType);
		gameSystem.getProfileTypes().add(profileType);
		return gameSystem;
	}

	/** A catalogue with nested entries, entry groups, links, profiles, rules and modifiers. */
	private static Catalogue catalogue(String id, String gameSystemId) {
		net.zalberia.model.catalogue.Condition condition = new net.zalberia.model.catalogue.Condition();
		condition.setChildId("e2");
		condition.setField("selections");
		net.zalberia.model.catalogue.ConditionGroup group = new net.zalberia.model.catalogue.ConditionGroup();
		group.getConditions().add(condition);
		net.zalberia.model.catalogue.Modifier modifier = new net.zalberia.model.catalogue.Modifier();
		modifier.setField("points");
		modifier.setValue(-5);
		modifier.getConditionGroups().add(group);
		net.zalberia.model.catalogue.Characteristic characteristic = new net.zalberia.model.catalogue.Characteristic();
		characteristic.setCharacteristicId("ch1");
		// This value contains a double quote, and the rule description below contains angle
		// brackets, so both need escaping in the written file.
		characteristic.setValue("6\"");
		Profile profile = new Profile();
		profile.setId("p1");
		profile.setProfileTypeId("pt1");
		profile.getCharacteristics().add(characteristic);
		Rule rule = new Rule();
		rule.setId("r1");
		rule.setDescription("Strikes <first>.");
		Link link = new Link();
		link.setTargetId("g1");
		link.setLinkType("entry group");
		Entry child = new Entry();
		child.setId("e2");
		child.setPoints(2.5);
		Entry entry = new Entry();
		entry.setId("e1");
		entry.setName("Boss");
		entry.setCategoryId("c1");
		entry.setHidden(true);
		entry.getEntries().add(child);
		entry.getLinks().add(link);
		entry.getProfiles().add(profile);
		entry.getRules().add(rule);
		entry.getModifiers().add(modifier);
		EntryGroup entryGroup = new EntryGroup();
		entryGroup.setId("g1");
		entryGroup.setMaxSelections(2);
		// Entry e2 is added both under e1 and to the shared group, so the same object appears
		// twice in the tree.
		entryGroup.getEntries().add(child);
		entryGroup.getModifiers().add(modifier);
		Catalogue catalogue = new Catalogue();
		catalogue.setId(id);
		catalogue.setName("Army " + id);
		catalogue.setGameSystemId(gameSystemId);
		catalogue.setGameSystemRevision(3);
		catalogue.getEntries().add(entry);
		catalogue.getSharedEntryGroups().add(entryGroup);
		catalogue.getSharedRules().add(rule);
		return catalogue;
	}

	private static Selection selection(String id, Selection child) {
		Selection selection = new Selection();
		selection.setId(id);
		selection.setEntryId("e-" + id);
		selection.setNumber(2);
		selection.setPoints(12.5);
		if (child != null) {
			selection.getSelections().add(child);
		}
		return selection;
	}

	private static boolean isZip(File file) throws Exception {
		// Zip archives begin with the bytes P and K. ISO-8859-1 maps every byte to one char, so
		// reading any file this way cannot fail on malformed input.
		return FileUtils.readFileToString(file, StandardCharsets.ISO_8859_1).startsWith("PK");
	}

	/** The object as XML text, for comparing whole object trees. */
	static String xml(Object object) throws Exception {
		// A context built from the object's own class lets this serve any JAXB root type.
		// Formatted output only adds line breaks, and both sides of a comparison get the same
		// ones.
		Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter text = new StringWriter();
		marshaller.marshal(object, text);
		return text.toString();
	}
}
