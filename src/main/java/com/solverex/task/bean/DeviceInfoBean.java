/*
 * Holds a device detail response whose data carries product id, name, model, image, imei and time.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * 设备详情bean
 */
public class DeviceInfoBean extends BaseBean {
	private Data data;

	/**
	 * Every Data field is a String with a getter only, including productid and time, so no number
	 * parsing happens here.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 215832123279219592L;
		private String productid;
		private String productname;
		private String model;
		private String image;
		private String imei;
		private String time;

		public String getTime() {
			return time;
		}

		public String getProductid() {
			return productid;
		}

		public String getImage() {
			return image;
		}

		public String getProductname() {
			return productname;
		}

		public String getModel() {
			return model;
		}

		public String getImei() {
			return imei;
		}

	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

}
