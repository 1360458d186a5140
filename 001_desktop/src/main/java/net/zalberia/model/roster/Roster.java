package net.zalberia.model.roster;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlRootElement;

import net.zalberia.model.gamesystem.GameSystem;

/**
 * A roster: the forces and selections a player chose from the catalogues of a game system.
 */
@XmlRootElement(name = "roster")
@XmlAccessorType(XmlAccessType.FIELD)
public class Roster {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String name;
	@XmlElement
	private String description;
	@XmlAttribute
	private String gameSystemId;
	@XmlAttribute
	private String gameSystemName;
	@XmlAttribute
	private int gameSystemRevision;
	@XmlAttribute
	private double pointsLimit;
	/** The total cost, kept up to date by the roster engine. */
	@XmlAttribute
	private double points;
	/** The top-level forces. */
	@XmlElementWrapper(name = "forces")
	@XmlElement(name = "force")
	private List<Force> forces = new ArrayList<Force>();

	public Roster() {
	}

	/**
	 * Instantiates a new roster of a game system.
	 *
	 * @param gameSystem the game system
	 * @param forces the top-level forces
	 * @param name the name
	 * @param pointsLimit the points limit; null means 0
	 */
	public Roster(GameSystem gameSystem, List<Force> forces, String name, Double pointsLimit) {
		this.gameSystemId = gameSystem.getId();
		this.gameSystemName = gameSystem.getName();
		this.gameSystemRevision = gameSystem.getRevision();
		if (forces != null)
			this.forces.addAll(forces);
		this.name = name;
		this.pointsLimit = (pointsLimit == null) ? 0 : pointsLimit.doubleValue();
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGameSystemId() {
		return gameSystemId;
	}

	public void setGameSystemId(String gameSystemId) {
		this.gameSystemId = gameSystemId;
	}

	public String getGameSystemName() {
		return gameSystemName;
	}

	public void setGameSystemName(String gameSystemName) {
		this.gameSystemName = gameSystemName;
	}

	public int getGameSystemRevision() {
		return gameSystemRevision;
	}

	public void setGameSystemRevision(int gameSystemRevision) {
		this.gameSystemRevision = gameSystemRevision;
	}

	public double getPointsLimit() {
		return pointsLimit;
	}

	public void setPointsLimit(double pointsLimit) {
		this.pointsLimit = pointsLimit;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public List<Force> getForces() {
		return forces;
	}

	/**
	 * Returns the name (empty if none is set).
	 */
	@Override
	public String toString() {
		return (name == null) ? "" : name;
	}
}
