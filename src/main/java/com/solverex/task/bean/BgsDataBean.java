/*
 * Holds a glucose readings response: data wraps a list of Bgs entries, each with a unix time, a
 * string id, a float reading, an int state and two string fields.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图表(血糖监测) 请求bean
 */
public class BgsDataBean extends BaseBean {

	/**
	 * Null until setData is called, so the list cannot be reached before then.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data and Bgs declare no serialVersionUID, so Java computes one from the class structure and
	 * editing either class changes it.
	 */
	public static class Data implements Serializable {

		private ArrayList<Bgs> bgs;

		public ArrayList<Bgs> getBgs() {
			return bgs;
		}

		public void setBgs(ArrayList<Bgs> bgs) {
			this.bgs = bgs;
		}

	}

	/**
	 * One glucose reading. Bgs is a static nested class, independent of any enclosing bean; the
	 * test and isme fields are kept as strings.
	 */
	public static class Bgs implements Serializable {
		private long unixtime;
		private String dataid;
		/**
		 * bloodglu and bgstate default to 0 when never set, while the string fields default to
		 * null.
		 */
		private float bloodglu;
		private int bgstate;
		private String test;
		private String isme;

		public long getUnixtime() {
			return unixtime;
		}

		public void setUnixtime(long unixtime) {
			this.unixtime = unixtime;
		}

		public String getDataid() {
			return dataid;
		}

		public void setDataid(String dataid) {
			this.dataid = dataid;
		}

		public float getBloodglu() {
			return bloodglu;
		}

		public void setBloodglu(float bloodglu) {
			this.bloodglu = bloodglu;
		}

		public int getBgstate() {
			return bgstate;
		}

		public void setBgstate(int bgstate) {
			this.bgstate = bgstate;
		}

		public String getTest() {
			return test;
		}

		public void setTest(String test) {
			this.test = test;
		}

		public String getIsme() {
			return isme;
		}

		public void setIsme(String isme) {
			this.isme = isme;
		}
	}
}
