/*
 * Holds one force of a saved roster as a JAXB-mapped tree. Its attributes name the catalogue and
 * the force type it was built from, and it has a list of nested child forces and a list of roster
 * categories, each of which holds selections. With field access, JAXB reads and writes the private
 * fields directly. The two lists have no setters and are filled by adding to the live lists the
 * getters return.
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
 * A force of a roster: one force type of one catalogue, with its categories and child forces.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Force {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String catalogueId;
	@XmlAttribute
	private String catalogueName;
	@XmlAttribute
	private int catalogueRevision;
	@XmlAttribute
	private String forceTypeId;
	@XmlAttribute
	private String forceTypeName;
	/** The child forces. */
	@XmlElementWrapper(name = "forces")
	@XmlElement(name = "force")
	private List<Force> forces = new ArrayList<Force>();
	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private List<Category> categories = new ArrayList<Category>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCatalogueId() {
		return catalogueId;
	}

	public void setCatalogueId(String catalogueId) {
		this.catalogueId = catalogueId;
	}

	public String getCatalogueName() {
		return catalogueName;
	}

	public void setCatalogueName(String catalogueName) {
		this.catalogueName = catalogueName;
	}

	/**
	 * A primitive int, so a file without a catalogueRevision attribute loads as 0 rather than
	 * null.
	 */
	public int getCatalogueRevision() {
		return catalogueRevision;
	}

	public void setCatalogueRevision(int catalogueRevision) {
		this.catalogueRevision = catalogueRevision;
	}

	public String getForceTypeId() {
		return forceTypeId;
	}

	public void setForceTypeId(String forceTypeId) {
		this.forceTypeId = forceTypeId;
	}

	public String getForceTypeName() {
		return forceTypeName;
	}

	public void setForceTypeName(String forceTypeName) {
		this.forceTypeName = forceTypeName;
	}

	/**
	 * Returns the field itself, so adding to it changes this force's children, as the tests do.
	 */
	public List<Force> getForces() {
		return forces;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
