/*
 * Holds the day's flash sales as a Data with one servertime and a list of Time slots, each with
 * texts, a status, a remaintime and its products. Because servertime sits beside the slots, every
 * slot's countdown uses the same reference value; for example, remaintime 5000 with servertime
 * 2000 gives 3000. In Product, remindstatus is the only field with a setter, so a reminder can be
 * toggled locally.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The flash sales of the day, one time slot after another.
 */
public class TodayBuyingBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		/**
		 * This is a long, as remaintime is, so large time values fit where an int could overflow.
		 */
		private long servertime;
		private ArrayList<Time> times;

		public long getServertime() {
			return servertime;
		}

		public ArrayList<Time> getTimes() {
			return times;
		}
	}

	/**
	 * One time slot. status selects how the slot is shown; its countdown is remaintime minus
	 * servertime.
	 */
	public static class Time implements Serializable {
		private String title;
		private String subtitle;
		private int status;
		private long remaintime;
		private ArrayList<Product> products;

		public String getTitle() {
			return title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public int getStatus() {
			return status;
		}

		public long getRemaintime() {
			return remaintime;
		}

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	/**
	 * One product of a slot. remindstatus 1 means a reminder is set.
	 */
	public static class Product implements Serializable {
		private int productid;
		private String productname;
		private String image;
		private String sellingprice;
		private String originalprice;
		private String soldcount;
		/**
		 * soldpercent is an int and soldcount a String; nothing here derives one from the other.
		 */
		private int soldpercent;
		/**
		 * A product has its own status, separate from the status of its slot.
		 */
		private int status;
		/**
		 * An unset value reads as 0, which is not the value meaning a reminder is set, so an unset
		 * product shows no reminder.
		 */
		private int remindstatus;

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public String getImage() {
			return image;
		}

		public String getSellingprice() {
			return sellingprice;
		}

		public String getOriginalprice() {
			return originalprice;
		}

		public String getSoldcount() {
			return soldcount;
		}

		public int getSoldpercent() {
			return soldpercent;
		}

		public int getStatus() {
			return status;
		}

		public int getRemindstatus() {
			return remindstatus;
		}

		public void setRemindstatus(int remindstatus) {
			this.remindstatus = remindstatus;
		}
	}
}
