/*
 * Holds the full detail of one order in a single Data. It carries status codes with their display
 * text, money amounts as Strings, the receiver, the latest Ship step, the invoice fields, a
 * timestamp for each stage, and the products grouped into Branches. Branches reuse
 * MyOrderBean.Orders for their products, so a product row in the order list and in the detail
 * share one type, and any change to Orders reaches both beans. setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Trade/TradeDetailV2: one order with its products, shipping, invoice and time line.
 */
public class OrderDetailsBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String tradeid;
		/**
		 * status is the numeric state and cnstatus is the text for it; both arrive as sent, and
		 * neither is derived from the other here.
		 */
		private int status;
		private String cnstatus;
		/**
		 * The refund state sits in its own two ints, apart from status, so one Data can carry an
		 * order state and a refund state together.
		 */
		private int refundstatus;
		private int refunddetailstatus;
		/**
		 * paytype is an int code and paymenttype a String; the class keeps both without linking
		 * them.
		 */
		private int paytype;
		private String paymenttype;
		/**
		 * The amounts are Strings, so no arithmetic happens here; a reader that needs numbers must
		 * parse them and handle null.
		 */
		private String totalprice;
		private String shippingprice;
		private String shippingname;
		private String shippingmobile;
		private String shipaddr;
		private Ship ship;
		private String invoicetype;
		private String invoicetitle;
		private String invoicecontent;
		private String remark;
		/**
		 * Each stage has its own String, and a stage left unset reads as null.
		 */
		private String createdon;
		private String paymenton;
		private String shippingon;
		private String finishon;
		private String closeon;
		private boolean iscontainrx;
		private ArrayList<Branches> branches;

		public String getTradeid() {
			return tradeid;
		}

		public int getStatus() {
			return status;
		}

		public String getCnstatus() {
			return cnstatus;
		}

		public int getRefundstatus() {
			return refundstatus;
		}

		public int getRefunddetailstatus() {
			return refunddetailstatus;
		}

		public int getPaytype() {
			return paytype;
		}

		public String getPaymenttype() {
			return paymenttype;
		}

		public String getTotalprice() {
			return totalprice;
		}

		public String getShippingprice() {
			return shippingprice;
		}

		public String getShippingname() {
			return shippingname;
		}

		public String getShippingmobile() {
			return shippingmobile;
		}

		public String getShipaddr() {
			return shipaddr;
		}

		public Ship getShip() {
			return ship;
		}

		public String getInvoicetype() {
			return invoicetype;
		}

		public String getInvoicetitle() {
			return invoicetitle;
		}

		public String getInvoicecontent() {
			return invoicecontent;
		}

		public String getRemark() {
			return remark;
		}

		public String getCreatedon() {
			return createdon;
		}

		public String getPaymenton() {
			return paymenton;
		}

		public String getShippingon() {
			return shippingon;
		}

		public String getFinishon() {
			return finishon;
		}

		public String getCloseon() {
			return closeon;
		}

		public boolean iscontainrx() {
			return iscontainrx;
		}

		public ArrayList<Branches> getBranches() {
			return branches;
		}
	}

	/**
	 * The latest logistics step of the order.
	 */
	public static class Ship implements Serializable {
		private String content;
		/**
		 * time is kept as the String sent and is not parsed here.
		 */
		private String time;

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}
	}

	/**
	 * The products of the order that ship from one branch.
	 */
	public static class Branches implements Serializable {
		private String title;
		/**
		 * Typed as MyOrderBean.Orders, so each row carries a productid, name, sku title, image,
		 * price and count, but no skuid.
		 */
		private ArrayList<MyOrderBean.Orders> products;

		public String getTitle() {
			return title;
		}

		public ArrayList<MyOrderBean.Orders> getProducts() {
			return products;
		}
	}
}
