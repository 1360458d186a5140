/*
 * Checks GameSystemManager's editing calls: the ids and default names of new elements, the
 * validation messages for empty names, empty ids and repeated ids, and that remove calls given the
 * wrong parent return false and leave the tree as it was. Each test starts with createGameSystem
 * before adding elements under it.
 */
package net.zalberia.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.zalberia.engine.util.DisplayUtils;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.Modifier;
import net.zalberia.model.gamesystem.ProfileType;

class GameSystemManagerTest {

	/**
	 * JUnit makes a new instance per test method, so each test gets its own manager.
	 */
	private final GameSystemManager manager = new GameSystemManager();

	@Test
	void newElementsHaveUniqueIdsAndTheDefaultsThePanelsShow() {
		manager.createGameSystem("Skirmish");
		ForceType forceType = manager.addForceType();
		ForceType child = manager.addChildForceType(forceType);
		Category category = manager.addCategory(child);
		Modifier modifier = manager.addModifier(category);
		manager.addGroupCondition(manager.addModifierConditionGroup(modifier));

		// Set.of throws on duplicate elements, so a repeated id fails here with an exception
		// before the size is compared.
		assertEquals(4, Set.of(manager.getGameSystem().getId(), forceType.getId(), child.getId(), category.getId()).size());
		assertEquals("New Force Type", child.getName());
		assertEquals("New Category", category.getName());
		// The tree label of the new modifier: "set", the first field, a roster condition in an "and" group.
		assertEquals("set minSelections to 0 if (roster has equal to 0 points)", DisplayUtils.describeSystemModifier(modifier, true));
		modifier.setRepeat(true);
		assertEquals("set minSelections to 0 for every 1 points in roster", DisplayUtils.describeSystemModifier(modifier, false));
		assertTrue(manager.getValidationErrors().isEmpty());
	}

	@Test
	void emptyOrDuplicateIdsAndEmptyNamesBlockTheSave() {
		// The empty name gives the first of the four messages.
		manager.createGameSystem("");
		ForceType first = manager.addForceType();
		ForceType second = manager.addChildForceType(first);
		// The child takes its parent's id, giving one message named after the force type.
		second.setId(first.getId());
		// Categories of different force types may share an id; within one force type they may not.
		manager.addCategory(first).setId("hq");
		manager.addCategory(second).setId("hq");
		manager.addCategory(second).setId("hq");
		ProfileType profileType = manager.addProfileType();
		// The characteristic's empty id gives the last message; list equality also fixes the order
		// of the four.
		manager.addCharacteristic(profileType).setId("");

		List<String> messages = new ArrayList<>();
		for (ErrorInfo error : manager.getValidationErrors()) {
			messages.add(error.getMessage());
		}
		assertEquals(List.of("The game system \"" + manager.getGameSystem().getId() + "\" has no name",
				"Force type \"New Force Type\" has the id \"" + first.getId() + "\", which is already used",
				"Category \"New Category\" has the id \"hq\", which is already used",
				"Characteristic \"New Characteristic\" has no id"), messages);
	}

	@Test
	void removingAnElementFromAnotherParentRemovesNothing() {
		manager.createGameSystem("Skirmish");
		ForceType forceType = manager.addForceType();
		ForceType child = manager.addChildForceType(forceType);
		Category category = manager.addCategory(forceType);
		Modifier modifier = manager.addModifier(category);
		Condition condition = manager.addModifierCondition(modifier);
		ConditionGroup group = manager.addModifierConditionGroup(modifier);
		ConditionGroup nested = manager.addNestedConditionGroup(group);

		// child sits under forceType, not at the top level.
		assertFalse(manager.removeForceType(child));
		assertFalse(manager.removeChildForceType(child, forceType));
		// category belongs to forceType, not to child.
		assertFalse(manager.removeCategory(child, category));
		assertFalse(manager.removeProfileType(new ProfileType()));
		assertFalse(manager.removeModifier(new Category(), modifier));
		// condition hangs directly on the modifier, not in group.
		assertFalse(manager.removeGroupCondition(group, condition));
		assertFalse(manager.removeModifierConditionGroup(modifier, nested));
		// group holds nested, not the other way round.
		assertFalse(manager.removeNestedConditionGroup(nested, group));
		// The first real removal returns true; the second finds nothing left and returns false.
		assertTrue(manager.removeModifierCondition(modifier, condition));
		assertFalse(manager.removeModifierCondition(modifier, condition));
		// Both force types are still listed, in creation order.
		assertEquals(List.of(forceType, child), manager.getForceTypes());
	}
}
