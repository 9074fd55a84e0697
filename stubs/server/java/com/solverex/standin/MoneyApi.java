package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The wallet paths (Fx/*) of the stand-in backend: balance, income, partners, Alipay accounts, withdrawal.
 * Each user has a wallet: a balance with its income/expense rows, the Alipay accounts withdrawals go to,
 * a 6-digit cash password (set with the first account, reset through an account's holder data), an
 * invite token and the user who invited him. Partners are the users who scanned an invite: level 1
 * those invited by the user, level 2 those invited by level 1, level 3 by level 2.
 * Adding an account and resetting the password are confirmed by an SMS code; the codes "sent" are
 * printed on the console and kept in {@link #smsCodes}.
 */
public class MoneyApi {

	/** One row of the income/expense history. */
	public static class Row {
		/** image path on the stand-in */
		public String headimage;
		public String title;
		public String shorttitle;
		public long time;
		/** positive: income, negative: expenditure */
		public BigDecimal amount;
	}

	/** An Alipay account a user withdraws to. */
	public static class Account {
		public int id;
		public String alipayaccount;
		public String alipayname;
		public String mobile;
	}

	/** A user's wallet. */
	public static class Wallet {
		public BigDecimal balance = new BigDecimal("0.00");
		public final List<Row> rows = new ArrayList<Row>();
		public final List<Account> accounts = new ArrayList<Account>();
		/** id of the account withdrawn to last (the one the withdrawal screen offers), or -1 */
		public int commonAccountId = -1;
		/** null until set with the first account */
		public String cashPassword;
		/** the cash password was checked (Fx/AddAlipayAccountPayPwdSubmit) for adding another account */
		public boolean passwordChecked;
		public String inviteToken;
		/** user id of the user whose invite this user scanned, or null */
		public String inviterId;
		public long partnerSince;
	}

	/** A code sent by SMS, waiting for its confirmation. */
	private static class PendingCode {
		String userId;
		boolean reset;
		int alipayId;
		String account;
		String name;
		String mobile;
		String code;
	}

	/** vitality 1, 2, 3 from this many first-level partners on */
	private static final int[] VITALITY_LIMITS = {1, 3, 6};

	private final StandInServer server;
	/** Each user's wallet, by user id. */
	public final Map<String, Wallet> wallets = new HashMap<String, Wallet>();
	/** The last SMS code sent to each mobile. */
	public final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
	private final Map<String, PendingCode> pending = new HashMap<String, PendingCode>();
	private final Random random = new Random();
	private int nextAccountId = 1;

	MoneyApi(StandInServer server) {
		this.server = server;
		Store.User seed = server.store.usersByMobile.get("13800000000");
		if (seed != null) {
			credit(seed, "新人奖励", "20.00");
			credit(seed, "伙伴消费返利", "16.50");
		}
		server.on("Fx/MyGoldenHome", this::home);
		server.on("Fx/GetPartnerIncomeExpenditure", this::history);
		server.on("Fx/GetPartners", this::partnerCounts);
		server.on("Fx/GetChildPartners", this::childPartners);
		server.on("Fx/BuildQrCodePicture", this::invite);
		server.on("Fx/BecomePartner", this::becomePartner);
		server.on("Fx/CashHome", this::cashHome);
		server.on("Fx/AlipayPayPwdSubmit", this::withdraw);
		server.on("Fx/CustomerAlipayAccount", this::accounts);
		server.on("Fx/AddAlipayPayAccount", this::sendAddCode);
		server.on("Fx/AddAlipayAccount", this::addAccount);
		server.on("Fx/AddAlipayAccountPayPwdSubmit", this::checkPassword);
		server.on("Fx/ForgetPwdCheckAlipayNo", this::sendResetCode);
		server.on("Fx/ResetPayPwd", this::resetPassword);
	}

	/** The user's wallet, made empty on first use. */
	public Wallet wallet(Store.User u) {
		synchronized (server.store) {
			Wallet w = wallets.get(u.userId);
			if (w == null) {
				w = new Wallet();
				w.inviteToken = UUID.randomUUID().toString().replace("-", "");
				wallets.put(u.userId, w);
			}
			return w;
		}
	}

	/** Income for the user (e.g. a partner's purchase): the balance grows and a row appears. */
	public void credit(Store.User u, String title, String amount) {
		synchronized (server.store) {
			Wallet w = wallet(u);
			BigDecimal a = new BigDecimal(amount);
			w.balance = w.balance.add(a);
			addRow(w, "img/income.png", title, "零花钱", a);
		}
	}

	private static void addRow(Wallet w, String head, String title, String shorttitle, BigDecimal amount) {
		Row r = new Row();
		r.headimage = head;
		r.title = title;
		r.shorttitle = shorttitle;
		r.time = System.currentTimeMillis();
		r.amount = amount.setScale(2, RoundingMode.HALF_UP);
		w.rows.add(r);
	}

	private Object home(StandInServer.Req req) {
		Store.User me = req.me();
		Wallet w = wallet(me);
		int level1 = partners(me, 1).size();
		int vitality = 0;
		while (vitality < VITALITY_LIMITS.length && level1 >= VITALITY_LIMITS[vitality]) {
			vitality++;
		}
		JsonObject data = new JsonObject();
		data.addProperty("balance", w.balance.toPlainString());
		data.addProperty("partnerquantity", level1 + partners(me, 2).size() + partners(me, 3).size());
		data.addProperty("vitality", vitality);
		data.addProperty("rule", server.url("html/money_rule.html"));
		return data;
	}

	/** Newest first; PaymentType 0 income, 1 expenditure, -1 both. */
	private Object history(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		int type = req.getInt("PaymentType", -1);
		int size = req.getInt("pagesize", 10);
		int index = req.getInt("pageindex", 1);
		List<Row> rows = new ArrayList<Row>();
		for (int i = w.rows.size() - 1; i >= 0; i--) {
			Row r = w.rows.get(i);
			if (type == -1 || (type == 0) == (r.amount.signum() > 0)) {
				rows.add(r);
			}
		}
		JsonArray list = new JsonArray();
		SimpleDateFormat day = new SimpleDateFormat("MM-dd");
		for (int i = (index - 1) * size; i >= 0 && i < rows.size() && i < index * size; i++) {
			Row r = rows.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("headimage", server.url(r.headimage));
			o.addProperty("title", r.title);
			o.addProperty("shorttitle", r.shorttitle);
			o.addProperty("monthandday", day.format(new Date(r.time)));
			o.addProperty("amount", (r.amount.signum() > 0 ? "+" : "") + r.amount.toPlainString());
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("incomeexpenditure", list);
		data.addProperty("years", new SimpleDateFormat("yyyy年").format(
				new Date(rows.isEmpty() ? System.currentTimeMillis() : rows.get(0).time)));
		return data;
	}

	/** The users on the given level under u (1: invited by u), the newest partners first. */
	private List<Store.User> partners(Store.User u, int level) {
		List<String> ids = new ArrayList<String>();
		ids.add(u.userId);
		List<Store.User> found = new ArrayList<Store.User>();
		for (int l = 1; l <= level; l++) {
			found = new ArrayList<Store.User>();
			for (Store.User other : server.store.usersByMobile.values()) {
				Wallet w = wallets.get(other.userId);
				if (w != null && w.inviterId != null && ids.contains(w.inviterId)) {
					found.add(other);
				}
			}
			ids = new ArrayList<String>();
			for (Store.User f : found) {
				ids.add(f.userId);
			}
		}
		found.sort((a, b) -> Long.compare(wallets.get(b.userId).partnerSince, wallets.get(a.userId).partnerSince));
		return found;
	}

	private Object partnerCounts(StandInServer.Req req) {
		Store.User me = req.me();
		JsonObject data = new JsonObject();
		data.addProperty("firstpartnersquantity", partners(me, 1).size());
		data.addProperty("secondpartnersquantity", partners(me, 2).size());
		data.addProperty("thirdpartnersquantity", partners(me, 3).size());
		return data;
	}

	private Object childPartners(StandInServer.Req req) {
		Store.User me = req.me();
		int level = req.getInt("lev", 1);
		if (level < 1 || level > 3) {
			throw new StandInServer.ApiError(-1, "伙伴级别只有一到三级");
		}
		int size = req.getInt("pagesize", 15);
		int index = req.getInt("pageindex", 1);
		List<Store.User> all = partners(me, level);
		JsonArray list = new JsonArray();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
			Store.User p = all.get(i);
			JsonObject o = new JsonObject();
			// joined by scanning the invite in the app ("1" would be WeChat)
			o.addProperty("partnerfrom", "2");
			o.addProperty("nickname", p.nickname);
			o.addProperty("headimageurl", p.head);
			o.addProperty("createtime", day.format(new Date(wallets.get(p.userId).partnerSince)));
			o.addProperty("ispartner", 1);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("partners", list);
		data.addProperty("total", all.size());
		return data;
	}

	/**
	 * The user's invite link, its QR picture and the picture shown with a share. The QR reads
	 * "partner:&lt;invite token&gt;", which HomePage/QRCode (HealthApi) answers as type 4.
	 */
	private Object invite(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		JsonObject data = new JsonObject();
		data.addProperty("shareurl", server.url("invite/" + w.inviteToken));
		data.addProperty("shareimage", server.url("img/invite_share.png"));
		data.addProperty("qrcodeurl", server.url("img/invite_qr_" + w.inviteToken + ".png"));
		return data;
	}

	/** valtoken: the invite token of the inviter. Status 1 with the welcome page, else 0 with why not. */
	private Object becomePartner(StandInServer.Req req) {
		Store.User me = req.me();
		String token = req.require("valtoken");
		Store.User inviter = null;
		for (Store.User u : server.store.usersByMobile.values()) {
			Wallet w = wallets.get(u.userId);
			if (w != null && token.equals(w.inviteToken)) {
				inviter = u;
			}
		}
		Wallet mine = wallet(me);
		JsonObject data = new JsonObject();
		data.addProperty("status", 0);
		if (inviter == null) {
			data.addProperty("msg", "邀请二维码无效");
		} else if (inviter == me) {
			data.addProperty("msg", "不能扫描自己的邀请码");
		} else if (mine.inviterId != null) {
			data.addProperty("msg", "您已经是合伙人了");
		} else {
			mine.inviterId = inviter.userId;
			mine.partnerSince = System.currentTimeMillis();
			data.addProperty("status", 1);
			data.addProperty("msg", "恭喜您成为" + inviter.nickname + "的合伙人");
			data.addProperty("content", server.url("html/become_partner.html"));
		}
		return data;
	}

	private Account account(Wallet w, int id) {
		for (Account a : w.accounts) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	/** The account withdrawals go to (the last used or added) and the balance. */
	private Object cashHome(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		Account a = account(w, w.commonAccountId);
		JsonObject data = new JsonObject();
		data.addProperty("alipayaccount", a == null ? "" : a.alipayaccount);
		data.addProperty("alipayid", a == null ? -1 : a.id);
		data.addProperty("balance", w.balance.toPlainString());
		return data;
	}

	private static JsonObject status(int status, String msg) {
		JsonObject data = new JsonObject();
		data.addProperty("status", status);
		data.addProperty("msg", msg);
		return data;
	}

	/** Withdraws Amount to account AlipayId: status 1 done, -1 wrong cash password, 0 refused (msg). */
	private Object withdraw(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		Account a = account(w, req.getInt("AlipayId", -1));
		if (a == null) {
			return status(0, "请先设置到账账户");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.require("Amount"));
		} catch (NumberFormatException e) {
			return status(0, "请输入有效的提现金额");
		}
		if (amount.signum() <= 0 || amount.scale() > 2) {
			return status(0, "请输入有效的提现金额");
		}
		if (amount.compareTo(w.balance) > 0) {
			return status(0, "提现金额不可超过零花钱余额");
		}
		if (w.cashPassword == null || !w.cashPassword.equals(req.get("Password"))) {
			return status(-1, "提现密码错误");
		}
		w.balance = w.balance.subtract(amount);
		w.commonAccountId = a.id;
		addRow(w, "img/alipay.png", "提现", "支付宝(" + a.alipayaccount + ")", amount.negate());
		return status(1, "提现申请已提交");
	}

	private Object accounts(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		JsonArray list = new JsonArray();
		for (Account a : w.accounts) {
			JsonObject o = new JsonObject();
			o.addProperty("id", a.id);
			o.addProperty("alipayaccount", a.alipayaccount);
			o.addProperty("alipayname", a.alipayname);
			o.addProperty("mobile", mask(a.mobile));
			o.addProperty("iscommonuse", a.id == w.commonAccountId ? 1 : 0);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("alipayitem", list);
		return data;
	}

	private static String mask(String mobile) {
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	/** Sends a new code to the mobile; an earlier code of the user for the same purpose stops working. */
	private JsonObject sendCode(PendingCode p) {
		pending.values().removeIf(o -> o.userId.equals(p.userId) && o.reset == p.reset);
		p.code = String.format("%06d", random.nextInt(1000000));
		String vtoken = UUID.randomUUID().toString().replace("-", "");
		pending.put(vtoken, p);
		smsCodes.put(p.mobile, p.code);
		server.sms(p.mobile, p.code);
		JsonObject data = new JsonObject();
		data.addProperty("mobile", mask(p.mobile));
		data.addProperty("vtoken", vtoken);
		return data;
	}

	/** The confirmation of the code of vtoken; the code stays valid after a wrong try. */
	private PendingCode confirm(StandInServer.Req req, boolean reset) {
		PendingCode p = pending.get(req.require("VToken"));
		if (p == null || !p.userId.equals(req.me().userId) || p.reset != reset) {
			throw new StandInServer.ApiError(-1, "验证码已失效，请重新获取");
		}
		if (!p.code.equals(req.require("Code").trim())) {
			throw new StandInServer.ApiError(-1, "验证码错误");
		}
		return p;
	}

	private static String newPassword(StandInServer.Req req) {
		String psw = req.get("Password");
		if (psw == null || !psw.matches("\\d{6}")) {
			throw new StandInServer.ApiError(-1, "请设置6位数字提现密码");
		}
		return psw;
	}

	/** Checks the account data and sends the code that confirms adding it. */
	private Object sendAddCode(StandInServer.Req req) {
		Store.User me = req.me();
		PendingCode p = new PendingCode();
		p.userId = me.userId;
		p.account = req.require("AlipayAccount").trim();
		p.name = req.require("AliPayName").trim();
		p.mobile = req.require("Mobile").trim();
		if (!p.mobile.matches("1\\d{10}")) {
			throw new StandInServer.ApiError(-1, "请输入正确的手机号");
		}
		for (Account a : wallet(me).accounts) {
			if (a.alipayaccount.equals(p.account)) {
				throw new StandInServer.ApiError(-1, "该支付宝账户已添加");
			}
		}
		return sendCode(p);
	}

	/**
	 * VToken + Code confirm the account; the first account sets the cash password (Password), a
	 * further one needs the cash password checked before. The account becomes the one withdrawn to.
	 */
	private Object addAccount(StandInServer.Req req) {
		PendingCode p = confirm(req, false);
		Wallet w = wallet(req.me());
		if (w.cashPassword == null) {
			w.cashPassword = newPassword(req);
		} else if (!w.passwordChecked) {
			throw new StandInServer.ApiError(-1, "请先验证提现密码");
		}
		w.passwordChecked = false;
		pending.values().remove(p);
		Account a = new Account();
		a.id = nextAccountId++;
		a.alipayaccount = p.account;
		a.alipayname = p.name;
		a.mobile = p.mobile;
		w.accounts.add(a);
		w.commonAccountId = a.id;
		// the app toasts the msg of this answer
		return new StandInServer.Ok("支付宝账户添加成功", null);
	}

	/** The cash password before adding another account: status 1 right, -1 wrong, 0 none set. */
	private Object checkPassword(StandInServer.Req req) {
		Wallet w = wallet(req.me());
		if (w.cashPassword == null) {
			return status(0, "您还没有设置提现密码");
		}
		w.passwordChecked = w.cashPassword.equals(req.get("Password"));
		return w.passwordChecked ? status(1, "") : status(-1, "提现密码错误");
	}

	/** For a forgotten cash password: the holder's name and mobile of account AlipayId, then a code. */
	private Object sendResetCode(StandInServer.Req req) {
		Store.User me = req.me();
		Account a = account(wallet(me), req.getInt("AlipayId", -1));
		if (a == null) {
			throw new StandInServer.ApiError(-1, "支付宝账户不存在");
		}
		if (!a.alipayname.equals(req.require("AliPayName").trim()) || !a.mobile.equals(req.require("Mobile").trim())) {
			throw new StandInServer.ApiError(-1, "姓名或手机号与该支付宝账户不符");
		}
		PendingCode p = new PendingCode();
		p.userId = me.userId;
		p.reset = true;
		p.alipayId = a.id;
		p.mobile = a.mobile;
		return sendCode(p);
	}

	private Object resetPassword(StandInServer.Req req) {
		PendingCode p = confirm(req, true);
		if (p.alipayId != req.getInt("AlipayId", -1)) {
			throw new StandInServer.ApiError(-1, "验证码已失效，请重新获取");
		}
		wallet(req.me()).cashPassword = newPassword(req);
		pending.values().remove(p);
		return new StandInServer.Ok("提现密码已重置", null);
	}
}
