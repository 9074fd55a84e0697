package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Topic/ExsitMessage: the numbers of new comments and new fans.
 */
public class TopicExsitMsgBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private int newcomment;
		private int newfans;

		public int getNewcomment() {
			return newcomment;
		}

		public int getNewfans() {
			return newfans;
		}
	}
}
