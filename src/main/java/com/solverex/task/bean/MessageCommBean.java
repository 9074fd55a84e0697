package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Messages of one message group, grouped by time.
 */
public class MessageCommBean extends BaseBean {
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

	public static class Item implements Serializable {
		private String time;
		private ArrayList<Message> messages;

		public String getTime() {
			return time;
		}

		public ArrayList<Message> getMessages() {
			return messages;
		}
	}

	/**
	 * One message. isFirstRow is not sent by the server; the list sets it, with the group time, on
	 * the first message of each group.
	 */
	public static class Message implements Serializable {
		private String title;
		private String content;
		private String image;
		private String parameter;
		private String time;
		private boolean isFirstRow;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImage() {
			return image;
		}

		public String getParameter() {
			return parameter;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public boolean isFirstRow() {
			return isFirstRow;
		}

		public void setIsFirstRow(boolean isFirstRow) {
			this.isFirstRow = isFirstRow;
		}
	}
}
