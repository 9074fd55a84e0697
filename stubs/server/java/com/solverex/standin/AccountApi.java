package com.solverex.standin;

import com.google.gson.JsonObject;

/**
 * The Account/* paths of the stand-in backend.
 */
class AccountApi {

	private final StandInServer server;

	AccountApi(StandInServer server) {
		this.server = server;
		server.on("Account/Denglu", this::login);
		server.on("Common/UploadImage", this::upload);
	}

	/** The files of a multipart upload (parts "photo"); answers their addresses. */
	private Object upload(StandInServer.Req req) {
		req.me();
		com.google.gson.JsonArray urls = new com.google.gson.JsonArray();
		for (String i : req.require("files").split(",")) {
			urls.add(server.url("upload/" + i + "." + (req.get("extension") == null ? "png" : req.get("extension"))));
		}
		JsonObject data = new JsonObject();
		data.add("url", urls);
		return data;
	}

	/** mobile + password: the account fields the app saves, with a new token. */
	private Object login(StandInServer.Req req) {
		Store.User u = server.store.usersByMobile.get(req.require("mobile"));
		if (u == null || !u.password.equals(req.require("password"))) {
			throw new StandInServer.ApiError(-1, "手机号或密码错误");
		}
		server.store.newToken(u);
		return loginData(u);
	}

	JsonObject loginData(Store.User u) {
		JsonObject data = new JsonObject();
		data.addProperty("token", u.token);
		data.addProperty("userId", u.userId);
		data.addProperty("mobile", u.mobile);
		data.addProperty("care", false);
		data.addProperty("jpush", u.userId);
		data.add("account", account(u));
		return data;
	}

	static JsonObject account(Store.User u) {
		JsonObject a = new JsonObject();
		a.addProperty("mobile", u.mobile);
		a.addProperty("nickname", u.nickname);
		a.addProperty("head", u.head);
		a.addProperty("intro", u.intro);
		a.addProperty("score", u.score);
		a.addProperty("rank", u.rank);
		a.addProperty("accompany", "0");
		a.addProperty("carecount", "0");
		a.addProperty("collcount", "0");
		JsonObject im = new JsonObject();
		im.addProperty("openimuserid", "u" + u.userId);
		im.addProperty("openimpwd", u.userId);
		im.addProperty("presale", 0);
		im.addProperty("aftersale", 0);
		a.add("im", im);
		return a;
	}
}
