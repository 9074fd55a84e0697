/*
 * Carries the withdrawal home answer: the account text, its int id and the balance, all in one
 * Data object.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Fx/CashHome: the withdrawal account and the balance.
 */
public class CashHomeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data implements Serializable because it is a field of a Serializable bean; a
	 * non-serializable field object would make serializing the bean throw
	 * NotSerializableException.
	 */
	public static class Data implements Serializable {
		private String alipayaccount;
		private int alipayid;
		private String balance;

		public String getAlipayaccount() {
			return alipayaccount;
		}

		public int getAlipayid() {
			return alipayid;
		}

		public String getBalance() {
			return balance;
		}
	}
}
