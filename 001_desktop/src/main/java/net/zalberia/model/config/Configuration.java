/*
 * Forms the root JAXB element of the settings document. The three collections are exposed directly
 * through getters and have no setters, so callers change settings by mutating what the getters
 * return before marshalling.
 */
package net.zalberia.model.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A settings document: key/value settings, data-index (repository) URLs and favourites.
 */
@XmlRootElement(name = "configuration")
@XmlAccessorType(XmlAccessType.FIELD)
public class Configuration {

	/** The key/value settings. */
	@XmlElement
	private Map<String, String> values = new LinkedHashMap<String, String>();
	/**
	 * The URL list keeps the order of its dataIndexUrl elements and starts empty.
	 */
	@XmlElementWrapper(name = "dataIndexUrls")
	@XmlElement(name = "dataIndexUrl")
	private List<String> dataIndexUrls = new ArrayList<String>();
	/**
	 * Declared as ArrayList rather than List, so getFavouriteSets exposes the concrete type. Each
	 * element holds the favourites of one catalogue.
	 */
	@XmlElementWrapper(name = "favouriteSets")
	@XmlElement(name = "favouriteSet")
	private ArrayList<FavouriteSet> favouriteSets = new ArrayList<FavouriteSet>();

	/**
	 * Returns the LinkedHashMap itself, so iteration follows the order in which keys were first
	 * put. Putting an existing key again replaces its value without moving its position.
	 */
	public Map<String, String> getValues() {
		return values;
	}

	public List<String> getDataIndexUrls() {
		return dataIndexUrls;
	}

	public ArrayList<FavouriteSet> getFavouriteSets() {
		return favouriteSets;
	}
}
