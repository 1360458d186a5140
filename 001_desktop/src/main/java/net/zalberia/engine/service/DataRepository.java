package net.zalberia.engine.service;

import java.util.ArrayList;
import java.util.List;

import net.zalberia.engine.core.DiceStatistics;
import net.zalberia.engine.core.GameSystemManager;

/**
 * The registry of the engines the program shares: the roster engine, the current game system, the
 * rules of each loaded catalogue and the dice statistics. Every one is created once, when the
 * class loads, and is never null.
 */
public class DataRepository {

	private static final RosterEngine rosterEngine = new RosterEngine();

	private static final GameSystemManager gameData = new GameSystemManager();

	private static final List<EntryRules> catalogueHandlers = new ArrayList<>();

	private static final DiceStatistics diceStatistics = new DiceStatistics();

	private DataRepository() {
	}

	/**
	 * Gets the roster engine, which holds the current roster.
	 *
	 * @return the roster engine
	 */
	public static RosterEngine getRosterEngine() {
		return rosterEngine;
	}

	/**
	 * Gets the manager of the current game system.
	 *
	 * @return the game system manager
	 */
	public static GameSystemManager getGameData() {
		return gameData;
	}

	/**
	 * Gets the rules of the loaded catalogues, one {@link EntryRules} per catalogue. The list is
	 * the live one: callers may clear it and add to it.
	 *
	 * @return the list of catalogue rules
	 */
	public static List<EntryRules> getCatalogueHandlers() {
		return catalogueHandlers;
	}

	/**
	 * Gets the dice statistics of the dice tools. Its steps outlive the dialog.
	 *
	 * @return the dice statistics
	 */
	public static DiceStatistics getDiceStatistics() {
		return diceStatistics;
	}
}
