package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Trade/TradeComment: the products of an order to be evaluated.
 */
public class OrderEvaluateBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String tradeid;
		private ArrayList<orderItem> items;

		public String getTradeid() {
			return tradeid;
		}

		public ArrayList<orderItem> getItems() {
			return items;
		}
	}

	/**
	 * One product to evaluate. score, scorecontent and the picture list item are filled in on the
	 * screen, so item starts empty rather than null.
	 */
	public static class orderItem implements Serializable {
		private String orderid;
		private int productid;
		private int skuid;
		private String productname;
		private String skutitle;
		private String image;
		private String price;
		private String count;
		private int score;
		private String scorecontent;
		private ArrayList<String> item = new ArrayList<String>();

		public String getOrderid() {
			return orderid;
		}

		public int getProductid() {
			return productid;
		}

		public int getSkuid() {
			return skuid;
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

		public String getCount() {
			return count;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public String getScorecontent() {
			return scorecontent;
		}

		public void setScorecontent(String scorecontent) {
			this.scorecontent = scorecontent;
		}

		public ArrayList<String> getItem() {
			return item;
		}
	}
}
