/*
 * Holds a followed-people response: data carries a list of Cares entries, each with a care id,
 * nickname and default flag.
 */
package com.solverex.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关注人bean
 */
public class FollowPeopleBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -3710321679242355496L;
		private ArrayList<Cares> cares;

		/**
		 * getList and setList read and write the cares field.
		 */
		public ArrayList<Cares> getList() {
			return cares;
		}

		public void setList(ArrayList<Cares> list) {
			this.cares = list;
		}

	}

	public static class Cares implements Serializable {
		private int careid;
		private String nickname;
		private boolean isdefault;

		public int getCareid() {
			return careid;
		}

		/**
		 * The parameter named cardid is what gets stored in careid.
		 */
		public void setCareid(int cardid) {
			this.careid = cardid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		/**
		 * Returns false when setIsdefault was never called.
		 */
		public boolean getIsdefault() {
			return isdefault;
		}

		public void setIsdefault(boolean isdefault) {
			this.isdefault = isdefault;
		}

	}
}
