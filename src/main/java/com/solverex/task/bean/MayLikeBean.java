/*
 * Lists products the user may like: Data wraps the Product entries, each with an id, title,
 * description, image, a double price and a sale count. Its fields differ from
 * HomeMoreThingBean.Product, with title and description in place of productname, so the two types
 * are not interchangeable.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ShopV2/MayLike: products the user may like.
 */
public class MayLikeBean extends BaseBean {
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
		private String title;
		private String description;
		private String image;
		private double price;
		/**
		 * salecount is an int, so an unset count reads as 0.
		 */
		private int salecount;

		public int getProductid() {
			return productid;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}

		public double getPrice() {
			return price;
		}

		public int getSalecount() {
			return salecount;
		}
	}
}
