/*
 * Holds the roster view's render options, read from a Settings store when constructed and written
 * back by save(). The constructor reads one string key per option and falls back to a fixed
 * default when the stored text is empty or not a recognised value. Setters change only the
 * in-memory fields until save() writes every stored option back and then calls
 * AppUtils.saveSettings(). The output format is never read or written by the store, and statistics
 * can be on only outside the free version.
 */
package net.zalberia.desktop.app;

import net.zalberia.core.settings.Settings;
import net.zalberia.engine.constants.RenderConstants;
import net.zalberia.engine.constants.RenderConstants.CustomNameRenderOptions;
import net.zalberia.engine.constants.RenderConstants.IndentationRenderOptions;
import net.zalberia.engine.constants.RenderConstants.OutputFormatOptions;
import net.zalberia.engine.constants.RenderConstants.PointsRenderOptions;
import net.zalberia.engine.constants.RenderConstants.ProfileRenderOptions;
import net.zalberia.engine.constants.RenderConstants.RuleRenderOptions;
import net.zalberia.engine.constants.RenderConstants.VerbosityRenderOptions;
import net.zalberia.engine.util.StringUtils;

/**
 * The Class RosterViewSettings.
 */
public class RosterViewSettings {

    /**
     * The store.
     */
    private Settings store;
    /**
     * This field has no stored key: it starts as HTML on every construction, and setOutputFormat
     * changes only the in-memory value, which save() does not write.
     */
    private RenderConstants.OutputFormatOptions outputFormat;
    private RenderConstants.VerbosityRenderOptions verbosity;
    private RenderConstants.IndentationRenderOptions indentation;
    private RenderConstants.PointsRenderOptions points;
    private RenderConstants.ProfileRenderOptions profile;
    private RenderConstants.RuleRenderOptions rule;
    private RenderConstants.CustomNameRenderOptions customName;
    private boolean showReferences;
    private boolean showStatistics;

    /**
     * Instantiates a new roster view settings.
     *
     * @param store the settings store
     */
    public RosterViewSettings(Settings store) {
        this.store = store;
        // These keys must match the ones written in save(); a missing or empty value leaves the
        // default that each block below sets first.
        String verbosityRenderStr = store.getValue("view-roster-verbosity-render-option");
        String indentationRenderStr = store.getValue("view-roster-indentation-render-option");
        String pointsRenderStr = store.getValue("view-roster-points-render-option");
        String profileRenderStr = store.getValue("view-roster-profile-render-option");
        String ruleRenderStr = store.getValue("view-roster-rule-render-option");
        String customNameRenderStr = store.getValue("view-roster-custom-name-render-option");
        String showReferencesStr = store.getValue("view-roster-show-references");
        String showStatisticsStr = store.getValue("view-roster-show-statistics");

        outputFormat = OutputFormatOptions.HTML;
        verbosity = VerbosityRenderOptions.VERBOSE;
        // Each enum option passes two checks: empty text keeps the default, and non-empty text not
        // listed in getStrings() also keeps it, so fromString is only ever called with a listed
        // string.
        if (!StringUtils.isEmpty(verbosityRenderStr)) {
            if (VerbosityRenderOptions.getStrings().contains(verbosityRenderStr)) {
                verbosity = VerbosityRenderOptions.fromString(verbosityRenderStr);
            }
        }

        indentation = RenderConstants.IndentationRenderOptions.INDENT_4;
        if (!StringUtils.isEmpty(indentationRenderStr)) {
            if (IndentationRenderOptions.getStrings().contains(indentationRenderStr)) {
                indentation = IndentationRenderOptions.fromString(indentationRenderStr);
            }
        }

        points = RenderConstants.PointsRenderOptions.ALL_POINTS;
        if (!StringUtils.isEmpty(pointsRenderStr)) {
            if (PointsRenderOptions.getStrings().contains(pointsRenderStr)) {
                points = PointsRenderOptions.fromString(pointsRenderStr);
            }
        }

        profile = RenderConstants.ProfileRenderOptions.INLINE;
        if (!StringUtils.isEmpty(profileRenderStr)) {
            if (ProfileRenderOptions.getStrings().contains(profileRenderStr)) {
                profile = ProfileRenderOptions.fromString(profileRenderStr);
            }
        }

        rule = RuleRenderOptions.SUMMARY;
        if (!StringUtils.isEmpty(ruleRenderStr)) {
            if (RuleRenderOptions.getStrings().contains(ruleRenderStr)) {
                rule = RuleRenderOptions.fromString(ruleRenderStr);
            }
        }

        customName = CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS;
        if (!StringUtils.isEmpty(customNameRenderStr)) {
            if (CustomNameRenderOptions.getStrings().contains(customNameRenderStr)) {
                customName = CustomNameRenderOptions.fromString(customNameRenderStr);
            }
        }

        // References default to on, but once a value is stored, Boolean.parseBoolean returns false
        // for any text other than "true" (case ignored), so a stored "yes" turns references off.
        showReferences = true;
        if (!StringUtils.isEmpty(showReferencesStr)) {
            showReferences = Boolean.parseBoolean(showReferencesStr);
        }

        // The free version caps statistics: its default is false, and the AND stops a stored
        // "true" from turning them on (false && true gives false). Outside the free version, a
        // stored "false" still turns them off.
        showStatistics = !AppUtils.isFreeVersion();
        if (!StringUtils.isEmpty(showStatisticsStr)) {
            showStatistics = Boolean.parseBoolean(showStatisticsStr) && showStatistics;
        }
    }

