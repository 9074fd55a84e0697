/*
 * Holds an order preview in one Data that reuses types from other beans: AddressBean.Address for
 * the receiver and ShopCartBean.Branch for the grouped products. ReloadPreTradeBean also uses the
 * Shipping and PayMthod classes defined here, and its Data carries the same shippings, paymthods
 * and tradetotal, so those three parts have the same types in both beans. Coupon ids are Strings,
 * while shipping and payment ids are ints.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the order preview requests: address, products, shipping, payment and coupon choices and
 * the totals.
 */
public class SCPreViewBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private AddressBean.Address address;
		private ArrayList<ShopCartBean.Branch> shoppingcarts;
		private ArrayList<Shipping> shippings;
		private ArrayList<PayMthod> paymthods;
		private ArrayList<Coupon> coupons;
		/**
		 * productcount is an int, while both totals are Strings; producttotal and tradetotal are
		 * separate values, and neither is computed from the other here.
		 */
		private int productcount;
		private String producttotal;
		private String tradetotal;

		public AddressBean.Address getAddress() {
			return address;
		}

		public ArrayList<ShopCartBean.Branch> getShoppingcarts() {
			return shoppingcarts;
		}

		public ArrayList<Shipping> getShippings() {
			return shippings;
		}

		public ArrayList<PayMthod> getPaymthods() {
			return paymthods;
		}

		public ArrayList<Coupon> getCoupons() {
			return coupons;
		}

		public int getProductcount() {
			return productcount;
		}

		public String getProducttotal() {
			return producttotal;
		}

		public String getTradetotal() {
			return tradetotal;
		}
	}

	public static class Shipping implements Serializable {
		private int id;
		private String name;
		/**
		 * The shipping price is a String and is not added into tradetotal here.
		 */
		private String price;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}
	}

	public static class PayMthod implements Serializable {
		private int id;
		private String name;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Unlike the int ids of Shipping and PayMthod, this id is a String, so it must be compared
	 * with equals.
	 */
	public static class Coupon implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
