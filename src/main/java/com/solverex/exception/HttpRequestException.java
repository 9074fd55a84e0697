package com.solverex.exception;

/**
 * A request could not be built or sent, or got no answer.
 */
public class HttpRequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpRequestException(String message) {
		super(message);
	}

	public HttpRequestException(String message, Exception cause) {
		super(message, cause);
	}
}
