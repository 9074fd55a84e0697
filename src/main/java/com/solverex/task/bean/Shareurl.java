/*
 * Wraps one Data of four link and image Strings, each read as sent and null when unset; setData is
 * the only writer. url and shareurl are separate fields, and nothing here links them.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Trade/ShareUrl: the links and images for sharing and inviting.
 */
public class Shareurl extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String url;
		private String shareurl;
		private String shareimage;
		private String qrcodeurl;

		public String getUrl() {
			return url;
		}

		public String getShareurl() {
			return shareurl;
		}

		public String getShareimage() {
			return shareimage;
		}

		public String getQrcodeurl() {
			return qrcodeurl;
		}
	}
}
