package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's health circle messages: comments and likes on the user's topics.
 */
public class TopicMessageBean extends BaseBean {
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
	 * One message. type 0 is a like; other types show content. target selects the badge of the
	 * sender.
	 */
	public static class Item implements Serializable {
		private int type;
		private String nickname;
		private String icon;
		private int target;
		private String content;
		private String time;
		private int topicid;
		private String topiccontent;
		private String topicimage;

		public int getType() {
			return type;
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

		public int getTopicid() {
			return topicid;
		}

		public String getTopiccontent() {
			return topiccontent;
		}

		public String getTopicimage() {
			return topicimage;
		}
	}
}
