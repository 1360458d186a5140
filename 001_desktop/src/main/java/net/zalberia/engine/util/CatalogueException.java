package net.zalberia.engine.util;

/**
 * A data file (catalogue or game system) that cannot be read, installed or resolved.
 */
public class CatalogueException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates the exception.
	 *
	 * @param message the message
	 */
	public CatalogueException(String message) {
		super(message);
	}

	/**
	 * Instantiates the exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public CatalogueException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Instantiates the exception.
	 *
	 * @param cause the cause
	 */
	public CatalogueException(Throwable cause) {
		super(cause);
	}
}
