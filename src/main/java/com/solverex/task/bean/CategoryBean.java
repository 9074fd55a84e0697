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
	}
}
