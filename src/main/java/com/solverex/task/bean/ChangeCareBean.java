package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Account/ChangeBestCare: the id of the new default care.
 */
public class ChangeCareBean extends BaseBean {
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
