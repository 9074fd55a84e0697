/*
 * Carries an order summary for a chat message: Data holds the trade id, time and image. Unlike the
 * other beans' Data, it has setters, so callers can build or change the summary themselves.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of ShopV2/TradeSimpleInfo: the order summary sent into a customer service chat.
 */
public class IMinfoBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String tradeid;
		private String time;
		private String image;

		public String getTradeid() {
			return tradeid;
		}

		public void setTradeid(String tradeid) {
			this.tradeid = tradeid;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}
	}
}
