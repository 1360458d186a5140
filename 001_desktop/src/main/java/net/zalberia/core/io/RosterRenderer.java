package net.zalberia.core.io;

import net.zalberia.engine.constants.RenderConstants.CustomNameRenderOptions;
import net.zalberia.engine.constants.RenderConstants.IndentationRenderOptions;
import net.zalberia.engine.constants.RenderConstants.OutputFormatOptions;
import net.zalberia.engine.constants.RenderConstants.PointsRenderOptions;
import net.zalberia.engine.constants.RenderConstants.ProfileRenderOptions;
import net.zalberia.engine.constants.RenderConstants.RuleRenderOptions;
import net.zalberia.engine.constants.RenderConstants.VerbosityRenderOptions;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;

/**
 * Renders a roster or one selection as HTML or text.
 */
public final class RosterRenderer {

	private RosterRenderer() {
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
		throw new UnsupportedOperationException("Rendering a roster is not implemented yet");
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
	 * @param includeStatistics whether statistics are shown
	 * @return the rendered selection
	 */
	public static String renderSelection(Selection selection, OutputFormatOptions outputFormat, String css,
			VerbosityRenderOptions verbosity, IndentationRenderOptions indentation, PointsRenderOptions points,
			ProfileRenderOptions profiles, RuleRenderOptions rules, CustomNameRenderOptions customNames,
			boolean includeBookReferences, boolean includeStatistics) {
		throw new UnsupportedOperationException("Rendering a selection is not implemented yet");
	}
}
