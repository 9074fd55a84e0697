package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of the change-mobile steps: the token for the next step, the mobile and the seconds left
 * before a new code may be sent.
 */
public class ChangeMobileBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String vtoken;
		private String mobile;
		private int remain;

		public String getVtoken() {
			return vtoken;
		}

		public String getMobile() {
			return mobile;
		}

		public int getRemain() {
			return remain;
		}
	}
}
