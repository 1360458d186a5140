package net.zalberia.core.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.zalberia.engine.constants.RenderConstants.CustomNameRenderOptions;
import net.zalberia.engine.constants.RenderConstants.IndentationRenderOptions;
import net.zalberia.engine.constants.RenderConstants.OutputFormatOptions;
import net.zalberia.engine.constants.RenderConstants.PointsRenderOptions;
import net.zalberia.engine.constants.RenderConstants.ProfileRenderOptions;
import net.zalberia.engine.constants.RenderConstants.RuleRenderOptions;
import net.zalberia.engine.constants.RenderConstants.VerbosityRenderOptions;
import net.zalberia.engine.constants.types.LinkType;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Characteristic;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.Link;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.ProfileType;
import net.zalberia.model.roster.Category;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * Renders a roster or one selection as an HTML document or as plain text. Names, numbers, points
 * and custom names come from the roster model (the roster engine keeps the points up to date);
 * profiles, rules and book references come from each selection's entry in its loaded catalogue, so
 * a roster opened for viewing only shows none of them.
 */
public final class RosterRenderer {

	private final boolean html;
	private final boolean minimal;
	private final String indent;
	private final PointsRenderOptions points;
	private final ProfileRenderOptions profiles;
	private final RuleRenderOptions rules;
	private final CustomNameRenderOptions customNames;
	private final boolean references;
	private final StringBuilder out = new StringBuilder();
	/** Profiles and rules met so far, by id, for the summary sections at the end. */
	private final Map<String, Profile> profileSummary = new LinkedHashMap<>();
	private final Map<String, Rule> ruleSummary = new LinkedHashMap<>();

	private RosterRenderer(OutputFormatOptions outputFormat, VerbosityRenderOptions verbosity,
			IndentationRenderOptions indentation, PointsRenderOptions points, ProfileRenderOptions profiles,
			RuleRenderOptions rules, CustomNameRenderOptions customNames, boolean includeBookReferences) {
		this.html = outputFormat == OutputFormatOptions.HTML;
		this.minimal = verbosity == VerbosityRenderOptions.MINIMAL;
		this.indent = indentation == IndentationRenderOptions.INDENT_4 ? "    " : indentation == IndentationRenderOptions.INDENT_2 ? "  " : "";
		this.points = points;
		this.profiles = profiles;
		this.rules = rules;
		this.customNames = customNames;
		this.references = includeBookReferences;
	}

	/**
	 * Renders a whole roster.
	 *
	 * @param roster the roster
	 * @param outputFormat the output format
	 * @param css the style sheet text for HTML output, or null
	 * @param verbosity how much is shown
	 * @param indentation the indentation of text output
	 * @param points where points are shown
	 * @param profiles where profiles are shown
	 * @param rules where rules are shown
	 * @param customNames whether custom names and descriptions are shown
	 * @param includeBookReferences whether book references are shown
	 * @param includeStatistics whether statistics are shown
	 * @return the rendered roster
	 */
	public static String renderRoster(Roster roster, OutputFormatOptions outputFormat, String css,
			VerbosityRenderOptions verbosity, IndentationRenderOptions indentation, PointsRenderOptions points,
			ProfileRenderOptions profiles, RuleRenderOptions rules, CustomNameRenderOptions customNames,
			boolean includeBookReferences, boolean includeStatistics) {
		RosterRenderer renderer = new RosterRenderer(outputFormat, verbosity, indentation, points, profiles, rules, customNames, includeBookReferences);
		renderer.begin(roster.getName(), css);
		String total = "";
		if (points != PointsRenderOptions.NO_POINTS) {
			total = " (" + DisplayUtils.formatNumber(roster.getPoints())
					+ (roster.getPointsLimit() > 0 ? " / " + DisplayUtils.formatNumber(roster.getPointsLimit()) : "") + "pts)";
		}
		renderer.heading(1, 0, roster.getName() + total);
		if (!renderer.minimal) {
			if (!StringUtils.isEmpty(roster.getGameSystemName())) {
				renderer.paragraph(0, "Game system: " + roster.getGameSystemName());
			}
			if (!StringUtils.isEmpty(roster.getDescription())) {
				renderer.paragraph(0, roster.getDescription());
			}
		}
		for (Force force : roster.getForces()) {
			renderer.force(force, 0);
		}
		renderer.summaries();
		if (includeStatistics) {
			renderer.statistics(roster);
		}
		return renderer.end();
	}

