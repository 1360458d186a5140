/*
 * Holds the text value of one characteristic inside a catalogue profile, read from XML attributes.
 */
package net.zalberia.model.catalogue;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The value of one characteristic in a catalogue profile.
 */
@XmlType(name = "catalogueCharacteristic")
@XmlAccessorType(XmlAccessType.FIELD)
public class Characteristic {

	/** The id of the profile type's characteristic. */
	@XmlAttribute
	private String characteristicId;
	/**
	 * Kept alongside the id, so the characteristic can be shown without looking up the profile
	 * type.
	 */
	@XmlAttribute
	private String name;
	/**
	 * Stored as text and never parsed, so any value in the file is kept as written.
	 */
	@XmlAttribute
	private String value;

	public String getCharacteristicId() {
		return characteristicId;
	}

	public void setCharacteristicId(String characteristicId) {
		this.characteristicId = characteristicId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
