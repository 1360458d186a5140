package net.zalberia.engine.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Several problems reported at once, e.g. one per repository that failed to update. The message
 * lists every problem, because the error dialog shows only the exception's text.
 */
public class ErrorListException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<ErrorInfo> errors;

	/**
	 * Instantiates the exception.
	 *
	 * @param message the summary
	 * @param errors the problems
	 */
	public ErrorListException(String message, List<ErrorInfo> errors) {
		super(message);
		this.errors = errors == null ? new ArrayList<ErrorInfo>() : errors;
	}

	/**
	 * Gets the problems.
	 *
	 * @return the problems
	 */
	public List<ErrorInfo> getErrors() {
		return errors;
	}

	@Override
	public String getMessage() {
		StringBuilder text = new StringBuilder(String.valueOf(super.getMessage()));
		for (ErrorInfo error : errors) {
			text.append("\n> ").append(error.getMessage());
		}
		return text.toString();
	}
}