	/**
	 * Renders one selection and its children.
	 *
	 * @param selection the selection
	 * @param outputFormat the output format
	 * @param css the style sheet text for HTML output, or null
	 * @param verbosity how much is shown
	 * @param indentation the indentation of text output
	 * @param points where points are shown
	 * @param profiles where profiles are shown
	 * @param rules where rules are shown
	 * @param customNames whether custom names and descriptions are shown
	 * @param includeBookReferences whether book references are shown
	 * @param includeStatistics whether statistics are shown (a single selection has none)
	 * @return the rendered selection
	 */
	public static String renderSelection(Selection selection, OutputFormatOptions outputFormat, String css,
			VerbosityRenderOptions verbosity, IndentationRenderOptions indentation, PointsRenderOptions points,
			ProfileRenderOptions profiles, RuleRenderOptions rules, CustomNameRenderOptions customNames,
			boolean includeBookReferences, boolean includeStatistics) {
		RosterRenderer renderer = new RosterRenderer(outputFormat, verbosity, indentation, points, profiles, rules, customNames, includeBookReferences);
		renderer.begin(DisplayUtils.getSelectionName(selection), css);
		renderer.list(true);
		renderer.selection(selection, 0, true);
		renderer.list(false);
		renderer.summaries();
		return renderer.end();
	}

	/**
	 * A force: its heading with its total, its categories (only the selections when minimal),
	 * then its child forces one level deeper.
	 */
	private void force(Force force, int depth) {
		heading(2, depth, forceName(force) + pointsText(total(force)));
		if (minimal) {
			list(true);
			for (Category category : force.getCategories()) {
				for (Selection selection : category.getSelections()) {
					selection(selection, depth + 1, true);
				}
			}
			list(false);
		} else {
			for (Category category : force.getCategories()) {
				if (category.getSelections().isEmpty()) {
					continue;
				}
				heading(3, depth + 1, category.getName() + pointsText(total(category.getSelections())));
				list(true);
				for (Selection selection : category.getSelections()) {
					selection(selection, depth + 2, true);
				}
				list(false);
			}
		}
		for (Force child : force.getForces()) {
			force(child, depth + 1);
		}
	}

