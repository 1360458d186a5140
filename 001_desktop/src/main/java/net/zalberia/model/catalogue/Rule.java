/*
 * Carries one rule of a catalogue as a JAXB bean. The id, name, book and page are XML attributes,
 * while the rule text is a child element.
 */
package net.zalberia.model.catalogue;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

/**
 * A rule of a catalogue, with its text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Rule {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * Mapped as an element, unlike every other field here, so the text is written as element
	 * content rather than as an attribute value. It stays null when the element is absent.
	 */
	@XmlElement
	private String description;
	@XmlAttribute
	private String book;
	@XmlAttribute
	private String page;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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
}
