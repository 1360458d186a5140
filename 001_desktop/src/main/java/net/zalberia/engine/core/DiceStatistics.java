package net.zalberia.engine.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import net.zalberia.engine.constants.DiceRollerConstants.DiceType;
import net.zalberia.engine.constants.DiceRollerConstants.TargetType;
import net.zalberia.model.dicetools.DiceRoll;

/**
 * The dice calculator of the dice tools: an ordered chain of roll steps, where the successes of
 * one step are the dice entering the next, and the texts that describe, compute and simulate it.
 */
public class DiceStatistics {

	private final List<DiceRoll> rolls = new ArrayList<>();

	private final Random random = new Random();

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
	 * Gets the analytic text: per step and for the result, the chance of success per die, the
	 * expected number of successes and their exact distribution.
	 *
	 * @param startingDice the dice entering the first step
	 * @return the text
	 */
	public String getProbabilityText(int startingDice) {
		StringBuilder text = new StringBuilder("Starting dice: " + startingDice + "\n");
		if (rolls.isEmpty()) {
			return text.append("\nAdd a step to see the probabilities.\n").toString();
		}
		// Each step's successes (times its multiplier) by their chance: the dice entering the next step
		TreeMap<Integer, Double> dice = new TreeMap<>();
		dice.put(startingDice, 1.0);
		for (DiceRoll roll : rolls) {
			text.append("\n").append(getRollTitle(roll, getChance(roll, roll.getReRolls()))).append("\n");
			text.append(getRollSummary(roll)).append("\n");
			text.append(String.format(Locale.ROOT, "Expected dice in: %.2f\n", getExpected(dice)));
			if (roll.getReRolls() > 0) {
				text.append("Chance per die without re-rolls: ").append(formatPercent(getChance(roll, 0))).append("\n");
			}
			dice = getSuccesses(dice, roll);
			appendDistribution(text, dice);
		}
		text.append("\nResult\n");
		appendDistribution(text, dice);
		return text.toString();
	}

	/**
	 * Rolls the chain once at random and describes each step's dice and the result.
	 *
	 * @param startingDice the dice entering the first step
	 * @return the text
	 */
	public String getRollResultText(int startingDice) {
		StringBuilder text = new StringBuilder("Starting dice: " + startingDice + "\n");
		int dice = startingDice;
		for (DiceRoll roll : rolls) {
			int count = Math.max(0, dice) * roll.getNumDice();
			int sides = roll.getDiceType().getSides();
			List<String> rolled = new ArrayList<>();
			List<String> reRolled = new ArrayList<>();
			int successes = 0;
			for (int i = 0; i < count; i++) {
				int result = random.nextInt(sides) + 1;
				rolled.add(Integer.toString(result));
				// A failure is rolled again, up to the step's re-rolls, until it succeeds
				String chain = Integer.toString(result);
				for (int r = 0; r < roll.getReRolls() && !isSuccess(roll, result); r++) {
					result = random.nextInt(sides) + 1;
					chain += " -> " + result;
				}
				if (chain.contains(" -> ")) {
					reRolled.add(chain);
				}
				if (isSuccess(roll, result)) {
					successes++;
				}
			}
			dice = successes * roll.getMultiplier();
			text.append("\n").append(getRollTitle(roll, 0.0)).append("\n");
			text.append(getRollSummary(roll)).append("\n");
			text.append("Rolled ").append(count).append(" dice");
			text.append(count > 0 ? ": " + String.join(", ", rolled) : "").append("\n");
			if (!reRolled.isEmpty()) {
				text.append("Re-rolled: ").append(String.join(", ", reRolled)).append("\n");
			}
			text.append("Successes: ").append(successes).append(" of ").append(count);
			text.append(roll.getMultiplier() != 1 ? " x " + roll.getMultiplier() + " = " + dice : "").append("\n");
		}
		return text.append("\nResult: ").append(dice).append("\n").toString();
	}

