package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of HomePage/Score: the user's score, rank and the score rules.
 */
public class MyScoreBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private String nickname;
		private String customermobile;
		private int customerlevel;
		private String score;
		private String rank;
		private ArrayList<Score> listscore;

		public String getNickname() {
			return nickname;
		}

		public String getCustomermobile() {
			return customermobile;
		}

		public int getCustomerlevel() {
			return customerlevel;
		}

		public String getScore() {
			return score;
		}

		public String getRank() {
			return rank;
		}

		public ArrayList<Score> getListscore() {
			return listscore;
		}
	}

	/**
	 * One score rule. istitle is not sent by the server; the screen sets it on the first rule of
	 * each reward type.
	 */
	public static class Score implements Serializable {
		private int rewardtype;
		private String remark;
		private String getscore;
		private int scoreceiling;
		private boolean istitle;

		public int getRewardtype() {
			return rewardtype;
		}

		public String getRemark() {
			return remark;
		}

		public String getGetscore() {
			return getscore;
		}

		public int getScoreceiling() {
			return scoreceiling;
		}

		public boolean istitle() {
			return istitle;
		}

		public void setIstitle(boolean istitle) {
			this.istitle = istitle;
		}
	}
}
