package net.zalberia.engine.util;

/**
 * One problem message: what went wrong, where (the source: a URL or file name, or the roster,
 * force or selection a validation message is about) and, if there was one, the exception. The
 * message list renders it with its details.
 */
public class ErrorInfo {

	private final Object source;
	private final String message;
	private final Exception exception;

	/**
	 * Instantiates a problem message caused by an exception.
	 *
	 * @param source where the problem is, e.g. a repository URL or a roster object
	 * @param message the message text
	 * @param exception the cause, or null
	 */
	public ErrorInfo(Object source, String message, Exception exception) {
		this.source = source;
		this.message = message;
		this.exception = exception;
	}

	/**
	 * Instantiates a problem message without an exception, e.g. a roster validation message.
	 *
	 * @param source the roster, force or selection the message is about
	 * @param message the message text
	 */
	public ErrorInfo(Object source, String message) {
		this(source, message, null);
	}

	/**
	 * Gets the source of the problem.
	 *
	 * @return the source, may be null
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * Gets the message text.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the exception that caused the problem.
	 *
	 * @return the exception, or null
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * Gets the details shown in the message list: the message and, if there is one, the
	 * exception text on the next line.
	 *
	 * @return the details text, never null
	 */
	public String getDetails() {
		String details = message == null ? "" : message;
		if (exception != null) {
			details = details + "\n" + exception.toString();
		}
		return details;
	}

	@Override
	public String toString() {
		return message == null ? "" : message;
	}
}