	/**
	 * Gets the one-line title of a step, the first line of its list cell, e.g.
	 * "Step 1: 2D6, at least 4".
	 *
	 * @param roll the step
	 * @param value the chance that one die succeeds, shown unless 0 (the list passes 0.0)
	 * @return the title
	 */
	public String getRollTitle(DiceRoll roll, double value) {
		String title = roll.getName() + ": " + roll.getNumDice() + roll.getDiceType() + ", "
				+ roll.getTargetType() + " " + roll.getTargetValue();
		return value == 0.0 ? title : title + ", " + formatPercent(value) + " per die";
	}

	/**
	 * Gets the one-line summary of a step, the second line of its list cell, e.g.
	 * "Modifier +1, Multiplier x2, Re-rolls 1".
	 *
	 * @param roll the step
	 * @return the summary
	 */
	public String getRollSummary(DiceRoll roll) {
		return String.format(Locale.ROOT, "Modifier %+d, Multiplier x%d, Re-rolls %d", roll.getModifier(),
				roll.getMultiplier(), roll.getReRolls());
	}

	/**
	 * Tells whether a die's result, plus the step's modifier, meets the step's target.
	 */
	private static boolean isSuccess(DiceRoll roll, int result) {
		return roll.getTargetType().isMet(result + roll.getModifier(), roll.getTargetValue());
	}

	/**
	 * Gets the chance that one die of a step succeeds when a failure may be re-rolled up to the
	 * given number of times.
	 */
	private static double getChance(DiceRoll roll, int reRolls) {
		int sides = roll.getDiceType().getSides();
		int hits = 0;
		for (int result = 1; result <= sides; result++) {
			if (isSuccess(roll, result)) {
				hits++;
			}
		}
		return 1.0 - Math.pow(1.0 - (double) hits / sides, reRolls + 1);
	}

	/**
	 * Gets the exact distribution of a step's successes times its multiplier, given the
	 * distribution of the dice entering it (fewer than one die rolls nothing).
	 */
	private static TreeMap<Integer, Double> getSuccesses(TreeMap<Integer, Double> dice, DiceRoll roll) {
		double chance = getChance(roll, roll.getReRolls());
		TreeMap<Integer, Double> successes = new TreeMap<>();
		// The binomial distribution of the successes of the dice rolled so far, grown one die at a
		// time; the incoming counts come in ascending order
		double[] binomial = { 1.0 };
		for (Map.Entry<Integer, Double> entry : dice.entrySet()) {
			int count = Math.max(0, entry.getKey()) * roll.getNumDice();
			while (binomial.length <= count) {
				double[] next = new double[binomial.length + 1];
				for (int k = 0; k < binomial.length; k++) {
					next[k] += binomial[k] * (1.0 - chance);
					next[k + 1] += binomial[k] * chance;
				}
				binomial = next;
			}
			for (int k = 0; k <= count; k++) {
				if (binomial[k] > 0.0) {
					successes.merge(k * roll.getMultiplier(), entry.getValue() * binomial[k], Double::sum);
				}
			}
		}
		return successes;
	}

	private static double getExpected(Map<Integer, Double> distribution) {
		double expected = 0.0;
		for (Map.Entry<Integer, Double> entry : distribution.entrySet()) {
			expected += entry.getKey() * entry.getValue();
		}
		return expected;
	}

	/**
	 * Appends the expected value and a table of P(exactly k) and P(at least k); tabs keep the
	 * columns in line in any font.
	 */
	private static void appendDistribution(StringBuilder text, TreeMap<Integer, Double> distribution) {
		text.append(String.format(Locale.ROOT, "Expected successes: %.2f\n", getExpected(distribution)));
		text.append("Successes\tP(exactly)\tP(at least)\n");
		double atLeast = 1.0;
		for (Map.Entry<Integer, Double> entry : distribution.entrySet()) {
			text.append(entry.getKey()).append("\t").append(formatPercent(entry.getValue())).append("\t")
					.append(formatPercent(Math.max(0.0, atLeast))).append("\n");
			atLeast -= entry.getValue();
		}
	}

	private static String formatPercent(double chance) {
		return String.format(Locale.ROOT, "%.2f%%", chance * 100.0);
	}
}
