/*
 * Describes one catalogue as read from an XML file whose root element is "catalogue", with each
 * field bound directly to an attribute or a wrapped child list. Top-level and shared entries,
 * entry groups and links sit in separate lists. The author attributes and the name feed the author
 * listing that StringUtils builds, and equality rests on the id alone.
 */
package net.zalberia.model.catalogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A catalogue: the entries, entry groups, profiles and rules of one army for a game system.
 */
@XmlRootElement(name = "catalogue")
@XmlAccessorType(XmlAccessType.FIELD)
public class Catalogue {

	/**
	 * The only field equals and hashCode look at.
	 */
	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * Plain ints, so an absent attribute reads as 0.
	 */
	@XmlAttribute
	private int revision;
	@XmlAttribute
	private String books;
	/**
	 * Names the game system this catalogue is written for, with the revision it expects.
	 */
	@XmlAttribute
	private String gameSystemId;
	@XmlAttribute
	private int gameSystemRevision;
	/**
	 * StringUtils.getDataFileAuthors skips the catalogue when all three author fields are null or
	 * empty; otherwise it prints each one that is set under the catalogue name.
	 */
	@XmlAttribute
	private String authorName;
	@XmlAttribute
	private String authorContact;
	@XmlAttribute
	private String authorUrl;
	/** The data format version the file was written in (Resources.dataFormatVersion). */
	@XmlAttribute
	private String dataVersion;
	/**
	 * No setters exist for the lists, so callers add to the list that the getter returns.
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
	/**
	 * Uses the same element name "entry" as the entries list, but a different wrapper, so the XML
	 * places shared entries in their own list.
	 */
	@XmlElementWrapper(name = "sharedEntries")
	@XmlElement(name = "entry")
	private List<Entry> sharedEntries = new ArrayList<Entry>();
	@XmlElementWrapper(name = "sharedEntryGroups")
	@XmlElement(name = "entryGroup")
	private List<EntryGroup> sharedEntryGroups = new ArrayList<EntryGroup>();
	@XmlElementWrapper(name = "sharedProfiles")
	@XmlElement(name = "profile")
	private List<Profile> sharedProfiles = new ArrayList<Profile>();
	@XmlElementWrapper(name = "sharedRules")
	@XmlElement(name = "rule")
	private List<Rule> sharedRules = new ArrayList<Rule>();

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

	public int getRevision() {
		return revision;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public String getBooks() {
		return books;
	}

	public void setBooks(String books) {
		this.books = books;
	}

	public String getGameSystemId() {
		return gameSystemId;
	}

	public void setGameSystemId(String gameSystemId) {
		this.gameSystemId = gameSystemId;
	}

	public int getGameSystemRevision() {
		return gameSystemRevision;
	}

	public void setGameSystemRevision(int gameSystemRevision) {
		this.gameSystemRevision = gameSystemRevision;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getAuthorContact() {
		return authorContact;
	}

	public void setAuthorContact(String authorContact) {
		this.authorContact = authorContact;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public void setAuthorUrl(String authorUrl) {
		this.authorUrl = authorUrl;
	}

	public String getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(String dataVersion) {
		this.dataVersion = dataVersion;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it change the catalogue.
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

	public List<Entry> getSharedEntries() {
		return sharedEntries;
	}

	public List<EntryGroup> getSharedEntryGroups() {
		return sharedEntryGroups;
	}

	public List<Profile> getSharedProfiles() {
		return sharedProfiles;
	}

	public List<Rule> getSharedRules() {
		return sharedRules;
	}

	/**
	 * Catalogues are equal when their ids are equal (each load makes a new instance).
	 */
	@Override
	public boolean equals(Object obj) {
		// Two instances loaded from the same file compare equal, e.g. both with id "a1". Two
		// catalogues whose ids are both null also compare equal, and the instanceof check accepts
		// subclasses.
		if (this == obj)
			return true;
		if (!(obj instanceof Catalogue))
			return false;
		return Objects.equals(id, ((Catalogue)obj).id);
	}

	/**
	 * Matches equals: a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
