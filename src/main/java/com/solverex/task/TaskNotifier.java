/*
 * Sends a task key to observers; without setChanged, notifyObservers does nothing.
 */
package com.solverex.task;

import java.util.Observable;

public class TaskNotifier extends Observable {
	public void notifyTaskKey(Integer taskKey) {
		setChanged();
		notifyObservers(taskKey);
	}
}
