/*
 * Wraps one Data with four values. balance and rule are Strings and read as null when unset, while
 * partnerquantity and vitality are ints and read as 0, so a missing count shows as zero. setData
 * is the only writer.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Fx/MyGoldenHome: balance, partner count, vitality level and the rule text.
 */
public class MyGoldenHomeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String balance;
		private int partnerquantity;
		private int vitality;
		private String rule;

		public String getBalance() {
			return balance;
		}

		public int getPartnerquantity() {
			return partnerquantity;
		}

		public int getVitality() {
			return vitality;
		}

		public String getRule() {
			return rule;
		}
	}
}
