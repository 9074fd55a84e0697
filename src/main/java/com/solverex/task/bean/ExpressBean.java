package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Logistics tracking of an order.
 */
public class ExpressBean extends BaseBean {

	/**
	 * One tracking step: where the parcel was and when.
	 */
	public static class Express implements Serializable {
		private String content;
		private String time;

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}
	}
}
