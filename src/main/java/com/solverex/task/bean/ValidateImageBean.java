package com.solverex.task.bean;

import java.io.Serializable;

/**
 * A picture code: the picture address and the token to send back with the typed code.
 */
public class ValidateImageBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String url;
		private String vtoken;

		public String getUrl() {
			return url;
		}

		public String getVtoken() {
			return vtoken;
		}
	}
}
