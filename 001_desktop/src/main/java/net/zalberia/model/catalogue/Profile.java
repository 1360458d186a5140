/*
 * Carries one profile of a catalogue as a JAXB bean, with its characteristic values as a child
 * list. The id, name, profile type, source book and page are XML attributes. The profile type is
 * held only as the profileTypeId string, not as an object, so reaching the type means looking that
 * id up elsewhere.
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
 * A profile of a catalogue: a row of characteristic values of a profile type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Profile {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	@XmlAttribute
	private String profileTypeId;
	@XmlAttribute
	private String book;
	/**
	 * A String, so page values that are not plain numbers are kept exactly as written.
	 */
	@XmlAttribute
	private String page;
	/**
	 * Starts empty and is returned live by getCharacteristics. JAXB keeps the order of the
	 * characteristic elements in the XML.
	 */
	@XmlElementWrapper(name = "characteristics")
	@XmlElement(name = "characteristic")
	private List<Characteristic> characteristics = new ArrayList<Characteristic>();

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

	public String getProfileTypeId() {
		return profileTypeId;
	}

	public void setProfileTypeId(String profileTypeId) {
		this.profileTypeId = profileTypeId;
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

	public List<Characteristic> getCharacteristics() {
		return characteristics;
	}
}
