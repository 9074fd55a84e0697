package com.solverex.exception;

/**
 * A data dictionary (the area list of assets/area.json) could not be read.
 */
public class DataDicNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataDicNotFoundException(String message) {
		super(message);
	}
}
