package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Trade/ReloadPreTradeV2: shipping and payment choices and the new total of a cart order.
 */
public class ReloadPreTradeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<SCPreViewBean.Shipping> shippings;
		private ArrayList<SCPreViewBean.PayMthod> paymthods;
		private String tradetotal;

		public ArrayList<SCPreViewBean.Shipping> getShippings() {
			return shippings;
		}

		public ArrayList<SCPreViewBean.PayMthod> getPaymthods() {
			return paymthods;
		}

		public String getTradetotal() {
			return tradetotal;
		}
	}
}
