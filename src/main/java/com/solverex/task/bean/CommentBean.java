/*
 * Holds a product's reviews: Data carries the total and per-rating counts beside the Comment list.
 * Each Comment keeps the reviewer's icon and mobile, a rating level, the time, the sku text, the
 * body and a list of image addresses.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The comments on a product, with the counts per rating.
 */
public class CommentBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		/**
		 * The four counts are separate ints set independently; nothing here checks that positive,
		 * moderate and negative add up to all.
		 */
		private int all;
		private int positive;
		private int moderate;
		private int negative;
		private ArrayList<Comment> comments;

		public int getAll() {
			return all;
		}

		public int getPositive() {
			return positive;
		}

		public int getModerate() {
			return moderate;
		}

		public int getNegative() {
			return negative;
		}

		public ArrayList<Comment> getComments() {
			return comments;
		}
	}

	public static class Comment implements Serializable {
		private String icon;
		private String mobile;
		private String level;
		private String time;
		private String sku;
		private String content;
		private ArrayList<String> images;

		public String getIcon() {
			return icon;
		}

		public String getMobile() {
			return mobile;
		}

		public String getLevel() {
			return level;
		}

		public String getTime() {
			return time;
		}

		public String getSku() {
			return sku;
		}

		public String getContent() {
			return content;
		}

		public ArrayList<String> getImages() {
			return images;
		}
	}
}
