package com.solverex.task.bean;

import java.io.Serializable;

/**
 * Answer of Account/SearchCareDetail: the profile of one care.
 */
public class FollowDetailBean extends BaseBean {
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {
		private Cares cares;

		public Cares getCares() {
			return cares;
		}
	}

	/**
	 * The care's profile. The numbers are kept as strings, as the edit screen shows and sends them.
	 */
	public static class Cares implements Serializable {
		private String nickName;
		private String careType;
		private String gender;
		private String age;
		private String birthYear;
		private String height;
		private String weight;
		private String bloodGluStage;
		private boolean isDefault;

		public String getNickName() {
			return nickName;
		}

		public String getCareType() {
			return careType;
		}

		public String getGender() {
			return gender;
		}

		public String getAge() {
			return age;
		}

		public String getBirthYear() {
			return birthYear;
		}

		public String getHeight() {
			return height;
		}

		public String getWeight() {
			return weight;
		}

		public String getBloodGluStage() {
			return bloodGluStage;
		}

		public boolean isDefault() {
			return isDefault;
		}
	}
}
