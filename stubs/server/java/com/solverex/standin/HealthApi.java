package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The health-data paths of the stand-in backend: the cares of a user (HomePage/Cares, Account/AddCare,
 * SearchCareDetail, UpdateCareDetail, ChangeBestCare, BindedDeviceOperate/DeleteCare), their
 * readings (HomePage/AddMonitoringData, TrendChart/*), their measuring devices
 * (BindedDeviceOperate/BindedDevice, UnBindedDevice, Account/MyDevice, DeviceInfo) and the QR codes
 * the scanner reads (HomePage/QRCode).
 * <p>
 * Cares are Store.Care rows of server.store. A reading is typed in by the user (isme "1") or sent
 * by a bound device (isme "0", see {@link #measured}). A device is named by its serial number: a
 * model prefix of {@link #MODELS} followed by six digits, e.g. "BPA1000001"; one device is bound
 * to one care at a time. QR codes: a device serial (type 1: bind it), "goods:&lt;productid&gt;"
 * (type 2: the goods), an http(s) address (type 3: open it), "partner:&lt;valtoken&gt;" (type 4:
 * become a partner, Fx/BecomePartner) and any other text (type 0: shown as it is).
 */
public class HealthApi {

	/** A device model: the catalog product it is sold as and its model name. */
	static class Model {
		final int productid;
		final String name;

		Model(int productid, String name) {
			this.productid = productid;
			this.name = name;
		}
	}

	/** The device models the backend knows, by serial number prefix. */
	static final Map<String, Model> MODELS = new LinkedHashMap<String, Model>();

	static {
		MODELS.put("BPA1", new Model(101, "BP-A1"));
		MODELS.put("BPW2", new Model(102, "BP-W2"));
		MODELS.put("GL1", new Model(201, "GL-1"));
	}

	private static final DateTimeFormatter INPUT_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
	private static final DateTimeFormatter CHART_TIME = DateTimeFormatter.ofPattern("MM/dd HH:mm");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

	/** One reading of a care: blood pressure with pulse ("bp"), blood sugar ("bg") or heart rate alone ("hr"). */
	static class Reading {
		int dataid;
		int careid;
		String type;
		LocalDateTime time;
		int sys;
		int dia;
		int pul;
		float glu;
		/** 2 before a meal, 1 after */
		int bgstate;
		/** "1" typed in by the user, "0" sent by a device */
		String isme;
		/** serial of the device that sent it, or null */
		String deviceid;
	}

	/** A device bound to a care. */
	static class Device {
		int binddeviceid;
		String deviceid;
		int careid;
		int productid;
		String model;
		LocalDateTime time;
	}

	private final StandInServer server;
	private final List<Reading> readings = new ArrayList<Reading>();
	private final List<Device> devices = new ArrayList<Device>();
	private int nextDataId = 1;
	private int nextBindId = 1;

	HealthApi(StandInServer server) {
		this.server = server;
		server.on("HomePage/Cares", this::cares);
		server.on("Account/AddCare", this::addCare);
		server.on("Account/SearchCareDetail", this::careDetail);
		server.on("Account/UpdateCareDetail", this::updateCare);
		server.on("Account/ChangeBestCare", this::changeBestCare);
		server.on("BindedDeviceOperate/DeleteCare", this::deleteCare);
		server.on("HomePage/AddMonitoringData", this::addData);
		server.on("TrendChart/MonitorDataInDay", this::dataInDay);
		server.on("TrendChart/OverView", this::overView);
		server.on("TrendChart/Graphs", this::graphs);
		server.on("TrendChart/BPMeasurementData", req -> history(req, "bp"));
		server.on("TrendChart/BGMeasurementData", req -> history(req, "bg"));
		server.on("TrendChart/DeleteData", this::deleteData);
		server.on("BindedDeviceOperate/BindedDevice", this::bind);
		server.on("BindedDeviceOperate/UnBindedDevice", this::unbind);
		server.on("Account/MyDevice", this::myDevices);
		server.on("Account/DeviceInfo", this::deviceInfo);
		server.on("HomePage/QRCode", this::qrCode);
	}

	// ---------------------------------------------------------------- cares

	/** The care of the "careid" parameter, which must be one of the user's. */
	private Store.Care care(StandInServer.Req req) {
		Store.User me = req.me();
		String id = req.get("careid");
		if (id == null || id.trim().isEmpty()) {
			throw new StandInServer.ApiError(-1, "请先添加关注人");
		}
		for (Store.Care c : server.store.caresOf(me)) {
			if (String.valueOf(c.careid).equals(id.trim())) {
				return c;
			}
		}
		throw new StandInServer.ApiError(-1, "关注人不存在");
	}

	private static JsonObject careRow(Store.Care c) {
		JsonObject o = new JsonObject();
		o.addProperty("careid", c.careid);
		o.addProperty("nickname", c.nickname);
		o.addProperty("isdefault", c.isdefault);
		return o;
	}

	private JsonObject careList(Store.User me) {
		JsonArray list = new JsonArray();
		for (Store.Care c : server.store.caresOf(me)) {
			list.add(careRow(c));
		}
		JsonObject data = new JsonObject();
		data.add("cares", list);
		return data;
	}

	private static JsonObject careId(Store.Care c) {
		JsonObject data = new JsonObject();
		data.addProperty("careid", c.careid);
		return data;
	}

	/** Makes c the user's only default ("most cared") care. */
	private void makeDefault(Store.User me, Store.Care c) {
		for (Store.Care other : server.store.caresOf(me)) {
			other.isdefault = other == c;
		}
	}

	private Object cares(StandInServer.Req req) {
		return careList(req.me());
	}

	/** The first care of a user is the default one whatever the isdefault flag says. */
	private Object addCare(StandInServer.Req req) {
		Store.User me = req.me();
		Store.Care c = new Store.Care();
		c.nickname = req.require("nickname").trim();
		c.gender = req.require("gender");
		c.birthyear = req.require("birthyear");
		c.height = req.require("height");
		c.weight = req.require("weight");
		c.caretype = req.require("caretype");
		c.bloodglustage = req.get("bloodglustage") == null ? "" : req.get("bloodglustage");
		c.careid = server.store.nextCareId++;
		List<Store.Care> list = server.store.caresOf(me);
		list.add(c);
		if (list.size() == 1 || "true".equals(req.get("isdefault"))) {
			makeDefault(me, c);
		}
		return careId(c);
	}

	private Object careDetail(StandInServer.Req req) {
		Store.Care c = care(req);
		JsonObject o = new JsonObject();
		o.addProperty("nickName", c.nickname);
		o.addProperty("careType", c.caretype);
		o.addProperty("gender", c.gender);
		String age = "";
		try {
			age = String.valueOf(LocalDate.now().getYear() - Integer.parseInt(c.birthyear.trim()));
		} catch (RuntimeException e) {
			// no age for a birth year that is not a number
		}
		o.addProperty("age", age);
		o.addProperty("birthYear", c.birthyear);
		o.addProperty("height", c.height);
		o.addProperty("weight", c.weight);
		o.addProperty("bloodGluStage", c.bloodglustage);
		o.addProperty("isDefault", c.isdefault);
		JsonObject data = new JsonObject();
		data.add("cares", o);
		return data;
	}

	/** Changes the fields sent; "isdefault" true makes the care the default one (false never leaves the user without one). */
	private Object updateCare(StandInServer.Req req) {
		Store.Care c = care(req);
		if (req.get("nickname") != null && !req.get("nickname").trim().isEmpty()) {
			c.nickname = req.get("nickname").trim();
		}
		if (req.get("gender") != null && !req.get("gender").isEmpty()) {
			c.gender = req.get("gender");
		}
		if (req.get("birthyear") != null && !req.get("birthyear").isEmpty()) {
			c.birthyear = req.get("birthyear");
		}
		if (req.get("height") != null && !req.get("height").isEmpty()) {
			c.height = req.get("height");
		}
		if (req.get("weight") != null && !req.get("weight").isEmpty()) {
			c.weight = req.get("weight");
		}
		if (req.get("bloodglustage") != null) {
			c.bloodglustage = req.get("bloodglustage");
		}
		if (req.get("caretype") != null && !req.get("caretype").isEmpty()) {
			c.caretype = req.get("caretype");
		}
		if ("true".equals(req.get("isdefault"))) {
			makeDefault(req.me(), c);
		}
		return careId(c);
	}

	private Object changeBestCare(StandInServer.Req req) {
		Store.Care c = care(req);
		makeDefault(req.me(), c);
		return careId(c);
	}

	/**
	 * Deletes a care with its readings and device bindings; answers the remaining cares. The last
	 * care can't be deleted; when the default one goes, the first remaining becomes the default.
	 */
	private Object deleteCare(StandInServer.Req req) {
		Store.User me = req.me();
		Store.Care c = care(req);
		List<Store.Care> list = server.store.caresOf(me);
		if (list.size() == 1) {
			throw new StandInServer.ApiError(-1, "至少保留一位关注人");
		}
		list.remove(c);
		if (c.isdefault) {
			makeDefault(me, list.get(0));
		}
		for (Iterator<Reading> it = readings.iterator(); it.hasNext(); ) {
			if (it.next().careid == c.careid) {
				it.remove();
			}
		}
		for (Iterator<Device> it = devices.iterator(); it.hasNext(); ) {
			if (it.next().careid == c.careid) {
				it.remove();
			}
		}
		return careList(me);
	}

	// ---------------------------------------------------------------- readings

	/** -1 low, 0 normal, 1 high. */
	private static int level(float value, float low, float high) {
		return value < low ? -1 : value > high ? 1 : 0;
	}

	static int sysState(Reading r) {
		return level(r.sys, 90, 120);
	}

	static int diaState(Reading r) {
		return level(r.dia, 60, 80);
	}

	static int pulState(Reading r) {
		return level(r.pul, 60, 100);
	}

	/** Normal: 3.9 to under 6.1 before a meal, 3.9 to under 7.2 after. */
	static int gluState(Reading r) {
		float high = r.bgstate == 2 ? 6.1f : 7.2f;
		return r.glu < 3.9f ? -1 : r.glu >= high ? 1 : 0;
	}

	static boolean bpNormal(Reading r) {
		return sysState(r) == 0 && diaState(r) == 0;
	}

	private static LocalDateTime time(String text) {
		try {
			return LocalDateTime.parse(text.trim(), INPUT_TIME);
		} catch (DateTimeParseException e) {
			throw new StandInServer.ApiError(-1, "测量时间格式错误");
		}
	}

	/** Parses "time-v1-v2..." into the time and the values after it. */
	private static String[] parts(String record, int values) {
		String[] p = record.split("-");
		if (p.length != values + 1) {
			throw new StandInServer.ApiError(-1, "测量数据格式错误");
		}
		return p;
	}

	private Reading newReading(int careid, String type, LocalDateTime time, String isme, String deviceid) {
		if (time.isAfter(LocalDateTime.now())) {
			throw new StandInServer.ApiError(-1, "测量时间不能晚于当前时间");
		}
		Reading r = new Reading();
		r.careid = careid;
		r.type = type;
		r.time = time;
		r.isme = isme;
		r.deviceid = deviceid;
		return r;
	}

	/** bp "yyyy/MM/dd HH:mm:ss-sys-dia-pulse", glu "time-value-type(1 after a meal, 2 before)", hr "time-rate". */
	private List<Reading> parse(int careid, String bp, String glu, String hr, String isme, String deviceid) {
		List<Reading> added = new ArrayList<Reading>();
		try {
			if (bp != null && !bp.isEmpty()) {
				String[] p = parts(bp, 3);
				Reading r = newReading(careid, "bp", time(p[0]), isme, deviceid);
				r.sys = Integer.parseInt(p[1].trim());
				r.dia = Integer.parseInt(p[2].trim());
				r.pul = Integer.parseInt(p[3].trim());
				if (r.sys <= 0 || r.dia <= 0 || r.pul <= 0 || r.sys < r.dia) {
					throw new StandInServer.ApiError(-1, "血压数据有误");
				}
				added.add(r);
			}
			if (glu != null && !glu.isEmpty()) {
				String[] p = parts(glu, 2);
				Reading r = newReading(careid, "bg", time(p[0]), isme, deviceid);
				r.glu = Float.parseFloat(p[1].trim());
				r.bgstate = Integer.parseInt(p[2].trim());
				if (r.glu <= 0 || (r.bgstate != 1 && r.bgstate != 2)) {
					throw new StandInServer.ApiError(-1, "血糖数据有误");
				}
				added.add(r);
			}
			if (hr != null && !hr.isEmpty()) {
				String[] p = parts(hr, 1);
				Reading r = newReading(careid, "hr", time(p[0]), isme, deviceid);
				r.pul = Integer.parseInt(p[1].trim());
				added.add(r);
			}
		} catch (NumberFormatException e) {
			throw new StandInServer.ApiError(-1, "测量数据格式错误");
		}
		if (added.isEmpty()) {
			throw new StandInServer.ApiError(-1, "请输入测量数据");
		}
		return added;
	}

	private void store(List<Reading> added) {
		for (Reading r : added) {
			r.dataid = nextDataId++;
			readings.add(r);
		}
	}

	/** Readings typed in by the user; all of them or none are stored. */
	private Object addData(StandInServer.Req req) {
		Store.Care c = care(req);
		store(parse(c.careid, req.get("bp"), req.get("glu"), req.get("hr"), "1", null));
		server.profile.earn(req.me(), "上传测量数据", "", 10, 30);
		return new StandInServer.Ok("保存成功", null);
	}

	/**
	 * What a bound device sends when it measures (the device's own upload, which the app has no
	 * path for): bp / glu as for HomePage/AddMonitoringData, stored for the care the device is
	 * bound to.
	 */
	public void measured(String deviceid, String bp, String glu) {
		synchronized (server.store) {
			Device d = device(deviceid);
			if (d == null) {
				throw new IllegalStateException("device not bound: " + deviceid);
			}
			store(parse(d.careid, bp, glu, null, "0", deviceid));
		}
	}

	/** The care's readings of the type, oldest first; day null for all days. */
	private List<Reading> readingsOf(int careid, String type, LocalDate day) {
		List<Reading> list = new ArrayList<Reading>();
		for (Reading r : readings) {
			if (r.careid == careid && r.type.equals(type) && (day == null || r.time.toLocalDate().equals(day))) {
				list.add(r);
			}
		}
		list.sort((a, b) -> a.time.compareTo(b.time));
		return list;
	}

	private static LocalDate day(String text) {
		try {
			return LocalDate.parse(text.trim(), DAY);
		} catch (DateTimeParseException e) {
			throw new StandInServer.ApiError(-1, "日期格式错误");
		}
	}

	/** Report lines: how many readings and how many out of range. */
	private static List<String> report(List<Reading> bps, List<Reading> bgs, String span) {
		List<String> lines = new ArrayList<String>();
		if (!bps.isEmpty()) {
			int high = 0, low = 0;
			for (Reading r : bps) {
				if (sysState(r) > 0 || diaState(r) > 0) {
					high++;
				} else if (sysState(r) < 0 || diaState(r) < 0) {
					low++;
				}
			}
			lines.add(span + "测量血压" + bps.size() + "次，偏高" + high + "次，偏低" + low + "次");
		}
		if (!bgs.isEmpty()) {
			int high = 0, low = 0;
			for (Reading r : bgs) {
				if (gluState(r) > 0) {
					high++;
				} else if (gluState(r) < 0) {
					low++;
				}
			}
			lines.add(span + "测量血糖" + bgs.size() + "次，偏高" + high + "次，偏低" + low + "次");
		}
		return lines;
	}

	/** Advice lines for the out-of-range kinds found; none without readings. */
	private static List<String> advice(List<Reading> bps, List<Reading> bgs) {
		List<String> lines = new ArrayList<String>();
		boolean bpHigh = false, bpLow = false, bgHigh = false, bgLow = false;
		for (Reading r : bps) {
			bpHigh |= sysState(r) > 0 || diaState(r) > 0;
			bpLow |= sysState(r) < 0 || diaState(r) < 0;
		}
		for (Reading r : bgs) {
			bgHigh |= gluState(r) > 0;
			bgLow |= gluState(r) < 0;
		}
		if (bpHigh) {
			lines.add("血压偏高，请低盐饮食、规律作息，必要时遵医嘱服药");
		}
		if (bpLow) {
			lines.add("血压偏低，请注意补充水分，起身时动作放缓");
		}
		if (bgHigh) {
			lines.add("血糖偏高，请控制主食和甜食，餐后适量运动");
		}
		if (bgLow) {
			lines.add("血糖偏低，请及时补充含糖食物，避免空腹运动");
		}
		if (lines.isEmpty() && (!bps.isEmpty() || !bgs.isEmpty())) {
			lines.add("各项指标正常，请继续保持良好的生活习惯");
		}
		return lines;
	}

	private static JsonArray strings(List<String> lines) {
		JsonArray a = new JsonArray();
		for (String s : lines) {
			a.add(s);
		}
		return a;
	}

	/** careid, date yyyy/MM/dd: the day's readings with their states, a report and advice. */
	private Object dataInDay(StandInServer.Req req) {
		Store.Care c = care(req);
		LocalDate day = day(req.require("date"));
		List<Reading> bps = readingsOf(c.careid, "bp", day);
		List<Reading> bgs = readingsOf(c.careid, "bg", day);
		JsonArray bpRows = new JsonArray();
		for (Reading r : bps) {
			JsonObject o = new JsonObject();
			o.addProperty("sys", r.sys);
			o.addProperty("sys_sta", sysState(r));
			o.addProperty("dia", r.dia);
			o.addProperty("dia_sta", diaState(r));
			o.addProperty("pul", r.pul);
			o.addProperty("pul_sta", pulState(r));
			o.addProperty("time", r.time.format(CLOCK));
			bpRows.add(o);
		}
		JsonArray bgRows = new JsonArray();
		for (Reading r : bgs) {
			JsonObject o = new JsonObject();
			o.addProperty("glu", r.glu);
			o.addProperty("glu_sta", gluState(r));
			o.addProperty("state", r.bgstate);
			o.addProperty("time", r.time.format(CLOCK));
			bgRows.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("bps", bpRows);
		data.add("glus", bgRows);
		data.add("report", strings(report(bps, bgs, "当日")));
		data.add("advice", strings(advice(bps, bgs)));
		return data;
	}

	/** -1 no reading, 0 some out of range, 1 all normal. */
	private interface Check {
		boolean normal(Reading r);
	}

	private static int flag(List<Reading> list, Check check) {
		if (list.isEmpty()) {
			return -1;
		}
		for (Reading r : list) {
			if (!check.normal(r)) {
				return 0;
			}
		}
		return 1;
	}

	/** careid, year, month: the days of the month with readings, flagged per kind. */
	private Object overView(StandInServer.Req req) {
		Store.Care c = care(req);
		int year = req.getInt("year", 0);
		int month = req.getInt("month", 0);
		if (month < 1 || month > 12) {
			throw new StandInServer.ApiError(-1, "月份有误");
		}
		LocalDate first = LocalDate.of(year, month, 1);
		JsonArray days = new JsonArray();
		for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
			List<Reading> bps = readingsOf(c.careid, "bp", d);
			List<Reading> bgs = readingsOf(c.careid, "bg", d);
			List<Reading> hrs = new ArrayList<Reading>(bps);
			hrs.addAll(readingsOf(c.careid, "hr", d));
			if (bps.isEmpty() && bgs.isEmpty() && hrs.isEmpty()) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("day", d.getDayOfMonth());
			o.addProperty("bp", flag(bps, HealthApi::bpNormal));
			o.addProperty("glu", flag(bgs, r -> gluState(r) == 0));
			o.addProperty("hr", flag(hrs, r -> pulState(r) == 0));
			days.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("overview", days);
		return data;
	}

	/** careid: the readings of the last 30 days for the charts, oldest first, with a report and advice. */
	private Object graphs(StandInServer.Req req) {
		Store.Care c = care(req);
		LocalDateTime since = LocalDate.now().minusDays(29).atStartOfDay();
		List<Reading> bps = new ArrayList<Reading>();
		for (Reading r : readingsOf(c.careid, "bp", null)) {
			if (!r.time.isBefore(since)) {
				bps.add(r);
			}
		}
		List<Reading> bgs = new ArrayList<Reading>();
		for (Reading r : readingsOf(c.careid, "bg", null)) {
			if (!r.time.isBefore(since)) {
				bgs.add(r);
			}
		}
		JsonArray bpRows = new JsonArray();
		for (Reading r : bps) {
			JsonObject o = new JsonObject();
			o.addProperty("dataid", r.dataid);
			o.addProperty("sys", r.sys);
			o.addProperty("syshealth", sysState(r) == 0 ? 0 : 1);
			o.addProperty("dia", r.dia);
			o.addProperty("diahealth", diaState(r) == 0 ? 0 : 1);
			o.addProperty("pul", r.pul);
			o.addProperty("pulhealth", pulState(r) == 0 ? 0 : 1);
			o.addProperty("test", r.time.format(CHART_TIME));
			bpRows.add(o);
		}
		JsonArray bgRows = new JsonArray();
		for (Reading r : bgs) {
			JsonObject o = new JsonObject();
			o.addProperty("dataid", r.dataid);
			o.addProperty("bloodglu", r.glu);
			o.addProperty("bgstate", r.bgstate);
			o.addProperty("bghealth", gluState(r) == 0 ? 0 : 1);
			o.addProperty("test", r.time.format(CHART_TIME));
			bgRows.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("bp", bpRows);
		data.add("bg", bgRows);
		data.add("report", strings(report(bps, bgs, "近30天")));
		data.add("advice", strings(advice(bps, bgs)));
		return data;
	}

	/** pagesize, pageindex (from 1), careid, date (optional yyyy/MM/dd): the readings, newest first. */
	private Object history(StandInServer.Req req, String type) {
		Store.Care c = care(req);
		String date = req.get("date");
		List<Reading> all = readingsOf(c.careid, type, date == null || date.trim().isEmpty() ? null : day(date));
		int size = req.getInt("pagesize", 10);
		int index = req.getInt("pageindex", 1);
		if (size < 1 || index < 1) {
			throw new StandInServer.ApiError(-1, "分页参数有误");
		}
		JsonArray rows = new JsonArray();
		for (int i = all.size() - 1 - (index - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
			Reading r = all.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("dataid", String.valueOf(r.dataid));
			if ("bp".equals(type)) {
				o.addProperty("sys", r.sys);
				o.addProperty("dia", r.dia);
				o.addProperty("pul", r.pul);
			} else {
				o.addProperty("bloodglu", r.glu);
				o.addProperty("bgstate", r.bgstate);
			}
			o.addProperty("test", r.time.format(LIST_TIME));
			o.addProperty("isme", r.isme);
			o.addProperty("unixtime", r.time.atZone(ZoneId.systemDefault()).toEpochSecond());
			rows.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("bp".equals(type) ? "bps" : "bgs", rows);
		return data;
	}

	/** careid, type bp/bg, data "dataid-isme,...": deletes all of them, or none if one is not the care's. */
	private Object deleteData(StandInServer.Req req) {
		Store.Care c = care(req);
		String type = req.require("type");
		List<Reading> doomed = new ArrayList<Reading>();
		for (String pair : req.require("data").split(",")) {
			String[] p = pair.trim().split("-");
			Reading found = null;
			for (Reading r : readings) {
				if (p.length == 2 && String.valueOf(r.dataid).equals(p[0]) && r.isme.equals(p[1])
						&& r.careid == c.careid && r.type.equals(type)) {
					found = r;
				}
			}
			if (found == null) {
				throw new StandInServer.ApiError(-1, "数据不存在或已删除");
			}
			doomed.add(found);
		}
		readings.removeAll(doomed);
		return new StandInServer.Ok("删除成功", null);
	}

	// ---------------------------------------------------------------- devices

	private Device device(String deviceid) {
		for (Device d : devices) {
			if (d.deviceid.equalsIgnoreCase(deviceid)) {
				return d;
			}
		}
		return null;
	}

	/** The model of a serial number, or null if it is not one. */
	private static Model model(String serial) {
		for (Map.Entry<String, Model> e : MODELS.entrySet()) {
			if (serial.toUpperCase().matches(e.getKey() + "\\d{6}")) {
				return e.getValue();
			}
		}
		return null;
	}

	/** careid, deviceid (serial): binds a known, free device to the care. */
	private Object bind(StandInServer.Req req) {
		Store.Care c = care(req);
		String serial = req.require("deviceid").trim();
		Model model = model(serial);
		if (model == null) {
			throw new StandInServer.ApiError(-1, "无效的设备序列号");
		}
		Device bound = device(serial);
		if (bound != null) {
			throw new StandInServer.ApiError(-1, bound.careid == c.careid ? "该设备已绑定" : "该设备已被绑定");
		}
		Device d = new Device();
		d.binddeviceid = nextBindId++;
		d.deviceid = serial.toUpperCase();
		d.careid = c.careid;
		d.productid = model.productid;
		d.model = model.name;
		d.time = LocalDateTime.now();
		devices.add(d);
		return new StandInServer.Ok("绑定成功", null);
	}

	/** The device of one of the user's cares, by serial or by binding id. */
	private Device myDevice(Store.User me, String serial, String bindId) {
		for (Store.Care c : server.store.caresOf(me)) {
			for (Device d : devices) {
				if (d.careid == c.careid && (d.deviceid.equalsIgnoreCase(serial)
						|| String.valueOf(d.binddeviceid).equals(bindId))) {
					return d;
				}
			}
		}
		throw new StandInServer.ApiError(-1, "未找到该设备");
	}

	/** deviceid, isdelete: unbinds; "true" also deletes the readings the device sent. */
	private Object unbind(StandInServer.Req req) {
		Device d = myDevice(req.me(), req.require("deviceid").trim(), null);
		devices.remove(d);
		if ("true".equals(req.get("isdelete"))) {
			for (Iterator<Reading> it = readings.iterator(); it.hasNext(); ) {
				if (d.deviceid.equals(it.next().deviceid)) {
					it.remove();
				}
			}
		}
		return new StandInServer.Ok("解绑成功", null);
	}

	private Catalog.Product product(Device d) {
		return server.catalog.products.get(d.productid);
	}

	/** The user's devices, grouped by the cares that have some. */
	private Object myDevices(StandInServer.Req req) {
		JsonArray cares = new JsonArray();
		for (Store.Care c : server.store.caresOf(req.me())) {
			JsonArray list = new JsonArray();
			for (Device d : devices) {
				if (d.careid == c.careid) {
					JsonObject o = new JsonObject();
					o.addProperty("binddeviceid", String.valueOf(d.binddeviceid));
					o.addProperty("deviceid", d.deviceid);
					o.addProperty("name", product(d).productname);
					o.addProperty("image", server.url("img/" + d.productid + ".png"));
					list.add(o);
				}
			}
			if (list.size() > 0) {
				JsonObject o = new JsonObject();
				o.addProperty("nickname", c.nickname);
				o.add("device", list);
				cares.add(o);
			}
		}
		JsonObject data = new JsonObject();
		data.add("cares", cares);
		return data;
	}

	private Object deviceInfo(StandInServer.Req req) {
		Device d = myDevice(req.me(), null, req.require("bindDeviceId").trim());
		JsonObject data = new JsonObject();
		data.addProperty("productid", String.valueOf(d.productid));
		data.addProperty("productname", product(d).productname);
		data.addProperty("model", d.model);
		data.addProperty("image", server.url("img/" + d.productid + ".png"));
		data.addProperty("imei", d.deviceid);
		data.addProperty("time", d.time.format(LIST_TIME));
		return data;
	}

	// ---------------------------------------------------------------- QR codes

	/** qrcode, careid: what the scanned text is (see the class comment). */
	private Object qrCode(StandInServer.Req req) {
		req.me();
		String text = req.require("qrcode").trim();
		int type;
		String content = text;
		if (model(text) != null) {
			type = 1;
		} else if (text.startsWith("goods:")) {
			Catalog.Product p = null;
			try {
				p = server.catalog.products.get(Integer.parseInt(text.substring(6).trim()));
			} catch (NumberFormatException e) {
				// not a product id
			}
			if (p == null || p.isoffshelves) {
				throw new StandInServer.ApiError(-1, "商品不存在或已下架");
			}
			type = 2;
			content = String.valueOf(p.productid);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			type = 3;
		} else if (text.startsWith("partner:")) {
			type = 4;
			content = text.substring(8).trim();
		} else {
			type = 0;
		}
		JsonObject data = new JsonObject();
		data.addProperty("type", type);
		data.addProperty("content", content);
		return data;
	}
}
