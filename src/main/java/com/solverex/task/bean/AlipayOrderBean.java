package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Pay/Alipay: the signed order string handed to the Alipay SDK.
 */
public class AlipayOrderBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String signed;

		public String getSigned() {
			return signed;
		}
	}
}
