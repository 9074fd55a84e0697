/*
 * Wraps the data part of a search answer: Data holds one list of found accounts and one of found
 * topics. Both element types carry two display flags beside their other fields, so the rows
 * themselves say where a group header or footer goes.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of Topic/Search: the accounts and topics found.
 */
public class TopicSearchBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		/**
		 * Both lists are null until filled. The getters return the stored lists themselves, so
		 * changes a caller makes to them show in this bean.
		 */
		private ArrayList<Account> accounts;
		private ArrayList<Topic> topics;

		public ArrayList<Account> getAccounts() {
			return accounts;
		}

		public ArrayList<Topic> getTopics() {
			return topics;
		}
	}

	/**
	 * A found account. showHeader and showFooter are not sent by the server; the search screen sets
	 * them on the first and last row of the group.
	 */
	public static class Account implements Serializable {
		private String communityid;
		private String nickname;
		private String icon;
		private String desc;
		private int target;
		/**
		 * Both flags start false, as Java defaults, so a row shows no header or footer until a
		 * setter marks it.
		 */
		private boolean showHeader;
		private boolean showFooter;

		public String getCommunityid() {
			return communityid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getIcon() {
			return icon;
		}

		public String getDesc() {
			return desc;
		}

		public int getTarget() {
			return target;
		}

		public boolean isShowHeader() {
			return showHeader;
		}

		public void setShowHeader(boolean showHeader) {
			this.showHeader = showHeader;
		}

		public boolean isShowFooter() {
			return showFooter;
		}

		public void setShowFooter(boolean showFooter) {
			this.showFooter = showFooter;
		}
	}

	/**
	 * A found topic, with the same showHeader and showFooter flags.
	 */
	public static class Topic implements Serializable {
		/**
		 * A topic is identified by an int, while Account uses the communityid string.
		 */
		private int topicid;
		private String nickname;
		private String icon;
		private int target;
		private String content;
		private String time;
		/**
		 * These default to false as in Account. In a group of one row, that single row is both
		 * first and last, so it takes both flags.
		 */
		private boolean showHeader;
		private boolean showFooter;

		public int getTopicid() {
			return topicid;
		}

		public String getNickname() {
			return nickname;
		}

		public String getIcon() {
			return icon;
		}

		public int getTarget() {
			return target;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public boolean isShowHeader() {
			return showHeader;
		}

		public void setShowHeader(boolean showHeader) {
			this.showHeader = showHeader;
		}

		public boolean isShowFooter() {
			return showFooter;
		}

		public void setShowFooter(boolean showFooter) {
			this.showFooter = showFooter;
		}
	}
}
