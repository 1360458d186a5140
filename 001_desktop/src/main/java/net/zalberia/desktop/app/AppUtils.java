package net.zalberia.desktop.app;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import net.zalberia.core.io.CatalogueFinder;
import net.zalberia.core.io.ConfigIO;
import net.zalberia.core.data.DataException;
import net.zalberia.core.io.DataFiles;
import net.zalberia.core.io.DataInstaller;
import net.zalberia.core.io.GameSystemFinder;
import net.zalberia.core.io.ResourceUtils;
import net.zalberia.core.io.RosterFileIO;
import net.zalberia.core.io.RosterRenderer;
import net.zalberia.core.settings.Settings;
import net.zalberia.desktop.dialogs.NewVersionDialog;
import net.zalberia.desktop.dialogs.ProgressDialog;
import net.zalberia.engine.constants.RenderConstants;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.engine.service.RosterEngine;
import net.zalberia.engine.util.CatalogueException;
import net.zalberia.engine.util.StringUtils;
import net.zalberia.model.catalogue.Entry;
import net.zalberia.model.config.Configuration;
import net.zalberia.model.config.FavouriteSet;
import net.zalberia.model.roster.Force;
import net.zalberia.model.roster.Selection;
import net.zalberia.model.version.Version;

import org.apache.commons.io.FileUtils;

/**
 * Utility methods for the desktop application.
 */
public class AppUtils {
	
	private static Settings settings = null;
	
	private static boolean settingsSaved = false;
	
	private static Settings localSettings;
	

	public static Settings getSettings() {
		if (settings == null) {
			loadSettings();
		}
		return settings;
	}
	
	/**
	 * Load settings.
	 * 
	 */
	public static void loadSettings() {
		RosterEngine engine = DataRepository.getRosterEngine();
		
		HashMap favourites = null;
		
		if (settings != null && engine.hasRoster()) {
			favourites = engine.getFavourites();
		}

		Configuration config = ConfigIO.readConfiguration(new File(getDataDirectory(), "settings.xml"));
		
		settings = new Settings();
		settings.setConfiguration(config);
		
		// If a roster is open, update its forces against the reloaded settings.
		
		if (DataRepository.getRosterEngine().hasRoster()) {
			if (favourites != null) {
				List<Force> forces = engine.getForces();
				for (Force force : forces) {
					engine.updateFavourites(force);
				}
			}
		}
	}
	
	public static Settings getLocalSettings() {
		if (localSettings == null) {
			localSettings = new Settings();
			Configuration config = ConfigIO.readConfiguration(new File(AppUtils.getHiddenDirectory(), "localSettings.xml"));
			localSettings.setConfiguration(config);
		}
		return localSettings;
	}

	/**
	 * Save settings.
	 *
	 */
	public static void saveSettings() {
		settingsSaved = true;
		Configuration config = getSettings().getConfiguration();
		ConfigIO.writeConfiguration(config, new File(AppUtils.getDataDirectory(), "settings.xml"));
		
		Configuration localConfig = getLocalSettings().getConfiguration();
		ConfigIO.writeConfiguration(localConfig, new File(AppUtils.getHiddenDirectory(), "localSettings.xml"));
	}
	
