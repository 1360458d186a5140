package net.zalberia.model.catalogue;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A link to a shared entry, entry group, profile or rule of a catalogue.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Link {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String targetId;
	/** The LinkType name of the target. */
	@XmlAttribute
	private String linkType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}
}
