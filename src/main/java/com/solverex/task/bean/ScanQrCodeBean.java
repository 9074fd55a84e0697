package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of HomePage/QRCode: what a scanned code means. type selects the action and content is its
 * argument.
 */
public class ScanQrCodeBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int type;
		private String content;

		public int getType() {
			return type;
		}

		public String getContent() {
			return content;
		}
	}
}
