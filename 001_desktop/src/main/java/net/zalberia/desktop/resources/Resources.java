/*
 * Gathers application-wide constants as static fields: format version strings, file names, tree
 * tags, an empty-selection marker, colours, classpath paths to the HTML pages that AboutDialog
 * loads, an in-app link marker, icons, a Sponsor enum and property keys. The non-constant fields
 * are set once, when the class is first initialised, so all icon loading and the UIManager colour
 * lookup happen at that moment. If an icon file is missing, getResource returns null and the
 * ImageIcon constructor throws, so initialising the whole class fails. The version strings keep
 * "07" with its leading zero, so comparing them as text and as numbers can give different results.
 */
package net.zalberia.desktop.resources;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import net.zalberia.engine.util.StringUtils;

/**
 * This class contains global application resources.
 * 
 */
public class Resources {
	// Current version of the save file format.
	public static final String saveFormatVersion = "07";

	// Current version of the data file format.
	public static final String dataFormatVersion = "8";

	// Resource directories.
	public static final String resourceDir = "res";

	// Name of the local settings file to be used.
	public static final String localSettingsFile = "localSettings.xml";

	// Update related stuff.
	public static final String elevateExe = "elevate.exe";
	/**
	 * A bare file name with no directory, like elevateExe above it.
	 */
	public static final String updateBatch = "update.bat";

	// Tree related stuff.
	public static final String selectionTreeTag = "selection-tree";
	/**
	 * The two tree tags are distinct strings, so a tag tells which tree it belongs to.
	 */
	public static final String gameSystemTreeTag = "game-system-tree";

	// Marker for an empty selection.
	public static final String noSelectionMarker = "<<<NO_SELECTION>>>";

	// Standard colours.
	public static final Color errorColor = Color.RED;
	/**
	 * Read from UIManager when Resources is first initialised, so it reflects the look and feel
	 * installed at that moment and does not follow later changes; it is null if that key is
	 * absent.
	 */
	public static final Color labelColor = UIManager.getColor("Label.foreground");

	// Resources.
	public static final String gettingStartedPagePath = "/net/zalberia/desktop/res/html/getting_started.html";
	/**
	 * Absolute classpath paths (leading slash) read through ResourceUtils.readResource by
	 * AboutDialog; the free-version page is not shown by itself but spliced into the what's new
	 * page.
	 */
	public static final String aboutPagePath = "/net/zalberia/desktop/res/html/about.html";
	public static final String whatsNewPagePath = "/net/zalberia/desktop/res/html/whats_new.html";
	public static final String whatsNewFreePagePath = "/net/zalberia/desktop/res/html/whats_new_free.html";
	public static final String reportBugPagePath = "/net/zalberia/desktop/res/html/report_bug.html";

	// Hotlinks.
	public static final String manageDataUrl = "http://manage-data";

