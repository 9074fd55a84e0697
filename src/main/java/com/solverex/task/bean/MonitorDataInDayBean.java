package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of TrendChart/MonitorDataInDay: one day's readings with the report and advice lines.
 */
public class MonitorDataInDayBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Bps> bps;
		private ArrayList<Glus> glus;
		private ArrayList<String> report;
		private ArrayList<String> advice;

		public ArrayList<Bps> getBps() {
			return bps;
		}

		public ArrayList<Glus> getGlus() {
			return glus;
		}

		public ArrayList<String> getReport() {
			return report;
		}

		public ArrayList<String> getAdvice() {
			return advice;
		}

		/**
		 * A blood pressure reading. Each _sta is 0 normal, 1 too high or -1 too low.
		 */
		public static class Bps implements Serializable {
			private int sys;
			private int sys_sta;
			private int dia;
			private int dia_sta;
			private int pul;
			private int pul_sta;
			private String time;

			public int getSys() {
				return sys;
			}

			public int getSys_sta() {
				return sys_sta;
			}

			public int getDia() {
				return dia;
			}

			public int getDia_sta() {
				return dia_sta;
			}

			public int getPul() {
				return pul;
			}

			public int getPul_sta() {
				return pul_sta;
			}

			public String getTime() {
				return time;
			}
		}

		/**
		 * A blood sugar reading. state 2 is before a meal; glu_sta is 0 normal, 1 too high or -1
		 * too low.
		 */
		public static class Glus implements Serializable {
			private float glu;
			private int glu_sta;
			private int state;
			private String time;

			public float getGlu() {
				return glu;
			}

			public int getGlu_sta() {
				return glu_sta;
			}

			public int getState() {
				return state;
			}

			public String getTime() {
				return time;
			}
		}
	}
}
