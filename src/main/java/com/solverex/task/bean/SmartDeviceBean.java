/*
 * Groups products under keywords: Data holds Items, and each Item holds a keyword String and its
 * products. price and salecount are Strings as sent, so sorting or summing them needs parsing
 * first, while productid is an int that reads 0 when unset. setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The smart device products, grouped by keyword.
 */
public class SmartDeviceBean extends BaseBean {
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
		private String keyword;
		private ArrayList<Product> products;

		public String getKeyword() {
			return keyword;
		}

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	public static class Product implements Serializable {
		private int productid;
		private String productname;
		private String image;
		private String price;
		private String salecount;

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public String getImage() {
			return image;
		}

		public String getPrice() {
			return price;
		}

		public String getSalecount() {
			return salecount;
		}
	}
}
