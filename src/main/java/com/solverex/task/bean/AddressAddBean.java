package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Address/AddAddress and Address/UpdateAddress: the saved address, in the form the
 * address lists use.
 */
public class AddressAddBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private AddressBean.Address address;

		public AddressBean.Address getAddress() {
			return address;
		}
	}
}
