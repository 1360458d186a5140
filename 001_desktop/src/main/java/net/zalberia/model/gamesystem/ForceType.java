/*
 * Describes one force type of a game system as a JAXB bean. It has the same selection, points and
 * percentage limits and the same six countTowardsParent flags as a category, plus a list of
 * categories and a list of child force types. Because each force type can hold further force
 * types, they form a tree whose top level is the list kept in GameSystem. The class holds data
 * only: no method here walks the tree or checks a limit.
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
 * A force type of a game system, with its categories, limits and child force types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ForceType {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	/**
	 * When the XML omits the limit attributes, the three minimums stay 0 and the three maximums
	 * stay at the -1 sentinel.
	 */
	@XmlAttribute
	private int minSelections;
	/** -1 means no maximum. */
	@XmlAttribute
	private int maxSelections = -1;
	/**
	 * Points are double, while percentages are int, so 33.5 percent cannot be stored; only 33 or
	 * 34 can.
	 */
	@XmlAttribute
	private double minPoints;
	/** -1 means no maximum. */
	@XmlAttribute
	private double maxPoints = -1;
	@XmlAttribute
	private int minPercentage;
	/** -1 means no maximum. */
	@XmlAttribute
	private int maxPercentage = -1;
	/**
	 * These are six independent flags, one per limit, all false by default. Setting one does not
	 * set its min or max partner.
	 */
	@XmlAttribute
	private boolean countTowardsParentMinSelections;
	@XmlAttribute
	private boolean countTowardsParentMaxSelections;
	@XmlAttribute
	private boolean countTowardsParentMinPoints;
	@XmlAttribute
	private boolean countTowardsParentMaxPoints;
	@XmlAttribute
	private boolean countTowardsParentMinPercentage;
	@XmlAttribute
	private boolean countTowardsParentMaxPercentage;
	/**
	 * Category objects are held per force type. Since the same category id may appear under
	 * several force types, a search by id across the tree can find more than one object.
	 */
	@XmlElementWrapper(name = "categories")
	@XmlElement(name = "category")
	private List<Category> categories = new ArrayList<Category>();
	/** The child force types. */
	@XmlElementWrapper(name = "forceTypes")
	@XmlElement(name = "forceType")
	private List<ForceType> forceTypes = new ArrayList<ForceType>();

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

	public int getMinSelections() {
		return minSelections;
	}

	public void setMinSelections(int minSelections) {
		this.minSelections = minSelections;
	}

	/**
	 * -1 means no maximum, so a test such as count > getMaxSelections() must rule out -1 first.
	 */
	public int getMaxSelections() {
		return maxSelections;
	}

	public void setMaxSelections(int maxSelections) {
		this.maxSelections = maxSelections;
	}

	public double getMinPoints() {
		return minPoints;
	}

	public void setMinPoints(double minPoints) {
		this.minPoints = minPoints;
	}

	public double getMaxPoints() {
		return maxPoints;
	}

	public void setMaxPoints(double maxPoints) {
		this.maxPoints = maxPoints;
	}

	public int getMinPercentage() {
		return minPercentage;
	}

	public void setMinPercentage(int minPercentage) {
		this.minPercentage = minPercentage;
	}

	public int getMaxPercentage() {
		return maxPercentage;
	}

	public void setMaxPercentage(int maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	public boolean isCountTowardsParentMinSelections() {
		return countTowardsParentMinSelections;
	}

	public void setCountTowardsParentMinSelections(boolean countTowardsParentMinSelections) {
		this.countTowardsParentMinSelections = countTowardsParentMinSelections;
	}

	public boolean isCountTowardsParentMaxSelections() {
		return countTowardsParentMaxSelections;
	}

	public void setCountTowardsParentMaxSelections(boolean countTowardsParentMaxSelections) {
		this.countTowardsParentMaxSelections = countTowardsParentMaxSelections;
	}

	public boolean isCountTowardsParentMinPoints() {
		return countTowardsParentMinPoints;
	}

	public void setCountTowardsParentMinPoints(boolean countTowardsParentMinPoints) {
		this.countTowardsParentMinPoints = countTowardsParentMinPoints;
	}

	public boolean isCountTowardsParentMaxPoints() {
		return countTowardsParentMaxPoints;
	}

	public void setCountTowardsParentMaxPoints(boolean countTowardsParentMaxPoints) {
		this.countTowardsParentMaxPoints = countTowardsParentMaxPoints;
	}

	public boolean isCountTowardsParentMinPercentage() {
		return countTowardsParentMinPercentage;
	}

	public void setCountTowardsParentMinPercentage(boolean countTowardsParentMinPercentage) {
		this.countTowardsParentMinPercentage = countTowardsParentMinPercentage;
	}

	public boolean isCountTowardsParentMaxPercentage() {
		return countTowardsParentMaxPercentage;
	}

	public void setCountTowardsParentMaxPercentage(boolean countTowardsParentMaxPercentage) {
		this.countTowardsParentMaxPercentage = countTowardsParentMaxPercentage;
	}

	/**
	 * Returns the live list, so categories added here become part of this force type when it is
	 * written out.
	 */
	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Returns the live child list. Code that gathers every force type has to recurse through it: a
	 * game system with one top force type holding two children yields three force types in all.
	 */
	public List<ForceType> getForceTypes() {
		return forceTypes;
	}
}
