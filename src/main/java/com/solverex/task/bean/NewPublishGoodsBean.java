/*
 * Carries new products in sections, each holding a time label and its products. In Product, time
 * and isFirstRow are the only fields with setters, so a flat product list built from the sections
 * can still carry each section's label and mark where each section starts. Every other field is
 * read-only once the object is built.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ShopV2/NewPublish: new products grouped by publish time.
 */
public class NewPublishGoodsBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Section> sections;

		public ArrayList<Section> getSections() {
			return sections;
		}
	}

	public static class Section implements Serializable {
		/**
		 * Copying this label into each Product with setTime lets a flattened list keep the label
		 * without a reference back to its Section.
		 */
		private String time;
		private ArrayList<Product> products;

		public String getTime() {
			return time;
		}

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	/**
	 * One product. isFirstRow and time are set by the screen on the first product of a section.
	 */
	public static class Product implements Serializable {
		private int productid;
		private String productname;
		private String image;
		/**
		 * Unlike the String prices in most beans here, this price is a double and reads as 0.0
		 * when unset.
		 */
		private double price;
		private String time;
		/**
		 * Starts false, so any product that is not marked stays an ordinary row.
		 */
		private boolean isFirstRow;

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public String getImage() {
			return image;
		}

		public double getPrice() {
			return price;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public boolean isFirstRow() {
			return isFirstRow;
		}

		public void setIsFirstRow(boolean isFirstRow) {
			this.isFirstRow = isFirstRow;
		}
	}
}
