package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Common/UploadImage: the addresses of the uploaded pictures.
 */
public class UploadPicBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<String> url;

		public ArrayList<String> getUrl() {
			return url;
		}
	}
}
