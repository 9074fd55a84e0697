/*
 * Wraps three ints, one for each partner level, and an unset level reads as 0. No total is stored;
 * it is the sum of the three getters, for example 3 + 5 + 0 = 8.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Fx/GetPartners: the number of partners on each of the three levels.
 */
public class PartnersCountBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int firstpartnersquantity;
		private int secondpartnersquantity;
		private int thirdpartnersquantity;

		public int getFirstpartnersquantity() {
			return firstpartnersquantity;
		}

		public int getSecondpartnersquantity() {
			return secondpartnersquantity;
		}

		public int getThirdpartnersquantity() {
			return thirdpartnersquantity;
		}
	}
}
