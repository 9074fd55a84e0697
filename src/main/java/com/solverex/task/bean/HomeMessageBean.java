/*
 * Carries the message center's groups: Data holds the Item entries, each with an int type, a
 * title, content and date text, and an unread count.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of HomePage/MessageV2: the message groups of the message center with their unread counts.
 */
public class HomeMessageBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Item> items;

		public ArrayList<Item> getItems() {
			return items;
		}
	}

	public static class Item implements Serializable {
		private int type;
		private String title;
		private String content;
		private String date;
		/**
		 * unread is an int that reads 0 when unset, so a missing count looks like no unread
		 * messages.
		 */
		private int unread;

		public int getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getDate() {
			return date;
		}

		public int getUnread() {
			return unread;
		}
	}
}
