/*
 * Describes one modifier attached to a catalogue element as a JAXB bean. It records what kind of
 * change it makes, which field it changes and by what value, whether and how it repeats, and the
 * conditions and condition groups that gate it. Type and field are plain strings, and nothing here
 * checks them against any list of names. The XmlType name gives this class a schema type name
 * distinct from the one JAXB would derive from the simple name Modifier, which another class also
 * uses.
 */
package net.zalberia.model.catalogue;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A modifier of a catalogue element's values, applied when its conditions hold.
 */
@XmlType(name = "catalogueModifier")
@XmlAccessorType(XmlAccessType.FIELD)
public class Modifier {

	/** A ModifierTypes name. */
	@XmlAttribute
	private String type;
	/** The field that is changed (a ModifierFields name). */
	@XmlAttribute
	private String field;
	@XmlAttribute
	private double value;
	@XmlAttribute
	private boolean repeat;
	/**
	 * Defaults to 1 when the attribute is absent, unlike the other numeric attributes, which fall
	 * back to 0.
	 */
	@XmlAttribute
	private int numRepeats = 1;
	/**
	 * The increment value, field and parent id are stored independently. Nothing here ties them to
	 * repeat being true, so they can hold values while repeat is false.
	 */
	@XmlAttribute
	private double incrementValue;
	@XmlAttribute
	private String incrementField;
	/** "roster", a category id or an entry id. */
	@XmlAttribute
	private String incrementParentId;
	/**
	 * Both condition lists start empty and have no setters. Callers fill them through the live
	 * lists that getConditions and getConditionGroups return.
	 */
	@XmlElementWrapper(name = "conditions")
	@XmlElement(name = "condition")
	private List<Condition> conditions = new ArrayList<Condition>();
	@XmlElementWrapper(name = "conditionGroups")
	@XmlElement(name = "conditionGroup")
	private List<ConditionGroup> conditionGroups = new ArrayList<ConditionGroup>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getNumRepeats() {
		return numRepeats;
	}

	public void setNumRepeats(int numRepeats) {
		this.numRepeats = numRepeats;
	}

	public double getIncrementValue() {
		return incrementValue;
	}

	public void setIncrementValue(double incrementValue) {
		this.incrementValue = incrementValue;
	}

	public String getIncrementField() {
		return incrementField;
	}

	public void setIncrementField(String incrementField) {
		this.incrementField = incrementField;
	}

	public String getIncrementParentId() {
		return incrementParentId;
	}

	public void setIncrementParentId(String incrementParentId) {
		this.incrementParentId = incrementParentId;
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public List<ConditionGroup> getConditionGroups() {
		return conditionGroups;
	}
}