	/**
	 * A selection: "3x Name (Xpts) [book]", then (unless minimal) its custom description,
	 * profiles, rule names and children; minimal folds the children into the same line.
	 */
	private void selection(Selection selection, int depth, boolean root) {
		EntryRules catalogue = DataRepository.getRosterEngine().getCatalogueHandler(selection);
		Entry entry = catalogue == null ? null : catalogue.getEntry(selection.getEntryId());
		String pointsText = (root ? points != PointsRenderOptions.NO_POINTS : points == PointsRenderOptions.ALL_POINTS) ? pointsText(selection.getPoints()) : "";
		String reference = entry == null ? "" : reference(entry.getBook(), entry.getPage());
		String label = html ? "<b>" + escape(name(selection)) + "</b>" + (pointsText.isEmpty() ? "" : "<span class=\"points\">" + pointsText + "</span>") + escape(reference)
				: name(selection) + pointsText + reference;
		if (minimal) {
			List<String> picks = new ArrayList<>();
			fold(selection.getSelections(), picks);
			String folded = picks.isEmpty() ? "" : ": " + String.join(", ", picks);
			if (html) {
				out.append("<li>").append(label).append(escape(folded)).append("</li>\n");
			} else {
				line(depth, label + folded);
			}
			return;
		}
		if (html) {
			out.append("<li>").append(label).append("\n");
		} else {
			line(depth, label);
		}
		if (customNames == CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS && !StringUtils.isEmpty(selection.getCustomDescription())) {
			paragraph(depth + 1, selection.getCustomDescription());
		}
		if (entry != null) {
			List<Profile> entryProfiles = new ArrayList<>(entry.getProfiles());
			List<Rule> entryRules = new ArrayList<>(entry.getRules());
			for (Link link : entry.getLinks()) {
				if (LinkType.parse(link.getLinkType()) == LinkType.PROFILE && catalogue.getProfile(link.getTargetId()) != null) {
					entryProfiles.add(catalogue.getProfile(link.getTargetId()));
				} else if (LinkType.parse(link.getLinkType()) == LinkType.RULE && catalogue.getRule(link.getTargetId()) != null) {
					entryRules.add(catalogue.getRule(link.getTargetId()));
				}
			}
			if (profiles == ProfileRenderOptions.INLINE) {
				for (List<Profile> group : byType(entryProfiles).values()) {
					profileTable(depth + 1, group);
				}
			} else if (profiles == ProfileRenderOptions.SUMMARY) {
				for (Profile profile : entryProfiles) {
					profileSummary.putIfAbsent(profile.getId() == null ? profile.getName() : profile.getId(), profile);
				}
			}
			if (rules != RuleRenderOptions.NO_RULES && !entryRules.isEmpty()) {
				List<String> names = new ArrayList<>();
				for (Rule rule : entryRules) {
					names.add(rule.getName() + reference(rule.getBook(), rule.getPage()));
					if (rules == RuleRenderOptions.SUMMARY) {
						ruleSummary.putIfAbsent(rule.getId() == null ? rule.getName() : rule.getId(), rule);
					}
				}
				paragraph(depth + 1, "Rules: " + String.join(", ", names));
			}
		}
		if (!selection.getSelections().isEmpty()) {
			list(true);
			for (Selection child : selection.getSelections()) {
				selection(child, depth + 1, false);
			}
			list(false);
		}
		if (html) {
			out.append("</li>\n");
		}
	}

	/**
	 * The summary sections at the end: profiles grouped by type, and rules with their
	 * descriptions. A minimal rendering has neither.
	 */
	private void summaries() {
		if (minimal) {
			return;
		}
		if (!profileSummary.isEmpty()) {
			heading(2, 0, "Profiles");
			for (Map.Entry<String, List<Profile>> group : byType(profileSummary.values()).entrySet()) {
				heading(3, 0, group.getKey());
				profileTable(1, group.getValue());
			}
		}
		if (!ruleSummary.isEmpty()) {
			heading(2, 0, "Rules");
			for (Rule rule : ruleSummary.values()) {
				if (html) {
					out.append("<p><b>").append(escape(rule.getName())).append("</b>").append(escape(reference(rule.getBook(), rule.getPage())))
							.append(StringUtils.isEmpty(rule.getDescription()) ? "" : ": " + escape(rule.getDescription()).replace("\n", "<br>")).append("</p>\n");
				} else {
					line(0, rule.getName() + reference(rule.getBook(), rule.getPage()));
					if (!StringUtils.isEmpty(rule.getDescription())) {
						paragraph(1, rule.getDescription());
					}
				}
			}
		}
	}

	/**
	 * The statistics section: selections, points and share of the points limit (or of the total
	 * when there is no limit) per force and category, and for the roster.
	 */
	private void statistics(Roster roster) {
		heading(2, 0, "Statistics");
		double base = roster.getPointsLimit() > 0 ? roster.getPointsLimit() : roster.getPoints();
		if (html) {
			out.append("<table>\n<tr><th>Force / Category</th><th>Selections</th><th>Points</th><th>")
					.append(roster.getPointsLimit() > 0 ? "% of limit" : "% of total").append("</th></tr>\n");
		}
		List<Selection> all = new ArrayList<>();
		statisticsRows(roster.getForces(), base, all, 0);
		statisticsRow("Roster", all, roster.getPoints(), base, 0);
		if (html) {
			out.append("</table>\n");
		}
	}

