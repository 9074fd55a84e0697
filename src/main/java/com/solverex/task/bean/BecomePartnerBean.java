package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Fx/BecomePartner. Status 1 means content is a web page to open; otherwise msg is shown.
 */
public class BecomePartnerBean extends BaseBean {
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
		private String content;

		public int getStatus() {
			return status;
		}

		public String getMsg() {
			return msg;
		}

		public String getContent() {
			return content;
		}
	}
}
