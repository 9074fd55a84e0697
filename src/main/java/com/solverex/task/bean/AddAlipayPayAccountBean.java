package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of adding or verifying an Alipay account: the mobile shown on the code screen and the
 * token for the code check.
 */
public class AddAlipayPayAccountBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String mobile;
		private String vtoken;

		public String getMobile() {
			return mobile;
		}

		public String getVtoken() {
			return vtoken;
		}
	}
}
