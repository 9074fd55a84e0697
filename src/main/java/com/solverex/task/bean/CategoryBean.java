/*
 * Holds one category's product list for the old market screens: Data wraps the Product rows, each
 * with an id, name, image and price, inside BaseBean's status envelope.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Shop/Category: the products of one category (old market screens).
 */
public class CategoryBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Product> products;

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	public static class Product implements Serializable {
		private int productid;
		private String productname;
		private String image;
		/**
		 * price is a double, so binary rounding shows up in sums and the value needs formatting
		 * before display.
		 */
		private double price;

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
	}
}
