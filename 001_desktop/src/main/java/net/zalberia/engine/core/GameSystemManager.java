package net.zalberia.engine.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zalberia.engine.constants.condition.ConditionTypes;
import net.zalberia.engine.constants.modifier.ModifierFields;
import net.zalberia.engine.constants.modifier.ModifierTypes;
import net.zalberia.engine.constants.modifier.RosterFields;
import net.zalberia.engine.constants.types.ConditionGroupTypes;
import net.zalberia.engine.util.ErrorInfo;
import net.zalberia.engine.util.StringUtils;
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

	/** The parent id of conditions and modifier increments that refer to the whole roster. */
	private static final String ROSTER = "roster";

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
	 * Makes a new, empty game system the current one, with a generated id and revision 0.
	 *
	 * @param name its name
	 * @return the new game system
	 */
	public GameSystem createGameSystem(String name) {
		gameSystem = new GameSystem();
		gameSystem.setId(StringUtils.generateId());
		gameSystem.setName(name);
		return gameSystem;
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
	 * Checks the current game system before it is saved: the game system, every force type,
	 * category, profile type and characteristic needs an id and a name; force type ids and profile
	 * type ids are unique, category ids are unique within their force type (force types share a
	 * category through its id) and characteristic ids within their profile type.
	 *
	 * @return the problems; empty if it may be saved
	 */
	public List<ErrorInfo> getValidationErrors() {
		List<ErrorInfo> errors = new ArrayList<>();
		if (gameSystem == null) {
			return errors;
		}
		checkElement(errors, gameSystem, "The game system", gameSystem.getId(), gameSystem.getName(), null);
		Set<String> forceTypeIds = new HashSet<>();
		for (ForceType forceType : getForceTypes()) {
			checkElement(errors, forceType, "Force type", forceType.getId(), forceType.getName(), forceTypeIds);
			// Categories of different force types may share an id (that links them), but not within
			// one force type.
			Set<String> categoryIds = new HashSet<>();
			for (Category category : forceType.getCategories()) {
				checkElement(errors, category, "Category", category.getId(), category.getName(), categoryIds);
			}
		}
		Set<String> profileTypeIds = new HashSet<>();
		for (ProfileType profileType : gameSystem.getProfileTypes()) {
			checkElement(errors, profileType, "Profile type", profileType.getId(), profileType.getName(), profileTypeIds);
			Set<String> characteristicIds = new HashSet<>();
			for (Characteristic characteristic : profileType.getCharacteristics()) {
				checkElement(errors, characteristic, "Characteristic", characteristic.getId(), characteristic.getName(), characteristicIds);
			}
		}
		return errors;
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
		ForceType forceType = newForceType();
		gameSystem.getForceTypes().add(forceType);
		return forceType;
	}

	/**
	 * Adds a new force type nested in another.
	 *
	 * @param parent the parent force type
	 * @return the new force type
	 */
	public ForceType addChildForceType(ForceType parent) {
		ForceType forceType = newForceType();
		parent.getForceTypes().add(forceType);
		return forceType;
	}

	/**
	 * Adds a new category to a force type.
	 *
	 * @param forceType the force type
	 * @return the new category
	 */
	public Category addCategory(ForceType forceType) {
		Category category = new Category();
		category.setId(StringUtils.generateId());
		category.setName("New Category");
		forceType.getCategories().add(category);
		return category;
	}

	/**
	 * Adds a new profile type.
	 *
	 * @return the new profile type
	 */
	public ProfileType addProfileType() {
		ProfileType profileType = new ProfileType();
		profileType.setId(StringUtils.generateId());
		profileType.setName("New Profile Type");
		gameSystem.getProfileTypes().add(profileType);
		return profileType;
	}

	/**
	 * Adds a new modifier to a category: the first modifier type and field, repeated (when switched
	 * on) once for every 1 of the first roster field in the roster.
	 *
	 * @param category the category
	 * @return the new modifier
	 */
	public Modifier addModifier(Category category) {
		Modifier modifier = new Modifier();
		modifier.setType(ModifierTypes.getNames().get(0));
		modifier.setField(ModifierFields.getNames().get(0));
		modifier.setNumRepeats(1);
		modifier.setIncrementValue(1);
		modifier.setIncrementField(RosterFields.getNames().get(0));
		modifier.setIncrementParentId(ROSTER);
		category.getModifiers().add(modifier);
		return modifier;
	}

	/**
	 * Adds a new condition to a modifier: the roster, the first condition type and roster field.
	 *
	 * @param modifier the modifier
	 * @return the new condition
	 */
	public Condition addModifierCondition(Modifier modifier) {
		Condition condition = newCondition();
		modifier.getConditions().add(condition);
		return condition;
	}

	/**
	 * Adds a new condition to a condition group.
	 *
	 * @param conditionGroup the condition group
	 * @return the new condition
	 */
	public Condition addGroupCondition(ConditionGroup conditionGroup) {
		Condition condition = newCondition();
		conditionGroup.getConditions().add(condition);
		return condition;
	}

	/**
	 * Adds a new condition group to a modifier.
	 *
	 * @param modifier the modifier
	 * @return the new condition group
	 */
	public ConditionGroup addModifierConditionGroup(Modifier modifier) {
		ConditionGroup conditionGroup = newConditionGroup();
		modifier.getConditionGroups().add(conditionGroup);
		return conditionGroup;
	}

	/**
	 * Adds a new condition group nested in another.
	 *
	 * @param conditionGroup the parent condition group
	 * @return the new condition group
	 */
	public ConditionGroup addNestedConditionGroup(ConditionGroup conditionGroup) {
		ConditionGroup child = newConditionGroup();
		conditionGroup.getConditionGroups().add(child);
		return child;
	}

	/**
	 * Adds a new characteristic to a profile type.
	 *
	 * @param profileType the profile type
	 * @return the new characteristic
	 */
	public Characteristic addCharacteristic(ProfileType profileType) {
		Characteristic characteristic = new Characteristic();
		characteristic.setId(StringUtils.generateId());
		characteristic.setName("New Characteristic");
		profileType.getCharacteristics().add(characteristic);
		return characteristic;
	}

	/**
	 * Removes a characteristic from a profile type.
	 *
	 * @param profileType the profile type
	 * @param characteristic the characteristic
	 */
	public void removeCharacteristic(ProfileType profileType, Characteristic characteristic) {
		profileType.getCharacteristics().remove(characteristic);
	}

	/**
	 * Removes a top-level force type.
	 *
	 * @param forceType the force type
	 * @return true if it was removed
	 */
	public boolean removeForceType(ForceType forceType) {
		return gameSystem != null && gameSystem.getForceTypes().remove(forceType);
	}

	/**
	 * Removes a nested force type.
	 *
	 * @param parent the parent force type
	 * @param child the force type to remove
	 * @return true if it was removed
	 */
	public boolean removeChildForceType(ForceType parent, ForceType child) {
		return parent.getForceTypes().remove(child);
	}

	/**
	 * Removes a category from a force type.
	 *
	 * @param forceType the force type
	 * @param category the category
	 * @return true if it was removed
	 */
	public boolean removeCategory(ForceType forceType, Category category) {
		return forceType.getCategories().remove(category);
	}

	/**
	 * Removes a profile type.
	 *
	 * @param profileType the profile type
	 * @return true if it was removed
	 */
	public boolean removeProfileType(ProfileType profileType) {
		return gameSystem != null && gameSystem.getProfileTypes().remove(profileType);
	}

	/**
	 * Removes a modifier from a category.
	 *
	 * @param category the category
	 * @param modifier the modifier
	 * @return true if it was removed
	 */
	public boolean removeModifier(Category category, Modifier modifier) {
		return category.getModifiers().remove(modifier);
	}

	/**
	 * Removes a condition from a modifier.
	 *
	 * @param modifier the modifier
	 * @param condition the condition
	 * @return true if it was removed
	 */
	public boolean removeModifierCondition(Modifier modifier, Condition condition) {
		return modifier.getConditions().remove(condition);
	}

	/**
	 * Removes a condition from a condition group.
	 *
	 * @param conditionGroup the condition group
	 * @param condition the condition
	 * @return true if it was removed
	 */
	public boolean removeGroupCondition(ConditionGroup conditionGroup, Condition condition) {
		return conditionGroup.getConditions().remove(condition);
	}

	/**
	 * Removes a condition group from a modifier.
	 *
	 * @param modifier the modifier
	 * @param conditionGroup the condition group
	 * @return true if it was removed
	 */
	public boolean removeModifierConditionGroup(Modifier modifier, ConditionGroup conditionGroup) {
		return modifier.getConditionGroups().remove(conditionGroup);
	}

	/**
	 * Removes a condition group nested in another.
	 *
	 * @param parent the parent condition group
	 * @param child the condition group to remove
	 * @return true if it was removed
	 */
	public boolean removeNestedConditionGroup(ConditionGroup parent, ConditionGroup child) {
		return parent.getConditionGroups().remove(child);
	}

	private static ForceType newForceType() {
		ForceType forceType = new ForceType();
		forceType.setId(StringUtils.generateId());
		forceType.setName("New Force Type");
		return forceType;
	}

	private static Condition newCondition() {
		Condition condition = new Condition();
		condition.setParentId(ROSTER);
		condition.setType(ConditionTypes.names().get(0));
		condition.setField(RosterFields.getNames().get(0));
		return condition;
	}

	private static ConditionGroup newConditionGroup() {
		ConditionGroup conditionGroup = new ConditionGroup();
		conditionGroup.setType(ConditionGroupTypes.getAll().get(0));
		return conditionGroup;
	}

	/**
	 * Adds an error for an empty id or name, and for an id already in ids (null: not checked).
	 */
	private static void checkElement(List<ErrorInfo> errors, Object element, String kind, String id, String name, Set<String> ids) {
		String label = StringUtils.isEmpty(name) ? kind : kind + " \"" + name + "\"";
		if (StringUtils.isEmpty(name)) {
			errors.add(new ErrorInfo(element, kind + " " + (StringUtils.isEmpty(id) ? "" : "\"" + id + "\" ") + "has no name"));
		}
		if (StringUtils.isEmpty(id)) {
			errors.add(new ErrorInfo(element, label + " has no id"));
		} else if (ids != null && !ids.add(id)) {
			errors.add(new ErrorInfo(element, label + " has the id \"" + id + "\", which is already used"));
		}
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
