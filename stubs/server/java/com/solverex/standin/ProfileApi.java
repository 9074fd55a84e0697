package com.solverex.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The personal-centre paths (Account/Center, CenterDetail, UpdateCustomerInfo, ScoreHistory, settings, feedback, alert settings, change of mobile, HomePage/Score) of the stand-in backend.
 * Besides Store.User it keeps, per user, the growth value, the score history, the two alert
 * switches and the steps of a change of mobile. The SMS codes it "sends" are printed on the console
 * and go to AccountApi.smsCodes with the others.
 */
public class ProfileApi {

	/** The top growth value of each member level V0..V5 (CenterDetailBean.growthrole). */
	static final List<Integer> GROWTH_ROLE = Arrays.asList(99, 299, 999, 2999, 9999, 99999);
	/** Seconds before a new SMS code may be sent. */
	static final int SMS_INTERVAL = 60;

	/** One line of a user's score history. */
	public static class ScoreItem {
		public String title;
		public String tradeid;
		public String time;
		public int score;
	}

	/** A feedback as sent by Account/Feedback. */
	public static class Feedback {
		public String userId;
		public String content;
		public List<String> images = new ArrayList<String>();
	}

	/** What this module keeps of a user besides Store.User. */
	static class Extra {
		int growth;
		/** newest first */
		final List<ScoreItem> history = new ArrayList<ScoreItem>();
		boolean meter = true;
		boolean abnormal = true;
	}

	/**
	 * One step of a change of mobile, named by its vtoken: 1 code sent to the old number, 2 old
	 * number verified, 3 code sent to the new number.
	 */
	static class MobileStep {
		String vtoken;
		String userId;
		int step;
		String mobile;
		String code;
		long sentAt;
	}

	private final StandInServer server;
	private final Map<String, Extra> extras = new HashMap<String, Extra>();
	private final Map<String, MobileStep> mobileSteps = new HashMap<String, MobileStep>();
	private final Random random = new Random();
	public final List<Feedback> feedbacks = new ArrayList<Feedback>();

	ProfileApi(StandInServer server) {
		this.server = server;
		server.on("Account/Center", this::center);
		server.on("Account/CenterDetail", this::centerDetail);
		server.on("Account/UpdateCustomerInfo", this::updateCustomerInfo);
		server.on("Account/ScoreHistory", this::scoreHistory);
		server.on("HomePage/Score", this::score);
		server.on("Account/Guide", req -> page("guide"));
		server.on("Account/AboutSolverex", this::about);
		server.on("Account/Feedback", this::feedback);
		server.on("Account/AbnormalTips", this::abnormalTips);
		server.on("Account/ModifyAbnormalTips", this::modifyAbnormalTips);
		server.on("Account/ValidateMobile_CM", this::validateMobile);
		server.on("Account/ValidateCode_CM", this::validateCode);
		server.on("Account/ValidateNewMobile_CM", this::validateNewMobile);
		server.on("Account/ValidateNewCode_CM", this::validateNewCode);

		Store.User seed = server.store.usersByMobile.get("13800000000");
		if (seed != null) {
			addScore(seed, "注册赠送", "", 100);
			addScore(seed, "购物返积分", "T201601010001", 20);
		}
	}

	/**
	 * Adds a line to the user's score history and the score to his total; a gain also adds to
	 * his growth value (member level). For the paths that give or take points.
	 */
	public void addScore(Store.User u, String title, String tradeid, int score) {
		ScoreItem item = new ScoreItem();
		item.title = title;
		item.tradeid = tradeid;
		item.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		item.score = score;
		synchronized (server.store) {
			Extra e = extra(u);
			e.history.add(0, item);
			if (score > 0) {
				e.growth += score;
			}
			u.score = String.valueOf(score(u) + score);
		}
	}

