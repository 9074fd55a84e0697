/*
 * Summarises the user's "my" page as one Data object: profile text (nickname, icon, level), an int
 * care value, collection and shopping-cart values kept as text, the int hasmygoldenmessage and
 * messageheadimage.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * The "my" page summary: profile, counts and the red-dot state of the money item.
 */
public class CustomerCenterBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String nickname;
		private String icon;
		private String level;
		/**
		 * care is an int while collection and shoppingcart are Strings, so code reading them must
		 * handle the types apart.
		 */
		private int care;
		private String collection;
		private String shoppingcart;
		private int hasmygoldenmessage;
		private String messageheadimage;

		public String getNickname() {
			return nickname;
		}

		public String getIcon() {
			return icon;
		}

		public String getLevel() {
			return level;
		}

		public int getCare() {
			return care;
		}

		public String getCollection() {
			return collection;
		}

		public String getShoppingcart() {
			return shoppingcart;
		}

		public int getHasmygoldenmessage() {
			return hasmygoldenmessage;
		}

		public String getMessageheadimage() {
			return messageheadimage;
		}
	}
}
