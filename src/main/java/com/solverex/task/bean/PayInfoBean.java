/*
 * Wraps one Data whose only value is the amount due, kept as a String that is null when unset;
 * setData is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * The amount to pay for an order.
 */
public class PayInfoBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String total;

		public String getTotal() {
			return total;
		}
	}
}
