package net.zalberia.model.roster;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A category of a roster force: the selections made in one game-system category.
 */
@XmlType(name = "rosterCategory")
@XmlAccessorType(XmlAccessType.FIELD)
public class Category {

	/** The id of the game-system category, or "(No Category)". */
	@XmlAttribute
	private String categoryId;
	@XmlAttribute
	private String name;
	@XmlElementWrapper(name = "selections")
	@XmlElement(name = "selection")
	private List<Selection> selections = new ArrayList<Selection>();

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Selection> getSelections() {
		return selections;
	}
}
