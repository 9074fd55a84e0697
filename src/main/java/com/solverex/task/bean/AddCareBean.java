package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of adding a care: the id of the new care.
 */
public class AddCareBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int careid;

		public int getCareid() {
			return careid;
		}
	}
}
