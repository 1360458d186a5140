package net.zalberia.engine.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.zalberia.engine.constants.modifier.ModifierTypes;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.model.catalogue.Condition;
import net.zalberia.model.catalogue.ConditionGroup;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Modifier;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.roster.Selection;

/**
 * Display texts: numbers, selection names and one-line descriptions of modifiers and conditions,
 * e.g. "set maxSelections to 2" or "roster has at least 100 points".
 */
public class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * Formats a number (points) without a trailing ".0": 10.0 gives "10", 12.5 gives "12.5".
	 *
	 * @param number the number
	 * @return the text
	 */
	public static String formatNumber(double number) {
		if (Double.isNaN(number) || Double.isInfinite(number)) {
			return Double.toString(number);
		}
		if (number == Math.rint(number) && Math.abs(number) < 1e15) {
			return Long.toString((long) number);
		}
		return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
	}

	/**
	 * Gets the name a selection is shown with: its custom name if set, otherwise its name.
	 *
	 * @param selection the selection
	 * @return the name, never null
	 */
	public static String getSelectionName(Selection selection) {
		if (selection == null) {
			return "";
		}
		if (!StringUtils.isEmpty(selection.getCustomName())) {
			return selection.getCustomName();
		}
		return selection.getName() == null ? "" : selection.getName();
	}

	/**
	 * Describes a catalogue modifier, e.g. "increment maxSelections by 1 for every 100 points in
	 * roster".
	 *
	 * @param rules the rules of the modifier's catalogue, used to name the ids it refers to; may be null
	 * @param modifier the modifier
	 * @param includeConditions whether its conditions are appended (" if ...")
	 * @return the description
	 */
	public static String describeModifier(EntryRules rules, Modifier modifier, boolean includeConditions) {
		StringBuilder text = new StringBuilder();
		appendChange(text, modifier.getType(), modifier.getField(), modifier.getValue());
		if (modifier.isRepeat()) {
			appendRepeat(text, modifier.getNumRepeats(), modifier.getIncrementValue(), modifier.getIncrementField(),
					nameOf(rules, modifier.getIncrementParentId()));
		}
		if (includeConditions) {
			List<String> parts = new ArrayList<>();
			for (Condition condition : modifier.getConditions()) {
				parts.add(describeCondition(rules, condition));
			}
			for (ConditionGroup group : modifier.getConditionGroups()) {
				parts.add(describeGroup(rules, group));
			}
			appendConditions(text, parts);
		}
		return text.toString();
	}

	/**
	 * Describes a catalogue condition, e.g. "roster has at least 1 selections of Captain".
	 *
	 * @param rules the rules of the condition's catalogue, used to name the ids it refers to; may be null
	 * @param condition the condition
	 * @return the description
	 */
	public static String describeCondition(EntryRules rules, Condition condition) {
		StringBuilder text = new StringBuilder();
		appendTest(text, nameOf(rules, condition.getParentId()), condition.getType(), condition.getValue(), condition.getField());
		if (!StringUtils.isEmpty(condition.getChildId())) {
			text.append(" of ").append(nameOf(rules, condition.getChildId()));
		}
		return text.toString();
	}

	/**
	 * Describes a game-system modifier, e.g. "set maxSelections to 2".
	 *
	 * @param modifier the modifier
	 * @param includeConditions whether its conditions are appended (" if ...")
	 * @return the description
	 */
	public static String describeSystemModifier(net.zalberia.model.gamesystem.Modifier modifier, boolean includeConditions) {
		StringBuilder text = new StringBuilder();
		appendChange(text, modifier.getType(), modifier.getField(), modifier.getValue());
		if (modifier.isRepeat()) {
			appendRepeat(text, modifier.getNumRepeats(), modifier.getIncrementValue(), modifier.getIncrementField(),
					nameOf(null, modifier.getIncrementParentId()));
		}
		if (includeConditions) {
			List<String> parts = new ArrayList<>();
			for (net.zalberia.model.gamesystem.Condition condition : modifier.getConditions()) {
				parts.add(describeSystemCondition(condition));
			}
			for (net.zalberia.model.gamesystem.ConditionGroup group : modifier.getConditionGroups()) {
				parts.add(describeSystemGroup(group));
			}
			appendConditions(text, parts);
		}
		return text.toString();
	}

	/**
	 * Describes a game-system condition, e.g. "roster has at least 100 points".
	 *
	 * @param condition the condition
	 * @return the description
	 */
	public static String describeSystemCondition(net.zalberia.model.gamesystem.Condition condition) {
		StringBuilder text = new StringBuilder();
		appendTest(text, nameOf(null, condition.getParentId()), condition.getType(), condition.getValue(), condition.getField());
		return text.toString();
	}

	private static String describeGroup(EntryRules rules, ConditionGroup group) {
		List<String> parts = new ArrayList<>();
		for (Condition condition : group.getConditions()) {
			parts.add(describeCondition(rules, condition));
		}
		for (ConditionGroup child : group.getConditionGroups()) {
			parts.add(describeGroup(rules, child));
		}
		return "(" + String.join(" " + text(group.getType()) + " ", parts) + ")";
	}

	private static String describeSystemGroup(net.zalberia.model.gamesystem.ConditionGroup group) {
		List<String> parts = new ArrayList<>();
		for (net.zalberia.model.gamesystem.Condition condition : group.getConditions()) {
			parts.add(describeSystemCondition(condition));
		}
		for (net.zalberia.model.gamesystem.ConditionGroup child : group.getConditionGroups()) {
			parts.add(describeSystemGroup(child));
		}
		return "(" + String.join(" " + text(group.getType()) + " ", parts) + ")";
	}

	private static void appendChange(StringBuilder text, String type, String field, double value) {
		// "set" reads "to", every other modifier type reads "by".
		String preposition = ModifierTypes.SET.toString().equals(type) ? " to " : " by ";
		text.append(text(type)).append(' ').append(text(field)).append(preposition).append(formatNumber(value));
	}

	private static void appendRepeat(StringBuilder text, int numRepeats, double incrementValue, String incrementField,
			String parentName) {
		text.append(" for every ").append(formatNumber(incrementValue)).append(' ').append(text(incrementField))
				.append(" in ").append(parentName);
		if (numRepeats != 1) {
			text.append(" (").append(numRepeats).append(" times)");
		}
	}

	private static void appendTest(StringBuilder text, String parentName, String type, double value, String field) {
		text.append(parentName).append(" has ").append(text(type)).append(' ').append(formatNumber(value)).append(' ')
				.append(text(field));
	}

	private static void appendConditions(StringBuilder text, List<String> parts) {
		if (!parts.isEmpty()) {
			text.append(" if ").append(String.join(" and ", parts));
		}
	}

	/**
	 * Names the element an id refers to: "roster", an entry or entry group of the catalogue, or a
	 * game-system category. An unknown id is shown as it is.
	 */
	private static String nameOf(EntryRules rules, String id) {
		if (StringUtils.isEmpty(id)) {
			return "";
		}
		if (rules != null) {
			Entry entry = rules.getEntry(id);
			if (entry != null) {
				return text(entry.getName());
			}
			EntryGroup group = rules.getEntryGroup(id);
			if (group != null) {
				return text(group.getName());
			}
		}
		Category category = DataRepository.getGameData().getCategory(id);
		if (category != null) {
			return text(category.getName());
		}
		return id;
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}
}
