/*
 * Drives the dice tools dialog on the Event Dispatch Thread through its own buttons. The test adds
 * two steps, sets every die to succeed on 1+ with two dice rolled per incoming die, and makes the
 * second step count triple. It rolls, then removes the second step. The dialog's texts are copied
 * out inside invokeAndWait, and the checks on them run afterwards on the test thread.
 */
package net.zalberia.desktop.rostereditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static net.zalberia.desktop.rostereditor.TestData.find;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import net.zalberia.engine.core.DiceStatistics;
import net.zalberia.engine.service.DataRepository;
import net.zalberia.model.dicetools.DiceRoll;

class DiceToolsDialogTest {

	@Test
	void rollsASureChainAndFollowsARemovedStep() throws Exception {
		// The rolls changed below are read from the repository's DiceStatistics. The assertions
		// rely on the Add Step clicks having added their steps to this same object.
		DiceStatistics calculator = DataRepository.getDiceStatistics();
		// The lambda cannot assign to local variables, so it hands the three texts out through
		// this array.
		String[] texts = new String[3];
		SwingUtilities.invokeAndWait(() -> {
			DiceToolsDialog dialog = new DiceToolsDialog(null);
			click(dialog, "Add Step");
			click(dialog, "Add Step");
			// Every die succeeds on 1+; each incoming die rolls two, and the second step counts triple
			for (DiceRoll roll : calculator.getRolls()) {
				roll.setTargetValue(1);
				roll.setNumDice(2);
			}
			// Index 1 is the second step, so only its successes are multiplied.
			calculator.getRolls().get(1).setMultiplier(3);
			click(dialog, "Roll");
			// The second text area holds the roll log; the first one holds the statistics.
			texts[0] = find(dialog, JTextArea.class).get(1).getText();
			find(dialog, JList.class).get(0).setSelectedIndex(1);
			click(dialog, "Remove Step");
			texts[1] = find(dialog, JTextArea.class).get(0).getText();
			texts[2] = find(dialog, JTextArea.class).get(1).getText();
			dialog.dispose();
		});

		// Traced: one starting die makes step 1 roll 2 dice, and both succeed at 1+. Those 2
		// successes make step 2 roll 4 dice, all 4 succeed, and 4 x 3 gives 12.
		assertTrue(texts[0].startsWith("Starting dice: 1\n\nStep 1: 2D6, at least 1\nModifier +0, Multiplier x1, Re-rolls 0\n"
				+ "Rolled 2 dice: "), texts[0]);
		assertTrue(texts[0].contains("\nSuccesses: 2 of 2\n\nStep 2: 2D6, at least 1\n"), texts[0]);
		assertTrue(texts[0].endsWith("\nSuccesses: 4 of 4 x 3 = 12\n\nResult: 12\n"), texts[0]);
		// Both texts follow the removal of the second step
		assertFalse(texts[1].contains("Step 2"), texts[1]);
		// With only step 1 left, 2 dice at 1+ always give exactly 2 successes. So the expected
		// value is 2.00, and both P(exactly 2) and P(at least 2) are 100%.
		assertTrue(texts[1].endsWith("Result\nExpected successes: 2.00\nSuccesses\tP(exactly)\tP(at least)\n"
				+ "2\t100.00%\t100.00%\n"), texts[1]);
		// The roll log is rolled again for the remaining step alone: 2 dice, result 2.
		assertTrue(texts[2].endsWith("\nSuccesses: 2 of 2\n\nResult: 2\n"), texts[2]);
	}

	/**
	 * Presses every button with the given text, not just the first one. A text with no matching
	 * button is silently ignored.
	 */
	private static void click(Container container, String text) {
		for (JButton button : find(container, JButton.class)) {
			if (text.equals(button.getText())) {
				button.doClick();
			}
		}
	}

}
