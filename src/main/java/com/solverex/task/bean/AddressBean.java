package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Address/UserShoppingAddress: the user's shipping addresses.
 */
public class AddressBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Address> list;

		public ArrayList<Address> getList() {
			return list;
		}
	}

	/**
	 * One shipping address. isSelectItem is not sent by the server; the select screen uses it for
	 * the checked row.
	 */
	public static class Address implements Serializable {
		private int id;
		private String name;
		private String mobile;
		private String address;
		private boolean isdefault;
		private boolean isSelectItem;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public String getAddress() {
			return address;
		}

		public boolean getIsdefault() {
			return isdefault;
		}

		public boolean isSelectItem() {
			return isSelectItem;
		}

		public void setIsSelectItem(boolean isSelectItem) {
			this.isSelectItem = isSelectItem;
		}
	}
}
