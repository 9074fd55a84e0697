package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Blood pressure readings of a care.
 */
public class BpsDataBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Bps> bps;

		public ArrayList<Bps> getBps() {
			return bps;
		}
	}

	/**
	 * One reading. isme tells whether the user entered it, and the dataid-isme pair identifies it
	 * for deletion.
	 */
	public static class Bps implements Serializable {
		private String dataid;
		private int sys;
		private int dia;
		private int pul;
		private String test;
		private String isme;
		private long unixtime;

		public String getDataid() {
			return dataid;
		}

		public int getSys() {
			return sys;
		}

		public int getDia() {
			return dia;
		}

		public int getPul() {
			return pul;
		}

		public String getTest() {
			return test;
		}

		public String getIsme() {
			return isme;
		}

		public long getUnixtime() {
			return unixtime;
		}
	}
}
