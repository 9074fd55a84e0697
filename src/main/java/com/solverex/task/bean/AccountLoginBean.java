package com.solverex.task.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of login, registration, password reset and mobile change: the session token, cookies
 * and the user's account. Registration answers fill only some of the fields (vtoken for the
 * code check, isregisted with mobile, icon and info for a number that is already registered).
 */
public class AccountLoginBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The logged-in session, kept in AngApplication.loginAccount. userId is not sent by the
	 * server; the callers set it (to the mobile number) before the session is saved.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		private String token;
		private String userId;
		private String jpush;
		private String vtoken;
		private HashMap<String, String> cookieMap;
		private boolean care;
		private int careid;
		private boolean isregisted;
		private String mobile;
		private String icon;
		private String info;
		private Account account;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getJpush() {
			return jpush;
		}

		public String getVtoken() {
			return vtoken;
		}

		public HashMap<String, String> getCookieMap() {
			return cookieMap;
		}

		/**
		 * Whether the user already has a person to care for.
		 */
		public boolean getCare() {
			return care;
		}

		public int getCareid() {
			return careid;
		}

		public boolean isregisted() {
			return isregisted;
		}

		public String getMobile() {
			return mobile;
		}

		public String getIcon() {
			return icon;
		}

		public String getInfo() {
			return info;
		}

		public Account getAccount() {
			return account;
		}

		public void setAccount(Account account) {
			this.account = account;
		}

		/**
		 * The user's profile. AccountSession saves it to and restores it from preferences, so
		 * the counts are kept as strings.
		 */
		public static class Account implements Serializable {
			private static final long serialVersionUID = 1L;
			private String nickname;
			private String head;
			private String mobile;
			private String score;
			private String rank;
			private String intro;
			private String accompany;
			private String carecount;
			private String collcount;
			private Im im;

			public String getNickname() {
				return nickname;
			}

			public void setNickname(String nickname) {
				this.nickname = nickname;
			}

			public String getHead() {
				return head;
			}

			public void setHead(String head) {
				this.head = head;
			}

			public String getMobile() {
				return mobile;
			}

			public void setMobile(String mobile) {
				this.mobile = mobile;
			}

			public String getScore() {
				return score;
			}

			public void setScore(String score) {
				this.score = score;
			}

			public String getRank() {
				return rank;
			}

			public void setRank(String rank) {
				this.rank = rank;
			}

			public String getIntro() {
				return intro;
			}

			public void setIntro(String intro) {
				this.intro = intro;
			}

			public String getAccompany() {
				return accompany;
			}

			public void setAccompany(String accompany) {
				this.accompany = accompany;
			}

			public String getCarecount() {
				return carecount;
			}

			public void setCarecount(String carecount) {
				this.carecount = carecount;
			}

			public String getCollcount() {
				return collcount;
			}

			public void setCollcount(String collcount) {
				this.collcount = collcount;
			}

			public Im getIm() {
				return im;
			}

			public void setIm(Im im) {
				this.im = im;
			}
		}

		/**
		 * The user's OpenIM login and the ids of the pre-sale and after-sale service accounts;
		 * 0 means not set.
		 */
		public static class Im implements Serializable {
			private static final long serialVersionUID = 1L;
			private String openimuserid;
			private String openimpwd;
			private int presale;
			private int aftersale;

			public String getOpenimuserid() {
				return openimuserid;
			}

			public void setOpenimuserid(String openimuserid) {
				this.openimuserid = openimuserid;
			}

			public String getOpenimpwd() {
				return openimpwd;
			}

			public void setOpenimpwd(String openimpwd) {
				this.openimpwd = openimpwd;
			}

			public int getPresale() {
				return presale;
			}

			public void setPresale(int presale) {
				this.presale = presale;
			}

			public int getAftersale() {
				return aftersale;
			}

			public void setAftersale(int aftersale) {
				this.aftersale = aftersale;
			}
		}
	}
}
