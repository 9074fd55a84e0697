/*
 * Lists the top-level categories for the left column: Data holds the Category entries, each an id,
 * a title and an int type, inside BaseBean's status envelope.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The top-level categories, shown as the list on the left.
 */
public class CategoryLabelBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Category> items;

		public ArrayList<Category> getItems() {
			return items;
		}
	}

	public static class Category implements Serializable {
		/**
		 * categoryid is a primitive int, so a missing id reads as 0 rather than null.
		 */
		private int categoryid;
		private String title;
		private int type;

		public int getCategoryid() {
			return categoryid;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}
	}
}
