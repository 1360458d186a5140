package net.zalberia.core.settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalberia.model.config.Configuration;
import net.zalberia.model.config.FavouriteSet;
import net.zalberia.model.roster.Selection;

/**
 * The settings of the program: key/value pairs, the data-index (repository) URLs and the
 * favourite selections of each catalogue. The data is held in a {@link Configuration}, which
 * {@link net.zalberia.core.io.ConfigIO} reads and writes.
 */
public class Settings {

	private Configuration configuration = new Configuration();

	/**
	 * Instantiates new, empty settings.
	 */
	public Settings() {
	}

	/**
	 * Gets the configuration holding the settings.
	 *
	 * @return the configuration
	 */
	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * Sets the configuration holding the settings.
	 *
	 * @param configuration the configuration; null gives an empty one
	 */
	public void setConfiguration(Configuration configuration) {
		this.configuration = (configuration == null) ? new Configuration() : configuration;
	}

	/**
	 * Gets a value.
	 *
	 * @param key the key
	 * @return the value, or null if it is not set
	 */
	public String getValue(String key) {
		return configuration.getValues().get(key);
	}

	/**
	 * Sets a value.
	 *
	 * @param key the key
	 * @param value the value; null removes the key
	 */
	public void setValue(String key, String value) {
		if (value == null) {
			configuration.getValues().remove(key);
		} else {
			configuration.getValues().put(key, value);
		}
	}

	/**
	 * Gets the data-index (repository) URLs, in order.
	 *
	 * @return the stored list itself
	 */
	public List<String> getRepositoryUrls() {
		return configuration.getDataIndexUrls();
	}

	/**
	 * Appends a data-index (repository) URL as given.
	 *
	 * @param url the URL
	 */
	public void addRepositoryUrl(String url) {
		configuration.getDataIndexUrls().add(url);
	}

	/**
	 * Removes a data-index (repository) URL.
	 *
	 * @param url the URL
	 */
	public void removeRepositoryUrl(String url) {
		configuration.getDataIndexUrls().remove(url);
	}

	/**
	 * Replaces the data-index (repository) URLs.
	 *
	 * @param urls the URLs; null clears the list
	 */
	public void setDataIndexUrls(List<String> urls) {
		List<String> newUrls = (urls == null) ? new ArrayList<String>() : new ArrayList<String>(urls);
		configuration.getDataIndexUrls().clear();
		configuration.getDataIndexUrls().addAll(newUrls);
	}

	/**
	 * Gets the favourites of a catalogue.
	 *
	 * @param catalogueId the catalogue id
	 * @return the stored set, or a new empty set if the catalogue has none
	 */
	public FavouriteSet getFavouriteSet(String catalogueId) {
		FavouriteSet favouriteSet = findFavouriteSet(catalogueId);
		if (favouriteSet == null) {
			favouriteSet = new FavouriteSet();
			favouriteSet.setCatalogueId(catalogueId);
		}
		return favouriteSet;
	}

	/**
	 * Stores a copy of a selection as a favourite of its catalogue.
	 *
	 * @param selection the selection
	 * @return the stored copy
	 */
	public Selection addFavourite(Selection selection) {
		FavouriteSet favouriteSet = findFavouriteSet(selection.getCatalogueId());
		if (favouriteSet == null) {
			favouriteSet = new FavouriteSet();
			favouriteSet.setCatalogueId(selection.getCatalogueId());
			configuration.getFavouriteSets().add(favouriteSet);
		}
		Selection favourite = selection.copy();
		favouriteSet.getSelections().add(favourite);
		return favourite;
	}

	/**
	 * Removes a favourite: every stored favourite with the selection's id.
	 *
	 * @param selection the favourite
	 * @return true if a favourite was removed
	 */
	public boolean removeFavourite(Selection selection) {
		boolean removed = false;
		for (FavouriteSet favouriteSet : configuration.getFavouriteSets()) {
			Iterator<Selection> favourites = favouriteSet.getSelections().iterator();
			while (favourites.hasNext()) {
				Selection favourite = favourites.next();
				if (favourite == selection || (favourite.getId() != null && favourite.getId().equals(selection.getId()))) {
					favourites.remove();
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Replaces all favourite sets.
	 *
	 * @param favouriteSets the favourite sets; null clears them
	 */
	public void setFavouriteSets(List<FavouriteSet> favouriteSets) {
		List<FavouriteSet> newSets = (favouriteSets == null) ? new ArrayList<FavouriteSet>() : new ArrayList<FavouriteSet>(favouriteSets);
		configuration.getFavouriteSets().clear();
		configuration.getFavouriteSets().addAll(newSets);
	}

	/**
	 * Finds the stored favourite set of a catalogue.
	 *
	 * @param catalogueId the catalogue id
	 * @return the set, or null if none is stored
	 */
	private FavouriteSet findFavouriteSet(String catalogueId) {
		for (FavouriteSet favouriteSet : configuration.getFavouriteSets()) {
			if (catalogueId != null && catalogueId.equals(favouriteSet.getCatalogueId())) {
				return favouriteSet;
			}
		}
		return null;
	}
}
