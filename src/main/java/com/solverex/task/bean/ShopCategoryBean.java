/*
 * Wraps one Data with a list of categories, each an int id and a name. The list is null, not
 * empty, when unset, and setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Shop/AllCategory: all categories (old market screens).
 */
public class ShopCategoryBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Category> categories;

		public ArrayList<Category> getCategories() {
			return categories;
		}
	}

	public static class Category implements Serializable {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
