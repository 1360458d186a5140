/*
 * Holds one roster selection as a JAXB-mapped tree. Its attributes name the chosen entry, its
 * catalogue and an optional entry group, a count and a cost, and a user-given name and
 * description. It also holds nested child selections. The copy method builds a recursive duplicate
 * that has its own lists at every level, so adding to or removing from the copy's tree leaves the
 * source tree unchanged.
 */
package net.zalberia.model.roster;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

/**
 * A selection of a roster: a number of one catalogue entry, with its child selections.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Selection {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String entryId;
	/** The entry group the entry was chosen from, if any. */
	@XmlAttribute
	private String entryGroupId;
	@XmlAttribute
	private String catalogueId;
	@XmlAttribute
	private String name;
	/**
	 * Defaults to 1, so a selection made with new, or loaded from XML without a number attribute,
	 * counts once rather than zero.
	 */
	@XmlAttribute
	private int number = 1;
	@XmlAttribute
	private double points;
	@XmlAttribute
	private String customName;
	/**
	 * Written as a child element, unlike the other text fields of a selection, which are
	 * attributes.
	 */
	@XmlElement
	private String customDescription;
	/** The child selections. */
	@XmlElementWrapper(name = "selections")
	@XmlElement(name = "selection")
	private List<Selection> selections = new ArrayList<Selection>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getEntryGroupId() {
		return entryGroupId;
	}

	public void setEntryGroupId(String entryGroupId) {
		this.entryGroupId = entryGroupId;
	}

	public String getCatalogueId() {
		return catalogueId;
	}

	public void setCatalogueId(String catalogueId) {
		this.catalogueId = catalogueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public List<Selection> getSelections() {
		return selections;
	}

	/**
	 * Makes a deep copy of this selection (the same id, copies of the child selections).
	 *
	 * @return the copy
	 */
	public Selection copy() {
		Selection copy = new Selection();
		// The id is copied unchanged, so the copy and its source carry the same id; a caller
		// wanting a separate selection has to set a new one.
		copy.id = id;
		copy.entryId = entryId;
		copy.entryGroupId = entryGroupId;
		copy.catalogueId = catalogueId;
		copy.name = name;
		copy.number = number;
		copy.points = points;
		copy.customName = customName;
		copy.customDescription = customDescription;
		// Recursing on each child gives every level its own Selection and its own list. Strings
		// are immutable, so sharing them is harmless. An empty selections list yields a copy with
		// an empty list.
		for (Selection child : selections) {
			copy.selections.add(child.copy());
		}
		return copy;
	}
}
