package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The message-centre paths (HomePage/MessageV2, ReadMessageV2, MessageCommon, MessageImgCommon) of
 * the stand-in backend. Each user has messages of five types (0 refund, 1 system, 2 activity,
 * 3 logistics, 4 measurement); a new user finds a welcome message and an activity. Other code
 * (or a test) sends one with {@link #add}.
 */
public class MessageApi {

	/** One message to a user. parameter: the order id (types 0, 3) or a page address (2, 4). */
	public static class Message {
		public int type;
		public String title;
		public String content;
		public String image = "";
		public String parameter = "";
		public long time;
		public boolean read;
	}

	/** The title of each type in the message centre. */
	static final String[] TYPE_TITLES = { "退款消息", "系统消息", "活动消息", "物流消息", "测量提醒" };

	private final StandInServer server;
	/** Each user's messages, by user id, oldest first. */
	public final Map<String, List<Message>> messages = new LinkedHashMap<String, List<Message>>();

	MessageApi(StandInServer server) {
		this.server = server;
		server.on("HomePage/MessageV2", this::overview);
		server.on("HomePage/ReadMessageV2", this::read);
		server.on("HomePage/MessageCommon", this::list);
		server.on("HomePage/MessageImgCommon", this::list);
	}

	/** A new unread message to the user. */
	public Message add(Store.User u, int type, String title, String content, String image, String parameter) {
		Message m = new Message();
		m.type = type;
		m.title = title;
		m.content = content;
		m.image = image;
		m.parameter = parameter;
		m.time = System.currentTimeMillis();
		of(u).add(m);
		return m;
	}

	private List<Message> of(Store.User u) {
		List<Message> list = messages.get(u.userId);
		if (list == null) {
			list = new ArrayList<Message>();
			messages.put(u.userId, list);
			add(u, 1, "欢迎加入", "新人优惠券已放入您的账户，下单时可直接使用", "", "");
			add(u, 2, "健康周活动", "血压计、血糖仪限时特惠", server.url("img/activity-1.png"), server.url("activity/1.html"));
		}
		return list;
	}

	private int type(StandInServer.Req req) {
		int type = req.getInt("Type", -1);
		if (type < 0 || type >= TYPE_TITLES.length) {
			throw new StandInServer.ApiError(-1, "消息类型错误");
		}
		return type;
	}

	/** One row per type: its latest message and how many are unread. */
	private Object overview(StandInServer.Req req) {
		List<Message> list = of(req.me());
		JsonArray items = new JsonArray();
		for (int type = 0; type < TYPE_TITLES.length; type++) {
			Message latest = null;
			int unread = 0;
			for (Message m : list) {
				if (m.type == type) {
					latest = m;
					unread += m.read ? 0 : 1;
				}
			}
			JsonObject item = new JsonObject();
			item.addProperty("type", type);
			item.addProperty("title", TYPE_TITLES[type]);
			item.addProperty("content", latest == null ? "" : latest.content);
			item.addProperty("date", latest == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(latest.time)));
			item.addProperty("unread", unread);
			items.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("items", items);
		return data;
	}

	/** Type: all messages of the type are read. */
	private Object read(StandInServer.Req req) {
		int type = type(req);
		for (Message m : of(req.me())) {
			if (m.type == type) {
				m.read = true;
			}
		}
		return null;
	}

	/** Type: the messages of the type, newest first, grouped by day. */
	private Object list(StandInServer.Req req) {
		int type = type(req);
		List<Message> list = of(req.me());
		JsonArray items = new JsonArray();
		JsonObject group = null;
		String day = null;
		for (int i = list.size() - 1; i >= 0; i--) {
			Message m = list.get(i);
			if (m.type != type) {
				continue;
			}
			String d = new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.time));
			if (!d.equals(day)) {
				day = d;
				group = new JsonObject();
				group.addProperty("time", d);
				group.add("messages", new JsonArray());
				items.add(group);
			}
			JsonObject msg = new JsonObject();
			msg.addProperty("title", m.title);
			msg.addProperty("content", m.content);
			msg.addProperty("image", m.image);
			msg.addProperty("parameter", m.parameter);
			group.getAsJsonArray("messages").add(msg);
		}
		JsonObject data = new JsonObject();
		data.add("items", items);
		return data;
	}
}
