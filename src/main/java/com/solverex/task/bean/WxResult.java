/*
 * Wraps the data part of a pay answer. Data holds seven string fields with getters only, so once
 * filled they cannot be changed through this class.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Pay/Weixin: the fields of the WeChat pay request.
 */
public class WxResult extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String appid;
		private String partnerid;
		private String prepayid;
		private String packagevalue;
		private String noncestr;
		private String timestamp;
		/**
		 * Kept as a String like every other field here, so callers get no numeric conversion.
		 */
		private String sign;

		public String getAppid() {
			return appid;
		}

		public String getPartnerid() {
			return partnerid;
		}

		public String getPrepayid() {
			return prepayid;
		}

		public String getPackagevalue() {
			return packagevalue;
		}

		public String getNoncestr() {
			return noncestr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}
	}
}
