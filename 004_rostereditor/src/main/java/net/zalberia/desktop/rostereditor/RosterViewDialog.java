/*
 * Shows a non-modal window where the user picks render settings for the current roster, or for one
 * selection in it, and sees the result straight away. The constructor builds the controls and
 * loads a RosterViewSettings from the app settings. It then calls syncControls, which sets each
 * radio group and check box from those settings and draws the first preview. Each control's
 * handler writes one value into that shared settings object and calls refreshPreview, which
 * renders through renderOutput into the HTML preview pane. Copy, Save and Save Img export the
 * rendering as text or as a PNG, Print hands the settings to the main frame, and Done or closing
 * the window saves them.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.RosterViewSettings;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.engine.constants.RenderConstants.CustomNameRenderOptions;
import net.zalberia.engine.constants.RenderConstants.IndentationRenderOptions;
import net.zalberia.engine.constants.RenderConstants.OutputFormatOptions;
import net.zalberia.engine.constants.RenderConstants.PointsRenderOptions;
import net.zalberia.engine.constants.RenderConstants.ProfileRenderOptions;
import net.zalberia.engine.constants.RenderConstants.RuleRenderOptions;
import net.zalberia.engine.constants.RenderConstants.VerbosityRenderOptions;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;
import net.zalberia.core.io.ResourceUtils;
import net.zalberia.core.io.RosterRenderer;

/**
 * Non-modal dialog owned by the main frame, so the frame stays usable while it is open. All of its
 * state lives in the fields below and changes only from the constructor and the control listeners.
 */
