/*
 * Single callback receiving a task's BaseBean result, which can be null.
 */
package com.solverex.task;

import com.solverex.task.bean.BaseBean;

public interface TaskPostListener {
	void onResult(BaseBean result);
}
