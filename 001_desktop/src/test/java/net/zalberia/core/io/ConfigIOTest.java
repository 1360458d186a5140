/*
 * Checks two things about ConfigIO. Reading a configuration file that does not exist yet gives
 * empty settings. After a value, a repository URL and a favourite selection are written, reading
 * the file back gives the same configuration, compared as marshalled XML.
 */
package net.zalberia.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.zalberia.core.settings.Settings;
import net.zalberia.model.roster.Selection;

class ConfigIOTest {

	@Test
	void missingFileGivesEmptySettingsAndSavedSettingsComeBack(@TempDir File dir) throws Exception {
		// The data folder does not exist in the fresh temporary directory, so the test covers both
		// reading a missing file and writing into a missing folder.
		File file = new File(dir, "data/settings.xml");
		Settings settings = new Settings();
		settings.setConfiguration(ConfigIO.readConfiguration(file));
		assertNull(settings.getValue("root-directory-path"));
		assertTrue(settings.getRepositoryUrls().isEmpty());

		settings.setValue("root-directory-path", "/home/me/army");
		settings.addRepositoryUrl("http://127.0.0.1:8000/data/index.bsi");
		Selection favourite = new Selection();
		favourite.setId("s1");
		favourite.setCatalogueId("cat1");
		favourite.setCustomName("Boss");
		favourite.getSelections().add(new Selection());
		settings.addFavourite(favourite);
		ConfigIO.writeConfiguration(settings.getConfiguration(), file);

		Settings loaded = new Settings();
		loaded.setConfiguration(ConfigIO.readConfiguration(file));
		assertEquals("/home/me/army", loaded.getValue("root-directory-path"));
		// Comparing the marshalled XML checks the URL and the favourite's nested child along with
		// the plain value, without asserting each one separately.
		assertEquals(DataFilesTest.xml(settings.getConfiguration()), DataFilesTest.xml(loaded.getConfiguration()));
	}
}
