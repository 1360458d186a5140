/*
 * Holds one profile type of a game system as a JAXB bean, with id and name attributes and the
 * ordered list of its characteristics.
 */
package net.zalberia.model.gamesystem;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

/**
 * A profile type of a game system: the characteristics its profiles have.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProfileType {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * Starts empty and is returned live by getCharacteristics. The list keeps the order of the
	 * characteristic elements in the XML, which gives the type's column order.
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

	public List<Characteristic> getCharacteristics() {
		return characteristics;
	}
}
