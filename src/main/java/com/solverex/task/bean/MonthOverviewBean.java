package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of TrendChart/OverView: which days of a month have readings.
 */
public class MonthOverviewBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<OverView> overview;

		public ArrayList<OverView> getOverview() {
			return overview;
		}

		/**
		 * One day. Each flag is -1 for no data, 0 for abnormal data or 1 for normal data.
		 */
		public static class OverView implements Serializable {
			private int day;
			private int bp;
			private int glu;
			private int hr;

			public int getDay() {
				return day;
			}

			public int isBp() {
				return bp;
			}

			public int isGlu() {
				return glu;
			}

			public int isHr() {
				return hr;
			}
		}
	}
}
