package net.zalberia.core.constants;

/**
 * File name suffixes of the data files, rosters and repositories. Every suffix is lower case and
 * starts with a dot, so it can be compared with the end of a lower-cased file name.
 */
public final class FileExtensions {

	/**
	 * Game system files: plain XML, zipped, and the legacy zip form.
	 */
	public static final String[] GAME_SYSTEM_EXTENSIONS = { ".gst", ".gstz", ".gst.zip" };

	/**
	 * Catalogue files: plain XML, zipped, and the legacy zip form.
	 */
	public static final String[] CATALOGUE_EXTENSIONS = { ".cat", ".catz", ".cat.zip" };

	/**
	 * All data files: the game system and the catalogue suffixes.
	 */
	public static final String[] DATA_FILE_EXTENSIONS = { ".gst", ".gstz", ".gst.zip", ".cat", ".catz", ".cat.zip" };

	/**
	 * Roster files: plain XML and zipped.
	 */
	public static final String[] ROSTER_EXTENSIONS = { ".ros", ".rosz" };

	/**
	 * Other names a repository folder may hold: the single-file repository. The zipped index
	 * (".bsi") and "index.xml" are added by the data indexer itself.
	 */
	public static final String[] OTHER_EXTENSIONS = { ".bsr" };

	private FileExtensions() {
	}
}
