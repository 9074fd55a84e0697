/*
 * Holds the data part of a server answer for one user's page in the health circle. The outer bean
 * only wraps a Data object. Data carries the profile strings, several int counts and states, and a
 * list of topics.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's page in the health circle: profile, counts, follow state and topics.
 */
public class TopicCenterBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Also passed to the profile screens in an intent.
	 */
	public static class Data implements Serializable {
		private String communityid;
		private String nickname;
		private String icon;
		private String desc;
		private int target;
		private int followstatus;
		private int topic;
		private int follow;
		private int fans;
		private int addfans;
		/**
		 * Serialising Data also serialises this list, so each element must be serializable.
		 * getItems returns the stored list itself, not a copy.
		 */
		private ArrayList<SocialGroupListBean.Topic> items;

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

		/**
		 * Only desc, followstatus and topic have setters in Data, so only they can be changed
		 * through this class.
		 */
		public void setDesc(String desc) {
			this.desc = desc;
		}

		public int getTarget() {
			return target;
		}

		public int getFollowstatus() {
			return followstatus;
		}

		public void setFollowstatus(int followstatus) {
			this.followstatus = followstatus;
		}

		public int getTopic() {
			return topic;
		}

		public void setTopic(int topic) {
			this.topic = topic;
		}

		public int getFollow() {
			return follow;
		}

		public int getFans() {
			return fans;
		}

		public int getAddfans() {
			return addfans;
		}

		public ArrayList<SocialGroupListBean.Topic> getItems() {
			return items;
		}
	}
}
