package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A moment with its comments. The moment itself has the same form as in the moment lists.
 */
public class MomentDetailBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private SocialGroupListBean.Moment moment;
		private ArrayList<Comment> comments;

		public SocialGroupListBean.Moment getMoment() {
			return moment;
		}

		public ArrayList<Comment> getComments() {
			return comments;
		}
	}

	/**
	 * One comment. candel tells whether the user may delete it.
	 */
	public static class Comment implements Serializable {
		private int commentid;
		private String name;
		private String content;
		private String time;
		private int likecount;
		private boolean mylike;
		private boolean candel;

		public int getCommentid() {
			return commentid;
		}

		public String getName() {
			return name;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public int getLikecount() {
			return likecount;
		}

		public void setLikecount(int likecount) {
			this.likecount = likecount;
		}

		public boolean isMylike() {
			return mylike;
		}

		public void setMylike(boolean mylike) {
			this.mylike = mylike;
		}

		public boolean isCandel() {
			return candel;
		}
	}
}
