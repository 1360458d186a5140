/*
 * Runs the main roster-editing window as one shared Swing frame. It mirrors the RosterEngine's
 * roster in a selection tree (roster, forces, categories, selections) and the available catalogue
 * entries and favourites in a game system tree, with a detail panel and a message list beside
 * them. Each roster-changing action calls the engine first, then adds or removes tree nodes
 * through the selectionNodes and gameSystemNodes maps, and ends with setSaved(false) and
 * refreshView so status, title and buttons follow the engine. Opening and saving go through
 * loadRosterFile, which stops the commons-io monitor, records the roster's data files and restarts
 * watching so outside edits prompt a reload. Around this sit settings-driven startup (window
 * layout, weekly version and data checks), sponsor messages and the affiliate store button, and an
 * exit path that first asks about unsaved changes.
 */
package net.zalberia.desktop.rostereditor;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.zalberia.core.constants.FileExtensions;
import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.io.ResourceUtils;
import net.zalberia.core.io.RosterFileIO;
import net.zalberia.core.io.RosterRenderer;
import net.zalberia.core.io.SponsorDataReader;
import net.zalberia.core.io.ConfigIO;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.dialogs.DataLocationDialog;
import net.zalberia.desktop.dialogs.LoadingDialog;
import net.zalberia.desktop.dialogs.ManageDataDialog;
import net.zalberia.desktop.dialogs.ErrorDialog;
import net.zalberia.desktop.app.AppUtils;
import net.zalberia.desktop.app.ModelCellRenderer;
import net.zalberia.desktop.app.RosterTreeNode;
import net.zalberia.desktop.app.RosterViewSettings;
import net.zalberia.desktop.dialogs.AboutDialog;
import net.zalberia.desktop.dialogs.FileImportDialog;
import net.zalberia.desktop.dialogs.LicenseDialog;
import net.zalberia.desktop.resources.Resources;
import net.zalberia.desktop.tree.sort.ResolvedLinkComparator;
import net.zalberia.desktop.tree.sort.SelectionCategoryComparator;
import net.zalberia.desktop.tree.sort.SelectionPointsComparator;
import net.zalberia.engine.constants.RenderConstants;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.EntryRules;
import net.zalberia.engine.core.GameSystemManager;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.RosterProblemException;
import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.engine.util.comparators.EntryComparator;
import net.zalberia.model.catalogue.Catalogue;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.catalogue.EntryGroup;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Roster;
import net.zalberia.model.roster.Selection;
import net.zalberia.model.sponsormessage.SponsorData;
import net.zalberia.model.sponsormessage.SponsorMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

/**
 * Main screen for the editor of Rosters
 */
public class RosterEditorFrame extends javax.swing.JFrame
{
    /**
     * The single frame, created on the first getInstance call. showError uses it as the dialog
     * owner, and it is only assigned once the constructor has returned, so errors reported from
     * inside the constructor (restoreSettings and its callees) open with a null owner.
     */
    private static RosterEditorFrame _instance = null;

