/*
 * Groups condition-specific products by child category. Data holds the Child entries, each a
 * childcategory name with its own Products list, so a screen walks two levels to reach an item.
 * Each Products entry has an id, full and short titles, an image, a price, a sale count and a gift
 * flag.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The products for high blood pressure or high blood sugar, grouped by child category.
 */
public class HighBloodProductBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Child> child;

		public ArrayList<Child> getChild() {
			return child;
		}
	}

	public static class Child implements Serializable {
		private String childcategory;
		private ArrayList<Products> products;

		public String getChildcategory() {
			return childcategory;
		}

		public ArrayList<Products> getProducts() {
			return products;
		}
	}

	public static class Products implements Serializable {
		private int productid;
		private String producttitle;
		private String productshorttitle;
		private String image;
		/**
		 * price is a String here, unlike the double prices of CategoryBean and HomeMoreThingBean,
		 * so display code takes it as text.
		 */
		private String price;
		private int salecount;
		private boolean iscontaingift;

		public int getProductid() {
			return productid;
		}

		public String getProducttitle() {
			return producttitle;
		}

		public String getProductshorttitle() {
			return productshorttitle;
		}

		public String getImage() {
			return image;
		}

		public String getPrice() {
			return price;
		}

		public int getSalecount() {
			return salecount;
		}

		public boolean iscontaingift() {
			return iscontaingift;
		}
	}
}
