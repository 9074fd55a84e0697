/*
 * Holds the answer for a single shipping address. Data carries the contact name and mobile, the
 * province, city and district ids, the detail text, the zip code and the default flag, and offers
 * only getters. Address is a separate intent form: it adds an addressid, prefixes the contact
 * fields with shipping and has no default flag.
 */
package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Address/AddressDetail: one shipping address with its area codes.
 */
public class AddressDetailBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * No setters, so code here never writes these fields; their values come from the parsed
	 * answer.
	 */
	public static class Data implements Serializable {
		private String name;
		private String mobile;
		/**
		 * Area ids are numbers, not names; an id the answer leaves out stays at the int default of
		 * 0.
		 */
		private int provinceid;
		private int cityid;
		private int districtid;
		private String detailaddress;
		private String zipcode;
		/**
		 * False unless the answer sets it.
		 */
		private boolean isdefault;

		public String getName() {
			return name;
		}

		public String getMobile() {
			return mobile;
		}

		public int getProvinceid() {
			return provinceid;
		}

		public int getCityid() {
			return cityid;
		}

		public int getDistrictid() {
			return districtid;
		}

		public String getDetailaddress() {
			return detailaddress;
		}

		public String getZipcode() {
			return zipcode;
		}

		public boolean isdefault() {
			return isdefault;
		}
	}

	/**
	 * An address as the old edit screen receives it in its intent.
	 */
	public static class Address implements Serializable {
		/**
		 * The id of the address being edited, which Data does not carry.
		 */
		private int addressid;
		private String shippingname;
		private String shippingmobile;
		private int provinceid;
		private int cityid;
		private int districtid;
		private String detailaddress;
		private String zipcode;

		public int getAddressid() {
			return addressid;
		}

		public String getShippingname() {
			return shippingname;
		}

		public String getShippingmobile() {
			return shippingmobile;
		}

		public int getProvinceid() {
			return provinceid;
		}

		public int getCityid() {
			return cityid;
		}

		public int getDistrictid() {
			return districtid;
		}

		public String getDetailaddress() {
			return detailaddress;
		}

		public String getZipcode() {
			return zipcode;
		}
	}
}
