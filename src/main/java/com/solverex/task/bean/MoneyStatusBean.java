package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of a withdrawal step: a status code and its message.
 */
public class MoneyStatusBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int status;
		private String msg;

		public int getStatus() {
			return status;
		}

		public String getMsg() {
			return msg;
		}
	}
}
