package com.solverex.exception;

/**
 * No network connection is available for a request.
 */
public class NetworkNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
}
