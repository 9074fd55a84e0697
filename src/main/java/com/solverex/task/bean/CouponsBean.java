/*
 * Carries the user's coupons: Data wraps the Coupon list, and each Coupon holds a text id with its
 * name, price, title, validity period and an int status.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Coupon/CustomerCoupon: the user's coupons.
 */
public class CouponsBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Coupon> coupons;

		public ArrayList<Coupon> getCoupons() {
			return coupons;
		}
	}

	/**
	 * One coupon. Status 1 is shown as no longer valid; 0 and 2 as valid.
	 */
	public static class Coupon implements Serializable {
		private String id;
		private String name;
		/**
		 * price is a String rather than a number, so comparing or adding amounts needs parsing
		 * first.
		 */
		private String price;
		private String title;
		private String period;
		/**
		 * status defaults to 0 when it is not set, which counts as a valid coupon.
		 */
		private int status;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public String getPeriod() {
			return period;
		}

		public int getStatus() {
			return status;
		}
	}
}
