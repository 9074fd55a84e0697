/*
 * Holds a favourites response split into two lists, nearby and monthago, of Collection entries
 * with product id, title, price, image address and collection time.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 收藏列表
 */
public class CollectionListBean extends BaseBean implements Serializable {
	/**
	 * The bean, Data and Collection each pin a serialVersionUID, so editing these classes does not
	 * change their serialized UID.
	 */
	private static final long serialVersionUID = -3288837338239580790L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -1327814974869987812L;
		private ArrayList<Collection> nearby;
		private ArrayList<Collection> monthago;

		public ArrayList<Collection> getNearby() {
			return nearby;
		}

		public void setNearby(ArrayList<Collection> nearby) {
			this.nearby = nearby;
		}

		public ArrayList<Collection> getMonthago() {
			return monthago;
		}

		public void setMonthago(ArrayList<Collection> monthago) {
			this.monthago = monthago;
		}

	}

	/**
	 * Collection is an inner class, not static, so each instance holds a reference to its
	 * enclosing CollectionListBean, and serializing one also writes that bean.
	 */
	public class Collection implements Serializable {

		private static final long serialVersionUID = -8356276778970654860L;
		/**
		 * productid is an int while sellingprice and collectiontime are Strings, so price and time
		 * text is kept exactly as set.
		 */
		private int productid;
		private String producttitle;
		private String sellingprice;
		private String imageaddress;
		private String collectiontime;

		public int getProductid() {
			return productid;
		}

		public void setProductid(int productid) {
			this.productid = productid;
		}

		public String getProducttitle() {
			return producttitle;
		}

		public void setProducttitle(String producttitle) {
			this.producttitle = producttitle;
		}

		public String getSellingprice() {
			return sellingprice;
		}

		public void setSellingprice(String sellingprice) {
			this.sellingprice = sellingprice;
		}

		public String getImageaddress() {
			return imageaddress;
		}

		public void setImageaddress(String imageaddress) {
			this.imageaddress = imageaddress;
		}

		public String getCollectiontime() {
			return collectiontime;
		}

		public void setCollectiontime(String collectiontime) {
			this.collectiontime = collectiontime;
		}

	}
}
