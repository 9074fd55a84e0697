/*
 * Callbacks for a task's result and for deciding whether a task may be created.
 */
package com.solverex.task;

import com.solverex.task.bean.BaseBean;

public interface TaskExecuteListener {
	void onTaskResult(int taskKey, Object key, BaseBean response);

	boolean onTaskIsCreateable(int key, Object extraInfo, BaseTask baseTask);
}
