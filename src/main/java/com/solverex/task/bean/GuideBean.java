/*
 * Wraps a single guide page URL in Data, reached as getData().getUrl(), beside the status and msg
 * that BaseBean supplies.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * The address of the user guide page.
 */
public class GuideBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
