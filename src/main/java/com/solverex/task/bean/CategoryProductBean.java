package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Banners and products of one category (old market screens).
 */
public class CategoryProductBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Banner> banners;
		private ArrayList<Product> products;

		public ArrayList<Banner> getBanners() {
			return banners;
		}

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	/**
	 * Type 1 opens a product whose id is content; any other type opens content as a web page.
	 */
	public static class Banner implements Serializable {
		private int type;
		private String image;
		private String content;

		public int getType() {
			return type;
		}

		public String getImage() {
			return image;
		}

		public String getContent() {
			return content;
		}
	}

	public static class Product implements Serializable {
		private int productid;
		private String productname;
		private String image;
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