    /**
     * The engine that owns the roster; the two trees only mirror it. Every add, duplicate or
     * remove asks the engine first and then changes nodes for the selections or forces the engine
     * returns.
     */
    private RosterEngine rosterEngine;
    /**
     * Supplies the game system's categories and force types, which addGameSystemForce and
     * syncFavouriteNodes walk to decide which entry nodes each force gets.
     */
    private GameSystemManager gameSystemEngine;
    /**
     * Read and written throughout; the settings-file listener replaces it with the freshly loaded
     * object, so nothing here should cache it elsewhere.
     */
    private Settings settings;
    /**
     * Maps roster model objects (Force, roster Category, Selection) to their selection tree nodes,
     * and also the favourite selections shown in the game system tree, since
     * addGameSystemSelectionNode registers those here too. Lookups use the model objects' own
     * equals and hashCode; it is replaced with an empty map before both trees are rebuilt.
     */
    private HashMap<Object, RosterTreeNode> selectionNodes;
    /**
     * Maps Force, game system Category and Entry objects to game system tree nodes. It stays null
     * until rebuildGameSystemTree runs, and syncFavouriteNodes treats the presence of an Entry key
     * as "this entry is currently shown".
     */
    private HashMap<Object, RosterTreeNode> gameSystemNodes;
    /**
     * Per force, the "Favourites" node whose children refreshFavourites clears and refills;
     * addFavourite looks the parent node up here.
     */
    private HashMap<Force, RosterTreeNode> favouriteNodes;
    /**
     * Comparator given to every new selection tree node; sortSelectionTree replaces it so nodes
     * added later sort the same way as the tree the user just re-sorted.
     */
    private Comparator<RosterTreeNode> nodeComparator;
    // Saved from the start: restoreSettings may already ask to exit, and there is no roster yet.
    private boolean saved = true;
    /**
     * Created once on the first startFileMonitor call and reused; stopFileMonitor strips its
     * observers so each start adds a fresh set without duplicates.
     */
    private FileAlterationMonitor fileMonitor;
    /**
     * The file saves write to and the roster-file observer compares against; null until a roster
     * has been opened from or saved to a file, in which case saveRoster asks for a file first.
     */
    private File rosterFile;
    /**
     * Set only through setDataFiles from loadRosterFile; startFileMonitor watches this file's
     * directory only when both this and catalogueFiles are non-null.
     */
    private File gameSystemFile;
    private List<File> catalogueFiles;
    /**
     * The affiliate store shown on the store button; chosen by initStores and changed by the store
     * chooser menu items.
     */
    private Resources.Sponsor currentStore;

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // The look and feel is applied before any component exists, so the frame built inside
        // invokeLater picks it up.
        AppUtils.applyLookAndFeel();
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // Creating and showing the frame on the Event Dispatch Thread; the overridden
                // setVisible also runs the startup dialogs and the data update check.
                getInstance().setVisible(true);
            }
        });
    }

    @Override
    public void setVisible(boolean visible)
    {
        // The frame is shown before the startup dialogs below so they open over it.
        super.setVisible(visible);
        // The what's-new dialog is skipped when the getting-started dialog was shown, so a first
        // run without data files shows only one of them.
        if(!showGettingStartedIfNeeded())
        {
            showWhatsNewIfUpdated();
        }

        // An empty value counts as true, so the startup data update is on unless the setting is
        // explicitly false.
        String updateOnStartup = settings.getValue("update-files-on-startup");
        if(StringUtils.isEmpty(updateOnStartup) || Boolean.parseBoolean(updateOnStartup))
        {
            String lastDataUpdateCheck = settings.getValue("last-data-update-check");
            // Dates are stored as yyyy-MM-dd, so the stored check time is midnight of that day
            // when parsed back.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date lastUpdateCheck = null;
            if(!StringUtils.isEmpty(lastDataUpdateCheck))
            {
                try
                {
                    lastUpdateCheck = df.parse(lastDataUpdateCheck);
                }
                catch(Exception ex)
                {
                    //If it doesn't parse - forget about it
                }
            }
            Calendar cal = Calendar.getInstance();
            // Worked example: a check stored as day 1 parses to midnight of day 1; on day 8 at
            // 10:00 the cutoff is day 1 at 10:00, midnight is before it, so the update runs; on
            // day 7 the cutoff is day 0 at 10:00 and the check is skipped.
            cal.add(Calendar.DAY_OF_MONTH, -7);//Check for data updates every 7 days
            // A missing or unparsable date leaves lastUpdateCheck null, which always triggers the
            // check.
            if((lastUpdateCheck == null) || lastUpdateCheck.before(cal.getTime()))
            {
                // The check date is stamped only after setVisible returns, whatever the dialog
                // found, so the next attempt waits another week.
                LoadingDialog dataUpdateDialog = new LoadingDialog(this);
                dataUpdateDialog.setVisible(true);
                settings.setValue("last-data-update-check", df.format(new Date()));
                // Settings are written straight away rather than waiting for exit.
                AppUtils.saveSettings();
            }
        }
    }

    /**
     * Obtains the singleton instance of this class
     *
     * @return The instance of the View
     */
    public static RosterEditorFrame getInstance()
    {
        // There is no locking; main makes the first call on the Event Dispatch Thread, and later
        // callers get the same object.
        if(_instance == null)
        {
            _instance = new RosterEditorFrame();
        }
        return _instance;
    }

    /**
     * Creates new form RosterEditorFrame
     */
    public RosterEditorFrame()
    {
        // Components must exist first, since restoreSettings and the rest of construction
        // configure them.
        this.initComponents();
        // favouriteNodes is created here, but gameSystemNodes is only created by
        // rebuildGameSystemTree.
        this.selectionNodes = new HashMap<Object, RosterTreeNode>();
        this.favouriteNodes = new HashMap<Force, RosterTreeNode>();
        this.nodeComparator = new SelectionCategoryComparator();
        // Tree selection events update the detail panel only while this is true;
        // refreshSelectionTree turns it off around its structure reset.
        this.selectionListening = true;
        this.rosterEngine = DataRepository.getRosterEngine();
        this.gameSystemEngine = DataRepository.getGameData();
        this.settings = AppUtils.getSettings();
        // Failures of the bundled data import or data file initialisation are only printed, and
        // construction carries on with whatever data is present.
        try
        {
            AppUtils.importBundledData();
            DataFiles.initialise(AppUtils.getRootDirectory(),
                AppUtils.getDataDirectory(), this.settings);
        }
        catch(Exception ex)
        {
            System.out.println(ex.getMessage());
        }
        // Restores layout, wires listeners and may exit at once if updates are pending, so it runs
        // after the engines and settings are in place.
        this.restoreSettings();
        // setSaved is final, so calling it from the constructor cannot run overriding code.
        this.setSaved(true);
    }

    /**
     * Restores window bounds, divider positions and checkbox states from settings, configures
     * renderers, selection modes and tooltips for both trees, then runs the pending-update exit
     * check, the version check, store setup, mode controls and the first refreshView, in that
     * order.
     */
    private void restoreSettings()
    {
        // An 8-pixel-high horizontal scroll bar for the toolbar.
        this.toolBarScrollPane.getHorizontalScrollBar().setPreferredSize(
            new Dimension(0, 8));//Keep the tool bar's scroll bar thin
        String width_s = this.settings.getValue("roster-editor-width");
        String height_s = this.settings.getValue("roster-editor-height");
        String xpos_s = this.settings.getValue("roster-editor-xpos");
        String ypos_s = this.settings.getValue("roster-editor-ypos");
        // All four bounds values are needed; if any is missing the platform chooses the location
        // and the packed size stays.
        if(StringUtils.isEmpty(width_s) || StringUtils.isEmpty(height_s) ||
            StringUtils.isEmpty(xpos_s) || StringUtils.isEmpty(ypos_s))
        {
            this.setLocationByPlatform(true);
        }
        else
        {
            try
            {
                // A non-numeric stored value is reported through showError and the frame keeps its
                // packed bounds.
                this.setBounds(Integer.parseInt(xpos_s), Integer.parseInt(ypos_s),
                    Integer.parseInt(width_s), Integer.parseInt(height_s));
            }
            catch(Exception ex)
            {
                showError(ex);
            }
        }
        String entriesSplit_s = this.settings.getValue("entries-selections-split-position");
        String detailSplit_s = this.settings.getValue("selections-customize-split-position");
        String messagesSplit_s = this.settings.getValue("selections-messages-split-position");
        // The three dividers are restored together or not at all, matching saveSplitPositions,
        // which always writes all three.
        if(!StringUtils.isEmpty(entriesSplit_s) && !StringUtils.isEmpty(detailSplit_s) && !StringUtils.isEmpty(messagesSplit_s))
        {
            try
            {
                this.entriesSplit.setDividerLocation(Integer.parseInt(entriesSplit_s));
                this.detailSplit.setDividerLocation(Integer.parseInt(detailSplit_s));
                this.messagesSplit.setDividerLocation(Integer.parseInt(messagesSplit_s));
            }
            catch(Exception ex)
            {
                showError(ex);
            }
        }
        String showPreview_s = this.settings.getValue("show-preview-popups");
        // Preview popups default to on when the setting is absent.
        boolean showPreviewPopups = true;
        if(!StringUtils.isEmpty(showPreview_s))
        {
            showPreviewPopups = Boolean.parseBoolean(showPreview_s);
        }
        this.previewPopupsMenuItem.setSelected(showPreviewPopups);

        // In free mode both commercial checkboxes are forced on; updateModeControls later also
        // disables them.
        if(AppUtils.isFreeVersion())
        {
            //The free version always shows the commercial options
            this.affiliateStoreMenuItem.setSelected(true);
            this.sponsorMessagesMenuItem.setSelected(true);
        }
        else
        {
            // In paid mode these checkbox states are set again from the same settings by
            // updateModeControls at the end of this method.
            String showAffiliate_s = this.settings.getValue("show-affiliate-store-button");
            if(StringUtils.isEmpty(showAffiliate_s) || !Boolean.parseBoolean(showAffiliate_s))
            {
                this.affiliateStoreMenuItem.setSelected(true);
            }
            else
            {
                this.affiliateStoreMenuItem.setSelected(false);
            }
            String sponsorMessage_s = this.settings.getValue("show-sponsor-message");
            if(StringUtils.isEmpty(sponsorMessage_s) || !Boolean.parseBoolean(sponsorMessage_s))
            {
                this.sponsorMessagesMenuItem.setSelected(false);
            }
            else
            {
                this.sponsorMessagesMenuItem.setSelected(true);
            }
        }

        // The detail pane starts with the placeholder panel until a tree node is selected.
        this.detailScrollPane.setViewportView(this.createNoSelectionPanel());
        // 16 pixels per scroll-wheel or arrow step instead of the default small step.
        this.detailScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        this.messageList.setCellRenderer(new ModelCellRenderer());
        this.selectionTree.setCellRenderer(new ModelCellRenderer());
        // The listener that swaps the detail panel and button states; it is ignored while
        // selectionListening is false.
        this.selectionTree.addTreeSelectionListener(new SelectionTreeListener());
        // Single selection guarantees that getSelectionPath returns the one node getSelectedNode
        // and the action handlers work on.
        this.selectionTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.selectionTree.setName("selection-tree");
        this.gameSystemTree.setCellRenderer(new ModelCellRenderer());
        this.gameSystemTree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        // With a toggle count of 0 clicks never expand or collapse nodes, leaving the double click
        // to onGameSystemDoubleClick, which adds the entry.
        this.gameSystemTree.setToggleClickCount(0);
        this.gameSystemTree.setName("game-system-tree");
        // Trees only show per-node tooltips once registered with the shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this.gameSystemTree);
        ToolTipManager.sharedInstance().registerComponent(this.selectionTree);
        // The 30-second dismiss delay is set on the shared manager, so it applies to every tooltip
        // in the application.
        ToolTipManager.sharedInstance().setDismissDelay(30000);

        //Exit if there are things we need to update
        try
        {
            // When updates are pending confirmAndExit ends the process here, since nothing is
            // unsaved yet and no prompt appears.
            if(AppUtils.hasPendingUpdates(this))
            {
                this.confirmAndExit();
            }
        }
        catch(Exception ex)
        {
            showError(ex);
        }
        // May contact the update site, at most once a week, before the window is shown.
        checkForUpdates();
        this.initStores();
        this.updateModeControls();
        // The first refreshView sets the status to "No Roster..." and disables roster buttons
        // through updateMenuState.
        this.refreshView();
    }

    /**
     * Applies free or paid mode to the toolbar and menus and starts or stops the sponsor rotation;
     * called at startup, after the license dialog and whenever either commercial checkbox is
     * toggled.
     */
    private void updateModeControls()
    {
        // Free mode always shows the store, buy button and sponsor messages and hides the
        // favourite-removal menu item.
        if(AppUtils.isFreeVersion())
        {
            //The free version always shows the store and sponsor messages
            this.affiliateStoreMenuItem.setEnabled(false);
            this.sponsorMessagesMenuItem.setEnabled(false);
            this.affiliateStoreMenuItem.setSelected(true);
            this.sponsorMessagesMenuItem.setSelected(true);
            this.buyButton.setVisible(true);
            this.afterBuySeparator.setVisible(true);
            this.storeButton.setVisible(true);
            this.storeChooserButton.setVisible(true);
            this.afterStoreChooserSeparator.setVisible(true);
            this.selectEntrySeparator.setVisible(false);
            this.removeFavouriteMenuItem.setVisible(false);
            // Each call starts a fresh rotation; startSponsorTimer stops any earlier timer before
            // replacing it.
            this.startSponsorTimer();
        }
        else
        {
            // Paid mode lets the user toggle both commercial features and hides the buy button.
            this.affiliateStoreMenuItem.setEnabled(true);
            this.sponsorMessagesMenuItem.setEnabled(true);
            this.buyButton.setVisible(false);
            this.afterBuySeparator.setVisible(false);
            this.selectEntrySeparator.setVisible(true);
            this.removeFavouriteMenuItem.setVisible(true);
            // A missing or false setting hides the store button, its chooser and separator.
            String showAffiliate_s = this.settings.getValue("show-affiliate-store-button");
            if(StringUtils.isEmpty(showAffiliate_s) || !Boolean.parseBoolean(showAffiliate_s))
            {
                this.storeButton.setVisible(false);
                this.storeChooserButton.setVisible(false);
                this.afterStoreChooserSeparator.setVisible(false);
                this.affiliateStoreMenuItem.setSelected(false);
            }
            else
            {
                this.storeButton.setVisible(true);
                this.storeChooserButton.setVisible(true);
                this.afterStoreChooserSeparator.setVisible(true);
                this.affiliateStoreMenuItem.setSelected(true);
            }
            String sponsorMessage_s = this.settings.getValue("show-sponsor-message");
            // A missing or false setting turns sponsor messages off and removes the current image.
            if(StringUtils.isEmpty(sponsorMessage_s) || !Boolean.parseBoolean(sponsorMessage_s))
            {
                this.clearSponsor();
                this.sponsorMessagesMenuItem.setSelected(false);
            }
            else
            {
                this.startSponsorTimer();
                this.sponsorMessagesMenuItem.setSelected(true);
            }
        }
    }

    /**
     * Swing timer that rotates the sponsor image; null before the first start and after
     * clearSponsor.
     */
    private Timer sponsorTimer;
    /**
     * The message currently shown; id -1 marks the built-in default, which onSponsorClicked treats
     * differently. It stays null until the first rotation.
     */
    private SponsorMessage currentSponsor;

    /**
     * The download runs on a new thread so a slow network doesn't hold up the caller; the timer is
     * then built and started from that thread.
     */
    private void startSponsorTimer()
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                fetchSponsorMessages();

                // A rotation started by an earlier call is stopped before it is replaced.
                if(sponsorTimer != null)
                {
                    sponsorTimer.stop();
                }
                sponsorTimer = new Timer(300000,//Change message every 5 minutes
                    new java.awt.event.ActionListener()
                    {
                        @Override
                        public void actionPerformed(java.awt.event.ActionEvent evt)
                        {
                            rotateSponsorMessage();
                        }
                    });
                // An initial delay of 0 makes the first rotation fire as soon as the timer starts
                // rather than after five minutes.
                sponsorTimer.setInitialDelay(0);
                sponsorTimer.start();
            }
        };
        new Thread(r).start();
    }

    /**
     * Removes the image and stops the rotation; the timer is set to null so a later
     * startSponsorTimer has nothing to stop.
     */
    private void clearSponsor()
    {
        this.sponsorLabel.setIcon(null);
        if(this.sponsorTimer != null)
        {
            this.sponsorTimer.stop();
            this.sponsorTimer = null;
        }
    }

    /**
     * Builds the candidate list (the default message plus each downloaded message whose keywords
     * match and whose end date hasn't passed), picks one at random weighted by ticket count, and
     * shows its image.
     */
    private void rotateSponsorMessage()
    {
        // The default message carries one ticket and is always in the list, so the total is never
        // zero when downloaded messages have non-negative counts.
        SponsorMessage defaultMessage = new SponsorMessage();
        defaultMessage.setSponsorMessageId(-1);
        defaultMessage.setTicketCount(1);
        currentSponsor = defaultMessage;
        ArrayList<SponsorMessage> messages = new ArrayList<SponsorMessage>();
        messages.add(currentSponsor);

        File messageDir = AppUtils.getSponsorMessageDirectory();
        File messageFile = new File(messageDir, "sponsorMessages.xml");
        // fetchSponsorMessages checks its own weekly throttle, but a missing file forces a
        // download regardless.
        if(!messageFile.exists())
        {
            //If no message is available, check for an update
            fetchSponsorMessages();
        }
        try
        {
            if(messageFile.exists())
            {
                SponsorData data = SponsorDataReader.read(messageFile);
                Date now = new Date();
                for(SponsorMessage message : data.getSponsorMessages())
                {
                    if(matchesKeywords(message))
                    {
                        // A null end date means no expiry; otherwise a message stays eligible
                        // until its end instant has passed.
                        if((message.getEndDate() == null) || !now.after(message.getEndDate()))
                        {
                            messages.add(message);
                        }
                    }
                }
            }
            //Pick a message at random, weighted by its ticket count
            int totalTickets = 0;
            for(SponsorMessage message : messages)
            {
                totalTickets += message.getTicketCount();
            }
            // Worked example: default 1, message A 3, message B 2 gives a total of 6;
            // Math.random()*6 floored is 0 to 5, plus 1 gives tickets 1 to 6; ticket 1 picks the
            // default, 2 to 4 pick A, 5 and 6 pick B.
            int luckyTicket = (int)Math.floor(Math.random() * totalTickets) + 1;
            int currentTicket = 0;
            for(SponsorMessage message : messages)
            {
                currentTicket += message.getTicketCount();
                // The first message whose running total reaches the drawn ticket wins.
                if(currentTicket >= luckyTicket)
                {
                    currentSponsor = message;
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            //Just in case the previous update stuffed up
            messageFile.delete();
            // A file that fails to read is deleted and fetched again; currentSponsor is still the
            // default set above, so the default image shows this round.
            fetchSponsorMessages();
        }
        ImageIcon sponsor = null;
        if(currentSponsor.getSponsorMessageId() == -1)
        {
            sponsor = Resources.proDesktopAdIcon;//Default message
        }
        else
        {
            // Image names in the message data are relative to the sponsor message directory.
            File sponsorFile = new File(messageDir, currentSponsor.getImage());
            if(sponsorFile.exists())
            {
                sponsor = new ImageIcon(sponsorFile.getAbsolutePath());
            }
            else
            {
                //Fall back to the default sponsor
                currentSponsor = defaultMessage;
                sponsor = Resources.proDesktopAdIcon;
            }
        }
        this.sponsorLabel.setVisible(true);
        // The label only needs a layout pass the first time it gets an image, since its size
        // changes from empty to the image size.
        boolean hadIcon = this.sponsorLabel.getIcon() != null;
        this.sponsorLabel.setIcon(sponsor);
        // A zero minimum size lets the layout shrink the label below the image size when the panel
        // is narrow.
        this.sponsorLabel.setMinimumSize(new Dimension(0, 0));
        if(!hadIcon)
        {
            //Revalidate the first time an icon is shown
            this.validate();
        }
    }

    /**
     * A message with no keywords always matches; otherwise its "|"-separated keywords are
     * compared, ignoring case, with the single-space-separated words of the roster name, each
     * loaded catalogue name and the game system name. Example: keywords "dwarf|elf" match a roster
     * named "Elf raiders" because the word "Elf" equals "elf" ignoring case.
     */
    private boolean matchesKeywords(SponsorMessage msg)
    {
        if(StringUtils.isEmpty(msg.getKeywords()))
        {
            return true;
        }
        ArrayList<String> terms = new ArrayList<String>();
        // Terms are collected only from what is loaded, so with no roster or data only
        // keyword-free messages match.
        if(this.rosterEngine.hasRoster())
        {
            terms.addAll(Arrays.asList(this.rosterEngine.getRoster().getName().split(" ")));
        }
        if(this.rosterEngine.hasCatalogues())
        {
            for(EntryRules r : DataRepository.getCatalogueHandlers())
            {
                terms.addAll(Arrays.asList(r.getCatalogue().getName().split(" ")));
            }
        }
        if(this.gameSystemEngine.hasGameSystem())
        {
            terms.addAll(Arrays.asList(this.gameSystemEngine.getGameSystem().getName().split(" ")));
        }
        // The pipe is escaped because split takes a regular expression.
        for(String keyword : msg.getKeywords().split("\\|"))
        {
            keyword = keyword.toLowerCase();
            for(String term : terms)
            {
                if(term.toLowerCase().equals(keyword))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prompts for confirmation and if the user clicks yes, exits from the
     * application
     */
    private void confirmAndExit()
    {
        // Only exits once unsaved changes are saved or discarded; a refused prompt returns without
        // side effects.
        if(this.confirmDiscardChanges())
        {
            try
            {
                // Bounds and settings are written before exit; a failure is shown but the exit
                // still happens.
                this.saveWindowBounds();
                AppUtils.saveSettings();
            }
            catch(Exception ex)
            {
                showError(ex);
            }
            System.exit(0);
        }
    }

    /**
     * Refreshes the UI after updating the data model in some way
     */
    public void refreshView()
    {
        // The colour is reset first and switched to the error colour below when the roster is
        // invalid or unsaved.
        this.statusLabel.setForeground(Resources.labelColor);
        StringBuilder status = new StringBuilder();
        StringBuilder title = new StringBuilder("Roster Editor v" +
            AppUtils.getVersionString());
        // Only an editable roster gets a full status; a roster opened for viewing falls into the
        // else branch, which clears both trees.
        if(this.rosterEngine.isEditingRoster())
        {
            Roster r = this.rosterEngine.getRoster();
            String name = StringUtils.isEmpty(r.getName()) ? "No Name":r.getName();
            List problems = rosterEngine.getValidationMessages();
            // The status reads name, points and limit as formatted by DisplayUtils, then "Valid"
            // or "Invalid" and "Saved" or "Unsaved", each part separated by " | ".
            status.append(name).append(" | ").append(DisplayUtils.formatNumber(r.getPoints()))
                .append(" of ").append(DisplayUtils.formatNumber(r.getPointsLimit()))
                .append(" points");
            title.append(" - ").append(name);
            if(problems.size() > 0)
            {
                // The list holds the engine's validation messages; onMessageClicked only reacts to
                // items that are ErrorInfo.
                this.messageList.setListData(problems.toArray());
                this.statusLabel.setForeground(Resources.errorColor);
                status.append(" | Invalid");
            }
            else
            {
                status.append(" | Valid");
                // The placeholder is a String, so clicking it does nothing in onMessageClicked.
                this.messageList.setListData(new String[]{"No Messages..."});
            }
            if(this.isSaved())
            {
                status.append(" | Saved");
            }
            else
            {
                status.append(" | Unsaved");
                this.statusLabel.setForeground(Resources.errorColor);
            }
        }
        else
        {
            status.append("No Roster...");
            // With no editable roster both tree models are cleared, which also clears their
            // selections.
            this.gameSystemTree.setModel(null);
            this.selectionTree.setModel(null);
            this.detailScrollPane.setViewportView(this.createNoSelectionPanel());
            this.messageList.setListData((new ArrayList()).toArray());
        }

        //Refresh the currently selected tree node
        RosterTreeNode selNode = this.getSelectedNode();
        // With nothing selected the detail pane goes back to the placeholder.
        if(selNode == null)
        {
            this.detailScrollPane.setViewportView(this.createNoSelectionPanel());
        }
        else
        {
            //Unless the roster itself is selected, refresh the selected node
            //and all of its siblings with their subtrees
            if(!(selNode.getValue() instanceof Roster))
            {
                // The roster root has no parent, so it is excluded; for any other node every
                // sibling subtree is repainted, since an edit can change values shown on
                // neighbouring nodes.
                RosterTreeNode parentNode = (RosterTreeNode)selNode.getParent();
                for(RosterTreeNode m : parentNode.getChildNodes())
                {
                    refreshSubtree((DefaultTreeModel)this.selectionTree.getModel(), m);
                }
            }

            DefaultTreeModel treeModel = (DefaultTreeModel)selectionTree.getModel();
            // Ancestors up to the root are repainted too, so labels along the path reflect the
            // change.
            for(TreeNode curNode : selNode.getNodePath())
            {
                treeModel.nodeChanged(curNode);
            }
        }

        //Refresh the selected node in the game system tree
        RosterTreeNode gameSystemNode = this.getSelectedGameSystemNode();
        // Only favourite Selection nodes in the game system tree display values that change with
        // edits, so entries and categories are not refreshed.
        if((gameSystemNode != null) && (gameSystemNode.getValue() instanceof Selection))
        {
            this.refreshSubtree((DefaultTreeModel)this.gameSystemTree.getModel(), gameSystemNode);
        }

        // Entry visibility depends on loaded catalogues, so the sync is skipped without them.
        if(this.rosterEngine.hasCatalogues())
        {
            this.syncFavouriteNodes();
        }

        this.statusLabel.setText(status.toString());
        this.setTitle(title.toString());
        this.updateMenuState();
    }

    /**
     * Depth-first nodeChanged calls repaint labels only; the tree structure and expansion are left
     * alone.
     */
    private void refreshSubtree(DefaultTreeModel model, RosterTreeNode node)
    {
        model.nodeChanged(node);
        for(RosterTreeNode n : node.getChildNodes())
        {
            refreshSubtree(model, n);
        }
    }

    /**
     * Three states: an editable roster enables the editing controls, a view-only roster leaves
     * only View Roster enabled, and no roster disables everything. Duplicate and favourite buttons
     * are only enabled by the selection listener, per selected node.
     */
    private void updateMenuState()
    {
        if(this.rosterEngine.isEditingRoster())
        {
            this.selectEntryButton.setEnabled(true);
            this.sortAlphaButton.setEnabled(true);
            this.sortPointsButton.setEnabled(true);
            this.saveRosterButton.setEnabled(true);
            this.saveHtmlButton.setEnabled(true);
            this.viewRosterButton.setEnabled(true);
            this.printRosterButton.setEnabled(true);
            this.gameSystemTree.setEnabled(true);
            this.selectionTree.setEnabled(true);
            this.saveHtmlMenuItem.setEnabled(true);
            this.editForcesButton.setEnabled(true);
        }
        else if(this.rosterEngine.hasRoster())
        {
            this.selectEntryButton.setEnabled(false);
            this.sortAlphaButton.setEnabled(false);
            this.sortPointsButton.setEnabled(false);
            this.duplicateButton.setEnabled(false);
            this.addFavouriteButton.setEnabled(false);
            this.saveRosterButton.setEnabled(false);
            this.saveHtmlButton.setEnabled(false);
            this.viewRosterButton.setEnabled(true);
            this.printRosterButton.setEnabled(false);
            this.gameSystemTree.setEnabled(false);
            this.selectionTree.setEnabled(false);
            this.editForcesButton.setEnabled(false);
        }
        else
        {
            this.selectEntryButton.setEnabled(false);
            this.sortAlphaButton.setEnabled(false);
            this.sortPointsButton.setEnabled(false);
            this.duplicateButton.setEnabled(false);
            this.addFavouriteButton.setEnabled(false);
            this.saveRosterButton.setEnabled(false);
            this.saveHtmlButton.setEnabled(false);
            this.viewRosterButton.setEnabled(false);
            this.printRosterButton.setEnabled(false);
            this.gameSystemTree.setEnabled(false);
            this.selectionTree.setEnabled(false);
            this.editForcesButton.setEnabled(false);
        }
    }

    /**
     * Downloads the latest sponsor messages if they are missing or were last
     * checked more than a week ago
     */
    private void fetchSponsorMessages()
    {
        // Downloads a zip of sponsor messages when the message file is missing or the last check
        // is more than seven days old, replaces the message directory's contents with it, and
        // records the country code the server reports. Any failure ends the method silently.
        try
        {
            String lastCheck_s = this.settings.getValue("last-sponsor-message-check");
            Date lastCheck = null;
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            if(!StringUtils.isEmpty(lastCheck_s))
            {
                // A stored date that doesn't parse throws to the outer catch, which ends this call
                // without fetching.
                lastCheck = df.parse(lastCheck_s);
            }
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -7);
            File messageDir = AppUtils.getSponsorMessageDirectory();
            if(!new File(messageDir, "sponsorMessages.xml").exists() || (lastCheck == null) ||
                lastCheck.before(cal.getTime()))
            {
                String lastCountryCheck_s = this.settings.getValue("last-country-code-check");
                Date lastCountryCheck = null;
                if(!StringUtils.isEmpty(lastCountryCheck_s))
                {
                    lastCountryCheck = df.parse(lastCountryCheck_s);
                }
                Calendar countryCal = Calendar.getInstance();
                countryCal.add(Calendar.DAY_OF_MONTH, -30);
                //Only send the stored country code if it was checked within the last 30 days
                String countryCode;
                // A stored country code is sent only if it was confirmed within 30 days; worked
                // example: confirmed 10 days ago it is sent, 40 days ago it is not.
                if((lastCountryCheck != null) && !lastCountryCheck.before(countryCal.getTime()))
                {
                    countryCode = this.settings.getValue("country-code");
                }
                else
                {
                    countryCode = null;
                }
                // Default endpoint for the message download.
                String messageUrl = "https://app.example/sponsormessage/getMessages";
                // The "sponsor-message-url" setting replaces it.
                if(!StringUtils.isEmpty(this.settings.getValue("sponsor-message-url")))
                {
                    messageUrl = this.settings.getValue("sponsor-message-url");
                }
                // With no recent code the request carries no country parameter and the server's
                // answer supplies one below.
                if(!StringUtils.isEmpty(countryCode))
                {
                    messageUrl = messageUrl + "?" + "country" + "=" + countryCode;
                }
                // The stream is opened before the old files are deleted, so a failed connection
                // leaves the existing messages in place.
                InputStream stream = ResourceUtils.openStream(new URL(messageUrl));
                if(StringUtils.isEmpty(countryCode))
                {
                    // The country check date is stamped only when no code was sent, so the code
                    // from this response is trusted for the next 30 days.
                    this.settings.setValue("last-country-code-check", df.format(new Date()));
                }
                for(File oldFile : messageDir.listFiles())
                {
                    FileUtils.deleteQuietly(oldFile);
                }
                // The whole zip is read into a map of entry name to stream before any file is
                // written.
                HashMap files = DataFiles.readZipEntries(stream);
                String messageDirPath = messageDir.getCanonicalPath() + File.separator;
                // Each entry name is resolved under the message directory.
                for(String fileName : (Set<String>)files.keySet())
                {
                    if(fileName.endsWith("/"))
                    {
                        //Directory entries are created with the files inside them
                        continue;
                    }
                    File messageFile = new File(messageDir, fileName);
                    // The trailing separator in messageDirPath matters: an entry such as
                    // "../other/x.png" resolves into a sibling directory whose path lacks that
                    // prefix, and a sibling named like the directory plus a suffix is not mistaken
                    // for it.
                    if(!messageFile.getCanonicalPath().startsWith(messageDirPath))
                    {
                        //Skip entries that would be written outside the message directory
                        continue;
                    }
                    DataFiles.writeStream((InputStream)files.get(fileName), messageFile);
                    if(messageFile.getName().equals("sponsorMessages.xml"))
                    {
                        // The country code from the new message file replaces the one sent with
                        // the request.
                        countryCode = SponsorDataReader.read(messageFile).getCountryCode();
                    }
                }
                // The check date and country code only change the settings in memory; this method
                // never calls saveSettings.
                this.settings.setValue("last-sponsor-message-check", df.format(new Date()));
                if(!StringUtils.isEmpty(countryCode))
                {
                    this.settings.setValue("country-code", countryCode);
                }
            }
        }
        catch(Exception ex)
        {
            //Silently fail
        }
    }

    /**
     * Checks weekly for a newer version and shows the upgrade label if one is
     * available
     */
    private void checkForUpdates()
    {
        // Uses the cached latest version when it was checked within the last seven days, otherwise
        // asks the update site, then shows the upgrade label if the running version is older.
        String latestVersion = this.settings.getValue("latest-version-available");
        String lastCheck_s = this.settings.getValue("last-version-update-check");
        Date lastCheck = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if(!StringUtils.isEmpty(lastCheck_s))
        {
            try
            {
                lastCheck = df.parse(lastCheck_s);
            }
            catch(Exception ex)
            {
                //If it doesn't parse - forget about it
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -7);
        // A missing cached version, a missing or unparsable check date, or a check more than seven
        // days old triggers a new lookup.
        if(StringUtils.isEmpty(latestVersion) || (lastCheck == null) || lastCheck.before(cal.getTime()))
        {
            try
            {
                // Version and check date are stored and written only after the lookup succeeds.
                latestVersion = AppUtils.formatVersion(ConfigIO.getLatestVersion(this.settings.getValue("update-site-url")), true);
                String today = df.format(new Date());
                this.settings.setValue("latest-version-available", latestVersion);
                this.settings.setValue("last-version-update-check", today);
                AppUtils.saveSettings();
            }
            catch(Exception ex)
            {
                // On failure nothing is stored, so the next launch tries again. A version stored
                // by an earlier check is still compared below.
            }
        }
        // The label's visibility is decided on every start, whether or not a lookup ran.
        String currentVersion = AppUtils.getVersion(true);
        // The upgrade label is hidden when no version is known or the current one is the latest or newer.
        if(StringUtils.isEmpty(latestVersion) || AppUtils.compareVersions(currentVersion, latestVersion) >= 0)
        {
            this.upgradeLabel.setVisible(false);
        }
        else
        {
            // The label turns red only when the second dot-separated part grows; example: 2.1.5 to
            // 2.3.0 compares 1 with 3 and is red, while 2.1.5 to 2.1.9 compares 1 with 1 and keeps
            // the default colour.
            this.upgradeLabel.setText("Version " + latestVersion + " is now available. Click here to upgrade...");
            this.upgradeLabel.setVisible(true);
            //Highlight upgrades of the minor version number
            if(Integer.parseInt(currentVersion.split("\\.")[1]) < Integer.parseInt(latestVersion.split("\\.")[1]))
            {
                this.upgradeLabel.setForeground(java.awt.Color.RED);
            }
        }
    }

    /**
     * Chooses the current affiliate store and fills the store chooser menu
     */
    private void initStores()
    {
        // findByName returns null for a missing or unknown stored name, which triggers the default
        // choice below.
        this.currentStore = Resources.Sponsor.findByName(this.settings.getValue("current-store"));
        if(this.currentStore == null)
        {
            // The locale's country code decides the default store when none is stored.
            String country = Locale.getDefault().getCountry().toLowerCase();
            // The default locale's lower-case country code is looked up in this "|"-separated list
            // of European codes by substring. A locale with no country has an empty code, which is
            // not looked up.
            if(!country.isEmpty() &&
                "ad|al|at|ax|ba|be|bg|by|ch|cz|de|dk|ee|es|eu|fi|fo|fr|fx|gb|gg|gi|gr|hr|hu|ie|im|is|it|je|li|lt|lu|lv|mc|md|me|mk|mt|nl|no|pl|pt|ro|rs|ru|se|si|sj|sk|sm|tr|ua|va"
                .contains(country))
            {
                // European locales default to this fixed store.
                this.currentStore = Resources.Sponsor.WAYLAND_GAMES;
            }
            else
            {
                // Other locales get a random store; it is only remembered once the user clicks the
                // store button or picks one from the chooser, so until then each start may show a
                // different store.
                Random random = new Random();
                this.currentStore = Resources.Sponsor.values()[random.nextInt(Resources.Sponsor.values().length)];
            }
        }
        // The button shows the chosen store's icon and name in place of the defaults set in
        // initComponents.
        this.storeButton.setIcon(this.currentStore.getIcon());
        this.storeButton.setText(this.currentStore.getName());
        // One chooser item per store; each listener captures its own final loop variable, so
        // clicking it selects that store.
        for(final Resources.Sponsor store : Resources.Sponsor.values())
        {
            JMenuItem item = new JMenuItem(store.getName(), store.getIcon());
            item.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    currentStore = store;
                    storeButton.setIcon(store.getIcon());
                    storeButton.setText(store.getName());
                    // The choice is stored in settings so the next start shows the same store.
                    settings.setValue("current-store", store.getName());
                }
            });
            this.storeChooserMenu.add(item);
        }
    }

    /**
     * True while a reload prompt is open; the data-file and roster-file listeners share it so
     * further change events during the prompt don't open more prompts.
     */
    private boolean reloadPending = false;

    /**
     * Adds up to three observers to the polling monitor and starts it: the game system file's
     * directory (only when data files are known), the work directory for the roster file, and the
     * data directory for the settings file. Callers stop the monitor first, so the observer set is
     * rebuilt rather than duplicated.
     */
    private void startFileMonitor()
    {
        // The monitor polls every 1000 ms; it is created once and reused.
        if(this.fileMonitor == null)
        {
            //Poll every second
            this.fileMonitor = new FileAlterationMonitor(1000L);
        }
        // A new roster or one opened for viewing has no data files, so only the roster and
        // settings observers are added.
        if(this.gameSystemFile != null && this.catalogueFiles != null)
        {
            //Start by creating a listener to monitor the core data files
            IOFileFilter filter = DataFiles.dataFileFilter(
                FileExtensions.DATA_FILE_EXTENSIONS);
            // The filter limits this observer to data file extensions under the game system file's
            // directory.
            FileAlterationObserver observer = new FileAlterationObserver(
                this.gameSystemFile.getParentFile(), filter);
            observer.addListener(new FileAlterationListenerAdaptor()
            {
                /**
                 * File has been changed
                 *
                 * @param file The file that was changed.
                 */
                @Override
                public void onFileChange(File file)
                {
                    // The prompt, the reload and the monitor's restart run on the Event Dispatch
                    // Thread, so the monitor's own thread is never stopped from within.
                    SwingUtilities.invokeLater(() -> handleChange(file));
                }

                // Prompts when the changed file is the roster's game system file or one of its
                // catalogue files; on Yes it saves the roster and reopens it so the engine
                // rebuilds against the changed data.
                private void handleChange(File file)
                    throws HeadlessException
                {
                    //Ignore changes while a prompt is already showing
                    if(reloadPending)
                    {
                        return;
                    }
                    // Any other file in the directory leaves result at NO_OPTION, so nothing
                    // happens.
                    int result = JOptionPane.NO_OPTION;
                    if((gameSystemFile != null) && gameSystemFile.equals(file))
                    {
                        reloadPending = true;
                        result = JOptionPane.showConfirmDialog(rootPane,
                            "A game system file was modified outside of ZalbeRia. Would you like to reload your roster?",
                            "Reload Roster?", JOptionPane.YES_NO_OPTION);
                    }
                    else if(catalogueFiles != null)
                    {
                        for(File f : catalogueFiles)
                        {
                            if(file.equals(f))
                            {
                                reloadPending = true;
                                result = JOptionPane.showConfirmDialog(rootPane,
                                    "A catalogue file was modified outside of ZalbeRia. Would you like to reload your roster?",
                                    "Reload Roster?", JOptionPane.YES_NO_OPTION);
                            }
                        }
                    }
                    // Cleared before the reload so the restarted monitor can prompt again.
                    reloadPending = false;
                    if(result == JOptionPane.YES_OPTION)
                    {
                        try
                        {
                            // The current roster is written first because openRoster rebuilds
                            // everything from rosterFile.
                            saveRoster(false);
                            openRoster(rosterFile);
                        }
                        catch(Exception ex)
                        {
                            showError(ex);
                        }
                    }
                }
            });
            this.fileMonitor.addObserver(observer);
        }

        //Create a second listener to monitor the main roster file
        FileAlterationObserver observer = new FileAlterationObserver(
            AppUtils.getWorkDirectory());
        observer.addListener(new FileAlterationListenerAdaptor()
        {
            /**
             * File has been changed
             *
             * @param file The file that was changed.
             */
            @Override
            public void onFileChange(File file)
            {
                // On the Event Dispatch Thread, as for the data files.
                SwingUtilities.invokeLater(() -> handleChange(file));
            }

            // Prompts when the changed file is the open roster file, and on Yes reloads it,
            // replacing the roster in the editor.
            private void handleChange(File file)
            {
                int result = JOptionPane.YES_OPTION;
                // Saves made by this frame don't reach here: saveRoster stops the monitor before
                // writing and loadRosterFile starts a new one afterwards, whose observers begin
                // from the file as written.
                if((rosterFile != null) && rosterFile.equals(file))
                {
                    if(!reloadPending)
                    {
                        reloadPending = true;
                        result = JOptionPane.showConfirmDialog(rootPane,
                            "Your roster file was modified outside of ZalbeRia. Would you like to load the new version?",
                            "Reload Roster?", JOptionPane.YES_NO_OPTION);
                        reloadPending = false;
                        if(result == JOptionPane.YES_OPTION)
                        {
                            try
                            {
                                openRoster(rosterFile);
                            }
                            catch(Exception ex)
                            {
                                showError(ex);
                            }
                        }
                        return;
                    }
                    else
                    {
                        //Suppress any other alerts while a prompt is showing
                        return;
                    }
                }
            }
        });
        this.fileMonitor.addObserver(observer);

        //Create a third listener to monitor the settings file
        FileAlterationObserver settingsObserver = new FileAlterationObserver(
            AppUtils.getDataDirectory());
        settingsObserver.addListener(new FileAlterationListenerAdaptor()
        {
            /**
             * File has been changed
             *
             * @param file The file that was changed.
             */
            @Override
            public void onFileChange(File file)
            {
                // On the Event Dispatch Thread, as for the data files.
                SwingUtilities.invokeLater(() -> handleChange(file));
            }

            // Reloads settings when settings.xml changes outside this frame, then refreshes
            // favourites, which are stored in settings.
            private void handleChange(File file)
            {
                if(AppUtils.consumeSettingsSaved())
                {
                    return;//If we are saving the file, assume the change is from us and not the user
                }
                File settingsFile = new File(AppUtils.getDataDirectory(), "settings.xml");
                // Other files in the data directory are ignored.
                if(!settingsFile.equals(file))
                {
                    return;
                }
                // Reloading replaces the in-memory favourites and preferences with the file's
                // contents.
                AppUtils.loadSettings();//Reload the settings from this file
                // loadSettings makes a new Settings object; the frame writes to that one from now on.
                settings = AppUtils.getSettings();
                // Favourite nodes exist only for an editable roster.
                if(!rosterEngine.isEditingRoster())
                {
                    return;
                }
                //If there is a roster loaded, refresh the favourites
                refreshAllFavourites();
            }
        });
        this.fileMonitor.addObserver(settingsObserver);

        // A start failure (for example, a monitor already running) is ignored, leaving files
        // unwatched.
        try
        {
            this.fileMonitor.start();
        }
        catch(Exception ex)
        {
            //Silently fail
        }
    }

    /**
     * Removes every observer and its listener, then stops the polling thread; a monitor that was
     * never created is left alone.
     */
    private void stopFileMonitor()
    {
        if(this.fileMonitor == null)
        {
            return;
        }
        for(FileAlterationObserver observer : this.fileMonitor.getObservers())
        {
            //Exactly one listener is attached to each observer
            FileAlterationListener listener = observer.getListeners().iterator().next();
            observer.removeListener(listener);
            this.fileMonitor.removeObserver(observer);
        }
        try
        {
            // Stopping a monitor that isn't running throws, which happens on the first call and
            // after a failed start; it is ignored.
            this.fileMonitor.stop();
        }
        catch(Exception e)
        {
            //Silently fail
        }
    }

    /**
     * Adds the entry or favourite selected in the game system tree to the roster: the engine
     * creates the selection, a node is placed under its category node (created when needed),
     * selected and scrolled to, and the view refreshed.
     */
    private void addSelectedEntry()
    {
        // Nothing happens when a force, category or the "Favourites" node is selected, since those
        // give null.
        Object entryOrSelection = this.getSelectedEntryOrSelection();
        if(entryOrSelection == null)
        {
            return;
        }
        Selection newSelection = null;
        RosterTreeNode catNode = null;
        if(entryOrSelection instanceof Entry)
        {
            Entry entry = (Entry)entryOrSelection;
            List<Selection> sels = this.rosterEngine.addEntry(entry);
            // Only the first returned selection gets a node here; addSelectionNode adds its child
            // selections recursively.
            newSelection = sels.get(0);
            catNode = this.getOrCreateCategoryNode(newSelection);
        }
        else if(entryOrSelection instanceof Selection)
        {
            Selection selection = (Selection)entryOrSelection;
            // A favourite the engine refuses to add is dropped silently.
            if(!this.rosterEngine.canAddSelection(selection))
            {
                return;
            }
            newSelection = this.rosterEngine.addSelection(selection);
            catNode = this.getOrCreateCategoryNode(newSelection);
        }
        RosterTreeNode nNode = this.addSelectionNode(catNode, newSelection);
        // The new node is selected before refreshSelectionTree, which restores the saved selection
        // after its structure reset.
        this.selectionTree.setSelectionPath(new TreePath(nNode.getNodePath()));
        this.selectionTree.scrollPathToVisible(new TreePath(nNode.getNodePath()));
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
    }

    /**
     * A callback method to be called from child dialogs/panels when child
     * selections have been added
     *
     * @param parent The parent selection
     * @param entry The entry that was updated
     * @param parentCategory The category of the parent
     */
    public void addChildSelections(Selection parent, Entry entry,
        EntryGroup parentCategory)
    {
        // Called by child dialogs after an entry is picked under an existing selection; each new
        // selection gets a node under its parent selection's node.
        for(Selection newSelection : this.rosterEngine.addChildSelections(parent, entry))
        {
            Selection pSel = this.rosterEngine.getParentSelection(newSelection);
            // The parent selection must already have a node, which holds when it is in the tree or
            // was added earlier in this loop.
            RosterTreeNode pNode = this.selectionNodes.get(pSel);
            this.addSelectionNode(pNode, newSelection);
        }
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
    }

    /**
     * Duplicates the selected selection if it is possible
     */
    public void duplicateSelection()
    {
        // Duplicates the selected selection under the same parent.
        RosterTreeNode selNode = this.getSelectedNode();
        if(selNode == null)
        {
            return;
        }
        if(selNode.getValue() instanceof Selection)
        {
            Selection s = (Selection)selNode.getValue();
            Entry e = this.rosterEngine.getCatalogueHandler(s).getEntry(s.getEntryId());
            // Top-level selections can always be duplicated; nested ones only when their entry's
            // counts are not fixed or are unlimited. Example: min 1 max 1 is refused, min 0 max 3
            // and max -1 are allowed.
            if(rosterEngine.isTopLevel(s) ||
                (e.getMinSelections() != e.getMaxSelections()) ||
                (e.getMaxSelections() == -1))//Fixed selection counts can't be duplicated
            {
                RosterTreeNode p = (RosterTreeNode)selNode.getParent();
                // The engine creates the copy under the original's parent, and its node goes under
                // the same parent node.
                Selection ns = rosterEngine.duplicate(p.getValue(), s);
                this.addSelectionNode(p, ns);
                this.refreshSelectionTree();
                this.setSaved(false);
                this.refreshView();
            }
        }
    }

    /**
     * Removes the nodes of the model objects the engine reports as removed, drops roster
     * categories left empty, and moves the tree selection to a nearby node when the selected one
     * disappeared.
     */
    private void removeNodes(List removed)
    {
        //Stash this in case we need to move the selection after removing
        TreePath oldSel = this.selectionTree.getSelectionPath();
        // The selected node's parent and index are recorded before removal so a neighbour can be
        // chosen afterwards.
        RosterTreeNode oldParent = null;
        RosterTreeNode oldSelNode = null;
        int oldSelIndex = 0;
        if(oldSel != null)
        {
            oldSelNode = (RosterTreeNode)oldSel.getLastPathComponent();
            oldParent = (RosterTreeNode)oldSelNode.getParent();
            if(oldParent != null)
            {
                oldSelIndex = oldParent.indexOfNode(oldSelNode);
            }
        }

        List<RosterTreeNode> toRemove = new ArrayList<RosterTreeNode>();
        for(Object r : removed)
        {
            // Each removed object is looked up in selectionNodes to find its node.
            toRemove.add(this.selectionNodes.get(r));
        }
        for(RosterTreeNode c : toRemove)
        {
            RosterTreeNode parent = (RosterTreeNode)c.getParent();
            // removeNodeTree keeps any node whose selection is still in the roster.
            removeNodeTree(c);
            //If all the children were removed, remove the parent category too
            if((parent.getChildCount() == 0) &&
                (parent.getValue() instanceof net.zalberia.model.roster.Category))
            {
                // A roster category with no children left is removed as well; force nodes stay
                // even when empty.
                parent.removeFromParent();
                this.selectionNodes.remove(parent.getValue());
                // The old parent no longer exists, so there is nowhere sensible to move the
                // selection.
                oldParent = null;//The parent is gone, so clear the selection
            }
            else if(c.getValue() instanceof Force)
            {
                //If the item removed was a force, parent is no longer valid
                oldParent = null;
            }
        }
        //Move the selection to an appropriate location if we removed the current one
        if(oldParent == null)
        {
            // With no valid parent the selection is cleared.
            this.selectionTree.clearSelection();
        }
        else if(oldParent.indexOfNode(oldSelNode) == -1)
        {
            TreePath newSelPath;
            // Worked example: if child 2 of [a, b, c, d] was selected and removed, index 1 (b) is
            // selected; if child 0 was removed, index 0 (the former second child) is selected; if
            // no children remain, the parent itself is selected.
            if(oldParent.getChildCount() > 0)
            {
                int newItemIndex = oldSelIndex - 1;
                if(newItemIndex < 0)
                {
                    newItemIndex = 0;
                }
                RosterTreeNode cNode = (RosterTreeNode)oldParent.getChildAt(newItemIndex);
                newSelPath = new TreePath(cNode.getNodePath());
            }
            else
            {
                newSelPath = new TreePath(oldParent.getNodePath());
            }
            this.selectionTree.setSelectionPath(newSelPath);
            this.selectionTree.scrollPathToVisible(newSelPath);
        }
    }

    /**
     * Removes a node's subtree bottom-up, skipping nodes whose selection is still in the roster;
     * returns whether this node itself was removed.
     */
    private boolean removeNodeTree(RosterTreeNode node)
    {
        //Remove all subtrees first
        for(Iterator it = new ArrayList(node.getChildNodes()).iterator(); it.hasNext();)
        {
            // Iteration runs over a copy because removing a child from its parent changes the live
            // child list.
            RosterTreeNode child = (RosterTreeNode)it.next();
            this.removeNodeTree(child);
        }
        //Then remove this node unless its selection is still in the roster
        Object value = node.getValue();
        if(value instanceof Selection)
        {
            Selection selection = (Selection)value;
            // A selection the engine still finds is kept, along with any descendants that also
            // survived.
            if(rosterEngine.findSelection(selection.getId()) != null)
            {
                return false;
            }
        }
        node.removeFromParent();
        // The map entry goes with the node so later lookups don't find a detached node.
        this.selectionNodes.remove(value);
        return true;
    }

    /**
     * A callback method to be called from child dialogs/panels when an entry is
     * selected to replace an existing entry
     *
     * @param oldSel The selection being replaced
     * @param oldEntry The entry that was updated
     * @param newEntry The entry whose child selections are added
     */
    public void replaceSelection(Selection oldSel, Entry oldEntry,
        Entry newEntry)
    {
        // Called by child dialogs when a different entry replaces an existing one: the selection
        // the engine finds for oldEntry under oldSel is removed with everything the engine removes
        // alongside it, and then child selections for newEntry are added under oldSel.
        Selection newSelection = this.rosterEngine.findSelection(oldSel, oldEntry);
        List sels = this.rosterEngine.removeSelection(oldSel, newSelection);
        // The removed selection itself is added when the engine's list lacks it, so its node is
        // removed too.
        if(!sels.contains(newSelection))
        {
            sels.add(newSelection);
        }
        this.removeNodes(sels);
        //Add any new children
        for(Selection newNestedSelection : this.rosterEngine.addChildSelections(oldSel, newEntry))
        {
            Selection pSel = this.rosterEngine.getParentSelection(newNestedSelection);
            RosterTreeNode pNode = this.selectionNodes.get(pSel);
            this.addSelectionNode(pNode, newNestedSelection);
        }
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
    }

    /**
     * A callback method to be called from child dialogs/panels when a nested
     * entry is deselected, to remove one of its selections
     *
     * @param sel The selection being updated
     * @param newEntry The entry that was deselected
     * @param parentCategory The category of the parent
     */
    public void removeNestedSelection(Selection sel, Entry newEntry,
        EntryGroup parentCategory)
    {
        // Called when a nested entry is deselected; removes the selection the engine finds for
        // newEntry under sel, with the same rule that the removed selection's own node always
        // goes.
        Selection newSelection = this.rosterEngine.findSelection(sel, newEntry);
        List sels = this.rosterEngine.removeSelection(sel, newSelection);
        if(!sels.contains(newSelection))
        {
            sels.add(newSelection);
        }
        this.removeNodes(sels);
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
    }

    /**
     * Removes the selected selection if it is possible
     */
    public void removeSelection()
    {
        // Removes the selected selection; a roster, force or category node gives null and nothing
        // happens.
        Selection sel = this.getSelectedSelection();
        if(sel == null)
        {
            return;
        }
        // The parent may be a Force or a Selection, which is why it is an Object.
        Object parent = this.rosterEngine.getParent(sel);
        List sels = this.rosterEngine.removeSelection(parent, sel);
        // The selection itself is always included so its node is removed even when the engine's
        // list lacks it.
        if(!sels.contains(sel))
        {
            sels.add(sel);
        }
        this.removeNodes(sels);
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
    }

    /**
     * A callback method to be called when a force is added to the roster.
     *
     * @param parentForce The force to insert the selections under
     * @param sourceCatalogue The catalogue containing the force to add
     * @param sourceForce The catalogue force to add
     * @param selections The selections to add
     */
    public void addSelectionsFromCatalogue(Force parentForce,
        Catalogue sourceCatalogue, Force sourceForce,
        List<Selection> selections)
        throws RosterProblemException
    {
        // Adds a top-level force when parentForce is null, otherwise a child force, then adds the
        // force to both trees.
        List problems;
        if(parentForce == null)
        {
            problems = this.rosterEngine.addForce(sourceForce, sourceCatalogue,
                selections, false);
        }
        else
        {
            problems = this.rosterEngine.addChildForce(parentForce, sourceForce,
                sourceCatalogue, selections, false);
        }
        // The game system tree gets the force's entry categories and favourites; the selection
        // tree gets its roster categories and selections.
        this.addGameSystemForce(sourceForce);
        this.addSelectionTreeForce(sourceForce);
        this.setSaved(false);
        this.refreshView();
        // The exception is thrown after both trees and the view are updated, so the force stays in
        // the roster even when problems are reported.
        if(problems.size() > 0)
        {
            throw new RosterProblemException(
                "There were some problems with your data files. If you continue, this may lead to crashes or other strange behaviour.",
                problems);
        }
    }

    /**
     * Removes a force from the roster
     *
     * @param parent The parent force to remove the force from - or null to
     * remove a top level force
     * @param force The force to remove
     * @return The list of forces that were removed
     */
    public List<Force> removeForces(Force parent, Force force)
        throws HeadlessException
    {
        // The engine returns the force and any other forces removed with it; their nodes are
        // removed from both trees.
        List<Force> forces;
        if(parent == null)
        {
            forces = this.rosterEngine.removeForce(force);
        }
        else
        {
            forces = this.rosterEngine.removeChildForce(parent, force);
        }
        DefaultTreeModel model = (DefaultTreeModel)this.gameSystemTree.getModel();
        for(Force f : forces)
        {
            // Game system nodes are removed through the model so the tree is notified, and the map
            // entries are dropped.
            model.removeNodeFromParent(this.gameSystemNodes.get(f));
            this.gameSystemNodes.remove(f);
        }
        // Selection tree nodes for the removed forces go through removeNodes, which also fixes up
        // the tree selection.
        this.removeNodes(forces);
        this.refreshSelectionTree();
        this.setSaved(false);
        this.refreshView();
        return forces;
    }

    /**
     * Adds the currently selected selection as a favourite
     */
    private void addFavourite()
    {
        // Favourites need paid mode and a top-level selection; other cases return without change.
        if(!RosterEditorFrame.this.requireProFeature())
        {
            return;
        }
        RosterTreeNode selNode = this.getSelectedNode();
        if((selNode == null) || !(selNode.getValue() instanceof Selection))
        {
            return;
        }
        Selection sel = (Selection)selNode.getValue();
        if(!this.rosterEngine.isTopLevel(sel))
        {
            return;
        }
        Catalogue catalogue = this.rosterEngine.getCatalogueHandler(sel).getCatalogue();
        // The favourite is stored in settings first; the returned object is what the engine
        // registers for the catalogue.
        Selection fav = AppUtils.getSettings().addFavourite(sel);
        this.rosterEngine.addFavourite(catalogue, fav);
        RosterTreeNode firstNode = null;
        DefaultTreeModel model = (DefaultTreeModel)this.gameSystemTree.getModel();
        // Every force built from the same catalogue gets a node under its own "Favourites" node.
        for(Force fr : this.rosterEngine.getForcesFor(catalogue))
        {
            // Each force holds its own favourite object, found by the shared id.
            fav = this.rosterEngine.getFavourite(fr, fav.getId());
            RosterTreeNode parent = this.favouriteNodes.get(fr);
            if(firstNode == null)
            {
                // The first force's node is remembered so it can be selected and scrolled to after
                // the loop.
                firstNode = this.addGameSystemSelectionNode(parent, fav);
            }
            else
            {
                this.addGameSystemSelectionNode(parent, fav);
            }
            // nodeStructureChanged makes the tree show the children in the order sortChildren left
            // them.
            model.nodeStructureChanged(parent);
            this.gameSystemTree.expandPath(new TreePath(parent.getNodePath()));
        }
        if(firstNode != null)
        {
            this.gameSystemTree.setSelectionPath(new TreePath(firstNode.getNodePath()));
            this.gameSystemTree.scrollPathToVisible(new TreePath(firstNode.getNodePath()));
        }
        // This writes the settings file that the settings observer watches; its handler checks
        // AppUtils.consumeSettingsSaved before reloading.
        AppUtils.saveSettings();
        this.refreshView();
    }

    private void removeFavourite()
    {
        // Works on the game system tree's selection; an Entry is not a favourite, so only
        // Selection values proceed.
        Object o = this.getSelectedEntryOrSelection();
        if(!(o instanceof Selection))
        {
            return;
        }
        Selection favourite = (Selection)o;
        // removeFavourite on the settings returns false when the selection isn't a stored
        // favourite, and then nothing changes.
        if(AppUtils.getSettings().removeFavourite(favourite))
        {
            Catalogue c = this.rosterEngine.getCatalogueHandler(favourite).getCatalogue();
            DefaultTreeModel model = (DefaultTreeModel)this.gameSystemTree.getModel();
            for(Force fr : this.rosterEngine.getForcesFor(c))
            {
                Selection forceFavourite = this.rosterEngine.getFavourite(fr, favourite.getId());
                // Favourite nodes are found in selectionNodes because addGameSystemSelectionNode
                // registers them there.
                model.removeNodeFromParent(this.selectionNodes.get(forceFavourite));
                this.selectionNodes.remove(forceFavourite);
            }
            // The engine drops the favourite only after every force's node is gone.
            this.rosterEngine.removeFavouriteSelection(favourite);
            AppUtils.saveSettings();
            this.refreshView();
        }
    }

    /**
     * The selection tree's selected Selection; null when nothing is selected or the node is the
     * roster, a force or a category.
     */
    private Selection getSelectedSelection()
    {
        RosterTreeNode selectionNode = this.getSelectedNode();
        if(selectionNode != null)
        {
            Object value = selectionNode.getValue();
            if(value instanceof Selection)
            {
                return (Selection)value;
            }
        }
        return null;
    }

    /**
     * The game system tree's selected Entry or favourite Selection; null for forces, categories,
     * the "Favourites" node or no selection.
     */
    private Object getSelectedEntryOrSelection()
    {
        RosterTreeNode selectionNode = this.getSelectedGameSystemNode();
        if(selectionNode != null)
        {
            Object value = selectionNode.getValue();
            if((value instanceof Entry) || (value instanceof Selection))
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Null when nothing is selected, which every caller checks.
     */
    private RosterTreeNode getSelectedNode()
    {
        TreePath currentPath = this.selectionTree.getSelectionPath();
        RosterTreeNode selectionNode;
        if(currentPath != null)
        {
            selectionNode = (RosterTreeNode)currentPath.getLastPathComponent();
        }
        else
        {
            selectionNode = null;
        }
        return selectionNode;
    }

    private RosterTreeNode getSelectedGameSystemNode()
    {
        TreePath currentPath = this.gameSystemTree.getSelectionPath();
        if(currentPath == null)
        {
            return null;
        }
        return (RosterTreeNode)currentPath.getLastPathComponent();
    }

    /**
     * Appends a node for the selection and, recursively, for its child selections, then sorts the
     * parent's children and expands the parent.
     */
    private RosterTreeNode addSelectionNode(RosterTreeNode parent, Selection selection)
    {
        RosterTreeNode selectionNode = new RosterTreeNode(selection, nodeComparator);
        DefaultTreeModel model = ((DefaultTreeModel)this.selectionTree.getModel());
        // The node is appended at the end and moved by sortChildren below.
        model.insertNodeInto(selectionNode, parent, model.getChildCount(parent));
        this.selectionNodes.put(selection, selectionNode);
        for(Selection child : selection.getSelections())
        {
            this.addSelectionNode(selectionNode, child);
        }
        // sortChildren reorders children without notifying the model, which is why callers follow
        // with refreshSelectionTree.
        parent.sortChildren();
        this.selectionTree.expandPath(new TreePath(parent.getNodePath()));
        return selectionNode;
    }

    /**
     * Same recursion as addSelectionNode but for the game system tree, using
     * ResolvedLinkComparator and without expanding; nodes are registered in selectionNodes, not
     * gameSystemNodes.
     */
    private RosterTreeNode addGameSystemSelectionNode(RosterTreeNode parent, Selection selection)
    {
        RosterTreeNode selectionNode = new RosterTreeNode(selection,
            new ResolvedLinkComparator());
        DefaultTreeModel model = (DefaultTreeModel)this.gameSystemTree.getModel();
        model.insertNodeInto(selectionNode, parent, model.getChildCount(parent));
        this.selectionNodes.put(selection, selectionNode);
        for(Selection child : selection.getSelections())
        {
            this.addGameSystemSelectionNode(selectionNode, child);
        }
        parent.sortChildren();
        return selectionNode;
    }

    /**
     * Finds the roster category node for a selection under its force's node, creating, sorting
     * into place and registering it when the force has none yet.
     */
    private RosterTreeNode getOrCreateCategoryNode(Selection parent)
    {
        //Find my parent node
        Force force = this.rosterEngine.getForce(parent);
        RosterTreeNode forceNode = this.selectionNodes.get(force);
        //Find the category for the new selection
        net.zalberia.model.roster.Category current = this.rosterEngine.getCategory(parent);
        //Find the category node for the parent force, creating it if necessary
        RosterTreeNode categoryNode = null;
        // Every child of a force node is treated as a roster category and matched by category id.
        for(RosterTreeNode child : forceNode.getChildNodes())
        {
            if(((net.zalberia.model.roster.Category)child.getValue()).getCategoryId().equals(current.getCategoryId()))
            {
                categoryNode = child;
            }
        }
        if(categoryNode == null)
        {
            DefaultTreeModel model = (DefaultTreeModel)this.selectionTree.getModel();
            categoryNode = new RosterTreeNode(current, nodeComparator);
            model.insertNodeInto(categoryNode, forceNode, model.getChildCount(forceNode));
            // The new category is sorted among its siblings, then the force is expanded so it
            // shows.
            forceNode.sortChildren();
            this.selectionNodes.put(current, categoryNode);
            this.selectionTree.expandPath(new TreePath(forceNode.getNodePath()));
        }
        return categoryNode;
    }

    /**
     * Returns the siblings of a node that use the same entry id, including the node itself.
     */
    private List<RosterTreeNode> getNodesWithSameEntry(RosterTreeNode node)
    {
        Selection selection = (Selection)node.getValue();
        List<RosterTreeNode> nodes = new ArrayList<RosterTreeNode>();
        RosterTreeNode parent = (RosterTreeNode)node.getParent();
        int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++)
        {
            RosterTreeNode child = (RosterTreeNode)parent.getChildAt(i);
            if(((Selection)child.getValue()).getEntryId().equals(selection.getEntryId()))
            {
                nodes.add(child);
            }
        }
        return nodes;
    }

    /**
     * Adds a force to the game system tree: a force node under the root, one node per game system
     * category that has entries for this catalogue, the entries sorted by EntryComparator, and a
     * "Favourites" node last.
     */
    private void addGameSystemForce(Force force)
    {
        DefaultTreeModel model = (DefaultTreeModel)gameSystemTree.getModel();
        RosterTreeNode root = (RosterTreeNode)model.getRoot();
        EntryRules catalogueHandler = this.rosterEngine.getCatalogueHandler(force);
        // The force node gets no comparator.
        RosterTreeNode parent = new RosterTreeNode(force, null);
        model.insertNodeInto(parent, root, model.getChildCount(root));
        this.gameSystemNodes.put(force, parent);
        // Categories come from the force type's game system definition; the catalogue supplies the
        // entries for each.
        for(Category c : this.gameSystemEngine.getCategories(this.gameSystemEngine.getForceType(force.getForceTypeId())))
        {
            List<Entry> ents = catalogueHandler.getEntries(c.getId());
            if(ents.isEmpty())
            {
                continue;//Don't add empty categories
            }
            RosterTreeNode catNode = new RosterTreeNode(c,
                new ResolvedLinkComparator());
            model.insertNodeInto(catNode, parent, model.getChildCount(parent));
            this.gameSystemNodes.put(c, catNode);
            // Entries are sorted before insertion, so they appear in EntryComparator order without
            // a later sort.
            Collections.sort(ents, new EntryComparator());
            for(Entry ent : ents)
            {
                RosterTreeNode entNode = new RosterTreeNode(ent,
                    new ResolvedLinkComparator());
                model.insertNodeInto(entNode, catNode, model.getChildCount(catNode));
                this.gameSystemNodes.put(ent, entNode);
            }
            this.gameSystemTree.expandPath(new TreePath(catNode.getNodePath()));
        }
        //Now add favourites
        RosterTreeNode favNode = new RosterTreeNode("Favourites",
            this.nodeComparator);
        // The favourites node is registered per force so refreshFavourites and addFavourite can
        // find it.
        model.insertNodeInto(favNode, parent, model.getChildCount(parent));
        this.favouriteNodes.put(force, favNode);
        // Fills the favourites node; in free mode it stays empty.
        this.refreshFavourites(force);
        TreePath fPath = new TreePath(parent.getNodePath());
        this.gameSystemTree.expandPath(fPath);
        this.gameSystemTree.scrollPathToVisible(fPath);
    }

    /**
     * After updating the favourites file, this refreshes the tree structure
     * affected by the change
     */
    public void refreshAllFavourites()
    {
        // Called after the settings file is reloaded, since favourites live in settings.
        for(Force force : this.rosterEngine.getForces())
        {
            this.refreshFavourites(force);
        }
    }

    /**
     * Clears and refills one force's favourites node from the engine; free mode returns first, so
     * there favourites never appear.
     */
    private void refreshFavourites(Force force)
    {
        if(AppUtils.isFreeVersion())
        {
            return;
        }
        RosterTreeNode favNode = this.favouriteNodes.get(force);
        // Old children are cleared first, so repeated calls don't duplicate nodes.
        favNode.clearChildren();
        for(Selection fav : this.rosterEngine.getFavourites(force))
        {
            this.addGameSystemSelectionNode(favNode, fav);
        }
        DefaultTreeModel model = (DefaultTreeModel)this.gameSystemTree.getModel();
        // One structure event after refilling repaints the whole favourites subtree.
        model.nodeStructureChanged(favNode);
        this.gameSystemTree.expandPath(new TreePath(favNode.getNodePath()));
    }

    /**
     * Adds or removes entry nodes in the game system tree as entries become
     * available or hidden
     */
    private void syncFavouriteNodes()
    {
        // Keeps entry nodes in step with the engine's hidden rules: hidden entries lose their
        // node, visible entries without one get a node appended to their category. The game system
        // tree's selection is restored afterwards, since removing nodes can clear it.
        TreePath currentPath = this.gameSystemTree.getSelectionPath();
        // Runs after every refreshView while catalogues are loaded, because edits can hide or
        // reveal entries.
        for(Force force : this.rosterEngine.getForces())
        {
            EntryRules catalogueHandler = this.rosterEngine.getCatalogueHandler(force);
            // Walks the same categories as addGameSystemForce, skipping categories with no entries
            // as it does.
            for(Category c : this.gameSystemEngine.getCategories(this.gameSystemEngine.getForceType(force.getForceTypeId())))
            {
                List<Entry> ents = catalogueHandler.getEntries(c.getId());
                if(ents.isEmpty())
                {
                    continue;//Don't add empty categories
                }
                for(Entry ent : ents)
                {
                    boolean isHidden = this.rosterEngine.isHidden(force, ent);
                    // Nothing changes when presence and visibility already agree: hidden and
                    // absent, or visible and present.
                    if((isHidden && !this.gameSystemNodes.containsKey(ent)) ||
                        (!isHidden && this.gameSystemNodes.containsKey(ent)))
                    {
                        continue;//Already up to date
                    }
                    DefaultTreeModel model = (DefaultTreeModel)gameSystemTree.getModel();
                    RosterTreeNode catNode = this.gameSystemNodes.get(c);
                    if(isHidden && this.gameSystemNodes.containsKey(ent))
                    {
                        model.removeNodeFromParent(this.gameSystemNodes.get(ent));
                        this.gameSystemNodes.remove(ent);
                    }
                    else if(!isHidden && !this.gameSystemNodes.containsKey(ent))
                    {
                        RosterTreeNode entNode = new RosterTreeNode(ent,
                            new ResolvedLinkComparator());
                        // A newly revealed entry is appended at the end of its category rather
                        // than in EntryComparator order.
                        model.insertNodeInto(entNode, catNode, model.getChildCount(catNode));
                        this.gameSystemNodes.put(ent, entNode);
                    }
                    // The category is refreshed and expanded after each change so the new or
                    // removed node shows.
                    model.nodeStructureChanged(catNode);
                    this.gameSystemTree.expandPath(new TreePath(catNode.getNodePath()));
                }
            }
        }
        if(currentPath != null)
        {
            this.gameSystemTree.setSelectionPath(currentPath);
        }
    }

    /**
     * Replaces the game system tree with a fresh model and fresh node maps, then adds every force.
     */
    private void rebuildGameSystemTree()
    {
        RosterTreeNode root = new RosterTreeNode("Catalogues",
            new ResolvedLinkComparator());
        DefaultTreeModel model = new DefaultTreeModel(root);
        this.gameSystemTree.setModel(model);
        this.gameSystemNodes = new HashMap<Object, RosterTreeNode>();
        this.favouriteNodes = new HashMap<Force, RosterTreeNode>();
        for(Force force : this.rosterEngine.getForces())
        {
            this.addGameSystemForce(force);
        }
        // Attaches the preview listener to the game system tree.
        AppUtils.addTreePreviewListener(this.gameSystemTree);
    }

    /**
     * Replaces the selection tree with a model rooted at the roster and adds every force; nothing
     * happens without a roster.
     */
    private void rebuildSelectionTree()
    {
        if(this.rosterEngine.getRoster() == null)
        {
            return;
        }
        RosterTreeNode root = new RosterTreeNode(this.rosterEngine.getRoster(), nodeComparator);
        DefaultTreeModel model = new DefaultTreeModel(root);
        this.selectionTree.setModel(model);
        for(Force force : this.rosterEngine.getForces())
        {
            this.addSelectionTreeForce(force);
        }
        AppUtils.addTreePreviewListener(this.selectionTree);
        // The root is expanded so the forces show.
        this.selectionTree.expandPath(new TreePath(root.getNodePath()));
        this.refreshSelectionTree();
    }

    /**
     * Adds a force to the selection tree: its node under the root, then one category node per
     * roster category that has selections, each filled with its selections.
     */
    private void addSelectionTreeForce(Force force)
    {
        DefaultTreeModel model = (DefaultTreeModel)this.selectionTree.getModel();
        RosterTreeNode root = (RosterTreeNode)model.getRoot();
        RosterTreeNode parent = new RosterTreeNode(force, nodeComparator);
        model.insertNodeInto(parent, root, model.getChildCount(root));
        this.selectionTree.expandPath(new TreePath(parent.getNodePath()));
        this.selectionNodes.put(force, parent);
        for(net.zalberia.model.roster.Category c : force.getCategories())
        {
            // Categories without selections get no node; getOrCreateCategoryNode creates one when
            // a selection is first added.
            List<Selection> selections = this.rosterEngine.getSelections(c, null);
            if(selections.isEmpty())
            {
                continue;//Don't add empty categories
            }
            RosterTreeNode catNode = new RosterTreeNode(c, nodeComparator);
            model.insertNodeInto(catNode, parent, model.getChildCount(parent));
            this.selectionNodes.put(c, catNode);
            this.selectionTree.expandPath(new TreePath(catNode.getNodePath()));
            for(Selection sel : selections)
            {
                this.addSelectionNode(catNode, sel);
            }
        }
        this.refreshSelectionTree();
    }

    /**
     * False only inside refreshSelectionTree.
     */
    private boolean selectionListening;

    /**
     * Reloads the whole selection tree's structure while keeping what the user sees: expanded
     * paths and the selection are captured, the structure reset, then both restored.
     */
    private void refreshSelectionTree()
    {
        System.out.println("Refreshing selection tree");
        DefaultTreeModel model = (DefaultTreeModel)this.selectionTree.getModel();
        //Restore the expanded paths and selection after the structure change
        Enumeration paths = this.selectionTree.getExpandedDescendants(
            new TreePath(model.getRoot()));
        // TreePaths hold the node objects, so paths captured here still match after the reset as
        // long as their nodes were not removed.
        TreePath currentPath = this.selectionTree.getSelectionPath();

        // Selection events fired by the reset and by restoring the selection are ignored, so the
        // detail panel isn't rebuilt for them.
        this.selectionListening = false;
        // A structure change on the root collapses every descendant, hence the re-expansion below.
        model.nodeStructureChanged((RosterTreeNode)model.getRoot());
        // getExpandedDescendants returns null when the root itself is collapsed.
        while(paths != null && paths.hasMoreElements())
        {
            TreePath path = (TreePath)paths.nextElement();
            this.selectionTree.expandPath(path);
        }
        if(currentPath != null)
        {
            System.out.println("Refresh selection tree - set and scroll selection path");
            this.selectionTree.setSelectionPath(currentPath);
            this.selectionTree.scrollPathToVisible(currentPath);
        }
        this.selectionListening = true;
    }

    /**
     * Stores the comparator for nodes added later and applies it to every existing node, then
     * sorts the root's children and reloads the tree.
     */
    private void sortSelectionTree(Comparator<RosterTreeNode> comparator)
    {
        this.nodeComparator = comparator;
        RosterTreeNode root = (RosterTreeNode)((DefaultTreeModel)this.selectionTree.getModel()).getRoot();
        this.sortSubtree(root, comparator);
        root.sortChildren();
        this.refreshSelectionTree();
    }

    /**
     * Sets the comparator on the node and, recursively, on all its descendants.
     */
    private void sortSubtree(RosterTreeNode node, Comparator<RosterTreeNode> comparator)
    {
        node.setComparator(comparator);
        for(RosterTreeNode child : node.getChildNodes())
        {
            this.sortSubtree(child, comparator);
        }
    }

    /**
     * Loads a roster file for editing, or offers to open it for viewing if the
     * required data files are missing
     */
    private void openRoster(File file)
        throws IOException, RosterProblemException
    {
        // Loads a roster from a file and finds its game system and every force's catalogue; with
        // all present it is loaded for editing and both trees are rebuilt, otherwise the user may
        // open it for viewing only. A null file (a cancelled dialog) does nothing.
        if(file == null)
        {
            return;
        }
        Roster roster = RosterFileIO.loadRoster(file);
        // Maps each found catalogue to its stored favourite selections.
        HashMap catalogueFavourites = new HashMap();
        // Forces may share a catalogue, so the map can hold fewer catalogues than there are forces.
        boolean cataloguesFound = true;
        // A missing catalogue doesn't stop the loop, so every force is checked before deciding.
        for(Force force : this.rosterEngine.getAllForces(roster))
        {
            Catalogue catalogue = CatalogueFinder.loadCatalogue(
                DataFiles.getGameSystemDirectory(AppUtils.getDataDirectory(),
                roster.getGameSystemId(), true), force.getCatalogueId(), true);
            if(catalogue == null)
            {
                cataloguesFound = false;
                continue;
            }
            catalogueFavourites.put(catalogue,
                AppUtils.getSettings().getFavouriteSet(catalogue.getId()).copy().getSelections());
        }
        GameSystem gameSystem = GameSystemFinder.loadGameSystem(AppUtils.getDataDirectory(),
            roster.getGameSystemId(), true);
        // Editing needs the game system and every catalogue; otherwise the view-only offer
        // follows.
        if((gameSystem != null) && cataloguesFound)
        {
            List problems = this.rosterEngine.loadRoster(roster, catalogueFavourites, gameSystem, false, 8);
            // Trees are rebuilt only if the engine accepted the roster for editing; load problems
            // are still reported afterwards.
            if(this.rosterEngine.isEditingRoster())
            {
                // selectionNodes is reset before both rebuilds because the game system tree's
                // favourite nodes are registered in it too.
                this.selectionNodes = new HashMap<Object, RosterTreeNode>();
                this.rebuildGameSystemTree();
                this.rebuildSelectionTree();
                // Records the file and starts watching it and its data files.
                this.loadRosterFile(file);
                this.setSaved(true);
                this.refreshView();
            }
            // Problems are raised after the roster is loaded and shown, so the user can continue
            // editing.
            if(problems.size() > 0)
            {
                throw new RosterProblemException(
                    "There were some problems with your data files. If you continue, this may lead to crashes or other strange behaviour.",
                    problems);
            }
        }
        else if(JOptionPane.showConfirmDialog(this.rootPane,
            "You do not have the right data files to be able to edit this roster. Would you like to open it for viewing?",
            "Open roster for viewing?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            // A viewed roster is not editable, and loadRosterFile(null) clears rosterFile and data
            // files so nothing is watched and no save target remains.
            this.rosterEngine.viewRoster(roster);
            this.loadRosterFile(null);
            this.setSaved(true);
            this.refreshView();
            new RosterViewDialog().setVisible(true);
        }
    }

    /**
     * Refuses when the engine reports blocking errors, asks for confirmation when there are
     * validation errors, asks for a file when none is set or for Save As, and then writes the
     * roster with the file monitor stopped.
     */
    private void saveRoster(boolean saveAs)
    {
        List problems = this.rosterEngine.getBlockingErrors();
        if(problems.size() > 0)
        {
            StringBuilder message = new StringBuilder();
            // Each blocking error becomes a line starting with "> " in the message.
            for(ErrorInfo problem : (List<ErrorInfo>)problems)
            {
                message.append("> ").append(problem.getMessage()).append(
                    "\n");
            }
            JOptionPane.showMessageDialog(this.rootPane,
                "Your roster is not valid. You cannot save until the following errors are fixed:\n\n" +
                message.toString(), "Invalid Roster",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Without validation errors result stays OK_OPTION and the save goes ahead without a
        // prompt.
        int result = JOptionPane.OK_OPTION;
        if(this.rosterEngine.hasValidationErrors())
        {
            result = JOptionPane.showConfirmDialog(this.rootPane,
                "Your roster has some validation errors.\n\nDo you still want to save?",
                "Invalid Roster", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        }
        if(result == JOptionPane.OK_OPTION)
        {
            try
            {
                // The chosen file becomes rosterFile.
                if((rosterFile == null) || saveAs)
                {
                    RosterFileDialog dialog = new RosterFileDialog(true);
                    dialog.setVisible(true);
                    this.rosterFile = dialog.getSelectedFile();
                    dialog.dispose();
                    this.loadRosterFile(rosterFile);
                }
                // A dialog that returns no file skips the write, and the roster stays unsaved.
                if(rosterFile != null)
                {
                    // The monitor is stopped before writing so this frame's own write doesn't
                    // trigger a reload prompt.
                    this.stopFileMonitor();
                    RosterFileIO.saveRoster(this.rosterEngine.getRoster(), this.rosterFile);
                    this.setSaved(true);
                    // The written file names the data files to watch, also after a first save.
                    this.loadRosterFile(this.rosterFile);
                }
            }
            catch(Exception ex)
            {
                showError(ex);
            }
        }
        // Runs on every path, so the status shows Saved or Unsaved afterwards.
        this.refreshView();
    }

    /**
     * Checks if data files are present and shows the getting started dialog and
     * returns true if they need to be imported.
     *
     * @return true if the getting started dialog was shown
     */
    private boolean showGettingStartedIfNeeded()
    {
        // A failure while checking for data files is shown and treated as "no data".
        boolean hasData = false;
        try
        {
            hasData = DataFiles.hasDataFiles(AppUtils.getDataDirectory());
        }
        catch(Exception ex)
        {
            showError(ex);
        }
        String gsd_s = this.settings.getValue("ignore-getting-started-dialog");
        // Shown when there are no data files, unless the ignore setting is true.
        if(!hasData && (StringUtils.isEmpty(gsd_s) || !Boolean.parseBoolean(gsd_s)))
        {
            AboutDialog gsd = new AboutDialog(this,
                AboutDialog.Page.HELP);
            gsd.setVisible(true);
            return true;
        }
        return false;
    }

    /**
     * Checks if this version of BS has been run before and if not, shows the
     * what's new dialog
     */
    public void showWhatsNewIfUpdated()
    {
        // Shows the what's-new page once per version: when no version is stored, or the running
        // version string sorts after the stored one as text, ignoring case.
        String lastVersion = this.settings.getValue("last-version");
        String currentVersion = AppUtils.getVersionString();
        if(StringUtils.isEmpty(lastVersion) ||
            (currentVersion.compareToIgnoreCase(lastVersion) > 0))
        {
            // The version is stored in memory before the dialog opens.
            this.settings.setValue("last-version", currentVersion);
            AboutDialog whatsNewDialog = new AboutDialog(this,
                AboutDialog.Page.WHATS_NEW);
            whatsNewDialog.setVisible(true);
        }
    }

    /**
     * Renders and prints the roster using the given options
     *
     * @param options The print options
     */
    public void printRoster(RosterViewSettings options)
    {
        // Renders the roster with the print stylesheet and prints it through a JTextPane; render
        // and print errors are shown.
        try
        {
            JTextPane pane = new JTextPane();
            pane.setContentType("text/html");
            //Ensure the print CSS is injected
            String css = ResourceUtils.readResource(
                "/net/zalberia/res/css/roster_print.css");
            // Statistics are included only when requested and in paid mode.
            String rosterHTML = RosterRenderer.renderRoster(this.rosterEngine.getRoster(),
                options.getOutputFormat(),
                css, options.getVerbosity(), options.getIndentation(), options.getPoints(),
                options.getProfiles(), options.getRules(), options.getCustomNames(),
                options.isIncludeBookReferences(),
                options.isIncludeStatistics() && !AppUtils.isFreeVersion());
            // Text output is printed preformatted, as the view dialog shows it.
            pane.setText(options.getOutputFormat() == RenderConstants.OutputFormatOptions.HTML ? rosterHTML : AppUtils.wrapPreformatted(rosterHTML));
            //Print on A4 with a quarter inch margin
            HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // A4 is about 8.27 by 11.69 inches; the printable area starts a quarter inch in and is
            // half an inch smaller each way, about 7.77 by 11.19 inches.
            MediaSize size = MediaSize.ISO.A4;
            attributes.add(new MediaPrintableArea(0.25f, 0.25f,
                (float)(size.getX(MediaSize.INCH) - 0.5),
                (float)(size.getY(MediaSize.INCH) - 0.5), MediaPrintableArea.INCH));
            // No header or footer, with the print dialog shown first and printing in interactive
            // mode.
            pane.print(null, null, true, null, attributes, true);
        }
        catch(Exception ex)
        {
            showError(ex);
        }
    }

    /**
     * Sets the current roster file and monitors the data files it uses
     */
    public void loadRosterFile(File f)
    {
        // Always stops the monitor first and records the file, then, for an existing file,
        // resolves its game system and catalogue files and starts watching. A null or missing file
        // clears the data files and leaves the monitor stopped.
        this.stopFileMonitor();
        this.rosterFile = f;
        if((rosterFile != null) && rosterFile.exists())
        {
            try
            {
                // The saved file, not the engine's roster, names the game system and catalogues to
                // watch.
                Roster r = RosterFileIO.loadRoster(rosterFile,
                    true);
                File gsf = GameSystemFinder.findGameSystemFile(
                    AppUtils.getDataDirectory(),
                    r.getGameSystemId(), true);
                List<File> catFiles = new ArrayList<File>();
                for(Force fr : this.rosterEngine.getAllForces(r))
                {
                    File catalogueFile = CatalogueFinder.findCatalogueFile(
                        DataFiles.getGameSystemDirectory(
                        AppUtils.getDataDirectory(),
                        r.getGameSystemId(), true), fr.getCatalogueId(), true);
                    // A force whose catalogue file is missing adds nothing to the watch list.
                    if(catalogueFile == null)
                    {
                        continue;//If we don't have the catalogue, this won't be found
                    }
                    catFiles.add(catalogueFile);
                }
                this.setDataFiles(gsf, catFiles);
                // An error in this block is shown and the monitor stays stopped.
                this.startFileMonitor();
            }
            catch(Exception ex)
            {
                showError(ex);
            }
        }
        else
        {
            this.setDataFiles(null, null);
        }
    }

    /**
     * Rebuilds the detail panel and the duplicate, favourite and remove button states whenever the
     * selection tree's selection changes.
     */
    private class SelectionTreeListener implements TreeSelectionListener
    {
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            // Ignores events fired while refreshSelectionTree resets the tree.
            if(!RosterEditorFrame.this.selectionListening)
            {
                return;
            }
            RosterTreeNode selectionNode = RosterEditorFrame.this.getSelectedNode();
            Object value = null;
            if(selectionNode != null)
            {
                value = selectionNode.getValue();
            }
            if(value instanceof Selection)
            {
                Selection sel = (Selection)value;
                System.out.println("Selection tree path changed to Selection " +
                    sel.toString());
                // The catalogue handler for the selection provides its entry and the duplicate
                // rule.
                EntryRules catalogueHandler = RosterEditorFrame.this.rosterEngine.getCatalogueHandler(sel);
                Entry entry = catalogueHandler.getEntry(sel.getEntryId());
                // Only top-level selections can become favourites.
                RosterEditorFrame.this.addFavouriteButton.setEnabled(
                    RosterEditorFrame.this.rosterEngine.isTopLevel(sel));
                RosterEditorFrame.this.duplicateButton.setEnabled(
                    catalogueHandler.canDuplicate(entry));
                // The engine decides removal from the parent selection and the entry.
                RosterEditorFrame.this.removeButton.setEnabled(
                    RosterEditorFrame.this.rosterEngine.canRemove(RosterEditorFrame.this.rosterEngine.getParentSelection(sel),
                    entry));
                // A new edit panel is built for each selection change.
                RosterEditorFrame.this.detailScrollPane.setViewportView(
                    new SelectionEditPanel(sel));
            }
            else if(value instanceof Roster)
            {
                // The roster root shows its properties panel; none of the selection buttons apply
                // to it.
                System.out.println("Selection tree path changed to Roster");
                RosterEditorFrame.this.addFavouriteButton.setEnabled(false);
                RosterEditorFrame.this.duplicateButton.setEnabled(false);
                RosterEditorFrame.this.removeButton.setEnabled(false);
                RosterEditorFrame.this.detailScrollPane.setViewportView(
                    new RosterPropertiesPanel((Roster)value));
            }
            else
            {
                // Forces, categories or no selection show the placeholder and disable the
                // selection buttons.
                System.out.println("Selection tree path changed to blank");
                RosterEditorFrame.this.detailScrollPane.setViewportView(
                    RosterEditorFrame.this.createNoSelectionPanel());
                RosterEditorFrame.this.addFavouriteButton.setEnabled(false);
                RosterEditorFrame.this.duplicateButton.setEnabled(false);
                RosterEditorFrame.this.removeButton.setEnabled(false);
            }
            // Keeps the newly selected node visible.
            if(selectionNode != null)
            {
                RosterEditorFrame.this.selectionTree.scrollPathToVisible(new TreePath(
                    selectionNode.getNodePath()));
            }
        }
    }

    /**
     * Called on every move and resize event; the values are held in memory until settings are
     * written, for example on exit.
     */
    private void saveWindowBounds()
    {
        this.settings.setValue("roster-editor-height", Integer.toString(this.getHeight()));
        this.settings.setValue("roster-editor-width", Integer.toString(this.getWidth()));
        this.settings.setValue("roster-editor-xpos", Integer.toString(this.getX()));
        this.settings.setValue("roster-editor-ypos", Integer.toString(this.getY()));
    }

    /**
     * All three dividers are stored whenever any one moves, so restoreSettings always finds a
     * complete set.
     */
    private void saveSplitPositions()
    {
        this.settings.setValue("entries-selections-split-position",
            Integer.toString(this.entriesSplit.getDividerLocation()));
        this.settings.setValue("selections-customize-split-position",
            Integer.toString(this.detailSplit.getDividerLocation()));
        this.settings.setValue("selections-messages-split-position",
            Integer.toString(this.messagesSplit.getDividerLocation()));
    }

    /**
     * Returns true when it is fine to drop the roster: already saved, saved now, or the user chose
     * No. Cancel, a closed prompt or a prompt that couldn't be shown keeps the roster open.
     */
    private boolean confirmDiscardChanges()
    {
        if(this.isSaved())
        {
            return true;
        }
        // If the prompt can't be shown (headless), result stays CANCEL_OPTION and the roster is
        // kept.
        int result = JOptionPane.CANCEL_OPTION;
        try
        {
            result = JOptionPane.showConfirmDialog(this,
                "Roster has not been saved. Do you want to save the Roster now?",
                "Unsaved Roster", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        }
        catch(HeadlessException ex)
        {
            showError(ex);
        }
        if(result == JOptionPane.YES_OPTION)
        {
            // Saving may still be refused, cancelled or fail, which is why the saved flag is
            // checked next.
            this.saveRoster(false);
            // A roster that was not written (refused, cancelled or failed) stays open.
            return this.isSaved();
        }
        else if(result == JOptionPane.NO_OPTION)
        {
            return true;
        }
        else if(result == JOptionPane.CANCEL_OPTION)
        {
            return false;
        }
        // Closing the prompt keeps the roster open, as Cancel does.
        return false;
    }

    /**
     * A new panel each time because a Swing component can only sit in one container.
     */
    private JPanel createNoSelectionPanel()
    {
        JPanel noSelectionPanel = new JPanel();
        noSelectionPanel.add(new JLabel("No Selection..."));
        return noSelectionPanel;
    }

    /**
     * Static so callers without the frame can report errors; the owner is null until the frame's
     * constructor has finished.
     */
    public static void showError(Exception ex)
    {
        (new ErrorDialog(RosterEditorFrame._instance, ex)).setVisible(true);
    }

    /**
     * In paid mode returns true; in free mode offers the purchase dialog and returns false either
     * way, so the user has to repeat the action afterwards.
     */
    public boolean requireProFeature()
    {
        if(AppUtils.isFreeVersion())
        {
            if(JOptionPane.showConfirmDialog(this,
                "This feature is only available in ZalbeRia Pro. Would you like to purchase a key?",
                "Feature Unavailable", JOptionPane.YES_NO_OPTION) ==
                JOptionPane.YES_OPTION)
            {
                this.openPurchaseDialog();
            }
            return false;
        }
        return true;
    }

    /**
     * After the dialog closes, updateModeControls applies whatever AppUtils.isFreeVersion() now
     * reports.
     */
    private void openPurchaseDialog()
    {
        try
        {
            LicenseDialog purchaseDialog = new LicenseDialog(this);
            purchaseDialog.setVisible(true);
            this.updateModeControls();
        }
        catch(Exception ex)
        {
            RosterEditorFrame.showError(ex);
        }
    }

    /**
     * Getter method for the saved property
     *
     * @return The value of the saved property
     */
    public boolean isSaved()
    {
        return saved;
    }

    /**
     * Setter method for the saved property
     *
     * @param saved The value of the saved property
     */
    public final void setSaved(boolean saved)
    {
        // Only stores the flag; the status label changes on the next refreshView.
        this.saved = saved;
    }

    /**
     * @param gameSystemFile The game system file used by the roster
     * @param catalogueFiles The catalogue files used by the roster
     */
    public void setDataFiles(File gameSystemFile, List<File> catalogueFiles)
    {
        // Only stores the files; startFileMonitor reads them when it next runs.
        this.gameSystemFile = gameSystemFile;
        this.catalogueFiles = catalogueFiles;
    }
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents

    private void initComponents() {

        // The component tree built here is laid out later in this method and finished by pack at
        // the end.
        gameSystemPopupMenu = new javax.swing.JPopupMenu();
        selectEntryMenuItem = new javax.swing.JMenuItem();
        selectEntrySeparator = new javax.swing.JPopupMenu.Separator();
        removeFavouriteMenuItem = new javax.swing.JMenuItem();
        removeFavouriteSeparator = new javax.swing.JPopupMenu.Separator();
        previewMenuItem = new javax.swing.JMenuItem();
        selectionPopupMenu = new javax.swing.JPopupMenu();
        customiseNameMenuItem = new javax.swing.JMenuItem();
        customiseSeparator = new javax.swing.JPopupMenu.Separator();
        duplicateMenuItem = new javax.swing.JMenuItem();
        addFavouriteMenuItem = new javax.swing.JMenuItem();
        addFavouriteSeparator = new javax.swing.JPopupMenu.Separator();
        removeMenuItem = new javax.swing.JMenuItem();
        removeSeparator = new javax.swing.JPopupMenu.Separator();
        viewSelectionMenuItem = new javax.swing.JMenuItem();
        storeChooserMenu = new javax.swing.JPopupMenu();
        toolBarScrollPane = new javax.swing.JScrollPane();
        mainToolBar = new javax.swing.JToolBar();
        newRosterButton = new javax.swing.JButton();
        loadRosterButton = new javax.swing.JButton();
        afterLoadSeparator = new javax.swing.JToolBar.Separator();
        saveRosterButton = new javax.swing.JButton();
        saveHtmlButton = new javax.swing.JButton();
        afterSaveHtmlSeparator = new javax.swing.JToolBar.Separator();
        viewRosterButton = new javax.swing.JButton();
        printRosterButton = new javax.swing.JButton();
        afterPrintSeparator = new javax.swing.JToolBar.Separator();
        manageDataButton = new javax.swing.JButton();
        afterManageDataSeparator = new javax.swing.JToolBar.Separator();
        diceToolsButton = new javax.swing.JButton();
        afterDiceToolsSeparator = new javax.swing.JToolBar.Separator();
        storeButton = new javax.swing.JButton();
        storeChooserButton = new javax.swing.JButton();
        afterStoreChooserSeparator = new javax.swing.JToolBar.Separator();
        buyButton = new javax.swing.JButton();
        afterBuySeparator = new javax.swing.JToolBar.Separator();
        whatsNewButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        reportProblemButton = new javax.swing.JButton();
        aboutButton = new javax.swing.JButton();
        afterAboutSeparator = new javax.swing.JToolBar.Separator();
        // The filler can grow without limit, which pushes the Exit button to the far right
        // of the toolbar.
        toolBarFiller = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(Short.MAX_VALUE, 0));
        beforeExitSeparator = new javax.swing.JToolBar.Separator();
        exitButton = new javax.swing.JButton();
        upgradeLabel = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        messagesSplit = new javax.swing.JSplitPane();
        entriesPanel = new javax.swing.JPanel();
        detailSplit = new javax.swing.JSplitPane();
        entriesSplit = new javax.swing.JSplitPane();
        selectionsPanel = new javax.swing.JPanel();
        selectionsHeaderPanel = new javax.swing.JPanel();
        addFavouriteButton = new javax.swing.JButton();
        sortPointsButton = new javax.swing.JButton();
        duplicateButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        sortAlphaButton = new javax.swing.JButton();
        rosterSelectionsLabel = new javax.swing.JLabel();
        selectionScrollPane = new javax.swing.JScrollPane();
        selectionTree = new javax.swing.JTree();
        sponsorLabel = new javax.swing.JLabel();
        availableEntriesPanel = new javax.swing.JPanel();
        gameSystemScrollPane = new javax.swing.JScrollPane();
        gameSystemTree = new javax.swing.JTree();
        availableEntriesLabel = new javax.swing.JLabel();
        selectEntryButton = new javax.swing.JButton();
        editForcesButton = new javax.swing.JButton();
        detailScrollPane = new javax.swing.JScrollPane();
        messagesScrollPane = new javax.swing.JScrollPane();
        messageList = new javax.swing.JList<>();
        menuBar = new javax.swing.JMenuBar();
        fileMenu = new javax.swing.JMenu();
        newRosterMenuItem = new javax.swing.JMenuItem();
        loadRosterMenuItem = new javax.swing.JMenuItem();
        fileLoadSeparator = new javax.swing.JPopupMenu.Separator();
        saveRosterMenuItem = new javax.swing.JMenuItem();
        saveHtmlMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        saveAsSeparator = new javax.swing.JSeparator();
        importDataMenuItem = new javax.swing.JMenuItem();
        dataRepositoriesMenuItem = new javax.swing.JMenuItem();
        exportRosterMenuItem = new javax.swing.JMenuItem();
        exportSeparator = new javax.swing.JPopupMenu.Separator();
        exitMenuItem = new javax.swing.JMenuItem();
        optionsMenu = new javax.swing.JMenu();
        changeDataLocationMenuItem = new javax.swing.JMenuItem();
        dataLocationSeparator = new javax.swing.JPopupMenu.Separator();
        enterLicenseMenuItem = new javax.swing.JMenuItem();
        licenseSeparator = new javax.swing.JPopupMenu.Separator();
        sponsorMessagesMenuItem = new javax.swing.JCheckBoxMenuItem();
        affiliateStoreMenuItem = new javax.swing.JCheckBoxMenuItem();
        affiliateSeparator = new javax.swing.JPopupMenu.Separator();
        previewPopupsMenuItem = new javax.swing.JCheckBoxMenuItem();
        helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // Before the game system popup shows, its items are enabled for the node under the mouse.
        gameSystemPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                onGameSystemPopupShown(evt);
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        });

        selectEntryMenuItem.setIcon(Resources.notebookArrowIcon);
        selectEntryMenuItem.setText("Select Entry");
        selectEntryMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSelectEntryMenuClicked(evt);
            }
        });
        gameSystemPopupMenu.add(selectEntryMenuItem);
        gameSystemPopupMenu.add(selectEntrySeparator);

        removeFavouriteMenuItem.setIcon(Resources.crossAltIcon);
        removeFavouriteMenuItem.setText("Remove Favourite");
        removeFavouriteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemoveFavouriteClicked(evt);
            }
        });
        gameSystemPopupMenu.add(removeFavouriteMenuItem);
        gameSystemPopupMenu.add(removeFavouriteSeparator);

        previewMenuItem.setIcon(Resources.eyeIcon);
        previewMenuItem.setText("Preview");
        previewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPreviewClicked(evt);
            }
        });
        gameSystemPopupMenu.add(previewMenuItem);

        // The selection popup does the same for roster selections.
        selectionPopupMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                onSelectionPopupShown(evt);
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
        });

        customiseNameMenuItem.setIcon(Resources.pencilIcon);
        customiseNameMenuItem.setText("Customise Name...");
        customiseNameMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCustomiseNameClicked(evt);
            }
        });
        selectionPopupMenu.add(customiseNameMenuItem);
        selectionPopupMenu.add(customiseSeparator);

        duplicateMenuItem.setIcon(Resources.notebooksIcon);
        duplicateMenuItem.setText("Duplicate");
        duplicateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDuplicateClicked(evt);
            }
        });
        selectionPopupMenu.add(duplicateMenuItem);

        addFavouriteMenuItem.setIcon(Resources.starIcon);
        addFavouriteMenuItem.setText("Add to Favourites");
        addFavouriteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddFavouriteClicked(evt);
            }
        });
        selectionPopupMenu.add(addFavouriteMenuItem);
        selectionPopupMenu.add(addFavouriteSeparator);

        removeMenuItem.setIcon(Resources.crossAltIcon);
        removeMenuItem.setText("Remove");
        removeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });
        selectionPopupMenu.add(removeMenuItem);
        selectionPopupMenu.add(removeSeparator);

        viewSelectionMenuItem.setIcon(Resources.eyeIcon);
        viewSelectionMenuItem.setText("View Selection");
        viewSelectionMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onViewSelectionClicked(evt);
            }
        });
        selectionPopupMenu.add(viewSelectionMenuItem);

        // Closing the window does nothing by itself; onWindowClosing goes through confirmAndExit,
        // which can keep the window open.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Resources.appIcon48.getImage());
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        // Window moves and resizes are stored as they happen.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                onWindowMoved(evt);
            }
            public void componentResized(java.awt.event.ComponentEvent evt) {
                onWindowResized(evt);
            }
        });

        toolBarScrollPane.setBorder(null);
        // The toolbar scrolls sideways only; the thin horizontal bar set in restoreSettings
        // appears when the window is narrower than the toolbar.
        toolBarScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        toolBarScrollPane.setPreferredSize(new java.awt.Dimension(100, 50));

        mainToolBar.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        mainToolBar.setFloatable(false);
        mainToolBar.setRollover(true);

        // Toolbar buttons use a small 10-point font with the text under the icon and never take
        // focus.
        newRosterButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        newRosterButton.setIcon(Resources.bookPlusIcon);
        newRosterButton.setText("New Roster");
        newRosterButton.setFocusable(false);
        newRosterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        newRosterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        newRosterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewRosterClicked(evt);
            }
        });
        mainToolBar.add(newRosterButton);

        loadRosterButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        loadRosterButton.setIcon(Resources.folderOpenDocIcon);
        loadRosterButton.setText("Load Roster");
        loadRosterButton.setFocusable(false);
        loadRosterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        loadRosterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        loadRosterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLoadRosterClicked(evt);
            }
        });
        mainToolBar.add(loadRosterButton);
        mainToolBar.add(afterLoadSeparator);

        saveRosterButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        saveRosterButton.setIcon(Resources.diskIcon);
        saveRosterButton.setText("Save Roster");
        saveRosterButton.setFocusable(false);
        saveRosterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveRosterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveRosterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        mainToolBar.add(saveRosterButton);

        saveHtmlButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        saveHtmlButton.setIcon(Resources.diskDocumentIcon);
        saveHtmlButton.setText("Save As HTML");
        saveHtmlButton.setToolTipText("Save as an HTML document that can be read on almost any device");
        saveHtmlButton.setFocusable(false);
        saveHtmlButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        saveHtmlButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        saveHtmlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveHtmlClicked(evt);
            }
        });
        mainToolBar.add(saveHtmlButton);
        mainToolBar.add(afterSaveHtmlSeparator);

        viewRosterButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        viewRosterButton.setIcon(Resources.eyeIcon);
        viewRosterButton.setText("View Roster");
        viewRosterButton.setToolTipText("View your roster as text, including profiles and rules");
        viewRosterButton.setFocusable(false);
        viewRosterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        viewRosterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        viewRosterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onViewRosterClicked(evt);
            }
        });
        mainToolBar.add(viewRosterButton);

        printRosterButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        printRosterButton.setIcon(Resources.printerIcon);
        printRosterButton.setText("Print Roster");
        printRosterButton.setFocusable(false);
        printRosterButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        printRosterButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        printRosterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPrintClicked(evt);
            }
        });
        mainToolBar.add(printRosterButton);
        mainToolBar.add(afterPrintSeparator);

        manageDataButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        manageDataButton.setIcon(Resources.globeArrowIcon);
        manageDataButton.setText("Manage Data");
        manageDataButton.setFocusable(false);
        manageDataButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        manageDataButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        manageDataButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onManageDataClicked(evt);
            }
        });
        mainToolBar.add(manageDataButton);
        mainToolBar.add(afterManageDataSeparator);

        diceToolsButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        diceToolsButton.setIcon(Resources.diceIcon);
        diceToolsButton.setText("Dice Tools");
        diceToolsButton.setFocusable(false);
        diceToolsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        diceToolsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        diceToolsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDiceToolsClicked(evt);
            }
        });
        mainToolBar.add(diceToolsButton);
        mainToolBar.add(afterDiceToolsSeparator);

        storeButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        // The default icon and name are replaced by initStores.
        storeButton.setIcon(Resources.waylandGamesIcon);
        storeButton.setText("Wayland Games");
        storeButton.setToolTipText("Support ZalbeRia by making purchaces for your army through one of our affiliates");
        storeButton.setFocusable(false);
        storeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        storeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        storeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onWaylandGamesClicked(evt);
            }
        });
        mainToolBar.add(storeButton);

        storeChooserButton.setIcon(Resources.dropdownIcon);
        storeChooserButton.setToolTipText("Choose your preferred webstore");
        storeChooserButton.setFocusable(false);
        storeChooserButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The chooser is a fixed 16 by 42 pixel button next to the store button.
        storeChooserButton.setMaximumSize(new java.awt.Dimension(16, 42));
        storeChooserButton.setMinimumSize(new java.awt.Dimension(16, 42));
        storeChooserButton.setPreferredSize(new java.awt.Dimension(16, 42));
        storeChooserButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        storeChooserButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onStoreChooserClicked(evt);
            }
        });
        mainToolBar.add(storeChooserButton);
        mainToolBar.add(afterStoreChooserSeparator);

        buyButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        buyButton.setIcon(Resources.heartIcon);
        buyButton.setText("Buy ZalbeRia");
        buyButton.setToolTipText("");
        buyButton.setFocusable(false);
        buyButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        buyButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        buyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBuyClicked(evt);
            }
        });
        mainToolBar.add(buyButton);
        mainToolBar.add(afterBuySeparator);

        whatsNewButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        whatsNewButton.setIcon(Resources.documentTextIcon);
        whatsNewButton.setText("What's New");
        whatsNewButton.setFocusable(false);
        whatsNewButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        whatsNewButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        whatsNewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onWhatsNewClicked(evt);
            }
        });
        mainToolBar.add(whatsNewButton);

        helpButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        helpButton.setIcon(Resources.questionIcon);
        helpButton.setText("Get Help");
        helpButton.setFocusable(false);
        helpButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        helpButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onGetHelpClicked(evt);
            }
        });
        mainToolBar.add(helpButton);

        reportProblemButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        reportProblemButton.setIcon(Resources.bugIcon);
        reportProblemButton.setText("Report Problem");
        reportProblemButton.setFocusable(false);
        reportProblemButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        reportProblemButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        reportProblemButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReportProblemClicked(evt);
            }
        });
        mainToolBar.add(reportProblemButton);

        aboutButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        aboutButton.setIcon(Resources.informationIcon);
        aboutButton.setText("About");
        aboutButton.setFocusable(false);
        aboutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        aboutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        aboutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAboutClicked(evt);
            }
        });
        mainToolBar.add(aboutButton);
        mainToolBar.add(afterAboutSeparator);
        // The filler sits between About and Exit.
        mainToolBar.add(toolBarFiller);
        mainToolBar.add(beforeExitSeparator);

        exitButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 10)); // NOI18N
        exitButton.setIcon(Resources.doorOpenIcon);
        exitButton.setText("Exit");
        exitButton.setFocusable(false);
        exitButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        exitButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        mainToolBar.add(exitButton);

        // The toolbar scrolls inside its pane instead of forcing the window wider.
        toolBarScrollPane.setViewportView(mainToolBar);

        // The upgrade label acts as a link; it is hidden or filled in by checkForUpdates.
        upgradeLabel.setForeground(java.awt.Color.blue);
        upgradeLabel.setText("Upgrade to latest version...");
        upgradeLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        upgradeLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                onUpgradeClicked(evt);
            }
        });

        statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        messagesSplit.setBorder(null);
        // 480 is only the starting position; restoreSettings moves the divider to the stored value
        // when one exists.
        messagesSplit.setDividerLocation(480);
        messagesSplit.setDividerSize(6);
        messagesSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A weight of 1.0 gives all extra height to the top part, so the message list keeps its
        // size when the window grows.
        messagesSplit.setResizeWeight(1.0);
        // The split panes report every property change, so the handlers filter for
        // dividerLocation.
        messagesSplit.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                onMessagesSplitMoved(evt);
            }
        });

        detailSplit.setBorder(null);
        detailSplit.setDividerLocation(852);
        detailSplit.setDividerSize(6);
        // Two thirds of any extra width go to the trees on the left, one third to the detail pane.
        detailSplit.setResizeWeight(0.66);
        detailSplit.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                onDetailSplitMoved(evt);
            }
        });

        entriesSplit.setBorder(null);
        entriesSplit.setDividerLocation(426);
        entriesSplit.setDividerSize(6);
        // Extra width is shared equally between the entry tree and the selection tree.
        entriesSplit.setResizeWeight(0.5);
        entriesSplit.setPreferredSize(new java.awt.Dimension(519, 200));
        entriesSplit.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                onEntriesSplitMoved(evt);
            }
        });

        selectionsPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        selectionsPanel.setLayout(new java.awt.BorderLayout());

        addFavouriteButton.setIcon(Resources.starIcon);
        addFavouriteButton.setToolTipText("Add to favourites");
        addFavouriteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFavouriteButtonClicked(evt);
            }
        });

        sortPointsButton.setIcon(Resources.sortNumDescIcon);
        sortPointsButton.setToolTipText("Sort by points");
        sortPointsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSortPointsClicked(evt);
            }
        });

        duplicateButton.setIcon(Resources.notebooksIcon);
        duplicateButton.setToolTipText("Duplicate selection");
        duplicateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDuplicateClicked(evt);
            }
        });

        removeButton.setIcon(Resources.crossAltIcon);
        removeButton.setText("Remove");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onRemoveClicked(evt);
            }
        });

        sortAlphaButton.setIcon(Resources.sortAlphaIcon);
        sortAlphaButton.setToolTipText("Sort alphabetically");
        sortAlphaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSortAlphaClicked(evt);
            }
        });

        rosterSelectionsLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12)); // NOI18N
        rosterSelectionsLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        rosterSelectionsLabel.setText("Roster Selections");

        javax.swing.GroupLayout selectionsHeaderPanelLayout = new javax.swing.GroupLayout(selectionsHeaderPanel);
        selectionsHeaderPanel.setLayout(selectionsHeaderPanelLayout);
        selectionsHeaderPanelLayout.setHorizontalGroup(
            selectionsHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, selectionsHeaderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sortAlphaButton, javax.swing.GroupLayout.PREFERRED_SIZE, 28, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sortPointsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(duplicateButton, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addFavouriteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, Short.MAX_VALUE)
                .addComponent(removeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(rosterSelectionsLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The four small header buttons are kept the same width.
        selectionsHeaderPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {addFavouriteButton, duplicateButton, sortAlphaButton, sortPointsButton});

        selectionsHeaderPanelLayout.setVerticalGroup(
            selectionsHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(selectionsHeaderPanelLayout.createSequentialGroup()
                .addComponent(rosterSelectionsLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(selectionsHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(selectionsHeaderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(sortPointsButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(duplicateButton, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(sortAlphaButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(addFavouriteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(removeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // All header buttons share one height.
        selectionsHeaderPanelLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {addFavouriteButton, duplicateButton, removeButton, sortAlphaButton, sortPointsButton});

        selectionsPanel.add(selectionsHeaderPanel, java.awt.BorderLayout.PAGE_START);

        selectionScrollPane.setBorder(null);

        // A placeholder model whose root is a plain DefaultMutableTreeNode; code that casts nodes
        // to RosterTreeNode only runs after rebuildSelectionTree installs a real model.
        selectionTree.setModel(new javax.swing.tree.DefaultTreeModel(
            new javax.swing.tree.DefaultMutableTreeNode("Empty")
        ));
        // The selection popup opens for this tree; its listener selects the node under the mouse
        // first.
        selectionTree.setComponentPopupMenu(selectionPopupMenu);
        selectionTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onSelectionTreeMousePressed(evt);
            }
        });
        selectionScrollPane.setViewportView(selectionTree);

        selectionsPanel.add(selectionScrollPane, java.awt.BorderLayout.CENTER);

        sponsorLabel.setForeground(java.awt.Color.blue);
        sponsorLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        sponsorLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        sponsorLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                onSponsorClicked(evt);
            }
        });
        selectionsPanel.add(sponsorLabel, java.awt.BorderLayout.PAGE_END);

        entriesSplit.setRightComponent(selectionsPanel);

        availableEntriesPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        gameSystemScrollPane.setBorder(null);
        gameSystemScrollPane.setPreferredSize(new java.awt.Dimension(60, 200));

        gameSystemTree.setModel(new javax.swing.tree.DefaultTreeModel(
            new javax.swing.tree.DefaultMutableTreeNode("Empty")
        ));
        gameSystemTree.setComponentPopupMenu(gameSystemPopupMenu);
        // The root is hidden so each force appears as a top-level node with its own expand handle.
        gameSystemTree.setRootVisible(false);
        gameSystemTree.setShowsRootHandles(true);
        // A right press selects the node under the cursor, and a released double click adds the
        // selected entry.
        gameSystemTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onGameSystemRightClick(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                onGameSystemDoubleClick(evt);
            }
        });
        gameSystemScrollPane.setViewportView(gameSystemTree);

        availableEntriesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12)); // NOI18N
        availableEntriesLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        availableEntriesLabel.setText("Available Entries");

        selectEntryButton.setIcon(Resources.notebookArrowIcon);
        selectEntryButton.setText("Select Entry");
        selectEntryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSelectEntryButtonClicked(evt);
            }
        });

        editForcesButton.setIcon(Resources.bookmarkCopyIcon);
        editForcesButton.setText("Edit Forces");
        editForcesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onEditForcesClicked(evt);
            }
        });

        javax.swing.GroupLayout availableEntriesPanelLayout = new javax.swing.GroupLayout(availableEntriesPanel);
        availableEntriesPanel.setLayout(availableEntriesPanelLayout);
        availableEntriesPanelLayout.setHorizontalGroup(
            availableEntriesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(availableEntriesLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(gameSystemScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(availableEntriesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(availableEntriesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(selectEntryButton, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .addComponent(editForcesButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        availableEntriesPanelLayout.setVerticalGroup(
            availableEntriesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(availableEntriesPanelLayout.createSequentialGroup()
                .addComponent(availableEntriesLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectEntryButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(gameSystemScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editForcesButton)
                .addGap(4, 4, 4))
        );

        entriesSplit.setLeftComponent(availableEntriesPanel);

        detailSplit.setLeftComponent(entriesSplit);

        detailScrollPane.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        detailSplit.setRightComponent(detailScrollPane);

        javax.swing.GroupLayout entriesPanelLayout = new javax.swing.GroupLayout(entriesPanel);
        entriesPanel.setLayout(entriesPanelLayout);
        entriesPanelLayout.setHorizontalGroup(
            entriesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(detailSplit, javax.swing.GroupLayout.DEFAULT_SIZE, 1260, Short.MAX_VALUE)
        );
        entriesPanelLayout.setVerticalGroup(
            entriesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(detailSplit, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
        );

        messagesSplit.setTopComponent(entriesPanel);

        messagesScrollPane.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        // Clicking a message jumps to the roster node it refers to.
        messageList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                onMessageClicked(evt);
            }
        });
        messagesScrollPane.setViewportView(messageList);

        messagesSplit.setRightComponent(messagesScrollPane);

        fileMenu.setText("File");

        newRosterMenuItem.setIcon(Resources.bookPlusIcon);
        newRosterMenuItem.setText("New roster");
        newRosterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewRosterClicked(evt);
            }
        });
        fileMenu.add(newRosterMenuItem);

        loadRosterMenuItem.setIcon(Resources.folderOpenDocIcon);
        loadRosterMenuItem.setText("Load roster");
        loadRosterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLoadRosterClicked(evt);
            }
        });
        fileMenu.add(loadRosterMenuItem);
        fileMenu.add(fileLoadSeparator);

        saveRosterMenuItem.setIcon(Resources.diskIcon);
        saveRosterMenuItem.setText("Save roster");
        saveRosterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveClicked(evt);
            }
        });
        fileMenu.add(saveRosterMenuItem);

        saveHtmlMenuItem.setIcon(Resources.diskDocumentIcon);
        saveHtmlMenuItem.setText("Save as HTML");
        saveHtmlMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveHtmlClicked(evt);
            }
        });
        fileMenu.add(saveHtmlMenuItem);

        saveAsMenuItem.setIcon(Resources.diskPencilIcon);
        saveAsMenuItem.setText("Save roster as...");
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSaveAsClicked(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(saveAsSeparator);

        importDataMenuItem.setIcon(Resources.boxIcon);
        importDataMenuItem.setText("Import data file...");
        importDataMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onImportDataClicked(evt);
            }
        });
        fileMenu.add(importDataMenuItem);

        dataRepositoriesMenuItem.setIcon(Resources.globeArrowIcon);
        dataRepositoriesMenuItem.setText("Data repositories...");
        dataRepositoriesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDataRepositoriesClicked(evt);
            }
        });
        fileMenu.add(dataRepositoriesMenuItem);

        exportRosterMenuItem.setIcon(Resources.boxShareIcon);
        exportRosterMenuItem.setText("Export roster...");
        exportRosterMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExportClicked(evt);
            }
        });
        fileMenu.add(exportRosterMenuItem);
        fileMenu.add(exportSeparator);

        exitMenuItem.setIcon(Resources.doorOpenIcon);
        exitMenuItem.setText("Exit");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitClicked(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        optionsMenu.setText("Options");

        changeDataLocationMenuItem.setIcon(Resources.folderOpenDocIcon);
        changeDataLocationMenuItem.setText("Change data file location...");
        changeDataLocationMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onChangeDataLocationClicked(evt);
            }
        });
        optionsMenu.add(changeDataLocationMenuItem);
        optionsMenu.add(dataLocationSeparator);

        enterLicenseMenuItem.setIcon(Resources.keyIcon);
        enterLicenseMenuItem.setText("Enter license key...");
        enterLicenseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLicenseClicked(evt);
            }
        });
        optionsMenu.add(enterLicenseMenuItem);
        optionsMenu.add(licenseSeparator);

        // Both commercial checkboxes start selected and disabled; updateModeControls enables them
        // in paid mode.
        sponsorMessagesMenuItem.setSelected(true);
        sponsorMessagesMenuItem.setText("Show sponsor messages");
        sponsorMessagesMenuItem.setEnabled(false);
        sponsorMessagesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSponsorToggled(evt);
            }
        });
        optionsMenu.add(sponsorMessagesMenuItem);

        affiliateStoreMenuItem.setSelected(true);
        affiliateStoreMenuItem.setText("Show affiliate store button");
        affiliateStoreMenuItem.setEnabled(false);
        affiliateStoreMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAffiliateToggled(evt);
            }
        });
        optionsMenu.add(affiliateStoreMenuItem);
        optionsMenu.add(affiliateSeparator);

        previewPopupsMenuItem.setSelected(true);
        previewPopupsMenuItem.setText("Show preview popups");
        previewPopupsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPreviewPopupsToggled(evt);
            }
        });
        optionsMenu.add(previewPopupsMenuItem);

        menuBar.add(optionsMenu);

        helpMenu.setText("Help");

        helpMenuItem.setIcon(Resources.questionIcon);
        helpMenuItem.setText("Help...");
        helpMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onHelpClicked(evt);
            }
        });
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setIcon(Resources.informationIcon);
        aboutMenuItem.setText("About...");
        aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAboutClicked(evt);
            }
        });
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(upgradeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(messagesSplit))
                .addContainerGap())
            .addComponent(toolBarScrollPane, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(toolBarScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(upgradeLabel, 0, 0, Short.MAX_VALUE)
                    .addComponent(statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messagesSplit, javax.swing.GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                .addGap(17, 17, 17))
        );

        // Sizes the frame to its preferred layout; restoreSettings may then apply stored bounds.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Loads a roster from a chosen file after the data-file and unsaved-changes checks.
     */
    private void onLoadRosterClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onLoadRosterClicked
    {//GEN-HEADEREND:event_onLoadRosterClicked
        // Without data files the getting-started dialog takes the place of the load.
        if(this.showGettingStartedIfNeeded())
        {
            return;
        }
        if(this.confirmDiscardChanges())
        {
            try
            {
                RosterFileDialog dialog = new RosterFileDialog(
                    false);
                dialog.setVisible(true);
                File f = dialog.getSelectedFile();
                dialog.dispose();
                // A cancelled file dialog gives null, which openRoster ignores.
                this.openRoster(f);
            }
            catch(Exception ex)
            {
                showError(ex);
            }
        }
    }//GEN-LAST:event_onLoadRosterClicked

    private void onSaveAsClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSaveAsClicked
    {//GEN-HEADEREND:event_onSaveAsClicked
        this.saveRoster(true);
    }//GEN-LAST:event_onSaveAsClicked

    private void onExitClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onExitClicked
    {//GEN-HEADEREND:event_onExitClicked
        this.confirmAndExit();
    }//GEN-LAST:event_onExitClicked

    private void onSaveClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSaveClicked
    {//GEN-HEADEREND:event_onSaveClicked
        this.saveRoster(false);
    }//GEN-LAST:event_onSaveClicked

    private void onRemoveClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onRemoveClicked
    {//GEN-HEADEREND:event_onRemoveClicked
        this.removeSelection();
    }//GEN-LAST:event_onRemoveClicked

    /**
     * Starts a new roster through NewRosterDialog and rebuilds both trees when the engine then
     * holds a roster.
     */
    private void onNewRosterClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onNewRosterClicked
    {//GEN-HEADEREND:event_onNewRosterClicked
        try
        {
            // Pending updates end the application before a roster is started.
            if(AppUtils.hasPendingUpdates(this))
            {
                this.confirmAndExit();
            }
        }
        catch(Exception ex)
        {
            showError(ex);
        }
        if(this.showGettingStartedIfNeeded())
        {
            return;
        }
        if(this.confirmDiscardChanges())
        {
            // Watching is stopped while the dialog builds the new roster and restarted afterwards
            // if there is one.
            this.stopFileMonitor();
            NewRosterDialog d = new NewRosterDialog(false);
            d.setVisible(true);
            if(this.rosterEngine.hasRoster())
            {
                // Node maps start empty before both trees are rebuilt for the new roster.
                this.selectionNodes = new HashMap<Object, RosterTreeNode>();
                this.rebuildGameSystemTree();
                this.rebuildSelectionTree();
                this.startFileMonitor();
            }
            // The result counts as saved, whether or not the dialog produced a roster.
            this.setSaved(true);
            this.refreshView();
        }
    }//GEN-LAST:event_onNewRosterClicked

    /**
     * Renders the roster as HTML with the HTML stylesheet and the stored view options, then offers
     * it for saving with a .html extension.
     */
    private void onSaveHtmlClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSaveHtmlClicked
    {//GEN-HEADEREND:event_onSaveHtmlClicked
        try
        {
            // Options are read from settings, as the print button does.
            RosterViewSettings options = new RosterViewSettings(AppUtils.getSettings());
            String rosterHTML = RosterRenderer.renderRoster(this.rosterEngine.getRoster(),
                RenderConstants.OutputFormatOptions.HTML,
                ResourceUtils.readResource(
                "/net/zalberia/res/css/roster_html.css"),
                options.getVerbosity(), options.getIndentation(),
                options.getPoints(), options.getProfiles(),
                options.getRules(), options.getCustomNames(), options.isIncludeBookReferences(),
                options.isIncludeStatistics() && !AppUtils.isFreeVersion());
            SaveRosterDialog sd = new SaveRosterDialog(rosterHTML, ".html");
            sd.setVisible(true);
        }
        catch(Exception ex)
        {
            showError(ex);
        }
    }//GEN-LAST:event_onSaveHtmlClicked

    private void onAboutClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onAboutClicked
    {//GEN-HEADEREND:event_onAboutClicked
        AboutDialog aboutDialog = new AboutDialog(this,
            AboutDialog.Page.ABOUT);
        aboutDialog.setVisible(true);
    }//GEN-LAST:event_onAboutClicked

    private void onViewRosterClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onViewRosterClicked
    {//GEN-HEADEREND:event_onViewRosterClicked
        (new RosterViewDialog()).setVisible(true);
    }//GEN-LAST:event_onViewRosterClicked

    /**
     * Selects the tree node named by a clicked validation message: a selection or force node from
     * selectionNodes, or the root for the roster itself.
     */
    private void onMessageClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onMessageClicked
    {//GEN-HEADEREND:event_onMessageClicked
        Object value = this.messageList.getSelectedValue();
        // Only ErrorInfo items carry a source; the "No Messages..." placeholder is a String.
        if(value == null || !(value instanceof ErrorInfo))
        {
            return;
        }
        ErrorInfo message = (ErrorInfo)value;
        Object source = message.getSource();
        if(source instanceof Selection)
        {
            RosterTreeNode node = this.selectionNodes.get(source);
            // The parent is expanded so the target node is visible once selected.
            RosterTreeNode parent = (RosterTreeNode)node.getParent();
            if(parent != null)
            {
                this.selectionTree.expandPath(new TreePath(parent.getNodePath()));
            }
            this.selectionTree.setSelectionPath(new TreePath(node.getNodePath()));
        }
        else if(source instanceof Roster)
        {
            RosterTreeNode node = (RosterTreeNode)this.selectionTree.getModel().getRoot();
            // The roster root has no parent, so only the selection is set.
            RosterTreeNode parent = (RosterTreeNode)node.getParent();
            if(parent != null)
            {
                this.selectionTree.expandPath(new TreePath(parent.getNodePath()));
            }
            this.selectionTree.setSelectionPath(new TreePath(node.getNodePath()));
        }
        else if(source instanceof Force)
        {
            RosterTreeNode node = this.selectionNodes.get(source);
            RosterTreeNode parent = (RosterTreeNode)node.getParent();
            if(parent != null)
            {
                this.selectionTree.expandPath(new TreePath(parent.getNodePath()));
            }
            this.selectionTree.setSelectionPath(new TreePath(node.getNodePath()));
        }
    }//GEN-LAST:event_onMessageClicked

    /**
     * Alphabetical sorting uses the same comparator the constructor starts with.
     */
    private void onSortAlphaClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSortAlphaClicked
    {//GEN-HEADEREND:event_onSortAlphaClicked
        this.sortSelectionTree(new SelectionCategoryComparator());
    }//GEN-LAST:event_onSortAlphaClicked

    private void onSortPointsClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSortPointsClicked
    {//GEN-HEADEREND:event_onSortPointsClicked
        this.sortSelectionTree(new SelectionPointsComparator());
    }//GEN-LAST:event_onSortPointsClicked

    private void onDuplicateClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onDuplicateClicked
    {//GEN-HEADEREND:event_onDuplicateClicked
        this.duplicateSelection();
    }//GEN-LAST:event_onDuplicateClicked

    /**
     * Enables the game system popup's items for what is under the mouse: entries can be selected
     * and previewed, favourites can also be removed, and anything else disables all three.
     */
    private void onGameSystemPopupShown(javax.swing.event.PopupMenuEvent evt)//GEN-FIRST:event_onGameSystemPopupShown
    {//GEN-HEADEREND:event_onGameSystemPopupShown
        // Where the popup opens on the mouse press (Linux), the press never reaches
        // onGameSystemRightClick, so the node under the mouse is selected here.
        java.awt.Point mouse = this.gameSystemTree.getMousePosition();
        if(mouse != null)
        {
            this.gameSystemTree.setSelectionPath(this.gameSystemTree.getClosestPathForLocation(mouse.x, mouse.y));
        }
        // The node under the mouse was just selected, so this is what the user right-clicked.
        Object entryOrSelection = this.getSelectedEntryOrSelection();
        if(entryOrSelection instanceof Entry)
        {
            this.selectEntryMenuItem.setEnabled(true);
            this.removeFavouriteMenuItem.setEnabled(false);
            this.previewMenuItem.setEnabled(true);
        }
        else if(entryOrSelection instanceof Selection)
        {
            // A favourite selection can be added again, removed from favourites or previewed.
            this.selectEntryMenuItem.setEnabled(true);
            this.removeFavouriteMenuItem.setEnabled(true);
            this.previewMenuItem.setEnabled(true);
        }
        else
        {
            this.selectEntryMenuItem.setEnabled(false);
            this.removeFavouriteMenuItem.setEnabled(false);
            this.previewMenuItem.setEnabled(false);
        }

    }//GEN-LAST:event_onGameSystemPopupShown

    /**
     * Enables the selection popup's items from the engine's rules for the selection under the
     * mouse, or disables them all for non-selection nodes.
     */
    private void onSelectionPopupShown(javax.swing.event.PopupMenuEvent evt)//GEN-FIRST:event_onSelectionPopupShown
    {//GEN-HEADEREND:event_onSelectionPopupShown
        // As in onGameSystemPopupShown: the node under the mouse is selected first.
        java.awt.Point mouse = this.selectionTree.getMousePosition();
        if(mouse != null)
        {
            this.selectionTree.setSelectionPath(this.selectionTree.getClosestPathForLocation(mouse.x, mouse.y));
        }
        Selection current = this.getSelectedSelection();
        if(current == null)
        {
            this.duplicateMenuItem.setEnabled(false);
            this.removeMenuItem.setEnabled(false);
            this.addFavouriteMenuItem.setEnabled(false);
            this.customiseNameMenuItem.setEnabled(false);
            this.viewSelectionMenuItem.setEnabled(false);
        }
        else
        {
            EntryRules rules = this.rosterEngine.getCatalogueHandler(current);
            Entry entry = rules.getEntry(current.getEntryId());
            // The same rules as the selection listener uses for the header buttons.
            this.addFavouriteMenuItem.setEnabled(
                this.rosterEngine.isTopLevel(current));
            this.duplicateMenuItem.setEnabled(rules.canDuplicate(entry));
            this.removeMenuItem.setEnabled(
                this.rosterEngine.canRemove(this.rosterEngine.getParentSelection(current),
                entry));
            this.customiseNameMenuItem.setEnabled(true);
            this.viewSelectionMenuItem.setEnabled(true);
        }
    }//GEN-LAST:event_onSelectionPopupShown

    /**
     * Closing the window takes the same path as the Exit button.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt)//GEN-FIRST:event_onWindowClosing
    {//GEN-HEADEREND:event_onWindowClosing
        this.onExitClicked(null);
    }//GEN-LAST:event_onWindowClosing

    private void onHelpClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onHelpClicked
    {//GEN-HEADEREND:event_onHelpClicked
        AboutDialog gsd = new AboutDialog(this,
            AboutDialog.Page.HELP);
        gsd.setVisible(true);
    }//GEN-LAST:event_onHelpClicked

    private void onBuyClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onBuyClicked
    {//GEN-HEADEREND:event_onBuyClicked
        this.openPurchaseDialog();
    }//GEN-LAST:event_onBuyClicked

    /**
     * Every resize event stores the new bounds in memory.
     */
    private void onWindowResized(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_onWindowResized
    {//GEN-HEADEREND:event_onWindowResized
        this.saveWindowBounds();
    }//GEN-LAST:event_onWindowResized

    private void onWindowMoved(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_onWindowMoved
    {//GEN-HEADEREND:event_onWindowMoved
        this.saveWindowBounds();
    }//GEN-LAST:event_onWindowMoved

    private void onMessagesSplitMoved(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_onMessagesSplitMoved
    {//GEN-HEADEREND:event_onMessagesSplitMoved
        // Only divider moves are stored; other property changes are ignored.
        if(evt.getPropertyName().equals("dividerLocation"))
        {
            this.saveSplitPositions();
        }
    }//GEN-LAST:event_onMessagesSplitMoved

    private void onDetailSplitMoved(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_onDetailSplitMoved
    {//GEN-HEADEREND:event_onDetailSplitMoved
        if(evt.getPropertyName().equals("dividerLocation"))
        {
            this.saveSplitPositions();
        }
    }//GEN-LAST:event_onDetailSplitMoved

    private void onEntriesSplitMoved(java.beans.PropertyChangeEvent evt)//GEN-FIRST:event_onEntriesSplitMoved
    {//GEN-HEADEREND:event_onEntriesSplitMoved
        if(evt.getPropertyName().equals("dividerLocation"))
        {
            this.saveSplitPositions();
        }
    }//GEN-LAST:event_onEntriesSplitMoved

    private void onPrintClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onPrintClicked
    {//GEN-HEADEREND:event_onPrintClicked
        // Prints with options read from settings.
        this.printRoster(new RosterViewSettings(AppUtils.getSettings()));
    }//GEN-LAST:event_onPrintClicked

    private void onGameSystemRightClick(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onGameSystemRightClick
    {//GEN-HEADEREND:event_onGameSystemRightClick
        //Select the node under the cursor on right click
        if(SwingUtilities.isRightMouseButton(evt))
        {
            // Right-clicking selects the nearest row so the popup acts on it.
            this.gameSystemTree.setSelectionPath(this.gameSystemTree.
                getClosestPathForLocation(evt.getX(), evt.getY()));
        }
    }//GEN-LAST:event_onGameSystemRightClick

    private void onExportClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onExportClicked
    {//GEN-HEADEREND:event_onExportClicked
        (new ExportRosterDialog(this, true)).setVisible(true);
    }//GEN-LAST:event_onExportClicked

    /**
     * Needs paid mode and a selected selection before opening the name dialog.
     */
    private void onCustomiseNameClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onCustomiseNameClicked
    {//GEN-HEADEREND:event_onCustomiseNameClicked
        if(!RosterEditorFrame.this.requireProFeature())
        {
            return;
        }
        Selection current = this.getSelectedSelection();
        if(current == null)
        {
            return;
        }
        new CustomiseNameDialog(current).setVisible(true);
    }//GEN-LAST:event_onCustomiseNameClicked

    private void onImportDataClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onImportDataClicked
    {//GEN-HEADEREND:event_onImportDataClicked
        new FileImportDialog(this).setVisible(true);
    }//GEN-LAST:event_onImportDataClicked

    private void onDataRepositoriesClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onDataRepositoriesClicked
    {//GEN-HEADEREND:event_onDataRepositoriesClicked
        // After the data dialog closes, pending updates may end the application.
        new ManageDataDialog(this).setVisible(true);
        try
        {
            if(AppUtils.hasPendingUpdates(this))
            {
                this.confirmAndExit();
            }
        }
        catch(Exception ex)
        {
            showError(ex);
        }
    }//GEN-LAST:event_onDataRepositoriesClicked

    /**
     * Stores the current store as the preferred one and opens its site, so a randomly chosen
     * default becomes permanent once clicked.
     */
    private void onWaylandGamesClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onWaylandGamesClicked
    {//GEN-HEADEREND:event_onWaylandGamesClicked
        try
        {
            this.settings.setValue("current-store",
                this.currentStore.getName());
            AppUtils.openUrl(this.currentStore.getUrl(),
                true);
        }
        catch(Exception ex)
        {
            RosterEditorFrame.showError(ex);
        }
    }//GEN-LAST:event_onWaylandGamesClicked

    private void onStoreChooserClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onStoreChooserClicked
    {//GEN-HEADEREND:event_onStoreChooserClicked
        // Opens the store list directly under the chooser button.
        this.storeChooserMenu.show(this.storeChooserButton, 0,
            this.storeChooserButton.getHeight());
    }//GEN-LAST:event_onStoreChooserClicked

    /**
     * Opens data management; if the dialog left no roster, both trees are cleared and watching
     * stops, then pending updates may end the application.
     */
    private void onManageDataClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onManageDataClicked
    {//GEN-HEADEREND:event_onManageDataClicked
        new ManageDataDialog(this).setVisible(true);
        if(!this.rosterEngine.hasRoster())
        {
            this.loadRosterFile(null);
            this.setDataFiles(null, null);
            this.gameSystemTree.setModel(null);
            this.selectionTree.setModel(null);
            this.refreshView();
        }
        try
        {
            if(AppUtils.hasPendingUpdates(this))
            {
                this.confirmAndExit();
            }
        }
        catch(Exception ex)
        {
            showError(ex);
        }
    }//GEN-LAST:event_onManageDataClicked

    private void onLicenseClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onLicenseClicked
    {//GEN-HEADEREND:event_onLicenseClicked
        this.openPurchaseDialog();
    }//GEN-LAST:event_onLicenseClicked

    private void onSponsorToggled(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSponsorToggled
    {//GEN-HEADEREND:event_onSponsorToggled
        // The choice is stored and the toolbar and sponsor rotation updated at once.
        this.settings.setValue("show-sponsor-message",
            Boolean.toString(this.sponsorMessagesMenuItem.isSelected()));
        this.updateModeControls();
    }//GEN-LAST:event_onSponsorToggled

    private void onAffiliateToggled(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onAffiliateToggled
    {//GEN-HEADEREND:event_onAffiliateToggled
        // The choice is stored and the store button shown or hidden at once.
        this.settings.setValue("show-affiliate-store-button",
            Boolean.toString(this.affiliateStoreMenuItem.isSelected()));
        this.updateModeControls();
    }//GEN-LAST:event_onAffiliateToggled

    private void onDiceToolsClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onDiceToolsClicked
    {//GEN-HEADEREND:event_onDiceToolsClicked
        // Dice tools need paid mode.
        if(this.requireProFeature())
        {
            (new DiceToolsDialog(this)).setVisible(true);
        }
    }//GEN-LAST:event_onDiceToolsClicked

    private void onEditForcesClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onEditForcesClicked
    {//GEN-HEADEREND:event_onEditForcesClicked
        // The dialog edits the current roster's forces, and the roster is marked unsaved whatever
        // happened in it.
        NewRosterDialog d = new NewRosterDialog(true);
        d.setVisible(true);
        this.setSaved(false);
        this.refreshView();
    }//GEN-LAST:event_onEditForcesClicked

    /**
     * The button and the popup item share addSelectedEntry.
     */
    private void onSelectEntryButtonClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSelectEntryButtonClicked
    {//GEN-HEADEREND:event_onSelectEntryButtonClicked
        this.addSelectedEntry();
    }//GEN-LAST:event_onSelectEntryButtonClicked

    private void onSelectEntryMenuClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onSelectEntryMenuClicked
    {//GEN-HEADEREND:event_onSelectEntryMenuClicked
        this.addSelectedEntry();
    }//GEN-LAST:event_onSelectEntryMenuClicked

    private void onGetHelpClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onGetHelpClicked
    {//GEN-HEADEREND:event_onGetHelpClicked
        AboutDialog gsd = new AboutDialog(this,
            AboutDialog.Page.HELP);
        gsd.setVisible(true);
    }//GEN-LAST:event_onGetHelpClicked

    private void onChangeDataLocationClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onChangeDataLocationClicked
    {//GEN-HEADEREND:event_onChangeDataLocationClicked
        new DataLocationDialog(this).setVisible(true);
    }//GEN-LAST:event_onChangeDataLocationClicked

    private void onAddFavouriteClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onAddFavouriteClicked
    {//GEN-HEADEREND:event_onAddFavouriteClicked
        this.addFavourite();
    }//GEN-LAST:event_onAddFavouriteClicked

    private void onFavouriteButtonClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onFavouriteButtonClicked
    {//GEN-HEADEREND:event_onFavouriteButtonClicked
        this.addFavourite();
    }//GEN-LAST:event_onFavouriteButtonClicked

    private void onRemoveFavouriteClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onRemoveFavouriteClicked
    {//GEN-HEADEREND:event_onRemoveFavouriteClicked
        this.removeFavourite();
    }//GEN-LAST:event_onRemoveFavouriteClicked

    private void onSelectionTreeMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onSelectionTreeMousePressed
    {//GEN-HEADEREND:event_onSelectionTreeMousePressed
        // Right-clicking the selection tree selects the node under the cursor before its popup
        // acts.
        if(SwingUtilities.isRightMouseButton(evt))
        {
            this.selectionTree.setSelectionPath(this.selectionTree.
                getClosestPathForLocation(evt.getX(), evt.getY()));
        }
    }//GEN-LAST:event_onSelectionTreeMousePressed

    private void onReportProblemClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onReportProblemClicked
    {//GEN-HEADEREND:event_onReportProblemClicked
        AboutDialog reportProblemDialog = new AboutDialog(this,
            AboutDialog.Page.REPORT_BUG);
        reportProblemDialog.setVisible(true);
    }//GEN-LAST:event_onReportProblemClicked

    /**
     * Opens a preview of the selected entry or favourite; for an entry a selection is built with
     * rosterEngine.createSelection in the category of the entry's force so the dialog has one to
     * render.
     */
    private void onPreviewClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onPreviewClicked
    {//GEN-HEADEREND:event_onPreviewClicked
        Selection sel;
        Object value = this.getSelectedEntryOrSelection();
        if(value instanceof Entry)
        {
            Entry entry = (Entry)value;
            // The entry's force and its roster category are needed to build the preview selection.
            Force force = this.rosterEngine.getForce(entry);
            net.zalberia.model.roster.Category category = this.rosterEngine.getCategory(
                force, entry.getCategoryId());
            sel = this.rosterEngine.createSelection(entry, category);
        }
        else if(value instanceof Selection)
        {
            sel = (Selection)value;
        }
        else
        {
            return;
        }

        (new RosterViewDialog(sel)).setVisible(true);
    }//GEN-LAST:event_onPreviewClicked

    private void onViewSelectionClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onViewSelectionClicked
    {//GEN-HEADEREND:event_onViewSelectionClicked
        (new RosterViewDialog(this.getSelectedSelection())).setVisible(true);
    }//GEN-LAST:event_onViewSelectionClicked

    private void onWhatsNewClicked(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onWhatsNewClicked
    {//GEN-HEADEREND:event_onWhatsNewClicked
        AboutDialog whatsNewDialog = new AboutDialog(this,
            AboutDialog.Page.WHATS_NEW);
        whatsNewDialog.setVisible(true);
    }//GEN-LAST:event_onWhatsNewClicked

    private void onGameSystemDoubleClick(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onGameSystemDoubleClick
    {//GEN-HEADEREND:event_onGameSystemDoubleClick
        // Only a release whose click count is exactly two adds the entry; single clicks just
        // select.
        if(evt.getClickCount() == 2)
        {
            this.addSelectedEntry();
        }
    }//GEN-LAST:event_onGameSystemDoubleClick

    /**
     * Only stores the preference.
     */
    private void onPreviewPopupsToggled(java.awt.event.ActionEvent evt)//GEN-FIRST:event_onPreviewPopupsToggled
    {//GEN-HEADEREND:event_onPreviewPopupsToggled
        this.settings.setValue("show-preview-popups",
            Boolean.toString(this.previewPopupsMenuItem.isSelected()));
    }//GEN-LAST:event_onPreviewPopupsToggled

    /**
     * Offers an automatic update, a visit to the website, or cancel; the automatic path checks for
     * unsaved changes, downloads and applies the update, and on failure offers the website
     * instead.
     */
    private void onUpgradeClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onUpgradeClicked
    {//GEN-HEADEREND:event_onUpgradeClicked
        String[] options = new String[]{"Yes", "Visit Website", "No"};
        int result = JOptionPane.showOptionDialog(this,
            "This will download and install the latest version of ZalbeRia.\n\nZalbeRia will be closed and restarted to complete the update.\n\nDo you wish to continue?\n ",
            "Update ZalbeRia?", JOptionPane.DEFAULT_OPTION,
            JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // Options are 0 "Yes", 1 "Visit Website" and 2 "No"; closing the dialog returns
        // CLOSED_OPTION, treated as No.
        if(result == 2 || result == JOptionPane.CLOSED_OPTION)//"No" or the dialog was closed
        {
            return;
        }
        if(result == 1)//"Visit Website"
        {
            try
            {
                AppUtils.openUrl("http://www.app.example");
            }
            catch(Exception exC)
            {
                RosterEditorFrame.showError(exC);
            }
            return;
        }
        // Unsaved changes are settled before anything is downloaded, since the update closes the
        // application.
        if(!this.confirmDiscardChanges())
        {
            return;
        }
        try
        {
            //Start the updater then exit!
            File updatePath = AppUtils.downloadUpdate(this);
            // Starts the updater for the downloaded file; any error, including a failed download,
            // leads to the manual-download offer.
            AppUtils.applyUpdate(updatePath, RosterEditorFrame.class);
        }
        catch(Exception ex)
        {
            options = new String[]{"Yes", "No"};
            result = JOptionPane.showOptionDialog(this,
                AppUtils.wrapParagraph(
                "ZalbeRia was unable to automatically update.<br><br>Error: " + ex.
                getMessage() +
                "<br><br>Would you like to go to the ZalbeRia website so you can download the update manually?"),
                "Update ZalbeRia?", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // Here the options are 0 "Yes" and 1 "No"; closing the dialog (-1) counts as "No".
            if(result != 0)//"No"
            {
                return;
            }
            try
            {
                AppUtils.openUrl("http://www.app.example");
            }
            catch(Exception exC)
            {
                RosterEditorFrame.showError(exC);
            }
        }
    }//GEN-LAST:event_onUpgradeClicked

    /**
     * Opens the store page for the default message, or the click-tracking address for a downloaded
     * message with its id and stored country code.
     */
    private void onSponsorClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_onSponsorClicked
    {//GEN-HEADEREND:event_onSponsorClicked
        try
        {
            if(this.currentSponsor.getSponsorMessageId() == -1)
            {
                AppUtils.openUrl("https://app.example/store.html");
            }
            else
            {
                String sponsorUrl = "http://app.example/sponsormessage/messageClick?smid=" + this.currentSponsor.
                    getSponsorMessageId();
                // The country code is added only when one is stored.
                String countryCode = this.settings.getValue(
                    "country-code");
                if(!StringUtils.isEmpty(countryCode))
                {
                    sponsorUrl = sponsorUrl + "&" + "country" + "=" + countryCode;
                }
                // The address is escaped before it is opened.
                AppUtils.openUrl(StringUtils.escapeUrl(sponsorUrl));
            }
        }
        catch(Exception ex)
        {
            RosterEditorFrame.showError(ex);
        }
    }//GEN-LAST:event_onSponsorClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aboutButton;
    private javax.swing.JMenuItem aboutMenuItem;
    private javax.swing.JButton addFavouriteButton;
    private javax.swing.JMenuItem addFavouriteMenuItem;
    private javax.swing.JPopupMenu.Separator addFavouriteSeparator;
    private javax.swing.JPopupMenu.Separator affiliateSeparator;
    private javax.swing.JCheckBoxMenuItem affiliateStoreMenuItem;
    private javax.swing.JToolBar.Separator afterAboutSeparator;
    private javax.swing.JToolBar.Separator afterBuySeparator;
    private javax.swing.JToolBar.Separator afterDiceToolsSeparator;
    private javax.swing.JToolBar.Separator afterLoadSeparator;
    private javax.swing.JToolBar.Separator afterManageDataSeparator;
    private javax.swing.JToolBar.Separator afterPrintSeparator;
    private javax.swing.JToolBar.Separator afterSaveHtmlSeparator;
    private javax.swing.JToolBar.Separator afterStoreChooserSeparator;
    private javax.swing.JLabel availableEntriesLabel;
    private javax.swing.JPanel availableEntriesPanel;
    private javax.swing.JToolBar.Separator beforeExitSeparator;
    private javax.swing.JButton buyButton;
    private javax.swing.JMenuItem changeDataLocationMenuItem;
    private javax.swing.JMenuItem customiseNameMenuItem;
    private javax.swing.JPopupMenu.Separator customiseSeparator;
    private javax.swing.JPopupMenu.Separator dataLocationSeparator;
    private javax.swing.JMenuItem dataRepositoriesMenuItem;
    private javax.swing.JScrollPane detailScrollPane;
    private javax.swing.JSplitPane detailSplit;
    private javax.swing.JButton diceToolsButton;
    private javax.swing.JButton duplicateButton;
    private javax.swing.JMenuItem duplicateMenuItem;
    private javax.swing.JButton editForcesButton;
    private javax.swing.JMenuItem enterLicenseMenuItem;
    private javax.swing.JPanel entriesPanel;
    private javax.swing.JSplitPane entriesSplit;
    private javax.swing.JButton exitButton;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenuItem exportRosterMenuItem;
    private javax.swing.JPopupMenu.Separator exportSeparator;
    private javax.swing.JPopupMenu.Separator fileLoadSeparator;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JPopupMenu gameSystemPopupMenu;
    private javax.swing.JScrollPane gameSystemScrollPane;
    private javax.swing.JTree gameSystemTree;
    private javax.swing.JButton helpButton;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenuItem importDataMenuItem;
    private javax.swing.JPopupMenu.Separator licenseSeparator;
    private javax.swing.JButton loadRosterButton;
    private javax.swing.JMenuItem loadRosterMenuItem;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JButton manageDataButton;
    private javax.swing.JMenuBar menuBar;
    /**
     * Holds Object items because refreshView fills it with ErrorInfo objects or a String
     * placeholder.
     */
    private javax.swing.JList<Object> messageList;
    private javax.swing.JScrollPane messagesScrollPane;
    private javax.swing.JSplitPane messagesSplit;
    private javax.swing.JButton newRosterButton;
    private javax.swing.JMenuItem newRosterMenuItem;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JMenuItem previewMenuItem;
    private javax.swing.JCheckBoxMenuItem previewPopupsMenuItem;
    private javax.swing.JButton printRosterButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JMenuItem removeFavouriteMenuItem;
    private javax.swing.JPopupMenu.Separator removeFavouriteSeparator;
    private javax.swing.JMenuItem removeMenuItem;
    private javax.swing.JPopupMenu.Separator removeSeparator;
    private javax.swing.JButton reportProblemButton;
    private javax.swing.JLabel rosterSelectionsLabel;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JSeparator saveAsSeparator;
    private javax.swing.JButton saveHtmlButton;
    private javax.swing.JMenuItem saveHtmlMenuItem;
    private javax.swing.JButton saveRosterButton;
    private javax.swing.JMenuItem saveRosterMenuItem;
    private javax.swing.JButton selectEntryButton;
    private javax.swing.JMenuItem selectEntryMenuItem;
    private javax.swing.JPopupMenu.Separator selectEntrySeparator;
    private javax.swing.JPopupMenu selectionPopupMenu;
    private javax.swing.JScrollPane selectionScrollPane;
    /**
     * Mirrors the roster; its model is replaced by rebuildSelectionTree and set to null when no
     * roster is editable.
     */
    private javax.swing.JTree selectionTree;
    private javax.swing.JPanel selectionsHeaderPanel;
    private javax.swing.JPanel selectionsPanel;
    private javax.swing.JButton sortAlphaButton;
    private javax.swing.JButton sortPointsButton;
    private javax.swing.JLabel sponsorLabel;
    private javax.swing.JCheckBoxMenuItem sponsorMessagesMenuItem;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JButton storeButton;
    private javax.swing.JButton storeChooserButton;
    private javax.swing.JPopupMenu storeChooserMenu;
    private javax.swing.Box.Filler toolBarFiller;
    private javax.swing.JScrollPane toolBarScrollPane;
    private javax.swing.JLabel upgradeLabel;
    private javax.swing.JMenuItem viewSelectionMenuItem;
    private javax.swing.JButton viewRosterButton;
    private javax.swing.JButton whatsNewButton;
    // End of variables declaration//GEN-END:variables
}
