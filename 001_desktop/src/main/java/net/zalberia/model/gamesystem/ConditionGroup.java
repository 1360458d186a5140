/*
 * Holds game-system conditions, and further nested groups, combined according to the type string.
 * The nesting lets and/or expressions be built to any depth, for example an and-group holding one
 * condition and an or-group of two more.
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
 * A group of game-system conditions joined by its type (and/or).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConditionGroup {

	/** A ConditionGroupTypes name (and/or). */
	@XmlAttribute
	private String type;
	/**
	 * Both lists start empty and are returned live. The type string is not checked here, so a null
	 * or unknown type passes through unchanged.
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

	public List<Condition> getConditions() {
		return conditions;
	}

	public List<ConditionGroup> getConditionGroups() {
		return conditionGroups;
	}
}