    /**
     * Saves the settings.
     */
    public void save() {
        // Each option is written with toString(), and the constructor accepts it back only if
        // getStrings() contains that text, so the two must agree or the option reverts to its
        // default on the next load.
        store.setValue("view-roster-verbosity-render-option", verbosity.toString());
        store.setValue("view-roster-indentation-render-option", indentation.toString());
        store.setValue("view-roster-points-render-option", points.toString());
        store.setValue("view-roster-profile-render-option", profile.toString());
        store.setValue("view-roster-rule-render-option", rule.toString());
        store.setValue("view-roster-custom-name-render-option", customName.toString());
        store.setValue("view-roster-show-references", Boolean.toString(showReferences));
        // setIncludeStatistics can store true even in the free version, but the constructor clamps
        // it to false again on the next load.
        store.setValue("view-roster-show-statistics", Boolean.toString(showStatistics));
        // Called once, after all eight keys are set on the store, so none of the options is
        // skipped by that call.
        AppUtils.saveSettings();
    }

    public OutputFormatOptions getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(OutputFormatOptions outputFormat) {
        this.outputFormat = outputFormat;
    }

    public VerbosityRenderOptions getVerbosity() {
        return verbosity;
    }

    public void setVerbosity(VerbosityRenderOptions verbosity) {
        this.verbosity = verbosity;
    }

    public IndentationRenderOptions getIndentation() {
        return indentation;
    }

    public void setIndentation(IndentationRenderOptions indentation) {
        this.indentation = indentation;
    }

    public PointsRenderOptions getPoints() {
        return points;
    }

    public void setPoints(PointsRenderOptions points) {
        this.points = points;
    }

    /**
     * The profile, rule and custom-name accessors use plural names over singular fields; these
     * accessors, like the others, do not touch the store.
     */
    public ProfileRenderOptions getProfiles() {
        return profile;
    }

    public void setProfiles(ProfileRenderOptions profile) {
        this.profile = profile;
    }

    public RuleRenderOptions getRules() {
        return rule;
    }

    public void setRules(RuleRenderOptions rule) {
        this.rule = rule;
    }

    public CustomNameRenderOptions getCustomNames() {
        return customName;
    }

    public void setCustomNames(CustomNameRenderOptions customName) {
        this.customName = customName;
    }

    /**
     * Reads the showReferences field, which is stored under the view-roster-show-references key.
     */
    public boolean isIncludeBookReferences() {
        return showReferences;
    }

    public void setIncludeBookReferences(boolean showReferences) {
        this.showReferences = showReferences;
    }

    public boolean isIncludeStatistics() {
        return showStatistics;
    }

    public void setIncludeStatistics(boolean showStatistics) {
        this.showStatistics = showStatistics;
    }
}
