package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A moment with its comments.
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
		private Moment moment;
		private ArrayList<Comment> comments;

		public Moment getMoment() {
			return moment;
		}

		public ArrayList<Comment> getComments() {
			return comments;
		}
	}

	/**
	 * The moment itself, with the same fields as SocialGroupListBean.Moment.
	 */
	public static class Moment implements Serializable {
		private int id;
		private String content;
		private String hot;
		private boolean allowcomment;
		private int commentcount;
		private int likecount;
		private boolean mylike;
		private ArrayList<String> images;
		private boolean candel;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getContent() {
			return content;
		}

		public String getHot() {
			return hot;
		}

		public boolean isAllowcomment() {
			return allowcomment;
		}

		public int getCommentcount() {
			return commentcount;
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

		public ArrayList<String> getImages() {
			return images;
		}

		public boolean isCandel() {
			return candel;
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
