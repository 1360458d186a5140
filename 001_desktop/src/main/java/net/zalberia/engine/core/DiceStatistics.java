package net.zalberia.engine.core;

import java.util.ArrayList;
import java.util.List;

import net.zalberia.engine.constants.DiceRollerConstants.DiceType;
import net.zalberia.engine.constants.DiceRollerConstants.TargetType;
import net.zalberia.model.dicetools.DiceRoll;

/**
 * The dice calculator of the dice tools: an ordered chain of roll steps, where the successes of
 * one step are the dice entering the next, and the texts that describe, compute and simulate it.
 */
public class DiceStatistics {

	private final List<DiceRoll> rolls = new ArrayList<>();

	/**
	 * Gets the steps, in order.
	 *
	 * @return the live list of steps
	 */
	public List<DiceRoll> getRolls() {
		return rolls;
	}

	/**
	 * Appends a default step: "Step n", one D6 per incoming die, succeeding on at least 4,
	 * multiplier 1, modifier 0, no re-rolls.
	 */
	public void addRoll() {
		DiceRoll roll = new DiceRoll();
		roll.setName("Step " + (rolls.size() + 1));
		roll.setNumDice(1);
		roll.setDiceType(DiceType.D6);
		roll.setTargetType(TargetType.AT_LEAST);
		roll.setTargetValue(4);
		roll.setMultiplier(1);
		roll.setModifier(0);
		roll.setReRolls(0);
		rolls.add(roll);
	}

	/**
	 * Removes a step.
	 *
	 * @param roll the step
	 */
	public void removeRoll(DiceRoll roll) {
		rolls.remove(roll);
	}

	/**
	 * Gets the analytic text: per step and for the result, the chance of success, the expected
	 * number of successes and the distribution.
	 *
	 * @param startingDice the dice entering the first step
	 * @return the text
	 */
	public String getProbabilityText(int startingDice) {
		throw new UnsupportedOperationException("Dice probabilities are not implemented yet");
	}

	/**
	 * Rolls the chain once at random and describes each step's dice and the result.
	 *
	 * @param startingDice the dice entering the first step
	 * @return the text
	 */
	public String getRollResultText(int startingDice) {
		throw new UnsupportedOperationException("Dice rolling is not implemented yet");
	}

	/**
	 * Gets the one-line title of a step, the first line of its list cell.
	 *
	 * @param roll the step
	 * @param value an extra figure for the title (the list passes 0.0)
	 * @return the title
	 */
	public String getRollTitle(DiceRoll roll, double value) {
		throw new UnsupportedOperationException("Dice roll titles are not implemented yet");
	}

	/**
	 * Gets the one-line summary of a step, the second line of its list cell.
	 *
	 * @param roll the step
	 * @return the summary
	 */
	public String getRollSummary(DiceRoll roll) {
		throw new UnsupportedOperationException("Dice roll summaries are not implemented yet");
	}
}
