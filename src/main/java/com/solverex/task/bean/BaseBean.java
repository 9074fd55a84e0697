package com.solverex.task.bean;

import java.io.Serializable;

/**
 * The envelope of every backend answer: status and msg, plus the key of the task that asked.
 * Status 0 is success and 1 a result read from the cache; -1 to -4 are the failures the base
 * screens handle (-4: the session expired, -3: the request failed).
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String msg;
	private Integer taskKey;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Integer getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(Integer taskKey) {
		this.taskKey = taskKey;
	}

	public boolean isStatusSuccess() {
		return status == 0 || status == 1;
	}

	public boolean isFailed() {
		return status < 0;
	}
}
