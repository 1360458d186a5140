package net.zalberia.core.data;

import java.io.IOException;

/**
 * A download or install of a data file failed. It is an {@link IOException}, so callers that
 * handle I/O failures handle it too.
 */
public class DataException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new data exception.
	 *
	 * @param message the message
	 */
	public DataException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new data exception.
	 *
	 * @param message the message
	 * @param cause the cause
	 */
	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
