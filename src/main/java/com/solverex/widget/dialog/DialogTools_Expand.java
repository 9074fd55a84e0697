/*
 * Declares a generic callback that receives an array of results of type T.
 */
package com.solverex.widget.dialog;

public interface DialogTools_Expand<T> {
	public void result(T[] data);
	
}