	/**
	 * Points of a rule of HomePage/Score (each login day, each upload of readings, each yuan of an
	 * order received), unless they would pass the rule's ceiling for today (0: none).
	 */
	public void earn(Store.User u, String title, String tradeid, int score, int ceiling) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int earned = 0;
		for (ScoreItem i : extra(u).history) {
			if (i.title.equals(title) && i.time.startsWith(today)) {
				earned += i.score;
			}
		}
		if (score > 0 && (ceiling == 0 || earned + score <= ceiling)) {
			addScore(u, title, tradeid, score);
		}
	}

	/** The member level 0..5 of a growth value. */
	private static int level(int growth) {
		for (int i = 0; i < GROWTH_ROLE.size(); i++) {
			if (growth <= GROWTH_ROLE.get(i)) {
				return i;
			}
		}
		return GROWTH_ROLE.size() - 1;
	}

	private int growth(Store.User u) {
		return extra(u).growth;
	}

	private Extra extra(Store.User u) {
		Extra e = extras.get(u.userId);
		if (e == null) {
			e = new Extra();
			extras.put(u.userId, e);
		}
		return e;
	}

	private static int score(Store.User u) {
		try {
			return Integer.parseInt(u.score);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 1 + the number of users with more points; kept in the user's rank. */
	private String rank(Store.User u) {
		int rank = 1;
		for (Store.User other : server.store.usersByMobile.values()) {
			if (score(other) > score(u)) {
				rank++;
			}
		}
		u.rank = String.valueOf(rank);
		return u.rank;
	}

	private static String masked(String mobile) {
		return mobile.length() > 10 ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
	}

	/** A page of the web site (not served by the stand-in). */
	private JsonObject page(String name) {
		JsonObject data = new JsonObject();
		data.addProperty("url", server.url("page/" + name + ".html"));
		return data;
	}

	/** The "my" tab summary (CustomerCenterBean). */
	private Object center(StandInServer.Req req) {
		Store.User u = req.me();
		Map<Integer, Long> collected = server.shop.collections.get(u.userId);
		JsonObject data = new JsonObject();
		data.addProperty("nickname", u.nickname);
		data.addProperty("icon", u.head);
		data.addProperty("level", "V" + level(growth(u)));
		data.addProperty("care", server.store.caresOf(u).size());
		data.addProperty("collection", String.valueOf(collected == null ? 0 : collected.size()));
		data.addProperty("shoppingcart", String.valueOf(server.shop.cartCount(u)));
		data.addProperty("hasmygoldenmessage", 0);
		data.addProperty("messageheadimage", "");
		return data;
	}

	/** Profile, points and member level with its growth thresholds (CenterDetailBean). */
	private Object centerDetail(StandInServer.Req req) {
		Store.User u = req.me();
		JsonObject data = new JsonObject();
		data.addProperty("icon", u.head);
		data.addProperty("nickname", u.nickname);
		data.addProperty("mobile", u.mobile);
		data.addProperty("level", level(growth(u)));
		data.addProperty("growth", growth(u));
		JsonArray role = new JsonArray();
		for (int top : GROWTH_ROLE) {
			role.add(top);
		}
		data.add("growthrole", role);
		data.addProperty("score", u.score);
		data.addProperty("url", page("growth").get("url").getAsString());
		return data;
	}

	/** Changes the fields sent: nickname, icon (the head), ComDesc (the intro). */
	private Object updateCustomerInfo(StandInServer.Req req) {
		Store.User u = req.me();
		String nickname = req.get("nickname");
		if (nickname != null) {
			nickname = nickname.trim();
			if (nickname.isEmpty()) {
				throw new StandInServer.ApiError(-1, "请输入正确格式的昵称");
			}
			// as the app counts it: 1 for an ASCII character, 2 for any other
			int width = 0;
			for (char c : nickname.toCharArray()) {
				width += c < 0x80 ? 1 : 2;
			}
			if (width > 20) {
				throw new StandInServer.ApiError(-1, "昵称太长");
			}
			u.nickname = nickname;
		}
		if (req.get("icon") != null) {
			u.head = req.get("icon");
		}
		if (req.get("ComDesc") != null) {
			u.intro = req.get("ComDesc");
		}
		return new StandInServer.Ok("修改成功", null);
	}

	/** A page of the score history, newest first, with the total (IntegralHistoryBean). */
	private Object scoreHistory(StandInServer.Req req) {
		Store.User u = req.me();
		int index = Math.max(1, req.getInt("pageIndex", 1));
		int size = Math.max(1, req.getInt("pageSize", 10));
		List<ScoreItem> history = extra(u).history;
		JsonObject data = new JsonObject();
		data.addProperty("totalscore", u.score);
		data.add("items", new Gson().toJsonTree(
				history.subList(Math.min(history.size(), (index - 1) * size), Math.min(history.size(), index * size))));
		return data;
	}

	/** Points, ranking, level and the rules of points (MyScoreBean). */
	private Object score(StandInServer.Req req) {
		Store.User u = req.me();
		JsonObject data = new JsonObject();
		data.addProperty("nickname", u.nickname);
		data.addProperty("customermobile", u.mobile);
		data.addProperty("customerlevel", level(growth(u)));
		data.addProperty("score", u.score);
		data.addProperty("rank", rank(u));
		JsonArray rules = new JsonArray();
		rules.add(rule(0, "每日登录", "5", 5));
		rules.add(rule(0, "上传一次测量数据", "10", 30));
		rules.add(rule(0, "购物（每消费1元）", "1", 0));
		rules.add(rule(1, "购物抵现（100积分）", "1元"));
		data.add("listscore", rules);
		return data;
	}

	private static JsonObject rule(int rewardtype, String remark, String getscore, int... ceiling) {
		JsonObject r = new JsonObject();
		r.addProperty("rewardtype", rewardtype);
		r.addProperty("remark", remark);
		r.addProperty("getscore", getscore);
		r.addProperty("scoreceiling", ceiling.length > 0 ? ceiling[0] : 0);
		return r;
	}

	/** The company, version-notes and help pages (AboutBean). */
	private Object about(StandInServer.Req req) {
		JsonObject about = new JsonObject();
		about.addProperty("companyprofile", page("company").get("url").getAsString());
		about.addProperty("versioninteroduction", page("version").get("url").getAsString());
		about.addProperty("helpandfeedback", page("help").get("url").getAsString());
		JsonObject data = new JsonObject();
		data.add("aboutus", about);
		return data;
	}

	/** content and up to 3 image addresses joined by "@ITEM@" (empty ones left out). */
	private Object feedback(StandInServer.Req req) {
		Feedback f = new Feedback();
		f.userId = req.me().userId;
		f.content = req.require("content");
		String images = req.get("Images");
		if (images != null) {
			for (String url : images.split("@ITEM@")) {
				if (!url.trim().isEmpty()) {
					f.images.add(url.trim());
				}
			}
		}
		feedbacks.add(f);
		return null;
	}

	private Object abnormalTips(StandInServer.Req req) {
		Extra e = extra(req.me());
		JsonObject data = new JsonObject();
		data.addProperty("meter", e.meter);
		data.addProperty("abnormal", e.abnormal);
		return data;
	}

	private Object modifyAbnormalTips(StandInServer.Req req) {
		Extra e = extra(req.me());
		e.meter = Boolean.parseBoolean(req.require("meter"));
		e.abnormal = Boolean.parseBoolean(req.require("abnormal"));
		return null;
	}

	/** A new step of the user's change of mobile, with a code sent to mobile if step 1 or 3. */
	private MobileStep newStep(Store.User u, int step, String mobile) {
		for (Iterator<MobileStep> it = mobileSteps.values().iterator(); it.hasNext(); ) {
			MobileStep s = it.next();
			if (s.userId.equals(u.userId) && s.step >= step) {
				it.remove();
			}
		}
		MobileStep s = new MobileStep();
		s.vtoken = UUID.randomUUID().toString().replace("-", "");
		s.userId = u.userId;
		s.step = step;
		s.mobile = mobile;
		s.sentAt = System.currentTimeMillis();
		if (step != 2) {
			s.code = String.format("%06d", random.nextInt(1000000));
			server.account.smsCodes.put(mobile, s.code);
			server.sms(mobile, s.code);
		}
		mobileSteps.put(s.vtoken, s);
		return s;
	}

	/** The user's step named by the VToken parameter, or an error when it is not that step. */
	private MobileStep step(StandInServer.Req req, Store.User u, int step) {
		MobileStep s = mobileSteps.get(req.require("VToken"));
		if (s == null || !s.userId.equals(u.userId) || s.step != step) {
			throw new StandInServer.ApiError(-1, "验证已失效，请重新验证");
		}
		return s;
	}

	private static void checkCode(StandInServer.Req req, MobileStep s) {
		if (!s.code.equals(req.require("Code").trim())) {
			throw new StandInServer.ApiError(-1, "验证码错误");
		}
	}

	private static JsonObject stepData(MobileStep s, String mobile) {
		JsonObject data = new JsonObject();
		data.addProperty("vtoken", s.vtoken);
		data.addProperty("mobile", mobile);
		data.addProperty("remain", Math.max(0, SMS_INTERVAL - (int) ((System.currentTimeMillis() - s.sentAt) / 1000)));
		return data;
	}

	/**
	 * Sends a code to the bound mobile; within SMS_INTERVAL of the last one it sends none and
	 * answers that step again with the seconds left.
	 */
	private Object validateMobile(StandInServer.Req req) {
		Store.User u = req.me();
		for (MobileStep s : mobileSteps.values()) {
			if (s.userId.equals(u.userId) && s.step == 1 && s.mobile.equals(u.mobile)
					&& System.currentTimeMillis() - s.sentAt < SMS_INTERVAL * 1000L) {
				return new StandInServer.Ok("验证码已发送", stepData(s, masked(u.mobile)));
			}
		}
		return new StandInServer.Ok("验证码已发送", stepData(newStep(u, 1, u.mobile), masked(u.mobile)));
	}

	/** The code sent to the old mobile: answers the token that allows a new mobile. */
	private Object validateCode(StandInServer.Req req) {
		Store.User u = req.me();
		MobileStep s = step(req, u, 1);
		checkCode(req, s);
		mobileSteps.remove(s.vtoken);
		return new StandInServer.Ok("验证成功", stepData(newStep(u, 2, u.mobile), masked(u.mobile)));
	}

	/** The new mobile (with the token of the old one's code): sends it a code. */
	private Object validateNewMobile(StandInServer.Req req) {
		Store.User u = req.me();
		step(req, u, 2);
		String mobile = req.require("NewMobile").trim();
		checkNewMobile(u, mobile);
		return new StandInServer.Ok("验证码已发送", stepData(newStep(u, 3, mobile), mobile));
	}

	private void checkNewMobile(Store.User u, String mobile) {
		if (!mobile.matches("1\\d{10}")) {
			throw new StandInServer.ApiError(-1, "请输入正确的手机号码");
		}
		if (mobile.equals(u.mobile)) {
			throw new StandInServer.ApiError(-1, "新手机号不能与原手机号相同");
		}
		if (server.store.usersByMobile.containsKey(mobile)) {
			throw new StandInServer.ApiError(-1, "该手机号已被注册");
		}
	}

	/** The code sent to the new mobile: binds it and answers the account as a login does. */
	private Object validateNewCode(StandInServer.Req req) {
		Store.User u = req.me();
		MobileStep s = step(req, u, 3);
		if (!s.mobile.equals(req.require("NewMobile").trim())) {
			throw new StandInServer.ApiError(-1, "手机号与验证码不符");
		}
		checkCode(req, s);
		checkNewMobile(u, s.mobile);
		for (Iterator<MobileStep> it = mobileSteps.values().iterator(); it.hasNext(); ) {
			if (it.next().userId.equals(u.userId)) {
				it.remove();
			}
		}
		server.store.usersByMobile.remove(u.mobile);
		u.mobile = s.mobile;
		server.store.usersByMobile.put(u.mobile, u);
		return new StandInServer.Ok("手机号修改成功", server.account.loginData(u));
	}
}
