/*
 * Holds the parsed list of bound devices: the outer bean carries one Data, Data holds the cares,
 * and each Care holds a nickname and its devices. Every nested type is Serializable, so a Data can
 * be serialized together with its cares and devices. The nested types have getters only, and
 * setData is the only setter.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Account/MyDevice: the bound devices, grouped by care.
 */
public class MyDevicesBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Care> cares;

		public ArrayList<Care> getCares() {
			return cares;
		}
	}

	public static class Care implements Serializable {
		private String nickname;
		private ArrayList<Device> device;

		public String getNickname() {
			return nickname;
		}

		public ArrayList<Device> getDevice() {
			return device;
		}
	}

	public static class Device implements Serializable {
		/**
		 * binddeviceid and deviceid are two separate Strings, and nothing here links one to the
		 * other.
		 */
		private String binddeviceid;
		private String deviceid;
		private String name;
		private String image;

		public String getBinddeviceid() {
			return binddeviceid;
		}

		public String getDeviceid() {
			return deviceid;
		}

		public String getName() {
			return name;
		}

		public String getImage() {
			return image;
		}
	}
}