	private void statisticsRows(List<Force> forces, double base, List<Selection> all, int depth) {
		for (Force force : forces) {
			List<Selection> selections = new ArrayList<>();
			for (Category category : force.getCategories()) {
				selections.addAll(category.getSelections());
			}
			statisticsRow(forceName(force), selections, total(force), base, depth);
			for (Category category : force.getCategories()) {
				if (!category.getSelections().isEmpty()) {
					statisticsRow(category.getName(), category.getSelections(), total(category.getSelections()), base, depth + 1);
				}
			}
			all.addAll(selections);
			statisticsRows(force.getForces(), base, all, depth + 1);
		}
	}

	private void statisticsRow(String name, List<Selection> selections, double total, double base, int depth) {
		int count = 0;
		for (Selection selection : selections) {
			count += selection.getNumber();
		}
		String share = base > 0 ? DisplayUtils.formatNumber(Math.round(total * 1000 / base) / 10.0) + "%" : "-";
		if (html) {
			out.append("<tr><td>").append("&nbsp;&nbsp;".repeat(depth)).append(escape(name)).append("</td><td>").append(count)
					.append("</td><td>").append(DisplayUtils.formatNumber(total)).append("</td><td>").append(share).append("</td></tr>\n");
		} else {
			line(depth, name + ": " + count + " selections, " + DisplayUtils.formatNumber(total) + "pts, " + share);
		}
	}

	/**
	 * Profiles of one type: an HTML table with the characteristic names as its header, or one
	 * "Name: M 6, WS 4" line per profile.
	 */
	private void profileTable(int depth, List<Profile> group) {
		if (html) {
			out.append("<table>\n<tr><th>").append(escape(typeName(group.get(0)))).append("</th>");
			for (Characteristic characteristic : group.get(0).getCharacteristics()) {
				out.append("<th>").append(escape(characteristicName(group.get(0), characteristic))).append("</th>");
			}
			out.append("</tr>\n");
		}
		for (Profile profile : group) {
			String name = profile.getName() + reference(profile.getBook(), profile.getPage());
			if (html) {
				out.append("<tr><td>").append(escape(name)).append("</td>");
				for (Characteristic characteristic : profile.getCharacteristics()) {
					out.append("<td>").append(escape(characteristic.getValue())).append("</td>");
				}
				out.append("</tr>\n");
			} else {
				List<String> values = new ArrayList<>();
				for (Characteristic characteristic : profile.getCharacteristics()) {
					values.add(characteristicName(profile, characteristic) + " " + (characteristic.getValue() == null ? "" : characteristic.getValue()));
				}
				line(depth, name + ": " + String.join(", ", values));
			}
		}
		if (html) {
			out.append("</table>\n");
		}
	}

	/** Groups profiles by the name of their profile type, in the order met. */
	private static Map<String, List<Profile>> byType(Collection<Profile> profiles) {
		Map<String, List<Profile>> groups = new LinkedHashMap<>();
		for (Profile profile : profiles) {
			groups.computeIfAbsent(typeName(profile), key -> new ArrayList<>()).add(profile);
		}
		return groups;
	}

	/** The profile type of a profile in the current game system, or null if it is not loaded. */
	private static ProfileType profileType(Profile profile) {
		for (ProfileType type : DataRepository.getGameData().getProfileTypes()) {
			if (type.getId() != null && type.getId().equals(profile.getProfileTypeId())) {
				return type;
			}
		}
		return null;
	}

	private static String typeName(Profile profile) {
		ProfileType type = profileType(profile);
		return type == null || StringUtils.isEmpty(type.getName()) ? "Profile" : type.getName();
	}

	/** The characteristic's own name, else its name in the profile type, else its id. */
	private static String characteristicName(Profile profile, Characteristic characteristic) {
		if (!StringUtils.isEmpty(characteristic.getName())) {
			return characteristic.getName();
		}
		ProfileType type = profileType(profile);
		if (type != null) {
			for (net.zalberia.model.gamesystem.Characteristic typeCharacteristic : type.getCharacteristics()) {
				if (typeCharacteristic.getId() != null && typeCharacteristic.getId().equals(characteristic.getCharacteristicId())) {
					return typeCharacteristic.getName();
				}
			}
		}
		return characteristic.getCharacteristicId() == null ? "" : characteristic.getCharacteristicId();
	}

