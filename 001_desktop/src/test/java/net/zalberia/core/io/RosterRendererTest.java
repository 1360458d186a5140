/*
 * Renders a small one-unit roster through RosterRenderer as HTML and as plain text, and checks by
 * substring how each option changes the output. The fixture can register its catalogue with
 * DataRepository, where references, profiles and rules come from. Without that catalogue the
 * output keeps only what the roster model holds. The AfterEach hook clears the shared static
 * handler list, so one test's catalogue never leaks into the next.
 */
package net.zalberia.core.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.zalberia.engine.constants.RenderConstants.CustomNameRenderOptions;
import net.zalberia.engine.constants.RenderConstants.IndentationRenderOptions;
import net.zalberia.engine.constants.RenderConstants.OutputFormatOptions;
import net.zalberia.engine.constants.RenderConstants.PointsRenderOptions;
import net.zalberia.engine.constants.RenderConstants.ProfileRenderOptions;
import net.zalberia.engine.constants.RenderConstants.RuleRenderOptions;
import net.zalberia.engine.constants.RenderConstants.VerbosityRenderOptions;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Characteristic;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

class RosterRendererTest {

	@AfterEach
	void unloadCatalogue() {
		// The handler list is static and shared, so without clearing it a later roster(false) call
		// would still see the orcs catalogue.
		DataRepository.getCatalogueHandlers().clear();
	}

	@Test
	void htmlIsAFullDocumentWithTheCssNamesPointsAndSections() {
		// The penultimate true turns on book references, which appear as [Core, p. 12].
		String html = RosterRenderer.renderRoster(roster(true), OutputFormatOptions.HTML, "h1 { color: red; }", VerbosityRenderOptions.VERBOSE,
				IndentationRenderOptions.INDENT_4, PointsRenderOptions.ALL_POINTS, ProfileRenderOptions.SUMMARY, RuleRenderOptions.SUMMARY,
				CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS, true, true);
		assertTrue(html.startsWith("<html>") && html.contains("<style type=\"text/css\">\nh1 { color: red; }") && html.endsWith("</html>\n"), html);
		// 55 / 500pts is the roster's points over its limit, and 11% matches 55 of 500. The
		// ampersand from the custom description appears escaped as &amp;.
		for (String part : new String[] {"<h1>Raiders (55 / 500pts)</h1>", "<h2>Orcs - Patrol (55pts)</h2>", "<b>Grak (Captain)</b>",
				"(5pts)", "Scarred &amp; grim", "[Core, p. 12]", "<h2>Profiles</h2>", "<td>6</td>", "Leads the band.", "<h2>Statistics</h2>", "11%"}) {
			assertTrue(html.contains(part), part + " in " + html);
		}
	}

	@Test
	void eachOptionChangesTheText() {
		String full = text(roster(true), VerbosityRenderOptions.VERBOSE, IndentationRenderOptions.INDENT_4, PointsRenderOptions.ALL_POINTS,
				ProfileRenderOptions.INLINE, RuleRenderOptions.INLINE, CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS, false);
		// With INDENT_4, Grak sits at eight spaces, and his description, inline profile, inline
		// rules and the Sword child sit four deeper at twelve.
		assertTrue(full.contains("\n        Grak (Captain) (55pts)\n            Scarred & grim\n            Captain: M 6\n"
				+ "            Rules: Leader\n            Sword (5pts)\n"), full);
		// Text output has no markup, inline rules show names only, and with references off no book
		// reference appears.
		assertFalse(full.contains("<") || full.contains("Leads the band") || full.contains("[Core"), full);

		// ROOT_POINTS keeps the top selection's 55pts but drops the Sword's points. SUMMARY moves
		// profiles and rules into sections at the end, each with its reference. NAMES shows Grak
		// without his description.
		assertTrue(text(roster(true), VerbosityRenderOptions.VERBOSE, IndentationRenderOptions.INDENT_2, PointsRenderOptions.ROOT_POINTS,
				ProfileRenderOptions.SUMMARY, RuleRenderOptions.SUMMARY, CustomNameRenderOptions.NAMES, true)
				.contains("\n    Grak (Captain) (55pts) [Core, p. 12]\n      Rules: Leader [Core, p. 20]\n      Sword\n\nProfiles\nProfile\n  Captain [Core, p. 12]: M 6\n"
						+ "\nRules\nLeader [Core, p. 20]\n  Leads the band.\n"));
		// With every option off, selections show entry names only, at the left margin, and custom
		// names disappear.
		String bare = text(roster(true), VerbosityRenderOptions.VERBOSE, IndentationRenderOptions.NO_INDENT, PointsRenderOptions.NO_POINTS,
				ProfileRenderOptions.NO_PROFILES, RuleRenderOptions.NO_RULES, CustomNameRenderOptions.NO_CUSTOM_NAMES, false);
		assertTrue(bare.contains("\nCaptain\nSword\n"), bare);
		assertFalse(bare.contains("pts") || bare.contains("Grak") || bare.contains("M 6") || bare.contains("Leader"), bare);

		String minimal = text(roster(true), VerbosityRenderOptions.MINIMAL, IndentationRenderOptions.INDENT_4, PointsRenderOptions.ALL_POINTS,
				ProfileRenderOptions.INLINE, RuleRenderOptions.SUMMARY, CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS, false);
		// MINIMAL puts the children on the parent's line after a colon, and leaves out categories,
		// descriptions and rules.
		assertTrue(minimal.contains("\n    Grak (Captain) (55pts): Sword (5pts)\n"), minimal);
		assertFalse(minimal.contains("HQ") || minimal.contains("Scarred") || minimal.contains("Rules"), minimal);
	}

