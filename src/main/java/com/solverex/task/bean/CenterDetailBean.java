/*
 * Holds the personal centre header response: data carries icon, nickname, mobile, level, growth, a
 * growthrole integer list, score and url.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人中心上部分bean
 */
public class CenterDetailBean extends BaseBean {

	private Data	data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Data has getters only, so no method of this class assigns its fields; level and growth
	 * default to 0 and the rest to null.
	 */
	public static class Data implements Serializable {
		private static final long	serialVersionUID	= 1L;
		private String				icon;
		private String				nickname;
		private String				mobile;
		private int					level;
		private int					growth;
		private ArrayList<Integer>	growthrole;
		private String				score;
		private String				url;

		public String getIcon() {
			return icon;
		}

		public String getNickname() {
			return nickname;
		}

		public String getMobile() {
			return mobile;
		}

		public String getScore() {
			return score;
		}

		public int getGrowth() {
			return growth;
		}

		public int getLevel() {
			return level;
		}

		public ArrayList<Integer> getGrowthrole() {
			return growthrole;
		}

		public String getUrl() {
			return url;
		}

	}

}
