/*
 * Describes a grid of subcategory tiles: Data holds the Item list, and each Item pairs a
 * subcategory id with the title and image drawn on its tile plus an int type code.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The subcategories of a category, shown as a grid of tiles.
 */
public class CategoryGridBean extends BaseBean {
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
		private int subcategoryid;
		private String title;
		private String image;
		/**
		 * type is a bare int with no values defined here; when nothing sets it, it reads as 0,
		 * Java's default.
		 */
		private int type;

		public int getSubcategoryid() {
			return subcategoryid;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public int getType() {
			return type;
		}
	}
}
