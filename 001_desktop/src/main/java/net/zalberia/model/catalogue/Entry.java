/*
 * An entry read from catalogue XML attributes and wrapped child lists. Child entries nest
 * recursively under the same element names, so an entry tree can be any depth. Attributes that are
 * absent keep the field defaults: points and minSelections 0, maxSelections -1, and both flags
 * false.
 */
package net.zalberia.model.catalogue;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

/**
 * An entry of a catalogue: something that can be selected, with its cost, limits, children, profiles and rules.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * A double, so fractional costs survive. DisplayUtils.formatNumber shows 10.0 as "10" and 12.5
	 * as "12.5".
	 */
	@XmlAttribute
	private double points;
	/**
	 * Defaults to 0, so an entry without this attribute is optional.
	 */
	@XmlAttribute
	private int minSelections;
	/** -1 means unlimited. */
	@XmlAttribute
	private int maxSelections = -1;
	@XmlAttribute
	private String categoryId;
	/**
	 * Plain booleans, so each reads as false when the attribute is missing.
	 */
	@XmlAttribute
	private boolean collective;
	@XmlAttribute
	private boolean hidden;
	@XmlAttribute
	private String book;
	/**
	 * Stored as text, not a number.
	 */
	@XmlAttribute
	private String page;
	/**
	 * Child entries use the same class, which gives the recursion that forms the tree.
	 */
	@XmlElementWrapper(name = "entries")
	@XmlElement(name = "entry")
	private List<Entry> entries = new ArrayList<Entry>();
	@XmlElementWrapper(name = "entryGroups")
	@XmlElement(name = "entryGroup")
	private List<EntryGroup> entryGroups = new ArrayList<EntryGroup>();
	@XmlElementWrapper(name = "links")
	@XmlElement(name = "link")
	private List<Link> links = new ArrayList<Link>();
	@XmlElementWrapper(name = "profiles")
	@XmlElement(name = "profile")
	private List<Profile> profiles = new ArrayList<Profile>();
	@XmlElementWrapper(name = "rules")
	@XmlElement(name = "rule")
	private List<Rule> rules = new ArrayList<Rule>();
	@XmlElementWrapper(name = "modifiers")
	@XmlElement(name = "modifier")
	private List<Modifier> modifiers = new ArrayList<Modifier>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Can be null. EntryComparator orders null names first, and TextComparator and DisplayUtils
	 * show a null name as "".
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public int getMinSelections() {
		return minSelections;
	}

	public void setMinSelections(int minSelections) {
		this.minSelections = minSelections;
	}

	/**
	 * A value of -1 must be treated as "no limit" before any comparison with a count.
	 */
	public int getMaxSelections() {
		return maxSelections;
	}

	public void setMaxSelections(int maxSelections) {
		this.maxSelections = maxSelections;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isCollective() {
		return collective;
	}

	public void setCollective(boolean collective) {
		this.collective = collective;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getBook() {
		return book;
	}

	public void setBook(String book) {
		this.book = book;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/**
	 * Returns the live list; entries have no list setters, so changes go through these getters.
	 */
	public List<Entry> getEntries() {
		return entries;
	}

	public List<EntryGroup> getEntryGroups() {
		return entryGroups;
	}

	public List<Link> getLinks() {
		return links;
	}

	public List<Profile> getProfiles() {
		return profiles;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public List<Modifier> getModifiers() {
		return modifiers;
	}
}