	// General.
	private static final String iconPath = "/net/zalberia/desktop/res/icons/";
	/**
	 * Every icon is resolved as iconPath plus a file name through Resources.class.getResource, so
	 * it loads from the classpath next to this class; all of them load during class
	 * initialisation, not on first use.
	 */
	public static final ImageIcon appIcon48 = new ImageIcon(Resources.class.getResource(iconPath + "zalberia_icon_border_48.png"));
	public static final ImageIcon appIcon16 = new ImageIcon(Resources.class.getResource(iconPath + "zalberia_icon_border_16.png"));
	public static final ImageIcon proIcon48 = new ImageIcon(Resources.class.getResource(iconPath + "zalberia_pro_icon_border_48.png"));
	public static final ImageIcon tickIcon = new ImageIcon(Resources.class.getResource(iconPath + "tick.png"));
	public static final ImageIcon crossIcon = new ImageIcon(Resources.class.getResource(iconPath + "cross.png"));
	public static final ImageIcon pencilIcon = new ImageIcon(Resources.class.getResource(iconPath + "pencil.png"));
	public static final ImageIcon bookmarkIcon = new ImageIcon(Resources.class.getResource(iconPath + "book-bookmark.png"));
	/**
	 * bookmarkIcon, bookmarkCopyIcon and bookmarkAltIcon load the same file into three separate
	 * ImageIcon objects, so changing one leaves the others untouched.
	 */
	public static final ImageIcon bookmarkCopyIcon = new ImageIcon(Resources.class.getResource(iconPath + "book-bookmark.png"));
	public static final ImageIcon bookmarkAltIcon = new ImageIcon(Resources.class.getResource(iconPath + "book-bookmark.png"));
	public static final ImageIcon editIcon = new ImageIcon(Resources.class.getResource(iconPath + "edit.png"));
	public static final ImageIcon documentBookmarkIcon = new ImageIcon(Resources.class.getResource(iconPath + "document-bookmark.png"));
	public static final ImageIcon openBookmarkIcon = new ImageIcon(Resources.class.getResource(iconPath + "book-open-bookmark.png"));
	public static final ImageIcon documentListIcon = new ImageIcon(Resources.class.getResource(iconPath + "document-list.png"));
	public static final ImageIcon checkBoxesIcon = new ImageIcon(Resources.class.getResource(iconPath + "ui-check-boxes.png"));
	public static final ImageIcon notebookIcon = new ImageIcon(Resources.class.getResource(iconPath + "notebook.png"));
	public static final ImageIcon notebookPencilIcon = new ImageIcon(Resources.class.getResource(iconPath + "notebook-pencil.png"));
	public static final ImageIcon unknownUserIcon = new ImageIcon(Resources.class.getResource(iconPath + "user-silhouette-question.png"));
	public static final ImageIcon dropCapIcon = new ImageIcon(Resources.class.getResource(iconPath + "edit-drop-cap.png"));
	public static final ImageIcon chainIcon = new ImageIcon(Resources.class.getResource(iconPath + "chain.png"));
	public static final ImageIcon wrenchIcon = new ImageIcon(Resources.class.getResource(iconPath + "wrench.png"));
	public static final ImageIcon questionWhiteIcon = new ImageIcon(Resources.class.getResource(iconPath + "question-white.png"));
	/**
	 * Same file as questionWhiteIcon, in its own ImageIcon instance.
	 */
	public static final ImageIcon questionWhiteAltIcon = new ImageIcon(Resources.class.getResource(iconPath + "question-white.png"));
	public static final ImageIcon plusIcon = new ImageIcon(Resources.class.getResource(iconPath + "plus.png"));
	/**
	 * Same file as crossIcon, in its own ImageIcon instance.
	 */
	public static final ImageIcon crossAltIcon = new ImageIcon(Resources.class.getResource(iconPath + "cross.png"));
	public static final ImageIcon folderOpenDocIcon = new ImageIcon(Resources.class.getResource(iconPath + "folder-open-document.png"));
	public static final ImageIcon diskIcon = new ImageIcon(Resources.class.getResource(iconPath + "disk.png"));
	public static final ImageIcon diskPencilIcon = new ImageIcon(Resources.class.getResource(iconPath + "disk-pencil.png"));
	public static final ImageIcon diskDocumentIcon = new ImageIcon(Resources.class.getResource(iconPath + "disk-document.png"));
	public static final ImageIcon diskImageIcon = new ImageIcon(Resources.class.getResource(iconPath + "disk-image.png"));
	public static final ImageIcon eyeIcon = new ImageIcon(Resources.class.getResource(iconPath + "eye.png"));
	public static final ImageIcon printerIcon = new ImageIcon(Resources.class.getResource(iconPath + "printer.png"));
	public static final ImageIcon documentTextIcon = new ImageIcon(Resources.class.getResource(iconPath + "document-text.png"));
	public static final ImageIcon doorOpenIcon = new ImageIcon(Resources.class.getResource(iconPath + "door-open-out.png"));
	public static final ImageIcon questionIcon = new ImageIcon(Resources.class.getResource(iconPath + "question.png"));
	public static final ImageIcon sortAlphaIcon = new ImageIcon(Resources.class.getResource(iconPath + "sort-alphabet.png"));
	public static final ImageIcon sortNumDescIcon = new ImageIcon(Resources.class.getResource(iconPath + "sort-number-descending.png"));
	public static final ImageIcon documentsTextIcon = new ImageIcon(Resources.class.getResource(iconPath + "documents-text.png"));
	public static final ImageIcon scissorsIcon = new ImageIcon(Resources.class.getResource(iconPath + "scissors.png"));
	public static final ImageIcon clipboardPasteIcon = new ImageIcon(Resources.class.getResource(iconPath + "clipboard-paste.png"));
	public static final ImageIcon notebooksIcon = new ImageIcon(Resources.class.getResource(iconPath + "notebooks.png"));
	public static final ImageIcon exclamationFrameIcon = new ImageIcon(Resources.class.getResource(iconPath + "exclamation-frame.png"));
	public static final ImageIcon beerIcon = new ImageIcon(Resources.class.getResource(iconPath + "beer.png"));
	public static final ImageIcon notebookArrowIcon = new ImageIcon(Resources.class.getResource(iconPath + "notebook-arrow.png"));
	public static final ImageIcon bookPlusIcon = new ImageIcon(Resources.class.getResource(iconPath + "book-plus.png"));
	public static final ImageIcon addressBookPlusIcon = new ImageIcon(Resources.class.getResource(iconPath + "address-book-plus.png"));
	public static final ImageIcon dropdownIcon = new ImageIcon(Resources.class.getResource(iconPath + "dropdown.png"));
	public static final ImageIcon keyIcon = new ImageIcon(Resources.class.getResource(iconPath + "key.png"));
	public static final ImageIcon boxShareIcon = new ImageIcon(Resources.class.getResource(iconPath + "box-share.png"));
	public static final ImageIcon boxIcon = new ImageIcon(Resources.class.getResource(iconPath + "box.png"));
	public static final ImageIcon exclamationBigIcon = new ImageIcon(Resources.class.getResource(iconPath + "exclamation-big.png"));
	public static final ImageIcon globeArrowIcon = new ImageIcon(Resources.class.getResource(iconPath + "globe-arrow.png"));
	public static final ImageIcon informationIcon = new ImageIcon(Resources.class.getResource(iconPath + "information.png"));
	public static final ImageIcon balanceIcon = new ImageIcon(Resources.class.getResource(iconPath + "balance.png"));
	public static final ImageIcon refreshIcon = new ImageIcon(Resources.class.getResource(iconPath + "refresh.png"));
	public static final ImageIcon diceIcon = new ImageIcon(Resources.class.getResource(iconPath + "dice.png"));
	public static final ImageIcon diceRollIcon = new ImageIcon(Resources.class.getResource(iconPath + "dice-roll.png"));
	public static final ImageIcon dropboxIcon = new ImageIcon(Resources.class.getResource(iconPath + "dropbox.png"));
	public static final ImageIcon starIcon = new ImageIcon(Resources.class.getResource(iconPath + "star.png"));
	public static final ImageIcon bugIcon = new ImageIcon(Resources.class.getResource(iconPath + "bug.png"));
	public static final ImageIcon heartIcon = new ImageIcon(Resources.class.getResource(iconPath + "heart.png"));
	public static final ImageIcon waylandGamesIcon = new ImageIcon(Resources.class.getResource(iconPath + "wayland-games.png"));
	public static final ImageIcon totalWargamerIcon = new ImageIcon(Resources.class.getResource(iconPath + "total-wargamer.png"));

