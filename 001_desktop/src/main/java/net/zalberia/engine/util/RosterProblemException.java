package net.zalberia.engine.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Problems found in the data files while loading a roster or adding a force. The roster is loaded
 * anyway; the message lists every problem, because the error dialog shows only the exception's
 * text.
 */
public class RosterProblemException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<?> problems;

	/**
	 * Instantiates the exception.
	 *
	 * @param message the summary
	 * @param problems the problems (ErrorInfo objects or any objects with a useful toString)
	 */
	public RosterProblemException(String message, List<?> problems) {
		super(message);
		this.problems = problems == null ? new ArrayList<Object>() : problems;
	}

	/**
	 * Gets the problems.
	 *
	 * @return the problems
	 */
	public List<?> getProblems() {
		return problems;
	}

	@Override
	public String getMessage() {
		StringBuilder text = new StringBuilder(String.valueOf(super.getMessage()));
		for (Object problem : problems) {
			String line = problem instanceof ErrorInfo ? ((ErrorInfo) problem).getMessage() : String.valueOf(problem);
			text.append("\n> ").append(line);
		}
		return text.toString();
	}
}
