package net.zalberia.engine.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.model.gamesystem.Category;
import net.zalberia.model.gamesystem.Characteristic;
import net.zalberia.model.gamesystem.Condition;
import net.zalberia.model.gamesystem.ConditionGroup;
import net.zalberia.model.gamesystem.ForceType;
import net.zalberia.model.gamesystem.GameSystem;
import net.zalberia.model.gamesystem.Modifier;
import net.zalberia.model.gamesystem.ProfileType;

/**
 * Holds the current game system (the one being edited, or the one of the loaded roster), answers
 * look-ups in it (force types, categories) and edits it (adding and removing elements).
 */
public class GameSystemManager {

	private GameSystem gameSystem;

	/**
	 * Checks whether there is a current game system.
	 *
	 * @return true if there is one
	 */
	public boolean hasGameSystem() {
		return gameSystem != null;
	}

	/**
	 * Gets the current game system.
	 *
	 * @return the game system, or null if none
	 */
	public GameSystem getGameSystem() {
		return gameSystem;
	}

	/**
	 * Sets the current game system.
	 *
	 * @param gameSystem the game system, or null for none
	 */
	public void setGameSystem(GameSystem gameSystem) {
		this.gameSystem = gameSystem;
	}

	/**
	 * Makes a new, empty game system the current one.
	 *
	 * @param name its name
	 * @return the new game system
	 */
	public GameSystem createGameSystem(String name) {
		throw new UnsupportedOperationException("Creating a game system is not implemented yet");
	}

	/**
	 * Gets the profile types of the current game system.
	 *
	 * @return the live list, or a new empty list if there is no game system
	 */
	public List<ProfileType> getProfileTypes() {
		return gameSystem == null ? new ArrayList<ProfileType>() : gameSystem.getProfileTypes();
	}

	/**
	 * Checks the current game system before it is saved.
	 *
	 * @return the problems; empty if it may be saved
	 */
	public List<ErrorInfo> getValidationErrors() {
		throw new UnsupportedOperationException("Game system validation is not implemented yet");
	}

	/**
	 * Gets all force types of the current game system, nested ones included, in tree order.
	 *
	 * @return a new list; empty if there is no game system
	 */
	public List<ForceType> getForceTypes() {
		return getForceTypes(gameSystem);
	}

	/**
	 * Gets all force types of a game system, nested ones included, in tree order. The game system
	 * need not be the current one.
	 *
	 * @param system the game system
	 * @return a new list; empty for null
	 */
	public List<ForceType> getForceTypes(GameSystem system) {
		List<ForceType> forceTypes = new ArrayList<>();
		if (system != null) {
			collectForceTypes(system.getForceTypes(), forceTypes);
		}
		return forceTypes;
	}

	/**
	 * Finds a force type of the current game system by id.
	 *
	 * @param forceTypeId the id
	 * @return the force type, or null if unknown
	 */
	public ForceType getForceType(String forceTypeId) {
		for (ForceType forceType : getForceTypes()) {
			if (forceTypeId != null && forceTypeId.equals(forceType.getId())) {
				return forceType;
			}
		}
		return null;
	}

	/**
	 * Finds the force type that holds a category.
	 *
	 * @param category the category
	 * @return the owning force type, or null if none
	 */
	public ForceType getForceType(Category category) {
		for (ForceType forceType : getForceTypes()) {
			for (Category c : forceType.getCategories()) {
				if (c == category) {
					return forceType;
				}
			}
		}
		return null;
	}

	/**
	 * Gets all categories of the current game system, in tree order. Categories of several force
	 * types that share an id are the same category, so only the first of each id is listed.
	 *
	 * @return a new list; empty if there is no game system
	 */
	public List<Category> getCategories() {
		List<Category> categories = new ArrayList<>();
		Set<String> ids = new HashSet<>();
		for (ForceType forceType : getForceTypes()) {
			for (Category category : forceType.getCategories()) {
				if (ids.add(category.getId())) {
					categories.add(category);
				}
			}
		}
		return categories;
	}

	/**
	 * Gets the categories of a force type, in display order.
	 *
	 * @param forceType the force type
	 * @return its live list of categories, or a new empty list for null
	 */
	public List<Category> getCategories(ForceType forceType) {
		return forceType == null ? new ArrayList<Category>() : forceType.getCategories();
	}

	/**
	 * Finds a category of the current game system by id.
	 *
	 * @param id the id
	 * @return the first category with that id, or null if unknown
	 */
	public Category getCategory(String id) {
		for (Category category : getCategories()) {
			if (id != null && id.equals(category.getId())) {
				return category;
			}
		}
		return null;
	}

	/**
	 * Checks whether the current game system has a category with the id.
	 *
	 * @param id the id
	 * @return true if it has one
	 */
	public boolean hasCategory(String id) {
		return getCategory(id) != null;
	}