	// Snippets.
	public static final ImageIcon proDesktopAdIcon = new ImageIcon(Resources.class.getResource(iconPath + "zalberia_pro_desktop_ad.png"));

	/**
	 * Each constant binds a display name, an icon from the fields above and a link. Building the
	 * constants reads those icons, which first triggers initialisation of Resources if it has not
	 * run yet, so the icons are loaded before any sponsor exists.
	 */
	public enum Sponsor {
		WAYLAND_GAMES("Wayland Games", waylandGamesIcon, "http://www.waylandgames.co.uk/idevaffiliate/idevaffiliate.php?id=AFFILIATE_ID"), TOTAL_WARGAMER(
				"Total Wargamer", totalWargamerIcon, "http://www.totalwargamer.co.uk/index.php?aff_id=AFFILIATE_ID")

		;

		/**
		 * Set only in the constructor and exposed only through the getters below.
		 */
		private String name;
		private ImageIcon icon;
		private String url;

		private Sponsor(String name, ImageIcon icon, String url) {
			this.name = name;
			this.icon = icon;
			this.url = url;
		}

		/**
		 * Matches against the display name in any letter case; empty input or no match returns
		 * null, so callers must check for null.
		 */
		public static Sponsor findByName(String string) {
			// Check for null input.
			if (StringUtils.isEmpty(string)) {
				return null;
			}

			for (Sponsor sponsor : Sponsor.values()) {
				// Returns the first match in declaration order; a duplicate name would shadow any
				// later constant.
				if (sponsor.getName().equalsIgnoreCase(string)) {
					return sponsor;
				}
			}

			return null;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the icon
		 */
		public ImageIcon getIcon() {
			return icon;
		}

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}
	}

	// Properties.
	public static final String sortTypeNameKey = "selection-sort-type-name";
	/**
	 * Both keys share one prefix and differ only in their last word, so lookups must use these
	 * constants exactly as written.
	 */
	public static final String sortTypePointsKey = "selection-sort-type-points";
}