	/** The shown name: "3x Custom (Entry name)"; the custom name only when custom names are on. */
	private String name(Selection selection) {
		String name = selection.getName() == null ? "" : selection.getName();
		if (customNames != CustomNameRenderOptions.NO_CUSTOM_NAMES && !StringUtils.isEmpty(selection.getCustomName())) {
			name = selection.getCustomName() + " (" + name + ")";
		}
		return selection.getNumber() > 1 ? selection.getNumber() + "x " + name : name;
	}

	/** "Catalogue - Force type". */
	private static String forceName(Force force) {
		return StringUtils.isEmpty(force.getForceTypeName()) ? force.getCatalogueName() : force.getCatalogueName() + " - " + force.getForceTypeName();
	}

	/** Adds the names of the selections and all their children, for a minimal rendering. */
	private void fold(List<Selection> selections, List<String> picks) {
		for (Selection selection : selections) {
			picks.add(name(selection) + (points == PointsRenderOptions.ALL_POINTS ? pointsText(selection.getPoints()) : ""));
			fold(selection.getSelections(), picks);
		}
	}

	/** " (Xpts)", or "" when no points are shown. */
	private String pointsText(double value) {
		return points == PointsRenderOptions.NO_POINTS ? "" : " (" + DisplayUtils.formatNumber(value) + "pts)";
	}

	/** " [Book, p. 12]", or "" when references are off or there is none. */
	private String reference(String book, String page) {
		if (!references || (StringUtils.isEmpty(book) && StringUtils.isEmpty(page))) {
			return "";
		}
		if (StringUtils.isEmpty(page)) {
			return " [" + book + "]";
		}
		return StringUtils.isEmpty(book) ? " [p. " + page + "]" : " [" + book + ", p. " + page + "]";
	}

	/** The points of selections, each of which holds its children's points. */
	private static double total(List<Selection> selections) {
		double total = 0;
		for (Selection selection : selections) {
			total += selection.getPoints();
		}
		return total;
	}

	private static double total(Force force) {
		double total = 0;
		for (Category category : force.getCategories()) {
			total += total(category.getSelections());
		}
		for (Force child : force.getForces()) {
			total += total(child);
		}
		return total;
	}

	private void begin(String title, String css) {
		if (html) {
			out.append("<html>\n<head>\n<title>").append(escape(title)).append("</title>\n");
			if (css != null) {
				out.append("<style type=\"text/css\">\n").append(css).append("\n</style>\n");
			}
			out.append("</head>\n<body>\n");
		}
	}

	private String end() {
		if (html) {
			out.append("</body>\n</html>\n");
		}
		return out.toString();
	}

	/** Level 1 is the title (underlined in text), 2 a force or section (a blank line before it), 3 a category. */
	private void heading(int level, int depth, String text) {
		if (html) {
			out.append("<h").append(level).append(">").append(escape(text)).append("</h").append(level).append(">\n");
			return;
		}
		if (level == 2 && out.length() > 0) {
			out.append("\n");
		}
		line(depth, text);
		if (level == 1) {
			line(depth, "=".repeat(text.length()));
		}
	}

	/** A block of text, line breaks kept. */
	private void paragraph(int depth, String text) {
		if (html) {
			out.append("<p>").append(escape(text).replace("\n", "<br>")).append("</p>\n");
			return;
		}
		for (String line : text.split("\r?\n")) {
			line(depth, line);
		}
	}

	/** Opens or closes an HTML list of selections; text output has none. */
	private void list(boolean open) {
		if (html) {
			out.append(open ? "<ul>\n" : "</ul>\n");
		}
	}

	private void line(int depth, String text) {
		out.append(indent.repeat(depth)).append(text).append("\n");
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
