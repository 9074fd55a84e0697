package com.solverex.exception;

/**
 * An answer arrived but its body could not be read or parsed.
 */
public class HttpResponseException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpResponseException(String message) {
		super(message);
	}
}
