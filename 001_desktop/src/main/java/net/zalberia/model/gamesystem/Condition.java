package net.zalberia.model.gamesystem;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * A condition of a game-system modifier: the parent's field compared with a value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Condition {

	/** "roster" or a category id. */
	@XmlAttribute
	private String parentId;
	/** A ConditionTypes name. */
	@XmlAttribute
	private String type;
	@XmlAttribute
	private double value;
	@XmlAttribute
	private String field;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
}
