/*
 * Holds the settings of one step of a dice roll as a plain mutable bean. It has a name, a dice
 * type and target type from DiceRollerConstants, and integer counts and adjustments. It has no XML
 * mapping, unlike the model classes around it, and no logic: each setter stores its argument as
 * given.
 */
package net.zalberia.model.dicetools;

import net.zalberia.engine.constants.DiceRollerConstants.DiceType;
import net.zalberia.engine.constants.DiceRollerConstants.TargetType;

/**
 * One step of a dice roll: how many dice of which type are rolled per incoming die, against which target.
 */
public class DiceRoll {

	/**
	 * Every field starts at Java's default, so the name and both enums are null and all five ints
	 * are 0 until set. No setter here checks for null or for ranges.
	 */
	private String name;
	private DiceType diceType;
	private TargetType targetType;
	private int numDice;
	private int targetValue;
	private int multiplier;
	private int modifier;
	private int reRolls;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DiceType getDiceType() {
		return diceType;
	}

	public void setDiceType(DiceType diceType) {
		this.diceType = diceType;
	}

	public TargetType getTargetType() {
		return targetType;
	}

	public void setTargetType(TargetType targetType) {
		this.targetType = targetType;
	}

	public int getNumDice() {
		return numDice;
	}

	public void setNumDice(int numDice) {
		this.numDice = numDice;
	}

	public int getTargetValue() {
		return targetValue;
	}

	public void setTargetValue(int targetValue) {
		this.targetValue = targetValue;
	}

	public int getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(int multiplier) {
		this.multiplier = multiplier;
	}

	public int getModifier() {
		return modifier;
	}

	public void setModifier(int modifier) {
		this.modifier = modifier;
	}

	public int getReRolls() {
		return reRolls;
	}

	public void setReRolls(int reRolls) {
		this.reRolls = reRolls;
	}
}
