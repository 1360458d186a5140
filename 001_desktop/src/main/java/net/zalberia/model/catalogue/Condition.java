package net.zalberia.model.catalogue;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A condition of a catalogue modifier: a field of the parent (or of its child) compared with a value.
 */
@XmlType(name = "catalogueCondition")
@XmlAccessorType(XmlAccessType.FIELD)
public class Condition {

	/** "roster", "force type", "category", "direct parent" or an entry id. */
	@XmlAttribute
	private String parentId;
	@XmlAttribute
	private String field;
	/** A ConditionTypes name. */
	@XmlAttribute
	private String type;
	@XmlAttribute
	private double value;
	/** The entry, entry group or category that is counted, if any. */
	@XmlAttribute
	private String childId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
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

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}
}