	/**
	 * Checks whether a force type is a top-level force type of the current game system.
	 *
	 * @param forceType the force type
	 * @return true if top level
	 */
	public boolean isRootForceType(ForceType forceType) {
		if (gameSystem == null) {
			return false;
		}
		for (ForceType f : gameSystem.getForceTypes()) {
			if (f == forceType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a category has no parent category to count towards: its force type is a
	 * top-level one, or the parent force type has no category with the same id.
	 *
	 * @param category the category
	 * @return true if there is no parent category
	 */
	public boolean hasNoParent(Category category) {
		ForceType owner = getForceType(category);
		ForceType parent = owner == null ? null : getParentForceType(owner);
		if (parent == null) {
			return true;
		}
		for (Category c : parent.getCategories()) {
			if (c.getId() != null && c.getId().equals(category.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds a new top-level force type.
	 *
	 * @return the new force type
	 */
	public ForceType addForceType() {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new force type nested in another.
	 *
	 * @param parent the parent force type
	 * @return the new force type
	 */
	public ForceType addChildForceType(ForceType parent) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new category to a force type.
	 *
	 * @param forceType the force type
	 * @return the new category
	 */
	public Category addCategory(ForceType forceType) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new profile type.
	 *
	 * @return the new profile type
	 */
	public ProfileType addProfileType() {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new modifier to a category.
	 *
	 * @param category the category
	 * @return the new modifier
	 */
	public Modifier addModifier(Category category) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new condition to a modifier.
	 *
	 * @param modifier the modifier
	 * @return the new condition
	 */
	public Condition addModifierCondition(Modifier modifier) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new condition to a condition group.
	 *
	 * @param conditionGroup the condition group
	 * @return the new condition
	 */
	public Condition addGroupCondition(ConditionGroup conditionGroup) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new condition group to a modifier.
	 *
	 * @param modifier the modifier
	 * @return the new condition group
	 */
	public ConditionGroup addModifierConditionGroup(Modifier modifier) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new condition group nested in another.
	 *
	 * @param conditionGroup the parent condition group
	 * @return the new condition group
	 */
	public ConditionGroup addNestedConditionGroup(ConditionGroup conditionGroup) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Adds a new characteristic to a profile type.
	 *
	 * @param profileType the profile type
	 * @return the new characteristic
	 */
	public Characteristic addCharacteristic(ProfileType profileType) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a characteristic from a profile type.
	 *
	 * @param profileType the profile type
	 * @param characteristic the characteristic
	 */
	public void removeCharacteristic(ProfileType profileType, Characteristic characteristic) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a top-level force type.
	 *
	 * @param forceType the force type
	 * @return true if it was removed
	 */
	public boolean removeForceType(ForceType forceType) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a nested force type.
	 *
	 * @param parent the parent force type
	 * @param child the force type to remove
	 * @return true if it was removed
	 */
	public boolean removeChildForceType(ForceType parent, ForceType child) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a category from a force type.
	 *
	 * @param forceType the force type
	 * @param category the category
	 * @return true if it was removed
	 */
	public boolean removeCategory(ForceType forceType, Category category) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a profile type.
	 *
	 * @param profileType the profile type
	 * @return true if it was removed
	 */
	public boolean removeProfileType(ProfileType profileType) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a modifier from a category.
	 *
	 * @param category the category
	 * @param modifier the modifier
	 * @return true if it was removed
	 */
	public boolean removeModifier(Category category, Modifier modifier) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a condition from a modifier.
	 *
	 * @param modifier the modifier
	 * @param condition the condition
	 * @return true if it was removed
	 */
	public boolean removeModifierCondition(Modifier modifier, Condition condition) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a condition from a condition group.
	 *
	 * @param conditionGroup the condition group
	 * @param condition the condition
	 * @return true if it was removed
	 */
	public boolean removeGroupCondition(ConditionGroup conditionGroup, Condition condition) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a condition group from a modifier.
	 *
	 * @param modifier the modifier
	 * @param conditionGroup the condition group
	 * @return true if it was removed
	 */
	public boolean removeModifierConditionGroup(Modifier modifier, ConditionGroup conditionGroup) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	/**
	 * Removes a condition group nested in another.
	 *
	 * @param parent the parent condition group
	 * @param child the condition group to remove
	 * @return true if it was removed
	 */
	public boolean removeNestedConditionGroup(ConditionGroup parent, ConditionGroup child) {
		throw new UnsupportedOperationException("Game system editing is not implemented yet");
	}

	private ForceType getParentForceType(ForceType child) {
		for (ForceType forceType : getForceTypes()) {
			for (ForceType f : forceType.getForceTypes()) {
				if (f == child) {
					return forceType;
				}
			}
		}
		return null;
	}

	private static void collectForceTypes(List<ForceType> forceTypes, List<ForceType> found) {
		for (ForceType forceType : forceTypes) {
			found.add(forceType);
			collectForceTypes(forceType.getForceTypes(), found);
		}
	}
}
