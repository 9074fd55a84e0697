package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Account/AbnormalTips: the user's two alert settings, for abnormal readings and for a
 * forgotten meter.
 */
public class AbnormalTipsBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private boolean abnormal;
		private boolean meter;

		public boolean isAbnormal() {
			return abnormal;
		}

		public boolean isMeter() {
			return meter;
		}
	}
}
