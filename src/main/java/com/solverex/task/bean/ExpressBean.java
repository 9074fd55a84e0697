package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Logistics tracking of an order.
 */
public class ExpressBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The carrier, the tracking number and the steps, newest first.
	 */
	public static class Data implements Serializable {
		private String company;
		private String number;
		private ArrayList<Express> items;

		public String getCompany() {
			return company;
		}

		public String getNumber() {
			return number;
		}

		public ArrayList<Express> getItems() {
			return items;
		}
	}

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