public class RosterViewDialog
extends JDialog {
    /**
     * Roster fetched from the engine at construction. It is rendered, and named in the title, only
     * when selection is null.
     */
    private Roster roster;
    /**
     * When non-null, only this selection is rendered and named in the title. Null means the whole
     * roster is shown.
     */
    private Selection selection;
    /**
     * Holds every render choice made in the dialog. The handlers write into it, renderOutput reads
     * it, and save() is called on it from Done and from window closing.
     */
    private RosterViewSettings renderOptions;
    private JButton copyButton;
    private JButton doneButton;
    private JButton printButton;
    private JButton saveButton;
    private JButton saveImageButton;
    /**
     * Raw-typed combo whose items are the strings from OutputFormatOptions.getStrings().
     * onFormatChanged turns the chosen string back into a format with fromString.
     */
    private JComboBox formatCombo;
    private JCheckBox bookReferencesCheck;
    private JCheckBox statisticsCheck;
    private Box.Filler toolBarFiller;
    private ButtonGroup customNamesGroup;
    private ButtonGroup indentGroup;
    private ButtonGroup pointsGroup;
    private ButtonGroup profilesGroup;
    private ButtonGroup rulesGroup;
    private ButtonGroup verbosityGroup;
    private JLabel formatLabel;
    private JPanel verbosityPanel;
    private JPanel customNamesPanel;
    private JPanel pointsPanel;
    private JPanel rulesPanel;
    private JPanel profilesPanel;
    private JPanel optionsPanel;
    private JPanel indentPanel;
    private JScrollPane noteScroll;
    private JToolBar.Separator separator1;
    private JToolBar.Separator separator2;
    /**
     * Read-only pane under the options that holds a fixed hint about how the options apply.
     */
    private JTextPane notePane;
    private JRadioButton allPointsRadio;
    private JRadioButton customNamesDescriptionsRadio;
    private JRadioButton customNamesRadio;
    private JRadioButton indent2Radio;
    private JRadioButton indent4Radio;
    private JRadioButton profilesInlineRadio;
    private JRadioButton rulesInlineRadio;
    private JRadioButton minimalRadio;
    private JRadioButton noCustomNamesRadio;
    private JRadioButton noIndentRadio;
    private JRadioButton noPointsRadio;
    private JRadioButton noProfilesRadio;
    private JRadioButton noRulesRadio;
    private JRadioButton rootPointsRadio;
    private JRadioButton profilesSummaryRadio;
    private JRadioButton rulesSummaryRadio;
    private JRadioButton fullRadio;
    private JScrollPane previewScroll;
    private JScrollPane optionsScroll;
    private JToolBar toolBar;
    /**
     * Read-only HTML pane that shows the rendering. It is also the component renderImage paints
     * into the PNG.
     */
    private JTextPane previewPane;

    /**
     * Opens the view for the whole roster, since a null selection sends both syncControls and
     * renderOutput down the roster branch.
     */
    public RosterViewDialog() {
        this(null);
    }

    /**
     * Order matters here. initComponents must create the controls before syncControls sets them,
     * and roster, selection and renderOptions must all be assigned before syncControls renders the
     * first preview. The false passed to super makes the dialog non-modal.
     */
    public RosterViewDialog(Selection selection) {
        super(RosterEditorFrame.getInstance(), false);
        this.initComponents();
        this.roster = DataRepository.getRosterEngine().getRoster();
        this.selection = selection;
        // Built from the shared app settings, so the controls start from the choices held there
        // rather than from fixed defaults.
        this.renderOptions = new RosterViewSettings(AppUtils.getSettings());
        this.syncControls();
    }

    /**
     * Pushes the stored settings into the controls once, after construction. Calling setSelected
     * on a radio or check box fires no ActionEvent, and every option handler is an ActionListener,
     * so none of these calls renders. The single refreshPreview at the end draws the first
     * preview.
     */
    private void syncControls() {
        // Centres the dialog over the main frame. This relies on the size already fixed by pack()
        // at the end of initComponents.
        this.setLocationRelativeTo(RosterEditorFrame.getInstance());
        StringBuilder builder = new StringBuilder();
        // Title example: a selection named Scouts gives "View Selection: Scouts"; with no
        // selection, "View Roster: " is followed by the roster's toString.
        if (this.selection == null) {
            builder.append("View Roster: ").append(this.roster.toString());
        } else {
            builder.append("View Selection: ").append(this.selection.getName());
        }
        this.setTitle(builder.toString());
        // The scroll arrows and the mouse wheel move the options column 16 pixels per step instead
        // of the scroll bar's own default unit.
        this.optionsScroll.getVerticalScrollBar().setUnitIncrement(16);
        // The combo is filled from the same strings that fromString parses in onFormatChanged, so
        // the text it hands back is always one of these.
        this.formatCombo.setModel(new DefaultComboBoxModel<>(OutputFormatOptions.getStrings().toArray()));
        this.previewPane.requestFocus();
        // Each switch ticks the radio that matches the stored value. The radios share a
        // ButtonGroup, so ticking one clears the others. A value that matches no case leaves the
        // group as it was built, with nothing ticked.
        switch (this.renderOptions.getVerbosity()) {
            case VERBOSE: {
                this.fullRadio.setSelected(true);
                break;
            }
            case MINIMAL: {
                this.minimalRadio.setSelected(true);
            }
        }
        switch (this.renderOptions.getIndentation()) {
            case INDENT_4: {
                this.indent4Radio.setSelected(true);
                break;
            }
            case INDENT_2: {
                this.indent2Radio.setSelected(true);
                break;
            }
            case NO_INDENT: {
                this.noIndentRadio.setSelected(true);
            }
        }
        switch (this.renderOptions.getPoints()) {
            case ALL_POINTS: {
                this.allPointsRadio.setSelected(true);
                break;
            }
            case ROOT_POINTS: {
                this.rootPointsRadio.setSelected(true);
                break;
            }
            case NO_POINTS: {
                this.noPointsRadio.setSelected(true);
            }
        }
        switch (this.renderOptions.getProfiles()) {
            case INLINE: {
                this.profilesInlineRadio.setSelected(true);
                break;
            }
            case SUMMARY: {
                this.profilesSummaryRadio.setSelected(true);
                break;
            }
            case NO_PROFILES: {
                this.noProfilesRadio.setSelected(true);
            }
        }
        switch (this.renderOptions.getRules()) {
            case INLINE: {
                this.rulesInlineRadio.setSelected(true);
                break;
            }
            case SUMMARY: {
                this.rulesSummaryRadio.setSelected(true);
                break;
            }
            case NO_RULES: {
                this.noRulesRadio.setSelected(true);
            }
        }
        switch (this.renderOptions.getCustomNames()) {
            case NAMES_AND_DESCRIPTIONS: {
                this.customNamesDescriptionsRadio.setSelected(true);
                break;
            }
            case NAMES: {
                this.customNamesRadio.setSelected(true);
                break;
            }
            case NO_CUSTOM_NAMES: {
                this.noCustomNamesRadio.setSelected(true);
            }
        }
        // The book references box mirrors the stored flag directly, with no extra condition.
        this.bookReferencesCheck.setSelected(this.renderOptions.isIncludeBookReferences());
        // The box shows ticked only when the setting is on and isFreeVersion() is false.
        // renderOutput applies the same condition, so the box matches what is rendered. The stored
        // setting itself is not changed here.
        this.statisticsCheck.setSelected(this.renderOptions.isIncludeStatistics() && !AppUtils.isFreeVersion());
        this.refreshPreview();
    }

    /**
     * Rebuilds the preview from the current settings, and every option handler ends by calling it.
     * It renders with forDisplay true, so HTML output uses the desktop preview stylesheet rather
     * than the export one.
     */
    private void refreshPreview() {
        String rendered = this.renderOutput(true);
        // The preview pane shows HTML, so plain-text output is converted first
        if (this.renderOptions.getOutputFormat() != OutputFormatOptions.HTML) {
            rendered = AppUtils.wrapPreformatted(rendered);
        }
        this.previewPane.setText(rendered);
        // Puts the caret at the start so the pane shows the top of the new content.
        this.previewPane.setCaretPosition(0);
    }

    /**
     * Renders the roster, or the selection, as a string in the chosen output format, passing every
     * option from renderOptions. forDisplay picks the stylesheet for HTML: true for the in-dialog
     * preview, false for Copy and Save. Any exception is shown through the frame, and the method
     * then returns the initial empty string, because rendered is only reassigned when a render
     * call returns.
     */
    private String renderOutput(boolean forDisplay) {
        String rendered = "";
        try {
            // Stays null for every non-HTML format, so plain output gets no stylesheet.
            String css = null;
            if (this.renderOptions.getOutputFormat() == OutputFormatOptions.HTML) {
                // For example, HTML with forDisplay true reads roster_desktop_view_html.css, while
                // Copy, which calls with false, reads roster_html.css.
                css = forDisplay ? ResourceUtils.readResource("/net/zalberia/res/css/roster_desktop_view_html.css") : ResourceUtils.readResource("/net/zalberia/res/css/roster_html.css");
            }
            // Both branches pass the same eleven arguments in the same order; only the first
            // differs, the roster or the selection. The last argument repeats the rule from
            // syncControls: statistics are requested only when the setting is on and
            // isFreeVersion() is false.
            if (this.selection == null) {
                rendered = RosterRenderer.renderRoster(this.roster, this.renderOptions.getOutputFormat(), css, this.renderOptions.getVerbosity(), this.renderOptions.getIndentation(), this.renderOptions.getPoints(), this.renderOptions.getProfiles(), this.renderOptions.getRules(), this.renderOptions.getCustomNames(), this.renderOptions.isIncludeBookReferences(), this.renderOptions.isIncludeStatistics() && !AppUtils.isFreeVersion());
            } else {
                rendered = RosterRenderer.renderSelection(this.selection, this.renderOptions.getOutputFormat(), css, this.renderOptions.getVerbosity(), this.renderOptions.getIndentation(), this.renderOptions.getPoints(), this.renderOptions.getProfiles(), this.renderOptions.getRules(), this.renderOptions.getCustomNames(), this.renderOptions.isIncludeBookReferences(), this.renderOptions.isIncludeStatistics() && !AppUtils.isFreeVersion());
            }
        }
        catch (Exception e) {
            // The error is shown but not rethrown, so callers always get a String back and carry
            // on with it.
            RosterEditorFrame.showError(e);
        }
        return rendered;
    }

    /**
     * Paints the preview pane into an image at its preferred size, not at the size of the part
     * visible in the scroll pane. It then encodes the image as PNG bytes for onSaveImageClicked.
     */
    private ByteArrayOutputStream renderImage() {
        // BufferedImage throws IllegalArgumentException for a zero width or height, so a pane whose
        // preferred size is zero in either direction cannot be captured.
        BufferedImage image = new BufferedImage(this.previewPane.getPreferredSize().width, this.previewPane.getPreferredSize().height, BufferedImage.TYPE_INT_ARGB);
        // An ARGB image starts with every pixel fully transparent, so only what the pane paints
        // ends up visible in the PNG.
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        this.previewPane.paint(g);
        // The Graphics is released as soon as painting is done, before the image is encoded.
        g.dispose();
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try {
            // PNG keeps the alpha channel of the TYPE_INT_ARGB image.
            ImageIO.write(image, "png", pixels);
        }
        catch (IOException e) {
            // On failure the error is shown and the stream is still returned, holding whatever was
            // written before the failure, possibly nothing.
            RosterEditorFrame.showError(e);
        }
        return pixels;
    }

    /**
     * Builds and lays out every control.
     */
    private void initComponents() {
        // Each ButtonGroup makes the radios added to it mutually exclusive. The groups are made
        // first so radios can join them as they are configured below.
        this.pointsGroup = new ButtonGroup();
        this.profilesGroup = new ButtonGroup();
        this.rulesGroup = new ButtonGroup();
        this.verbosityGroup = new ButtonGroup();
        this.customNamesGroup = new ButtonGroup();
        this.indentGroup = new ButtonGroup();
        // Every control is created before any is configured, because the listeners and layouts
        // below refer to them.
        this.toolBar = new JToolBar();
        this.copyButton = new JButton();
        this.printButton = new JButton();
        this.saveButton = new JButton();
        this.saveImageButton = new JButton();
        this.separator1 = new JToolBar.Separator();
        // An unbounded maximum width lets the filler take all spare toolbar width, which pushes Done
        // to the right end.
        this.toolBarFiller = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0));
        this.separator2 = new JToolBar.Separator();
        this.doneButton = new JButton();
        this.optionsScroll = new JScrollPane();
        this.optionsPanel = new JPanel();
        this.rulesPanel = new JPanel();
        this.noRulesRadio = new JRadioButton();
        this.rulesInlineRadio = new JRadioButton();
        this.rulesSummaryRadio = new JRadioButton();
        this.verbosityPanel = new JPanel();
        this.minimalRadio = new JRadioButton();
        this.fullRadio = new JRadioButton();
        this.profilesPanel = new JPanel();
        this.noProfilesRadio = new JRadioButton();
        this.profilesInlineRadio = new JRadioButton();
        this.profilesSummaryRadio = new JRadioButton();
        this.pointsPanel = new JPanel();
        this.noPointsRadio = new JRadioButton();
        this.rootPointsRadio = new JRadioButton();
        this.allPointsRadio = new JRadioButton();
        this.customNamesPanel = new JPanel();
        this.noCustomNamesRadio = new JRadioButton();
        this.customNamesRadio = new JRadioButton();
        this.customNamesDescriptionsRadio = new JRadioButton();
        this.indentPanel = new JPanel();
        this.noIndentRadio = new JRadioButton();
        this.indent2Radio = new JRadioButton();
        this.indent4Radio = new JRadioButton();
        this.bookReferencesCheck = new JCheckBox();
        this.formatCombo = new JComboBox();
        this.noteScroll = new JScrollPane();
        this.notePane = new JTextPane();
        this.formatLabel = new JLabel();
        this.statisticsCheck = new JCheckBox();
        this.previewScroll = new JScrollPane();
        this.previewPane = new JTextPane();
        // The window listener added below runs before the dialog is disposed, so closing from the
        // title bar still saves the settings.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The adapter only forwards windowClosing to onWindowClosing; every other window event
        // keeps the adapter's empty default.
        this.addWindowListener(new WindowAdapter(){

            @Override
            public void windowClosing(WindowEvent evt) {
                RosterViewDialog.this.onWindowClosing(evt);
            }
        });
        // The toolbar is not floatable, so it cannot be dragged out of the dialog. Rollover draws
        // button borders only under the mouse, and the 50-pixel preferred height leaves room for
        // buttons with text under the icon.
        this.toolBar.setBorder(BorderFactory.createEtchedBorder());
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        this.toolBar.setPreferredSize(new Dimension(100, 50));
        // Each toolbar button gets a 10-point font with its text centred under the icon. Its
        // listener only forwards the event to a named handler further down.
        this.copyButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.copyButton.setIcon(Resources.documentsTextIcon);
        this.copyButton.setText("Copy");
        this.copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.copyButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onCopyClicked(evt);
            }
        });
        this.toolBar.add(this.copyButton);
        this.printButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.printButton.setIcon(Resources.printerIcon);
        this.printButton.setText("Print");
        this.printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.printButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onPrintClicked(evt);
            }
        });
        this.toolBar.add(this.printButton);
        this.saveButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.saveButton.setIcon(Resources.diskIcon);
        this.saveButton.setText("Save");
        this.saveButton.setToolTipText("Save as an HTML document that can be read on almost any device");
        this.saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.saveButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onSaveClicked(evt);
            }
        });
        this.toolBar.add(this.saveButton);
        this.saveImageButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.saveImageButton.setIcon(Resources.diskImageIcon);
        this.saveImageButton.setText("Save Img");
        // Unlike the other toolbar buttons, Save Img cannot take keyboard focus, so clicking it
        // leaves focus where it was.
        this.saveImageButton.setFocusable(false);
        this.saveImageButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.saveImageButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.saveImageButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onSaveImageClicked(evt);
            }
        });
        this.toolBar.add(this.saveImageButton);
        // Toolbar order: four action buttons, a separator, the stretching filler, a second
        // separator, then Done at the far right.
        this.toolBar.add(this.separator1);
        this.toolBar.add(this.toolBarFiller);
        this.toolBar.add(this.separator2);
        this.doneButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
        this.doneButton.setIcon(Resources.tickIcon);
        this.doneButton.setText("Done");
        this.doneButton.setHorizontalTextPosition(SwingConstants.CENTER);
        this.doneButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.doneButton.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onDoneClicked(evt);
            }
        });
        this.toolBar.add(this.doneButton);
        // The options scroll has no border of its own; the titled panels inside draw theirs.
        this.optionsScroll.setBorder(null);
        // Every option panel follows one pattern: an etched titled border, two or three radios in
        // one ButtonGroup, and each radio wired to a handler that stores one value.
        this.rulesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Include rules?"));
        this.rulesGroup.add(this.noRulesRadio);
        this.noRulesRadio.setText("No rules");
        this.noRulesRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNoRules(evt);
            }
        });
        this.rulesGroup.add(this.rulesInlineRadio);
        this.rulesInlineRadio.setText("Inline");
        this.rulesInlineRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onInlineRules(evt);
            }
        });
        this.rulesGroup.add(this.rulesSummaryRadio);
        this.rulesSummaryRadio.setText("Inline and summary");
        this.rulesSummaryRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onSummaryRules(evt);
            }
        });
        GroupLayout rulesPanelLayout = new GroupLayout(this.rulesPanel);
        this.rulesPanel.setLayout(rulesPanelLayout);
        // Horizontally, the radios share one left-aligned column after a container gap. The
        // trailing gap may grow without limit, so the panel can widen while the radios stay at the
        // left.
        rulesPanelLayout.setHorizontalGroup(rulesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rulesPanelLayout.createSequentialGroup().addContainerGap().addGroup(rulesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.rulesSummaryRadio).addComponent(this.rulesInlineRadio).addComponent(this.noRulesRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Vertically, the radios are stacked with UNRELATED gaps: Inline and summary, then Inline,
        // then No rules. The stacking set here, not the order of the rulesGroup.add calls, decides
        // what the user sees.
        rulesPanelLayout.setVerticalGroup(rulesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(rulesPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.rulesSummaryRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.rulesInlineRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.noRulesRadio).addContainerGap()));
        this.verbosityPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Minimal output?"));
        this.verbosityGroup.add(this.minimalRadio);
        this.minimalRadio.setText("Minimal");
        this.minimalRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onMinimalVerbosity(evt);
            }
        });
        this.verbosityGroup.add(this.fullRadio);
        this.fullRadio.setText("Full");
        this.fullRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onFullVerbosity(evt);
            }
        });
        GroupLayout verbosityPanelLayout = new GroupLayout(this.verbosityPanel);
        this.verbosityPanel.setLayout(verbosityPanelLayout);
        verbosityPanelLayout.setHorizontalGroup(verbosityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(verbosityPanelLayout.createSequentialGroup().addContainerGap().addGroup(verbosityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.fullRadio).addComponent(this.minimalRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Full sits above Minimal, and the bottom gap may grow, so extra height goes below the two
        // radios.
        verbosityPanelLayout.setVerticalGroup(verbosityPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(verbosityPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.fullRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.minimalRadio).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        this.profilesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Include profiles?"));
        this.profilesGroup.add(this.noProfilesRadio);
        this.noProfilesRadio.setText("No Profiles");
        this.noProfilesRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNoProfiles(evt);
            }
        });
        this.profilesGroup.add(this.profilesInlineRadio);
        this.profilesInlineRadio.setText("Inline");
        this.profilesInlineRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onInlineProfiles(evt);
            }
        });
        this.profilesGroup.add(this.profilesSummaryRadio);
        this.profilesSummaryRadio.setText("Summary");
        this.profilesSummaryRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onSummaryProfiles(evt);
            }
        });
        GroupLayout profilesPanelLayout = new GroupLayout(this.profilesPanel);
        this.profilesPanel.setLayout(profilesPanelLayout);
        profilesPanelLayout.setHorizontalGroup(profilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(profilesPanelLayout.createSequentialGroup().addContainerGap().addGroup(profilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.profilesSummaryRadio).addComponent(this.noProfilesRadio).addComponent(this.profilesInlineRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Profiles are stacked Inline, Summary, No Profiles, a different order from the horizontal
        // group and from the adds.
        profilesPanelLayout.setVerticalGroup(profilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(profilesPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.profilesInlineRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.profilesSummaryRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.noProfilesRadio).addContainerGap()));
        this.pointsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Include points?"));
        this.pointsGroup.add(this.noPointsRadio);
        this.noPointsRadio.setText("No points");
        this.noPointsRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNoPoints(evt);
            }
        });
        this.pointsGroup.add(this.rootPointsRadio);
        this.rootPointsRadio.setText("Root points");
        this.rootPointsRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onRootPoints(evt);
            }
        });
        this.pointsGroup.add(this.allPointsRadio);
        this.allPointsRadio.setText("All points");
        this.allPointsRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onAllPoints(evt);
            }
        });
        GroupLayout pointsPanelLayout = new GroupLayout(this.pointsPanel);
        this.pointsPanel.setLayout(pointsPanelLayout);
        pointsPanelLayout.setHorizontalGroup(pointsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pointsPanelLayout.createSequentialGroup().addContainerGap().addGroup(pointsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.allPointsRadio).addComponent(this.rootPointsRadio).addComponent(this.noPointsRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Points are stacked from most to least: All points, Root points, No points.
        pointsPanelLayout.setVerticalGroup(pointsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pointsPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.allPointsRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.rootPointsRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.noPointsRadio).addContainerGap()));
        this.customNamesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Include custom names?"));
        this.customNamesGroup.add(this.noCustomNamesRadio);
        this.noCustomNamesRadio.setText("No custom names");
        this.noCustomNamesRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNoCustomNames(evt);
            }
        });
        this.customNamesGroup.add(this.customNamesRadio);
        this.customNamesRadio.setText("Custom names");
        this.customNamesRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onCustomNames(evt);
            }
        });
        this.customNamesGroup.add(this.customNamesDescriptionsRadio);
        this.customNamesDescriptionsRadio.setText("Custom names & descriptions");
        this.customNamesDescriptionsRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNamesAndDescriptions(evt);
            }
        });
        GroupLayout customNamesPanelLayout = new GroupLayout(this.customNamesPanel);
        this.customNamesPanel.setLayout(customNamesPanelLayout);
        customNamesPanelLayout.setHorizontalGroup(customNamesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(customNamesPanelLayout.createSequentialGroup().addContainerGap().addGroup(customNamesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.customNamesDescriptionsRadio).addComponent(this.customNamesRadio).addComponent(this.noCustomNamesRadio)).addContainerGap()));
        // Custom names are stacked from most to least: names and descriptions, names only, none.
        customNamesPanelLayout.setVerticalGroup(customNamesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(customNamesPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.customNamesDescriptionsRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.customNamesRadio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.noCustomNamesRadio).addContainerGap()));
        this.indentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Indent output?"));
        this.indentGroup.add(this.noIndentRadio);
        this.noIndentRadio.setText("No indentation");
        this.noIndentRadio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onNoIndent(evt);
            }
        });
        this.indentGroup.add(this.indent2Radio);
        this.indent2Radio.setText("Indenty by 2");
        this.indent2Radio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onIndent2(evt);
            }
        });
        this.indentGroup.add(this.indent4Radio);
        this.indent4Radio.setText("Indent by 4");
        this.indent4Radio.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onIndent4(evt);
            }
        });
        GroupLayout indentPanelLayout = new GroupLayout(this.indentPanel);
        this.indentPanel.setLayout(indentPanelLayout);
        indentPanelLayout.setHorizontalGroup(indentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(indentPanelLayout.createSequentialGroup().addContainerGap().addGroup(indentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.indent4Radio).addComponent(this.indent2Radio).addComponent(this.noIndentRadio)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Indentation is stacked widest first: 4, then 2, then none.
        indentPanelLayout.setVerticalGroup(indentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(indentPanelLayout.createSequentialGroup().addContainerGap().addComponent(this.indent4Radio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.indent2Radio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.noIndentRadio).addContainerGap()));
        this.bookReferencesCheck.setText("Include book references?");
        // Like the radios, the check box uses an ActionListener, so the setSelected call in
        // syncControls does not trigger it.
        this.bookReferencesCheck.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onBookReferencesToggled(evt);
            }
        });
        // An ItemListener rather than an ActionListener. JComboBox fires it for both the
        // deselected old item and the selected new one, so one change of format reaches
        // onFormatChanged twice.
        this.formatCombo.addItemListener(new ItemListener(){

            @Override
            public void itemStateChanged(ItemEvent evt) {
                RosterViewDialog.this.onFormatChanged(evt);
            }
        });
        this.noteScroll.setBorder(null);
        // The note is display-only: it cannot be edited, and it does not take focus on click.
        this.notePane.setEditable(false);
        this.notePane.setBorder(BorderFactory.createEtchedBorder());
        this.notePane.setText("Not all options will effect every output type. Changes made here will effect the output when saving or printing from the main window.");
        this.notePane.setRequestFocusEnabled(false);
        this.noteScroll.setViewportView(this.notePane);
        // The label text sits against the combo beside it.
        this.formatLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.formatLabel.setText("Format:");
        this.statisticsCheck.setText("Include roster statistics?");
        this.statisticsCheck.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent evt) {
                RosterViewDialog.this.onStatisticsToggled(evt);
            }
        });
        GroupLayout optionsPanelLayout = new GroupLayout(this.optionsPanel);
        this.optionsPanel.setLayout(optionsPanelLayout);
        // Every option panel and both check boxes stretch to the full column width. The format row
        // pairs a 42-pixel label with a combo that takes the rest. The note's preferred width of 0
        // means the other controls set the column width and the note fills whatever it gets.
        optionsPanelLayout.setHorizontalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(this.verbosityPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.pointsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.profilesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.rulesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.indentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.customNamesPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, optionsPanelLayout.createSequentialGroup().addComponent(this.formatLabel, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.formatCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addComponent(this.noteScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(this.bookReferencesCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.statisticsCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // Top to bottom: the format row, aligned on baseline with the combo fixed at 28 pixels;
        // the two check boxes at 23 pixels each; then the verbosity, points, profiles, rules,
        // custom names and indent panels at preferred height; and the note last. Because the
        // heights are fixed, a short window scrolls the column rather than squeezing it.
        optionsPanelLayout.setVerticalGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(optionsPanelLayout.createSequentialGroup().addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(this.formatCombo, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE).addComponent(this.formatLabel)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.bookReferencesCheck, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.statisticsCheck, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(this.verbosityPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.pointsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.profilesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.rulesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.customNamesPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.indentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.noteScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        this.optionsScroll.setViewportView(this.optionsPanel);
        this.previewPane.setEditable(false);
        // The content type is always HTML, and refreshPreview wraps non-HTML output so that it
        // still displays here.
        this.previewPane.setContentType("text/html");
        this.previewPane.setFont(new Font("Tahoma", Font.PLAIN, 12));
        this.previewScroll.setViewportView(this.previewPane);
        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        // The left column, toolbar over options, is a non-resizable parallel group, so it keeps
        // the options scroll's 211-pixel preferred width when the dialog widens. The preview,
        // preferring 702 pixels, takes all the extra width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(this.optionsScroll, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE).addComponent(this.toolBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.previewScroll, GroupLayout.DEFAULT_SIZE, 702, Short.MAX_VALUE).addContainerGap()));
        // Vertically, the toolbar sits at its preferred height above the options scroll, which
        // prefers 595 pixels and stretches. The preview spans the full height beside them.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(this.optionsScroll, GroupLayout.DEFAULT_SIZE, 595, Short.MAX_VALUE)).addComponent(this.previewScroll)).addContainerGap()));
        // Sizes the dialog to the preferred sizes above. The constructor's later
        // setLocationRelativeTo relies on this size to centre the dialog.
        this.pack();
    }

    /**
     * Saves before disposing. dispose does not fire windowClosing, so this call is the only save
     * on the Done path.
     */
    private void onDoneClicked(ActionEvent evt) {
        this.renderOptions.save();
        this.dispose();
    }

    /**
     * Prints through the main frame with this dialog's settings object as it stands now, whether
     * or not it has been saved yet.
     */
    private void onPrintClicked(ActionEvent evt) {
        RosterEditorFrame.getInstance().printRoster(this.renderOptions);
    }

    /**
     * Copies the export rendering (forDisplay false) as plain text, so HTML output lands on the
     * clipboard as markup with the export stylesheet. The null owner means the dialog is not told
     * when another program replaces the clipboard contents.
     */
    private void onCopyClicked(ActionEvent evt) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(this.renderOutput(false)), null);
    }

    /**
     * The extension follows the format: HTML gives .html and every other format gives .txt.
     * SaveRosterDialog receives the export rendering, not the preview text.
     */
    private void onSaveClicked(ActionEvent evt) {
        String extension = this.renderOptions.getOutputFormat() == OutputFormatOptions.HTML ? ".html" : ".txt";
        new SaveRosterDialog(this.renderOutput(false), extension).setVisible(true);
    }

    /**
     * Runs when the user closes the dialog from the title bar; DISPOSE_ON_CLOSE disposes it
     * afterwards. Done saves through its own handler instead.
     */
    private void onWindowClosing(WindowEvent evt) {
        this.renderOptions.save();
    }

    /**
     * Reads the item from the combo rather than from the event. By the time either the deselect or
     * the select event arrives, the combo already holds the new item, so both calls store the same
     * format and render it.
     */
    private void onFormatChanged(ItemEvent evt) {
        this.renderOptions.setOutputFormat(OutputFormatOptions.fromString(this.formatCombo.getSelectedItem().toString()));
        this.refreshPreview();
    }

    /**
     * Stores the box's current tick state, then renders again with it.
     */
    private void onBookReferencesToggled(ActionEvent evt) {
        this.renderOptions.setIncludeBookReferences(this.bookReferencesCheck.isSelected());
        this.refreshPreview();
    }

    /**
     * Each radio handler from here on follows one pattern: store a single enum value in
     * renderOptions, then re-render the preview. Nothing is persisted until Done or window
     * closing.
     */
    private void onFullVerbosity(ActionEvent evt) {
        this.renderOptions.setVerbosity(VerbosityRenderOptions.VERBOSE);
        this.refreshPreview();
    }

    private void onMinimalVerbosity(ActionEvent evt) {
        this.renderOptions.setVerbosity(VerbosityRenderOptions.MINIMAL);
        this.refreshPreview();
    }

    /**
     * The three points handlers store ALL_POINTS, ROOT_POINTS or NO_POINTS; what each value prints
     * is decided by RosterRenderer.
     */
    private void onAllPoints(ActionEvent evt) {
        this.renderOptions.setPoints(PointsRenderOptions.ALL_POINTS);
        this.refreshPreview();
    }

    private void onRootPoints(ActionEvent evt) {
        this.renderOptions.setPoints(PointsRenderOptions.ROOT_POINTS);
        this.refreshPreview();
    }

    private void onNoPoints(ActionEvent evt) {
        this.renderOptions.setPoints(PointsRenderOptions.NO_POINTS);
        this.refreshPreview();
    }

    /**
     * The profiles handlers map the Inline, Summary and No Profiles radios one to one onto
     * ProfileRenderOptions.
     */
    private void onInlineProfiles(ActionEvent evt) {
        this.renderOptions.setProfiles(ProfileRenderOptions.INLINE);
        this.refreshPreview();
    }

    private void onSummaryProfiles(ActionEvent evt) {
        this.renderOptions.setProfiles(ProfileRenderOptions.SUMMARY);
        this.refreshPreview();
    }

    private void onNoProfiles(ActionEvent evt) {
        this.renderOptions.setProfiles(ProfileRenderOptions.NO_PROFILES);
        this.refreshPreview();
    }

    /**
     * The radio labelled "Inline and summary" stores RuleRenderOptions.SUMMARY; the Inline radio
     * stores INLINE.
     */
    private void onSummaryRules(ActionEvent evt) {
        this.renderOptions.setRules(RuleRenderOptions.SUMMARY);
        this.refreshPreview();
    }

    private void onInlineRules(ActionEvent evt) {
        this.renderOptions.setRules(RuleRenderOptions.INLINE);
        this.refreshPreview();
    }

    private void onNoRules(ActionEvent evt) {
        this.renderOptions.setRules(RuleRenderOptions.NO_RULES);
        this.refreshPreview();
    }

    /**
     * The custom-name handlers map the three radios one to one onto CustomNameRenderOptions.
     */
    private void onNamesAndDescriptions(ActionEvent evt) {
        this.renderOptions.setCustomNames(CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS);
        this.refreshPreview();
    }

    private void onCustomNames(ActionEvent evt) {
        this.renderOptions.setCustomNames(CustomNameRenderOptions.NAMES);
        this.refreshPreview();
    }

    private void onNoCustomNames(ActionEvent evt) {
        this.renderOptions.setCustomNames(CustomNameRenderOptions.NO_CUSTOM_NAMES);
        this.refreshPreview();
    }

    /**
     * The indentation handlers store INDENT_4, INDENT_2 or NO_INDENT; the renderer receives the
     * value alongside every other option.
     */
    private void onIndent4(ActionEvent evt) {
        this.renderOptions.setIndentation(IndentationRenderOptions.INDENT_4);
        this.refreshPreview();
    }

    private void onIndent2(ActionEvent evt) {
        this.renderOptions.setIndentation(IndentationRenderOptions.INDENT_2);
        this.refreshPreview();
    }

    private void onNoIndent(ActionEvent evt) {
        this.renderOptions.setIndentation(IndentationRenderOptions.NO_INDENT);
        this.refreshPreview();
    }

    /**
     * Asks the frame on every toggle, whether ticking or unticking. When it refuses, the box is
     * cleared and the method returns before touching the settings, so the stored value and the
     * preview stay as they were.
     */
    private void onStatisticsToggled(ActionEvent evt) {
        // The box is reset when the frame does not allow the feature
        if (!RosterEditorFrame.getInstance().requireProFeature()) {
            this.statisticsCheck.setSelected(false);
            return;
        }
        this.renderOptions.setIncludeStatistics(this.statisticsCheck.isSelected());
        this.refreshPreview();
    }

    /**
     * Hands PNG bytes to SaveRosterDialog with the .png extension. Unlike Save, this captures the
     * preview pane as displayed, styled with the desktop stylesheet.
     */
    private void onSaveImageClicked(ActionEvent evt) {
        new SaveRosterDialog(this.renderImage(), ".png").setVisible(true);
    }
}
