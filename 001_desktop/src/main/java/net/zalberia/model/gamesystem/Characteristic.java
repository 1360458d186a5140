/*
 * Holds one characteristic of a profile type, its id and name, as XML attributes; both stay null
 * when absent.
 */
package net.zalberia.model.gamesystem;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A characteristic (column) of a profile type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Characteristic {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;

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
}
