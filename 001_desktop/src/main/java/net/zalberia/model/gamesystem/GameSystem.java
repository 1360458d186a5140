/*
 * Forms the root JAXB element of a game-system document. It has descriptive attributes (id, name,
 * revision, books, author details, data version) and two lists: the top-level force types and the
 * profile types. Everything below is reached through these lists, with force types nesting further
 * force types and their categories. The getters return the live lists, so code builds or edits a
 * game system by adding to them before marshalling.
 */
package net.zalberia.model.gamesystem;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * A game system: the force types, categories and profile types that its catalogues and rosters build on.
 */
@XmlRootElement(name = "gameSystem")
@XmlAccessorType(XmlAccessType.FIELD)
public class GameSystem {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * An int that stays 0 when the attribute is absent. Nothing here increments it, so any change
	 * to it goes through setRevision.
	 */
	@XmlAttribute
	private int revision;
	/**
	 * One String, so several book names share a single attribute in whatever form they were
	 * written.
	 */
	@XmlAttribute
	private String books;
	@XmlAttribute
	private String authorName;
	@XmlAttribute
	private String authorContact;
	@XmlAttribute
	private String authorUrl;
	/** The data format version the file was written in (Resources.dataFormatVersion). */
	@XmlAttribute
	private String dataVersion;
	/** The top-level force types. */
	@XmlElementWrapper(name = "forceTypes")
	@XmlElement(name = "forceType")
	private List<ForceType> forceTypes = new ArrayList<ForceType>();
	/**
	 * Profile types sit here at game-system level beside the force types. A catalogue Profile
	 * stores a profileTypeId string, not a ProfileType object.
	 */
	@XmlElementWrapper(name = "profileTypes")
	@XmlElement(name = "profileType")
	private List<ProfileType> profileTypes = new ArrayList<ProfileType>();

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

	public List<ForceType> getForceTypes() {
		return forceTypes;
	}

	public List<ProfileType> getProfileTypes() {
		return profileTypes;
	}
}
