package com.solverex.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in backend's in-memory data. It starts with one user (README: 13800000000 / 123456).
 */
public class Store {

	/** A user account as the backend keeps it. */
	public static class User {
		public String userId;
		public String mobile;
		public String password;
		public String nickname;
		public String head = "";
		public String intro = "";
		public String score = "0";
		public String rank = "1";
		public String token;
	}

	/** A person a user follows (a "care"), whose readings the app shows. */
	public static class Care {
		public int careid;
		public String nickname;
		/** "1" male, "2" female */
		public String gender;
		public String birthyear;
		public String height;
		public String weight;
		public String bloodglustage = "";
		public String caretype;
		public boolean isdefault;
	}

	public final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
	/** Each user's cares, by user id, in the order they were added. */
	public final Map<String, List<Care>> cares = new LinkedHashMap<String, List<Care>>();
	public int nextCareId = 1;
	public final List<byte[]> uploads = new ArrayList<byte[]>();
	private int nextUserId = 10001;

	public Store() {
		addUser("13800000000", "123456", "健康小助手");
	}

	public User addUser(String mobile, String password, String nickname) {
		User u = new User();
		u.userId = String.valueOf(nextUserId++);
		u.mobile = mobile;
		u.password = password;
		u.nickname = nickname;
		usersByMobile.put(mobile, u);
		return u;
	}

	public List<Care> caresOf(User u) {
		List<Care> list = cares.get(u.userId);
		if (list == null) {
			list = new ArrayList<Care>();
			cares.put(u.userId, list);
		}
		return list;
	}

	public User userByToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User u : usersByMobile.values()) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	/** Gives the user a new token; the old one stops working. */
	public String newToken(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}
}
