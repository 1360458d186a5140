package net.zalberia.engine.util.compare;

import java.util.Comparator;

import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.catalogue.Link;
import net.zalberia.model.catalogue.Profile;
import net.zalberia.model.catalogue.Rule;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.ProfileType;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * Compares objects by the text they are shown with (the name of a model object, the display name
 * of a selection, otherwise toString), ignoring case. Nulls (e.g. unresolved link targets) come
 * first.
 */
public class TextComparator implements Comparator<Object> {

	@Override
	public int compare(Object left, Object right) {
		if (left == right) {
			return 0;
		}
		if (left == null) {
			return -1;
		}
		if (right == null) {
			return 1;
		}
		String leftText = getText(left);
		String rightText = getText(right);
		int result = String.CASE_INSENSITIVE_ORDER.compare(leftText, rightText);
		return result != 0 ? result : leftText.compareTo(rightText);
	}

	/**
	 * Gets the text an object is compared by.
	 *
	 * @param value the object, not null
	 * @return the text, never null
	 */
	static String getText(Object value) {
		String text;
		if (value instanceof Selection) {
			text = DisplayUtils.getSelectionName((Selection) value);
		} else if (value instanceof Entry) {
			text = ((Entry) value).getName();
		} else if (value instanceof EntryGroup) {
			text = ((EntryGroup) value).getName();
		} else if (value instanceof Profile) {
			text = ((Profile) value).getName();
		} else if (value instanceof Rule) {
			text = ((Rule) value).getName();
		} else if (value instanceof Link) {
			// An unresolved link has no name of its own; its target id stands in.
			text = ((Link) value).getTargetId();
		} else if (value instanceof Catalogue) {
			text = ((Catalogue) value).getName();
		} else if (value instanceof GameSystem) {
			text = ((GameSystem) value).getName();
		} else if (value instanceof ForceType) {
			text = ((ForceType) value).getName();
		} else if (value instanceof ProfileType) {
			text = ((ProfileType) value).getName();
		} else if (value instanceof net.zalberia.model.gamesystem.Category) {
			text = ((net.zalberia.model.gamesystem.Category) value).getName();
		} else if (value instanceof net.zalberia.model.roster.Category) {
			text = ((net.zalberia.model.roster.Category) value).getName();
		} else if (value instanceof Force) {
			text = ((Force) value).getCatalogueName() + " - " + ((Force) value).getForceTypeName();
		} else if (value instanceof Roster) {
			text = ((Roster) value).getName();
		} else {
			text = value.toString();
		}
		return text == null ? "" : text;
	}
}
