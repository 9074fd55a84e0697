package com.solverex.standin;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Account/* paths of the stand-in backend: login, registration with an SMS code (creating the
 * user's first care), the password reset (picture code, SMS code, new password) and change, and
 * the uploads. It can't send SMS: the codes it "sends" are printed on the console and kept in
 * {@link #smsCodes}, and the codes of the pictures (drawn on them) in {@link #captchas}, for a test to read.
 */
public class AccountApi {

	/**
	 * One step of a code check, named by the vtoken the app sends back: a picture code
	 * (IMAGE), a checked picture code (IMAGE_PASSED), an SMS code to register (REGISTER) or to reset
	 * the password (RESET_SMS), a checked reset SMS code (RESET).
	 */
	static class Ticket {
		final String step;
		final String mobile;
		final String code;

		Ticket(String step, String mobile, String code) {
			this.step = step;
			this.mobile = mobile;
			this.code = code;
		}
	}

	private final StandInServer server;
	private final Random random = new Random();
	/** The last SMS code "sent" to each mobile (read by tests while the server runs). */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** The code of each picture, by its vtoken, oldest first. */
	public final Map<String, String> captchas = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	private final Map<String, Ticket> tickets = new HashMap<String, Ticket>();

	AccountApi(StandInServer server) {
		this.server = server;
		server.on("Account/Denglu", this::login);
		server.on("Common/UploadImage", this::upload);
		server.on("Account/ValidateMobile", this::sendRegisterCode);
		server.on("Account/Zhuce", this::register);
		server.on("Common/ValidateImage", this::captcha);
		server.on("Account/ImageValidate", this::checkCaptcha);
		server.on("Account/SendVCodeForRSPWD", this::sendResetCode);
		server.on("Account/ValidateCode", this::checkResetCode);
		server.on("Account/ResetPassword", this::resetPassword);
		server.on("Account/ChangePassword", this::changePassword);
	}

	/** The code of the picture shown last. */
	public String lastCaptcha() {
		String code = null;
		synchronized (captchas) {
			for (String c : captchas.values()) {
				code = c;
			}
		}
		return code;
	}

	private String newTicket(String step, String mobile, String code) {
		String vtoken = UUID.randomUUID().toString().replace("-", "");
		tickets.put(vtoken, new Ticket(step, mobile, code));
		return vtoken;
	}

	/** The ticket of the vtoken at the given step; refused when it is unknown or of another step. */
	private Ticket ticket(StandInServer.Req req, String step) {
		Ticket t = tickets.get(req.get("vtoken"));
		if (t == null || !t.step.equals(step)) {
			throw new StandInServer.ApiError(-1, "验证已失效，请重新获取验证码");
		}
		return t;
	}

	private static JsonObject vtoken(String vtoken) {
		JsonObject data = new JsonObject();
		data.addProperty("vtoken", vtoken);
		return data;
	}

