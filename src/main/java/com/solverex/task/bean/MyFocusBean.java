package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The accounts the user follows, or the user's fans.
 */
public class MyFocusBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private ArrayList<Item> items;

		public ArrayList<Item> getItems() {
			return items;
		}
	}

	/**
	 * followstatus -1 hides the follow button, 0 means not followed, 1 and 2 followed. target
	 * selects the badge of the account.
	 */
	public static class Item implements Serializable {
		private String communityid;
		private String nickname;
		private String icon;
		private String desc;
		private int target;
		private int followstatus;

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

		public int getFollowstatus() {
			return followstatus;
		}

		public void setFollowstatus(int followstatus) {
			this.followstatus = followstatus;
		}
	}
}
