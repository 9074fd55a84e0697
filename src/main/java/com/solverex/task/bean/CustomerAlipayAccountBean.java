/*
 * Holds a customer payment account response: data carries a list of AlipayItem entries with id,
 * account, name, mobile and an iscommonuse int.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 客户支付宝账户信息
 */
public class CustomerAlipayAccountBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<AlipayItem> alipayitem;

		public ArrayList<AlipayItem> getAlipayitem() {
			return alipayitem;
		}
	}

	public class AlipayItem implements Serializable {
		private int id;
		private String alipayaccount;
		private String alipayname;
		private String mobile;
		private int iscommonuse;

		public int getId() {
			return id;
		}

		public String getAlipayaccount() {
			return alipayaccount;
		}

		public String getAlipayname() {
			return alipayname;
		}

		public String getMobile() {
			return mobile;
		}

		public int getIscommonuse() {
			return iscommonuse;
		}

		/**
		 * iscommonuse is the only AlipayItem field with a setter, so it is the one value callers
		 * can change after the bean is filled.
		 */
		public void setIscommonuse(int iscommonuse) {
			this.iscommonuse = iscommonuse;
		}

	}
}
