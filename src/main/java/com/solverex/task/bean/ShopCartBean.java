/*
 * Holds the cart as a Data with branches and a free-shipping limit; each Branch holds its
 * products, and each Product holds its sku, price, count, stock and gifts. SCPreViewBean reuses
 * Branch and Product, so a change here reaches the preview too. In Product, ischeck is the only
 * field with a setter, so the selection can change locally without a new reply.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of ShoppingCart/Get: the cart's products grouped by branch.
 */
public class ShopCartBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Branch> branches;
		/**
		 * Kept as a String, as in ProductDetailBean, so it must be parsed before it can be
		 * compared with a cart total.
		 */
		private String freeshiplimit;

		public ArrayList<Branch> getBranches() {
			return branches;
		}

		public String getFreeshiplimit() {
			return freeshiplimit;
		}
	}

	/**
	 * The products of one branch. A disabled branch holds products that can no longer be bought.
	 */
	public static class Branch implements Serializable {
		private String title;
		/**
		 * Read through isenabled(); it is false when unset, so a branch that lacks the flag counts
		 * as disabled.
		 */
		private boolean isenabled;
		private ArrayList<Product> products;

		public String getTitle() {
			return title;
		}

		public boolean isenabled() {
			return isenabled;
		}

		public ArrayList<Product> getProducts() {
			return products;
		}
	}

	public static class Product implements Serializable {
		/**
		 * scid is an id separate from productid and skuid, and nothing here relates them.
		 */
		private int scid;
		private int productid;
		private String productname;
		private int skuid;
		private String skutitle;
		private String image;
		private String sellingprice;
		/**
		 * count and stock are both ints, and nothing here checks one against the other; count 5
		 * with stock 3 is kept as is.
		 */
		private int count;
		private int stock;
		/**
		 * The selection flag starts false, and setIscheck changes only this object.
		 */
		private boolean ischeck;
		private boolean isrx;
		/**
		 * The gifts reuse ProductDetailBean.Gift, so they share that type with the product detail
		 * page.
		 */
		private ArrayList<ProductDetailBean.Gift> gifts;

		public int getScid() {
			return scid;
		}

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public int getSkuid() {
			return skuid;
		}

		public String getSkutitle() {
			return skutitle;
		}

		public String getImage() {
			return image;
		}

		public String getSellingprice() {
			return sellingprice;
		}

		public int getCount() {
			return count;
		}

		public int getStock() {
			return stock;
		}

		public boolean ischeck() {
			return ischeck;
		}

		public void setIscheck(boolean ischeck) {
			this.ischeck = ischeck;
		}

		public boolean isrx() {
			return isrx;
		}

		public ArrayList<ProductDetailBean.Gift> getGifts() {
			return gifts;
		}
	}
}