	private String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		server.sms(mobile, code);
		return code;
	}

	/** mobile: "sends" a registration code; answers the vtoken to register with. */
	private Object sendRegisterCode(StandInServer.Req req) {
		String mobile = req.require("mobile");
		return new StandInServer.Ok("验证码已发送", vtoken(newTicket("REGISTER", mobile, sendSms(mobile))));
	}

	/**
	 * mobile, validatecode, vtoken, password, parameter (the first care:
	 * nickname|gender|birthyear|height|weight|bgstage|followtype|isdefault): a new user, logged in,
	 * with its first care. A number already registered is refused (status -1) with what RegedActivity shows.
	 */
	private Object register(StandInServer.Req req) {
		String mobile = req.require("mobile");
		Ticket t = ticket(req, "REGISTER");
		if (!t.mobile.equals(mobile) || !t.code.equals(req.require("validatecode"))) {
			throw new StandInServer.ApiError(-1, "验证码错误");
		}
		Store.User old = server.store.usersByMobile.get(mobile);
		if (old != null) {
			JsonObject data = new JsonObject();
			data.addProperty("isregisted", true);
			data.addProperty("mobile", mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
			data.addProperty("icon", old.head);
			data.addProperty("info", "该手机号已注册，请直接登录");
			throw new StandInServer.ApiError(-1, "该手机号已注册，请直接登录", data);
		}
		String[] p = req.require("parameter").split("\\|", -1);
		if (p.length != 8) {
			throw new StandInServer.ApiError(-1, "关注人信息不完整");
		}
		tickets.remove(req.get("vtoken"));
		Store.User u = server.store.addUser(mobile, req.require("password"), "用户" + mobile.substring(mobile.length() - 4));
		Store.Care care = new Store.Care();
		care.careid = server.store.nextCareId++;
		care.nickname = p[0];
		care.gender = p[1];
		care.birthyear = p[2];
		care.height = p[3];
		care.weight = p[4];
		care.bloodglustage = p[5];
		care.caretype = p[6];
		// the first care is the default one
		care.isdefault = true;
		server.store.caresOf(u).add(care);
		server.store.newToken(u);
		return loginData(u);
	}

	/** type: a new picture code; answers its picture and vtoken. */
	private Object captcha(StandInServer.Req req) {
		String code = String.format("%04d", random.nextInt(10000));
		String vtoken = newTicket("IMAGE", null, code);
		captchas.put(vtoken, code);
		JsonObject data = vtoken(vtoken);
		data.addProperty("url", server.url("img/captcha-" + vtoken + ".png"));
		return data;
	}

	/**
	 * vtoken, code, type, mobile: checks a picture code (any case) for a registered mobile; answers
	 * the vtoken of the next step (SendVCodeForRSPWD). The picture can be used once.
	 */
	private Object checkCaptcha(StandInServer.Req req) {
		Ticket t = ticket(req, "IMAGE");
		if (!t.code.equalsIgnoreCase(req.require("code").trim())) {
			throw new StandInServer.ApiError(-1, "图片验证码错误");
		}
		String mobile = req.require("mobile");
		if (!server.store.usersByMobile.containsKey(mobile)) {
			throw new StandInServer.ApiError(-1, "该手机号未注册");
		}
		tickets.remove(req.get("vtoken"));
		return vtoken(newTicket("IMAGE_PASSED", mobile, null));
	}

	/** vtoken (of a checked picture code): "sends" the reset code; answers the vtoken to check it with. */
	private Object sendResetCode(StandInServer.Req req) {
		Ticket t = ticket(req, "IMAGE_PASSED");
		return vtoken(newTicket("RESET_SMS", t.mobile, sendSms(t.mobile)));
	}

	/** vtoken, validatecode: checks the reset code; answers the vtoken that allows the reset. */
	private Object checkResetCode(StandInServer.Req req) {
		Ticket t = ticket(req, "RESET_SMS");
		if (!t.code.equals(req.require("validatecode").trim())) {
			throw new StandInServer.ApiError(-1, "验证码错误");
		}
		tickets.remove(req.get("vtoken"));
		return vtoken(newTicket("RESET", t.mobile, null));
	}

	/** vtoken, newpassword: sets the password and logs the user in. */
	private Object resetPassword(StandInServer.Req req) {
		Ticket t = ticket(req, "RESET");
		Store.User u = server.store.usersByMobile.get(t.mobile);
		u.password = req.require("newpassword");
		tickets.remove(req.get("vtoken"));
		server.store.newToken(u);
		return loginData(u);
	}

	/** oldpassword, newpassword (logged in): the new password and a new session. */
	private Object changePassword(StandInServer.Req req) {
		Store.User u = req.me();
		if (!u.password.equals(req.require("oldpassword"))) {
			throw new StandInServer.ApiError(-1, "原密码错误");
		}
		u.password = req.require("newpassword");
		server.store.newToken(u);
		return new StandInServer.Ok("密码修改成功", loginData(u));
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
		server.profile.earn(u, "每日登录", "", 5, 5);
		server.store.newToken(u);
		return loginData(u);
	}

	JsonObject loginData(Store.User u) {
		JsonObject data = new JsonObject();
		data.addProperty("token", u.token);
		data.addProperty("userId", u.userId);
		data.addProperty("mobile", u.mobile);
		List<Store.Care> cares = server.store.caresOf(u);
		data.addProperty("care", !cares.isEmpty());
		for (Store.Care c : cares) {
			if (c.isdefault) {
				data.addProperty("careid", c.careid);
			}
		}
		data.addProperty("jpush", u.userId);
		data.add("account", account(u));
		return data;
	}

	/** The IM ids of the pre-sale and after-sale service. */
	public static final int PRESALE_ACCOUNT = 9001;
	public static final int AFTERSALE_ACCOUNT = 9002;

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
		// the service accounts the app chats with (IMHelper needs both)
		im.addProperty("presale", PRESALE_ACCOUNT);
		im.addProperty("aftersale", AFTERSALE_ACCOUNT);
		a.add("im", im);
		return a;
	}
}
