/*
 * Checks the text DiceStatistics produces: probability tables for chained roll steps, where the
 * successes of one step are the dice entering the next, and roll results with re-rolls. Tests add
 * steps with addRoll, change them through getRolls, then ask for text with the number of dice
 * entering step 1.
 */
package net.zalberia.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.zalberia.engine.constants.DiceRollerConstants.DiceType;
import net.zalberia.engine.constants.DiceRollerConstants.TargetType;
import net.zalberia.model.dicetools.DiceRoll;

class DiceStatisticsTest {

	/**
	 * Header of every distribution table, repeated for each step and for the result.
	 */
	private static final String TABLE = "Successes\tP(exactly)\tP(at least)\n";

	@Test
	void oneStepGivesTheChanceOfEachNumberOfSuccesses() {
		DiceStatistics statistics = new DiceStatistics();
		statistics.addRoll();
		// Two dice enter the default step, which the expected text shows as 1D6 needing at least
		// 4.
		String text = statistics.getProbabilityText(2);

		// 2 dice needing 4+ on D6: P(at least 1) = 1 - 1/4
		assertTrue(text.endsWith("Step 1: 1D6, at least 4, 50.00% per die\nModifier +0, Multiplier x1, Re-rolls 0\n"
				+ "Expected dice in: 2.00\nExpected successes: 1.00\n" + TABLE
				+ "0\t25.00%\t100.00%\n1\t50.00%\t75.00%\n2\t25.00%\t25.00%\n\nResult\nExpected successes: 1.00\n" + TABLE
				+ "0\t25.00%\t100.00%\n1\t50.00%\t75.00%\n2\t25.00%\t25.00%\n"), text);
	}

	@Test
	void successesFeedTheNextStepWithReRollsModifierAndMultiplier() {
		DiceStatistics statistics = new DiceStatistics();
		statistics.addRoll();
		statistics.addRoll();
		DiceRoll first = statistics.getRolls().get(0);
		first.setNumDice(2);
		first.setModifier(1);
		first.setReRolls(1);
		DiceRoll second = statistics.getRolls().get(1);
		second.setTargetValue(5);
		// Each success counts twice, so step 2 can only give 0, 2 or 4.
		second.setMultiplier(2);
		String text = statistics.getProbabilityText(1);

		// Step 1: 2 dice on 3+ (2/3), a failure rolled once more: 1 - (1/3)^2 = 8/9 per die,
		// so 0, 1, 2 successes with 1/81, 16/81, 64/81
		assertTrue(text.contains("Step 1: 2D6, at least 4, 88.89% per die\nModifier +1, Multiplier x1, Re-rolls 1\n"
				+ "Expected dice in: 1.00\nChance per die without re-rolls: 66.67%\nExpected successes: 1.78\n" + TABLE
				+ "0\t1.23%\t100.00%\n1\t19.75%\t98.77%\n2\t79.01%\t79.01%\n"), text);
		// Step 2: those dice on 5+ (1/3), twice each: 0 = 361/729, 2 = 304/729, 4 = 64/729
		assertTrue(text.endsWith("Result\nExpected successes: 1.19\n" + TABLE
				+ "0\t49.52%\t100.00%\n2\t41.70%\t50.48%\n4\t8.78%\t8.78%\n"), text);
	}

	@Test
	void eachTargetTypeComparesTheResultPlusModifier() {
		DiceStatistics statistics = new DiceStatistics();
		statistics.addRoll();
		DiceRoll roll = statistics.getRolls().get(0);
		roll.setDiceType(DiceType.fromString("D8"));
		roll.setModifier(-1);
		// D8 - 1 gives 0..7 against 4, picked as the dialog's combo does
		String[] chances = { "50.00%", "62.50%", "12.50%", "37.50%", "50.00%" };
		// Index i picks the i-th entry of getStrings, so the chances follow that list's order.
		for (int i = 0; i < chances.length; i++) {
			roll.setTargetType(TargetType.fromString(TargetType.getStrings().get(i)));
			String text = statistics.getProbabilityText(1);
			assertTrue(text.contains("Step 1: 1D8, " + roll.getTargetType() + " 4, " + chances[i] + " per die\n"), text);
		}
	}

	@Test
	void rollsAFailureAgainUpToItsReRolls() {
		DiceStatistics statistics = new DiceStatistics();
		statistics.addRoll();
		statistics.addRoll();
		DiceRoll never = statistics.getRolls().get(0);
		// Target 7 on a D6 never succeeds, so every die uses both re-rolls, shows three values,
		// and no dice enter step 2.
		never.setTargetValue(7);
		never.setReRolls(2);
		String text = statistics.getRollResultText(3);

		assertTrue(text.matches("(?s).*\nRolled 3 dice: \\d, \\d, \\d\nRe-rolled: \\d -> \\d -> \\d, \\d -> \\d -> \\d, "
				+ "\\d -> \\d -> \\d\nSuccesses: 0 of 3\n.*"), text);
		assertTrue(text.endsWith("\nRolled 0 dice\nSuccesses: 0 of 0\n\nResult: 0\n"), text);
		// One "Rolled" line per step; "Re-rolled" has a lower-case r and is not counted.
		assertEquals(2, text.split("Rolled").length - 1, text);
	}
}
