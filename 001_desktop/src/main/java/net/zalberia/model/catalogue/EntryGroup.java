/*
 * Holds one entry group of a catalogue as a JAXB-bound bean. Its id, name, selection limits and
 * collective flag are XML attributes, and its entries, nested entry groups, links and modifiers
 * are wrapped child lists. Field access means JAXB reads and writes the fields directly, so the
 * getters and setters serve only program code. Each list getter returns the list itself, not a
 * copy, and there are no list setters, so callers add or remove children through the returned
 * list.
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
 * A group of catalogue entries chosen from together, with shared limits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EntryGroup {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * Stays at Java's default of 0 when the attribute is absent. The maximum below instead falls
	 * back to its -1 sentinel.
	 */
	@XmlAttribute
	private int minSelections;
	/** -1 means unlimited. */
	@XmlAttribute
	private int maxSelections = -1;
	@XmlAttribute
	private boolean collective;
	/**
	 * Each of these four lists starts as an empty ArrayList, so a newly built group has empty
	 * lists rather than null. Nesting entryGroups inside an EntryGroup makes the structure a tree
	 * of any depth.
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
	@XmlElementWrapper(name = "modifiers")
	@XmlElement(name = "modifier")
	private List<Modifier> modifiers = new ArrayList<Modifier>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMinSelections() {
		return minSelections;
	}

	public void setMinSelections(int minSelections) {
		this.minSelections = minSelections;
	}

	public int getMaxSelections() {
		return maxSelections;
	}

	public void setMaxSelections(int maxSelections) {
		this.maxSelections = maxSelections;
	}

	public boolean isCollective() {
		return collective;
	}

	public void setCollective(boolean collective) {
		this.collective = collective;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public List<EntryGroup> getEntryGroups() {
		return entryGroups;
	}

	public List<Link> getLinks() {
		return links;
	}

	public List<Modifier> getModifiers() {
		return modifiers;
	}
}
