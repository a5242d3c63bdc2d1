/*
 * Checked exception that carries only a message and no cause, so callers must catch or declare it.
 */
package brivovio.commons.util.http;

/**
 * Thrown when an external service gives an invalid, null or empty response.
 */
public class ExternalServiceException extends Exception {

	public ExternalServiceException(String message) {
		super(message);
	}

}