	public static boolean consumeSettingsSaved() {
		if (settingsSaved) {
			settingsSaved = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the version string.
	 *
	 * @return the version number
	 */
	public static String getVersionString() {
		return getVersion(false);
	}
	
	public static String getVersion(boolean includeHotfix) {
        String version = "1.15.07";
        if (includeHotfix) {
            version += ".8";
        }
        return version;
    }
	
	public static String formatVersion(Version version, boolean includeBuild) {
		String output = version.getMajor()
				+ "." + version.getMinor()
				+ "." + String.format("%02d", version.getRevision());
		if (includeBuild) {
			output += "." + version.getBuild();
		}
		return output;
	}
	
	/**
	 * Compares two version strings ("1.15.07.8") number by number; a missing number counts as 0.
	 *
	 * @return a negative number, zero or a positive number as the first version is older, the same or newer
	 */
	public static int compareVersions(String version1, String version2) {
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			int part1 = (i < parts1.length) ? Integer.parseInt(parts1[i]) : 0;
			int part2 = (i < parts2.length) ? Integer.parseInt(parts2[i]) : 0;
			if (part1 != part2) {
				return Integer.compare(part1, part2);
			}
		}
		return 0;
	}
	
	/**
	 * Wrap output in preformatted tags.
	 *
	 * @param output the HTML output
	 * @return the wrapped output
	 */
	public static String wrapPreformatted(String output) {
		String inserted = "\n";
		StringBuilder ret = new StringBuilder();
		ret.append("<html>");
		ret.append(inserted);
		ret.append("<pre style=\"padding: 8px 8px 8px 8px;\">");
		ret.append(inserted);
		// The text is escaped, so "<" and "&" in it show as written.
		ret.append(output.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		ret.append(inserted);
		ret.append("</pre>");
		ret.append(inserted);
		ret.append("</html>");
		return ret.toString();
	}
	
	/**
	 * Wrap output in body tags.
	 *
	 * @param output the output
	 * @return the string
	 */
	public static String wrapBody(String output) {
		String inserted = "\n";
		StringBuilder ret = new StringBuilder();
		ret.append("<html>");
		ret.append(inserted);
		ret.append("<body style=\"width: 100%;\">");
		ret.append(inserted);
		ret.append(output);
		ret.append(inserted);
		ret.append("</body>");
		ret.append(inserted);
		ret.append("</html>");
		return ret.toString();
	}
	
	/**
	 * Wrap output in paragraph tags.
	 *
	 * @param output the output
	 * @return the string
	 */
	public static String wrapParagraph(String output) {
		return "<html><body><p style=\"width: 500px;\">"+ output +"</p></body></html>";
	}
	
	/**
	 * Checks if is unlicensed.
	 *
	 * @return true, if is unlicensed
	 */
	public static boolean isFreeVersion() {
		if (StringUtils.isValidLicense(getLocalSettings().getValue("user-email-address"), getLocalSettings().getValue("user-license-key"))) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if is mac.
	 *
	 * @return true, if is mac
	 */
	public static boolean isMac() {
		if (System.getProperty("os.name").toLowerCase().startsWith("mac")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if is windows.
	 *
	 * @return true, if is windows
	 */
	public static boolean isWindows() {
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return true;
		}
		return false;
	}

	/**
	 * Apply look and feel (based on which operating system is running).
	 */
	public static void applyLookAndFeel() {
		try {
			if(isWindows()) {
		        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			else {
				UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
			}
		}
		catch (Exception e) {
			
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Adds the tree preview (mouse listeners to show entry details when mouse rests).
	 *
	 * @param tree the tree to add them to
	 */
	public static void addTreePreviewListener(final JTree tree) {
		
		MouseAdapter l = new MouseAdapter() {
			private Timer timer;
			public void mouseMoved(MouseEvent e) {
				
				if (timer != null) {
					timer.cancel();
				}
				
				final TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        	    
        	    if (path == null || path.getPathCount() == 0) {
        	    	return;
        	    }
        	    
        	    timer = new Timer();
				
				final TimerTask taskPerformer = new TimerTask() {
	 				public void run() {
	 					SwingUtilities.invokeLater(new Runnable() {
	 						@Override
	 						public void run() {
	 							final RosterTreeNode node = (RosterTreeNode) path.getLastPathComponent();
	 							
	   	        				Object reference = node.getValue();
	 							
	 							Rectangle rect = tree.getPathBounds(path);
	 							
	 							if (reference instanceof Selection) {
	 								Selection selectedSelection = (Selection) reference;
	 								showPreviewPopup(tree, (int) rect.getX(), (int) (rect.getY() + rect.getHeight()), selectedSelection);
	 							}
	 							else if (reference instanceof Entry) {
	 								RosterTreeNode parentNode = (RosterTreeNode) node.getParent();
	 								Selection selection = DataRepository.getRosterEngine().createSelection((Entry) reference, parentNode.getValue());
	 								showPreviewPopup(tree, (int) rect.getX(), (int) (rect.getY() + rect.getHeight()), selection);
	 							}
	 						}
	 					});	
	 				}	 					
	 			}; 
				if (timer != null) {
					timer.schedule(taskPerformer, 1500);
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		};
        tree.addMouseMotionListener(l);
        tree.addMouseListener(l);
	}
	
	/**
	 * Adds the preview (mouse listeners to show selection details when mouse rests).
	 *
	 * @param component the component to add them to
	 * @param selection the selection whose details are shown on hover
	 */
	public static void addPreviewListener(final JComponent component, final Selection selection) {
		component.addMouseListener(new MouseAdapter() {
			private Timer timer;
			public void mouseEntered(MouseEvent e) {
									
				timer = new Timer();
				
				final TimerTask taskPerformer = new TimerTask() {
	 				public void run() {
	 					SwingUtilities.invokeLater(new Runnable() {
	 						@Override
	 						public void run() {
	 							showPreviewPopup(component, 0, component.getHeight(), selection);
	 						}
	 					});	
	 				}	 					
	 			}; 
				if (timer != null) {
					timer.schedule(taskPerformer, 1500);
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
	}
	
	/**
	 * Shows a preview popup of the selected roster item.
	 *
	 * @param component the component to show this over
	 * @param x the x position of the popup relative to the component
	 * @param y the y position of the popup relative to the component
	 * @param selection the selected selection or entry
	 */
	private static void showPreviewPopup(JComponent component, int x, int y, Selection selection) {
		if (!component.isValid()) {
			return;
		}
		
		// Settings allow turning this off.
		
		String showPopups = getSettings().getValue("show-preview-popups");
		
		if (StringUtils.isEmpty(showPopups) || Boolean.parseBoolean(showPopups)) {
			// default is true - turn off by going to settings
		}
		else {
			return;
		}

	    try {
	    	final String css = ResourceUtils.readResource( 
					"/net/zalberia/res/css/roster_desktop_view_html.css");
	    	
	    	String output = RosterRenderer.renderSelection(selection,
					RenderConstants.OutputFormatOptions.HTML,
					css,
					RenderConstants.VerbosityRenderOptions.VERBOSE,
					RenderConstants.IndentationRenderOptions.INDENT_4,
					RenderConstants.PointsRenderOptions.ALL_POINTS,
					RenderConstants.ProfileRenderOptions.INLINE,
					RenderConstants.RuleRenderOptions.SUMMARY,
					RenderConstants.CustomNameRenderOptions.NAMES_AND_DESCRIPTIONS,
					true,
					false);
	    	
	    	JTextPane textPane = new JTextPane();

	    	textPane.setContentType("text/html");
	    	textPane.setText(output);

	    	// ensure top is shown first
	    	textPane.setCaretPosition(0);

	    	textPane.setEditable(false);
	    	// Size popup based on amount of text, up to a limit. Scroll if necessary.
	    	int height = textPane.getPreferredSize().height + 10;
	    	if (height > 500) {
	    		height = 500;
	    	}
	    	int width = textPane.getPreferredSize().width;
	    	if (width > 900) {
	    		width = 900;
	    	}

	    	JScrollPane scrollPane = new JScrollPane(textPane);
	    	scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	    	scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	    	scrollPane.setPreferredSize(new Dimension(width, height));
	    	
	    	JPopupMenu popup = new JPopupMenu();
	    	popup.add(scrollPane, BorderLayout.CENTER);
	     	popup.show(component, x, y);
		} catch (Exception err) {
			System.out.println("Exception rendering roster: "+ err.toString());
		}
	}
	
	/**
	 * Checks whether the data directory holds files of a newer version and, if so, asks
	 * the user whether to download an update. Returns false without asking if the user
	 * has chosen to ignore this warning.
	 *
	 * @return true, if the user requested the download
	 * @throws CatalogueException the catalogue exception
	 * @throws IOException 
	 */
	public static boolean hasPendingUpdates(Window window) throws CatalogueException, IOException {
		String ignoreFutureUpdate = getLocalSettings().getValue("ignore-new-file-version-warning");
		
		if (!StringUtils.isEmpty(ignoreFutureUpdate) && Boolean.valueOf(ignoreFutureUpdate)) {
			return false;
		}
		
		boolean updated = false;

		if (DataFiles.hasNewerFileVersions(getDataDirectory())) {
			NewVersionDialog dialog = new NewVersionDialog(window);
			dialog.setVisible(true);
			updated = dialog.isDownloadRequested();
			
			AppUtils.getLocalSettings().setValue("ignore-new-file-version-warning", Boolean.toString(dialog.isIgnoreFuture()));
			
			dialog.dispose();
		}

		return updated;
	}
	
	/**
	 * Creates grid bag constraints that place components one per row, anchored at
	 * the start of the first line.
	 *
	 * @param vertical whether the component should fill horizontally
	 * @return the constraints
	 */
	public static GridBagConstraints createConstraints(boolean vertical) {
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = GridBagConstraints.RELATIVE;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		if (vertical) {
			c.fill = GridBagConstraints.HORIZONTAL;
		}
		
		return c;
	}

	public static GridBagConstraints createDefaultConstraints() {
		return createConstraints(false);
	}

	public static void openUrl(String url, boolean includeUtm) throws IOException, URISyntaxException {
		String resolved = StringUtils.normalizeUrl(url);
		
		if (includeUtm && !resolved.toLowerCase().contains("utm_source=")) {
			if (resolved.contains("?")) {
				resolved += "&" + "utm_source=http://www.appsite.example/application.html";
			}
			else {
				resolved += "?" + "utm_source=http://www.appsite.example/application.html";
			}
		}
		
		Desktop.getDesktop().browse(new URI(resolved));
	}
	
	public static void openUrl(String url) throws URISyntaxException, IOException {
		openUrl(url, false);
	}
	
	/**
	 * Gets the root directory for this program. By default this is a directory
	 * called "ZalbeRia" inside the user directory; the path in use is stored
	 * in the local settings.
	 *
	 * @return the root directory
	 */
	public static File getRootDirectory() {
		String root = getLocalSettings().getValue("root-directory-path");
		
		File rootDir = null;
		
		boolean defaultPathUsed = false;
		
		// If none has been set then use default path
		
		if (StringUtils.isEmpty(root)) {
			rootDir = new File(FileUtils.getUserDirectory(), "ZalbeRia/");
			defaultPathUsed = true;
		}
		else {
			if (!(new File(root).exists())) {
				rootDir = new File(root);
				rootDir.mkdirs();
			}
			else {
				rootDir = new File(root);
			}
		}
		
		if (!rootDir.isDirectory()) {
			FileUtils.deleteQuietly(rootDir);
			rootDir.mkdir();
		}
		
		// Add the default path to settings so that it doesn't change but can be viewed.
		
		if (defaultPathUsed) {
			AppUtils.getLocalSettings().setValue("root-directory-path", rootDir.getAbsolutePath());
			saveSettings();
		}
		
		return rootDir;
	}
	
	/**
	 * Gets the hidden directory for this program, ".zalberia" inside the user
	 * directory. The local settings are stored here.
	 * 
	 * @return the hidden directory
	 */
	private static File getHiddenDirectory() {
		File hiddenDir = new File(FileUtils.getUserDirectory(), ".zalberia/");

		if (!hiddenDir.isDirectory()) {
			FileUtils.deleteQuietly(hiddenDir);
			hiddenDir.mkdir();
		}

		return hiddenDir;
	}
	
	/**
	 * Gets the work directory for this program, where rosters are stored. This is
	 * currently the root directory.
	 *
	 * @return the work directory
	 */
	public static File getWorkDirectory() {
		File rootDirectory = getRootDirectory();
		
		if (!rootDirectory.isDirectory()) {
			FileUtils.deleteQuietly(rootDirectory);
			rootDirectory.mkdir();
		}
		
		return rootDirectory;
	}
	
	/**
	 * Gets the data directory for the program. This is the "data" directory under
	 * root where catalogues, game systems and the settings live.
	 *
	 * @return the data directory
	 */
	public static File getDataDirectory() {
		File dataDir = new File(getRootDirectory(), "data/");
		
		if (!dataDir.isDirectory()) {
			FileUtils.deleteQuietly(dataDir);
			dataDir.mkdir();
		}
		
		return dataDir;
	}
	
	/**
	 * Gets the HTML directory for the program, the "html" directory under root.
	 *
	 * @return the HTML directory
	 */
	public static File getHtmlDirectory() {
		File htmlDir = new File(getRootDirectory(), "html/");
		
		if (!htmlDir.isDirectory()) {
			FileUtils.deleteQuietly(htmlDir);
			htmlDir.mkdir();
		}
		
		return htmlDir;
	}
	
	/**
	 * Gets the temp directory for the program, a "ZalbeRia" directory inside the
	 * system temp directory.
	 *
	 * @return the temp directory
	 */
	public static File getTempAppDirectory() {
		File dataDir = new File(FileUtils.getTempDirectory(), "ZalbeRia/");
		
		if (!dataDir.isDirectory()) {
			FileUtils.deleteQuietly(dataDir);
			dataDir.mkdir();
		}
		
		return dataDir;
	}
	
	/**
	 * Gets the cache directory for the program, inside the temp directory.
	 *
	 * @return the cache directory
	 */
	public static File getCacheDirectory() {
		File dataDir = new File(getTempAppDirectory(), "cache/");
		
		if (!dataDir.isDirectory()) {
			FileUtils.deleteQuietly(dataDir);
			dataDir.mkdir();
		}
		
		return dataDir;
	}
	
	/**
	 * Gets the update directory for this program, inside the temp directory.
	 *
	 * @return the update directory
	 */
	public static File getUpdateDirectory() {
		File dataDir = new File(getTempAppDirectory(), "update/");
		
		if (!dataDir.isDirectory()) {
			FileUtils.deleteQuietly(dataDir);
			dataDir.mkdir();
		}
		
		return dataDir;
	}
	
	/**
	 * Gets the sponsor message directory for this program, inside the temp directory.
	 * The downloaded sponsor messages are kept here.
	 *
	 * @return the sponsor message directory
	 */
	public static File getSponsorMessageDirectory() {
		File dataDir = new File(getTempAppDirectory(), "sponsor/");
		
		if (!dataDir.isDirectory()) {
			FileUtils.deleteQuietly(dataDir);
			dataDir.mkdir();
		}
		
		return dataDir;
	}
	
	/**
	 * Import data from a URL into the program.
	 *
	 * @param catalogueSource the URL pointing to the data
	 * @throws DataException the web file exception
	 * @throws IOException 
	 * @throws CatalogueException 
	 */
	public static void importFromUrl(String catalogueSource) throws DataException, IOException, CatalogueException {
		String urlPath = StringUtils.normalizeUrl(catalogueSource);
		if (StringUtils.isEmpty(urlPath)) {
			return;
		}
		
		InputStream stream = ResourceUtils.openStream(new URL(urlPath));
		importStream(stream, urlPath);
	}
	
	/**
	 * Import data from a file into the program.
	 * 
	 * @param file the file containing the data
	 * @throws DataException
	 * @throws IOException
	 * @throws CatalogueException
	 */
	public static void importFile(File file) throws DataException, IOException, CatalogueException {
		InputStream stream = DataFiles.openStream(file);
		importStream(stream, file.toURI().toString());
	}
	
	/**
	 * Import data from a stream into the program.
	 *
	 * @param stream the stream containing the data
	 * @param desc the location the data came from
	 * @throws DataException the web file exception
	 * @throws IOException 
	 * @throws CatalogueException 
	 */
	private static void importStream(InputStream stream, String desc) throws DataException, IOException, CatalogueException {
		DataInstaller.install(
				stream,
				desc,
				getDataDirectory(),
				getWorkDirectory(), 
				getSettings());
	}

	public static void changeRootDirectory(File rootDirToUse) throws IOException, CatalogueException {
		File currentRootDirFile = getRootDirectory();
		if (currentRootDirFile.equals(rootDirToUse)) {
			// no change required
			return;
		}

		DataFiles.getCache().clear();
		DataRepository.getRosterEngine().reset();
		
		AppUtils.getLocalSettings().setValue("root-directory-path", rootDirToUse.getAbsolutePath());
		
		// point the editors' save directories at the new root
		
		AppUtils.getLocalSettings().setValue("roster-editor-save-directory", AppUtils.getWorkDirectory().getAbsolutePath());
		AppUtils.getLocalSettings().setValue("catalogue-editor-save-directory", AppUtils.getDataDirectory().getAbsolutePath());
		AppUtils.getLocalSettings().setValue("game-system-editor-save-directory", AppUtils.getDataDirectory().getAbsolutePath());
		
		// read the data index URLs and favourites from the old settings
		
		File dataDirectory = new File(currentRootDirFile, "data/");
		File settingsFile = new File(dataDirectory, "settings.xml");
		Configuration oldConfig = ConfigIO.readConfiguration(settingsFile);
		List<String> dataIndexUrls = oldConfig.getDataIndexUrls();
		ArrayList<FavouriteSet> favouriteSets = oldConfig.getFavouriteSets();
		
		// reload settings under the new root
		
		AppUtils.loadSettings();
		AppUtils.getSettings().setDataIndexUrls(dataIndexUrls);
		AppUtils.getSettings().setFavouriteSets(favouriteSets);
		AppUtils.saveSettings();
		
		// rosters

		List<File> files = RosterFileIO.findFiles(currentRootDirFile);
		
		for (File file : files) {
			importFile(file);
		}
		
		// game systems
		
		dataDirectory = new File(currentRootDirFile, "data/");
		files = GameSystemFinder.findFiles(dataDirectory);
		
		for (File file : files) {
			importFile(file);
		}
		
		// catalogues
		
		files = CatalogueFinder.findFiles(dataDirectory);
		
		for (File file : files) {
			importFile(file);
		}
		
		// Keep the old copies if the new root lies inside the old one, or if the old root
		// is a "zalberia" directory inside an "apps" directory.
		
		if (rootDirToUse.getAbsolutePath().startsWith(currentRootDirFile.getAbsolutePath()) 
				|| (currentRootDirFile.getParentFile().getName().equalsIgnoreCase("apps") &&
						currentRootDirFile.getName().toLowerCase().startsWith("zalberia"))) {
			return;
		}
		
		FileUtils.deleteQuietly(settingsFile);
		
		files = RosterFileIO.findFiles(currentRootDirFile);
		
		for (File file : files) {
			FileUtils.deleteQuietly(file);
		}
		
		files = GameSystemFinder.findFiles(dataDirectory);
		
		for (File file : files) {
			FileUtils.deleteQuietly(file);
		}
		
		files = CatalogueFinder.findFiles(dataDirectory);
		
		for (File file : files) {
			FileUtils.deleteQuietly(file);
		}
		
		// delete empty sub-directories of the old data directory
		
		for (File file : dataDirectory.listFiles()) {
			if (file.isDirectory() && file.listFiles().length == 0) {
				FileUtils.deleteQuietly(file);
			}
		}
		
		if (dataDirectory.listFiles().length == 0) {
			FileUtils.deleteQuietly(dataDirectory);
		}
		
		if (currentRootDirFile.listFiles().length == 0) {
			FileUtils.deleteQuietly(currentRootDirFile);
		}
	}
	
	/**
	 * Gets the directory containing the jar (or class directory) the given class was
	 * loaded from.
	 *
	 * @param cls the class calling this method
	 * @return the jar directory
	 * @throws IOException 
	 */
	public static File getJarDirectory(Class cls) throws IOException {
		File jarDir;
		
        try {
			jarDir = new File(cls.getProtectionDomain().getCodeSource().getLocation()
			        .toURI().getPath());
			if (jarDir.isFile()) {
		        jarDir = jarDir.getParentFile();
		    }
		} catch (URISyntaxException e) {
			throw new IOException("Incorrect URI format for destination directory.", e);
		}
        
		return jarDir;
	}
	
	public static File downloadUpdate(Window window) throws Exception {
		final ProgressDialog progressDialog = new ProgressDialog(window, "Downloading update...");
		
		SwingWorker<File, Void> downloadThread = new SwingWorker() {
			
			@Override
			protected File doInBackground() throws Exception {
				return downloadFile();
			}
			
			protected File downloadFile() {
				try {
					Version version = ConfigIO.getLatestVersion(getSettings().getValue("update-site-url"));
					
					String url = version.getDownloadUrl() +
							"/ZalbeRia_" +
							formatVersion(version, false) +
							"_";

					String filePath = "";
					
					// the installer file depends on the platform
					
					if (isWindows()) {
						filePath = url + "Setup.exe";
					}
					else if (isMac()) {
						filePath = url + "Installer.dmg";
					}
					else {
						filePath = url + "Multi.zip";
					}
					
					InputStream stream = ResourceUtils.openStream(new URL(filePath));

					File updateDir = AppUtils.getUpdateDirectory();
					FileUtils.cleanDirectory(updateDir);
					File file = new File(updateDir, new File(new URL(filePath).getPath()).getName());
					DataFiles.writeStream(stream, file);
					
					return file;
				}
				catch (IOException e) {
					progressDialog.setException(e);
				}
				finally {
					progressDialog.setVisible(false);
				}
				return null;
			}
		};
		
		progressDialog.setWorker(downloadThread);
		
		progressDialog.setVisible(true);
		progressDialog.dispose();
		
		if (progressDialog.getException() != null) {
			throw progressDialog.getException();
		}
		
		return downloadThread.get();
	}
	
	public static void applyUpdate(File file, Class cls) throws IOException {
		File destDir = AppUtils.getJarDirectory(cls);
		
		if (isWindows() && DataFiles.isSetupExecutable(file)) {
			String command[] = new String[] {
					"cmd",
					"/c",
					quoteArg(file.getAbsolutePath()),
					"/D=" + destDir.getAbsolutePath(),
			};
			ProcessBuilder pb = new ProcessBuilder(command).directory(file.getParentFile());
			pb.start();
			System.exit(0);
		}
		else if (isMac() && DataFiles.isDiskImage(file)) {
			String command[] = new String[] {
					"open",
					quoteArg(file.getAbsolutePath()),
			};
			ProcessBuilder pb = new ProcessBuilder(command).directory(file.getParentFile());
			pb.start();
			System.exit(0);
		}
		else if (DataFiles.isZipArchive(file)) {
			File tempDir = file.getParentFile();
			HashMap<String, InputStream> streams = DataFiles.readZipEntries(DataFiles.openStream(file));
			
			for (String key : streams.keySet()) {
				if (key.endsWith("/")) {
					continue;
				}
				DataFiles.writeStream(streams.get(key), new File(tempDir, key));
			}
			
			File autoUpdater = new File(tempDir, "AutoUpdater.jar");
			String mainJar = "RosterEditor.jar";
			
			String[] args = new String[] { tempDir.getAbsolutePath(), destDir.getAbsolutePath(), mainJar };
			
			launchProcess(autoUpdater, args, true, true);
		}
		else {
			throw new IllegalArgumentException();
		}
	}
	
	public static void launchProcess(File app, String[] args, boolean completeTask, boolean elevate) throws IOException {
		File javaDirectory = new File(System.getProperty("java.home"), "bin");
        File javaExecutable;
        if (AppUtils.isWindows())
            javaExecutable = new File(javaDirectory, "javaw.exe");
        else {
            javaExecutable = new File(javaDirectory, "java");
        }
        
        if (!javaExecutable.exists()) {
            throw new IOException("Could not find Java runtime at " + javaExecutable.getAbsolutePath());
        }
        
        // java -jar "app".jar followed by the arguments
        
        List<String> cmdArguments = new ArrayList<>();
        
        cmdArguments.add(javaExecutable.getAbsolutePath());
        cmdArguments.add("-jar");
        cmdArguments.add(app.getAbsolutePath());
        
        for (String str : args) {
            cmdArguments.add(str);
        }
        
        if (elevate && AppUtils.isWindows()) {
			InputStream stream = ResourceUtils.openStream(new URL("https://www.appsite.example/files/Elevate.exe"));
			File elevateExe = new File(getTempAppDirectory(), "elevate.exe");
			DataFiles.writeStream(stream, elevateExe);
			StringBuilder updateBatFileData = new StringBuilder();
			updateBatFileData.append("echo off").append("\n");
			updateBatFileData.append("start \"Update ZalbeRia\" ").append(joinArgs(cmdArguments)).append("\n");
			updateBatFileData.append("exit");
			
			File updateBat = new File(getTempAppDirectory(), "update.bat");
			DataFiles.writeString(updateBatFileData.toString(), updateBat);
			
			cmdArguments.clear();
			cmdArguments.add(quoteArg(elevateExe.getAbsolutePath()));
			cmdArguments.add(quoteArg(updateBat.getAbsolutePath()));
		}
        
		ProcessBuilder pb = new ProcessBuilder(cmdArguments).directory(app.getParentFile());
		pb.start();
		
		if (completeTask) {
			System.exit(0);
		}
	}
	
	private static String quoteArg(String arg) {
		if (arg.contains(" ")) {
			return "\"" + arg + "\"";
		}
		return arg;
	}
	
	private static String joinArgs(List<String> args) {
		StringBuilder outputStr = new StringBuilder();
        
        for (int i = 0; i < args.size(); i++) {
        	outputStr.append(quoteArg(args.get(i)));
        	if (i < args.size()-1) {
        		outputStr.append(" ");
        	}
        }
        
        return outputStr.toString();
    }
	
	/**
	 * Import settings, game systems and catalogues bundled with the program into the
	 * data directory, then delete the bundled copies.
	 * 
	 * @throws IOException
	 * @throws CatalogueException
	 */
	public static void importBundledData() throws IOException, CatalogueException {
		// bundled settings, if no settings exist yet
		
		File settingsFile = getResourceFile("res/settings.xml");
		File dataSettingsFile = new File(AppUtils.getDataDirectory(), "settings.xml");
		
		if (settingsFile.exists() && !dataSettingsFile.exists()) {
			Configuration bundledConfig = ConfigIO.readConfiguration(settingsFile);
			List<String> dataIndexUrls = bundledConfig.getDataIndexUrls();
			
			AppUtils.loadSettings();
			
			AppUtils.getSettings().setDataIndexUrls(dataIndexUrls);
			AppUtils.saveSettings();
			
			FileUtils.deleteQuietly(settingsFile);
		}
		
		// game system resources
		
		File systemsDir = getResourceFile("gamesystems/");
		
		if (systemsDir.isDirectory()) {
			List<File> files = GameSystemFinder.findFiles(systemsDir);
			
			for (File file : files) {
				importFile(file);
			}
			
			FileUtils.deleteDirectory(systemsDir);
		}
		
		// catalogue resources
		
		File cataloguesDir = getResourceFile("catalogues/");
		
		if (cataloguesDir.isDirectory()) {
			List<File> files = CatalogueFinder.findFiles(cataloguesDir);
			
			for (File file : files) {
				importFile(file);
			}
			
			FileUtils.deleteDirectory(cataloguesDir);
		}
	}
	
	/**
	 * Resolves a path relative to the root of the class path as a file.
	 * 
	 * @return the corresponding data file
	 */
	private static File getResourceFile(String resourcePath) {
		try {
			if (AppUtils.class.getResource("/") == null) {
				// Run from a jar there is no class path folder and so nothing bundled to import.
				return new File(getTempAppDirectory(), "bundled/" + resourcePath);
			}
			File resourceDir = new File(AppUtils.class.getResource("/").toURI());
			return new File(resourceDir, resourcePath);
		}
		catch (URISyntaxException e) {
			throw new IllegalArgumentException();
		}
	}
}
