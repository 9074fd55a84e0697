package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Trade/Commit and Trade/BuyNowCommit: the new order's id and amount.
 */
public class SubmitTradeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String tradeid;
		private String total;

		public String getTradeid() {
			return tradeid;
		}

		public String getTotal() {
			return total;
		}
	}
}
