package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of ShoppingCart/Add: the new number of items in the cart.
 */
public class AddCartBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int count;

		public int getCount() {
			return count;
		}
	}
}
