/*
 * Holds a subordinate partner response: data carries a list of Partner entries and a total count,
 * both readable only through getters.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 下级合伙人
 */
public class ChildPartnerBean extends BaseBean {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -6278143819782344998L;
		private ArrayList<Partner> partners;
		private int total;

		public ArrayList<Partner> getPartners() {
			return partners;
		}

		public int getTotal() {
			return total;
		}
	}

	/**
	 * Partner is an inner class, not static, so every instance holds a reference to an enclosing
	 * ChildPartnerBean.
	 */
	public class Partner implements Serializable {
		private String partnerfrom;
		private String nickname;
		private String headimageurl;
		private String createtime;
		private int ispartner;

		public String getPartnerfrom() {
			return partnerfrom;
		}

		public String getNickname() {
			return nickname;
		}

		public String getHeadimageurl() {
			return headimageurl;
		}

		public String getCreatetime() {
			return createtime;
		}

		public int getIspartner() {
			return ispartner;
		}

	}
}
