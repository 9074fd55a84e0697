package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Trade/TradesV2: one page of the user's orders.
 */
public class MyOrderBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Trades> trades;

		public ArrayList<Trades> getTrades() {
			return trades;
		}
	}

	/**
	 * One order. type selects the buttons shown for it.
	 */
	public static class Trades implements Serializable {
		private String tradeid;
		private int type;
		private int status;
		private String cnstatus;
		private String totalprice;
		private ArrayList<Orders> orders;

		public String getTradeid() {
			return tradeid;
		}

		/** The button of the order row that was tapped (OrderView sets it before posting the trade). */
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getStatus() {
			return status;
		}

		public String getCnstatus() {
			return cnstatus;
		}

		public String getTotalprice() {
			return totalprice;
		}

		public ArrayList<Orders> getOrders() {
			return orders;
		}
	}

	/**
	 * One product of an order.
	 */
	public static class Orders implements Serializable {
		private int productid;
		private String productname;
		private String skutitle;
		private String image;
		private String price;
		private int count;

		public int getProductid() {
			return productid;
		}

		public String getProductname() {
			return productname;
		}

		public String getSkutitle() {
			return skutitle;
		}

		public String getImage() {
			return image;
		}

		public String getPrice() {
			return price;
		}

		public int getCount() {
			return count;
		}
	}
}
