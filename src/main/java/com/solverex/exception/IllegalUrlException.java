package com.solverex.exception;

/**
 * The request address is not a valid URL.
 */
public class IllegalUrlException extends Exception {
	private static final long serialVersionUID = 1L;
}