	@Test
	void selectionAloneAndViewOnlyRosterShowWhatTheModelHolds() {
		// roster(false) leaves DataRepository empty, so the output has no Rules section even with
		// SUMMARY.
		Roster roster = roster(false);
		String text = text(roster, VerbosityRenderOptions.VERBOSE, IndentationRenderOptions.INDENT_2, PointsRenderOptions.ALL_POINTS,
				ProfileRenderOptions.INLINE, RuleRenderOptions.SUMMARY, CustomNameRenderOptions.NAMES, true);
		assertTrue(text.contains("    Grak (Captain) (55pts)\n      Sword (5pts)\n") && !text.contains("Rules"), text);

		// No style sheet is passed. The title comes out as the custom name Grak, and nothing from
		// the roster around the selection is rendered.
		String selection = RosterRenderer.renderSelection(roster.getForces().get(0).getCategories().get(0).getSelections().get(0), OutputFormatOptions.HTML,
				null, VerbosityRenderOptions.VERBOSE, IndentationRenderOptions.INDENT_4, PointsRenderOptions.ALL_POINTS, ProfileRenderOptions.INLINE,
				RuleRenderOptions.SUMMARY, CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS, true, true);
		assertTrue(selection.contains("<title>Grak</title>") && selection.contains("<b>Sword</b>") && !selection.contains("Raiders"), selection);
	}

	private static String text(Roster roster, VerbosityRenderOptions verbosity, IndentationRenderOptions indentation, PointsRenderOptions points,
			ProfileRenderOptions profiles, RuleRenderOptions rules, CustomNameRenderOptions customNames, boolean references) {
		// Fixes the format to TEXT, passes no style sheet and sets the last flag to false, so each
		// call varies only the options under test.
		return RosterRenderer.renderRoster(roster, OutputFormatOptions.TEXT, null, verbosity, indentation, points, profiles, rules, customNames,
				references, false);
	}

	/** Raiders (500 limit): Orcs - Patrol, HQ: Grak (Captain, 55 pts) with a Sword (5 pts); the catalogue is loaded when asked. */
	static Roster roster(boolean loadCatalogue) {
		Entry sword = new Entry();
		sword.setId("sword");
		sword.setName("Sword");
		Entry captain = new Entry();
		captain.setId("captain");
		captain.setName("Captain");
		captain.setBook("Core");
		captain.setPage("12");
		captain.getEntries().add(sword);
		Profile profile = new Profile();
		profile.setName("Captain");
		profile.setBook("Core");
		profile.setPage("12");
		Characteristic move = new Characteristic();
		move.setName("M");
		move.setValue("6");
		profile.getCharacteristics().add(move);
		captain.getProfiles().add(profile);
		Rule rule = new Rule();
		rule.setId("leader");
		rule.setName("Leader");
		rule.setDescription("Leads the band.");
		rule.setBook("Core");
		rule.setPage("20");
		captain.getRules().add(rule);
		Catalogue catalogue = new Catalogue();
		catalogue.setId("orcs");
		catalogue.getEntries().add(captain);
		if (loadCatalogue) {
			EntryRules rules = new EntryRules();
			// The catalogue is prepared before it is registered as a handler, with null as the
			// second argument.
			rules.prepare(catalogue, null);
			DataRepository.getCatalogueHandlers().add(rules);
		}

		Selection swordSelection = selection("sword", "Sword", 5);
		Selection captainSelection = selection("captain", "Captain", 55);
		captainSelection.setCustomName("Grak");
		captainSelection.setCustomDescription("Scarred & grim");
		captainSelection.getSelections().add(swordSelection);
		Category category = new Category();
		category.setName("HQ");
		category.getSelections().add(captainSelection);
		Force force = new Force();
		// The catalogue id orcs matches the catalogue's id and each selection's catalogueId.
		force.setCatalogueId("orcs");
		force.setCatalogueName("Orcs");
		force.setForceTypeName("Patrol");
		force.getCategories().add(category);
		Roster roster = new Roster();
		roster.setName("Raiders");
		// The total is set by hand to 55; nothing in this fixture computes points.
		roster.setPoints(55);
		roster.setPointsLimit(500);
		roster.getForces().add(force);
		return roster;
	}

	private static Selection selection(String entryId, String name, double points) {
		// The number stays at Selection's default of 1.
		Selection selection = new Selection();
		selection.setEntryId(entryId);
		selection.setCatalogueId("orcs");
		selection.setName(name);
		selection.setPoints(points);
		return selection;
	}
}
