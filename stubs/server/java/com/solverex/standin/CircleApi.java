package com.solverex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The healthy-circle paths (Topic/*, Moments/*) of the stand-in backend.
 * Each user is a member of the circle under the community id "c" + user id, with the nickname, head
 * (icon) and intro (desc) of his account. Topics are signed posts (text up to 1000 characters, up to
 * 9 photos) with likes and comments (a comment may answer another member); members follow each other.
 * Moments are anonymous posts (up to 140 characters, up to 3 photos) with likes and comments; their
 * author may shut out strangers (members he doesn't follow) from commenting. The author of a topic
 * gets a message for each like and comment of another member; messages and new fans are counted as
 * unread until the member reads his messages (Topic/Message) or his fans (Topic/MyFans).
 */
public class CircleApi {

	/** A signed post of the circle. */
	public static class Topic {
		public int id;
		public String authorId;
		public String content;
		public List<String> images = new ArrayList<String>();
		public long time;
		public int pvs;
		/** user ids, in the order they liked */
		public final Set<String> likers = new LinkedHashSet<String>();
		/** oldest first */
		public final List<TopicComment> comments = new ArrayList<TopicComment>();
	}

	/** A comment of a topic; toId is the user answered, or null. */
	public static class TopicComment {
		public int id;
		public String fromId;
		public String toId;
		public String content;
		public long time;
	}

	/** An anonymous post of the circle. */
	public static class Moment {
		public int id;
		public String authorId;
		public String content;
		public List<String> images = new ArrayList<String>();
		public long time;
		/** strangers may comment */
		public boolean allowStrangers;
		public final Set<String> likers = new LinkedHashSet<String>();
		/** oldest first (the floors) */
		public final List<MomentComment> comments = new ArrayList<MomentComment>();
	}

	/** A comment of a moment. */
	public static class MomentComment {
		public int id;
		public String authorId;
		public String content;
		public long time;
		public final Set<String> likers = new LinkedHashSet<String>();
	}

	/** A like (type 0) or comment (type 1) on one of the member's topics. */
	public static class Message {
		public int type;
		public String fromId;
		public String content;
		public long time;
		public int topicId;
		public String topicContent;
		public String topicImage;
	}

	static final int MAX_TOPIC_LENGTH = 1000;
	static final int MAX_TOPIC_IMAGES = 9;
	static final int MAX_MOMENT_LENGTH = 140;
	static final int MAX_MOMENT_IMAGES = 3;
	static final int MAX_COMMENT_LENGTH = 140;
	/** a moment with this many likes and comments together is hot */
	static final int HOT_HEAT = 10;
	/** Topic/Search shows this many of each kind; the rest through SearchAccount / SearchTopic */
	static final int SEARCH_PREVIEW = 3;
	static final String NO_DESC = "这个人很懒，什么都没有留下";

	private final StandInServer server;
	/** newest last */
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Moment> moments = new ArrayList<Moment>();
	/** user id: the user ids he follows, in the order he followed them */
	public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** user id: the user ids who follow him, in the order they followed him */
	public final Map<String, Set<String>> fans = new HashMap<String, Set<String>>();
	/** user id: fans since he last looked at his fans */
	public final Map<String, Integer> newFans = new HashMap<String, Integer>();
	/** user id: his messages, newest first */
	public final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
	/** user id: messages not read yet (the first ones of his list) */
	public final Map<String, Integer> unread = new HashMap<String, Integer>();
	private int nextId = 1;

	CircleApi(StandInServer server) {
		this.server = server;
		server.on("Topic/Get", this::topicList);
		server.on("Topic/Like", req -> likeTopic(req, true));
		server.on("Topic/UnLike", req -> likeTopic(req, false));
		server.on("Topic/Follow", req -> follow(req, req.require("follow"), true));
		server.on("Topic/UnFollow", req -> follow(req, req.require("unFollow"), false));
		server.on("Topic/ExsitMessage", this::existMessage);
		server.on("Topic/Detail", this::topicDetail);
		server.on("Topic/LikeList", this::likeList);
		server.on("Topic/Comment", this::commentTopic);
		server.on("Topic/Delete", this::deleteTopic);
		server.on("Topic/DeleteComment", this::deleteTopicComment);
		server.on("Topic/Add", this::addTopic);
		server.on("Topic/Search", this::search);
		server.on("Topic/SearchAccount", req -> searchMore(req, true));
		server.on("Topic/SearchTopic", req -> searchMore(req, false));
		server.on("Topic/Center", this::center);
		server.on("Topic/MyFollow", this::myFollow);
		server.on("Topic/MyFans", this::myFans);
		server.on("Topic/Message", this::messageList);
		server.on("Topic/ClearMessage", this::clearMessages);
		server.on("Moments/Home", this::momentList);
		server.on("Moments/Like", this::likeMoment);
		server.on("Moments/Delete", this::deleteMoment);
		server.on("Moments/Detail", this::momentDetail);
		server.on("Moments/Comment", this::commentMoment);
		server.on("Moments/CommentLike", this::likeMomentComment);
		server.on("Moments/DeleteComment", this::deleteMomentComment);
		server.on("Moments/Publish", this::publishMoment);
		seed();
	}

	/** Two topics and a moment of the seed user, so the circle isn't empty. */
	private void seed() {
		Store.User seed = server.store.usersByMobile.get("13800000000");
		if (seed == null) {
			return;
		}
		Topic t = newTopic(seed, "每天快走三十分钟，坚持一个月，空腹血糖降了不少。大家都有什么控糖的好方法？", null);
		t.images.add("img/topic-walk.png");
		newTopic(seed, "血压计测量前先静坐五分钟，手臂和心脏保持同一高度，读数更准。", null);
		Moment m = new Moment();
		m.id = nextId++;
		m.authorId = seed.userId;
		m.content = "今天复查，各项指标都正常了，开心！";
		m.time = System.currentTimeMillis();
		m.allowStrangers = true;
		moments.add(m);
	}

	// ---- members

	static String communityId(Store.User u) {
		return "c" + u.userId;
	}

	private Store.User userById(String userId) {
		for (Store.User u : server.store.usersByMobile.values()) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The member of a community id; an unknown one is refused. */
	private Store.User member(String communityId) {
		if (communityId != null && communityId.startsWith("c")) {
			Store.User u = userById(communityId.substring(1));
			if (u != null) {
				return u;
			}
		}
		throw new StandInServer.ApiError(-1, "该用户不存在");
	}

	private Set<String> followsOf(String userId) {
		Set<String> set = follows.get(userId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			follows.put(userId, set);
		}
		return set;
	}

	private boolean isFollowing(String userId, String otherId) {
		return followsOf(userId).contains(otherId);
	}

	/** -1 the viewer himself, 1 followed by the viewer, 0 not. */
	private int followStatus(Store.User viewer, String userId) {
		if (viewer.userId.equals(userId)) {
			return -1;
		}
		return isFollowing(viewer.userId, userId) ? 1 : 0;
	}

	/** the user's fans, the latest first */
	private List<String> fansOf(String userId) {
		Set<String> set = fans.get(userId);
		return newestFirst(set == null ? new ArrayList<String>() : new ArrayList<String>(set));
	}

	/** The seed user is the circle's official account (badge). */
	private static int target(Store.User u) {
		return "13800000000".equals(u.mobile) ? 1 : 0;
	}

	private static String desc(Store.User u) {
		return u.intro == null || u.intro.isEmpty() ? NO_DESC : u.intro;
	}

	/** The fields of a member as the lists show him (MyFocusBean.Item, TopicSearchBean.Account). */
	private JsonObject memberJson(Store.User u, Store.User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("communityid", communityId(u));
		o.addProperty("nickname", u.nickname);
		o.addProperty("icon", u.head);
		o.addProperty("desc", desc(u));
		o.addProperty("target", target(u));
		o.addProperty("followstatus", followStatus(viewer, u.userId));
		return o;
	}

	private Object follow(StandInServer.Req req, String communityId, boolean follow) {
		Store.User me = req.me();
		Store.User other = member(communityId);
		if (other.userId.equals(me.userId)) {
			throw new StandInServer.ApiError(-1, "不能关注自己");
		}
		Set<String> mine = followsOf(me.userId);
		if (follow) {
			if (!mine.add(other.userId)) {
				throw new StandInServer.ApiError(-1, "已经关注过TA了");
			}
			Set<String> his = fans.get(other.userId);
			if (his == null) {
				his = new LinkedHashSet<String>();
				fans.put(other.userId, his);
			}
			his.add(me.userId);
			Integer n = newFans.get(other.userId);
			newFans.put(other.userId, n == null ? 1 : n + 1);
		} else if (mine.remove(other.userId)) {
			fans.get(other.userId).remove(me.userId);
		} else {
			throw new StandInServer.ApiError(-1, "还没有关注TA");
		}
		return null;
	}

	/** Topic/Center: a member's page (none given: the user's own) with a page of his topics. */
	private Object center(StandInServer.Req req) {
		Store.User me = req.me();
		String cid = req.get("CommunityId");
		Store.User u = cid == null || cid.isEmpty() ? me : member(cid);
		List<Topic> his = new ArrayList<Topic>();
		for (Topic t : newestFirst(topics)) {
			if (t.authorId.equals(u.userId)) {
				his.add(t);
			}
		}
		JsonObject data = memberJson(u, me);
		data.addProperty("topic", his.size());
		data.addProperty("follow", followsOf(u.userId).size());
		data.addProperty("fans", fansOf(u.userId).size());
		Integer added = newFans.get(u.userId);
		data.addProperty("addfans", u == me && added != null ? added : 0);
		data.add("items", topicsJson(page(his, req), me));
		return data;
	}

	/** Topic/MyFollow: the members the user follows, the latest first. */
	private Object myFollow(StandInServer.Req req) {
		Store.User me = req.me();
		List<String> ids = new ArrayList<String>(followsOf(me.userId));
		Collections.reverse(ids);
		return items(membersJson(page(ids, req), me));
	}

	/** Topic/MyFans: the members who follow the user; he has now seen his new fans. */
	private Object myFans(StandInServer.Req req) {
		Store.User me = req.me();
		newFans.remove(me.userId);
		return items(membersJson(page(fansOf(me.userId), req), me));
	}

	private JsonArray membersJson(List<String> userIds, Store.User viewer) {
		JsonArray a = new JsonArray();
		for (String id : userIds) {
			Store.User u = userById(id);
			if (u != null) {
				a.add(memberJson(u, viewer));
			}
		}
		return a;
	}

	// ---- topics

	private Topic newTopic(Store.User author, String content, List<String> images) {
		Topic t = new Topic();
		t.id = nextId++;
		t.authorId = author.userId;
		t.content = content;
		if (images != null) {
			t.images.addAll(images);
		}
		t.time = System.currentTimeMillis();
		topics.add(t);
		return t;
	}

	private Topic topic(String id) {
		for (Topic t : topics) {
			if (String.valueOf(t.id).equals(id)) {
				return t;
			}
		}
		throw new StandInServer.ApiError(-1, "话题不存在或已被删除");
	}

	private String imageUrl(String image) {
		return image.startsWith("http") ? image : server.url(image);
	}

	/** A topic as the lists show it (SocialGroupListBean.Topic). */
	private JsonObject topicJson(Topic t, Store.User viewer) {
		Store.User author = userById(t.authorId);
		JsonObject o = new JsonObject();
		o.addProperty("time", time(t.time));
		o.addProperty("topicid", t.id);
		o.addProperty("communityid", communityId(author));
		o.addProperty("icon", author.head);
		o.addProperty("nickname", author.nickname);
		o.addProperty("target", target(author));
		o.addProperty("level", author.rank);
		o.addProperty("followstatus", followStatus(viewer, author.userId));
		o.addProperty("content", t.content);
		o.addProperty("pvs", t.pvs);
		o.addProperty("comments", t.comments.size());
		o.addProperty("likes", t.likers.size());
		o.addProperty("ilike", t.likers.contains(viewer.userId));
		JsonArray images = new JsonArray();
		for (String image : t.images) {
			images.add(imageUrl(image));
		}
		o.add("images", images);
		return o;
	}

	private JsonArray topicsJson(List<Topic> list, Store.User viewer) {
		JsonArray a = new JsonArray();
		for (Topic t : list) {
			a.add(topicJson(t, viewer));
		}
		return a;
	}

	/**
	 * Topic/Get: type 0 the topics of the members the user follows (while there are none, the
	 * hottest topics of others as recommendtopics), 1 the hottest topics, 2 the newest.
	 */
	private Object topicList(StandInServer.Req req) {
		Store.User me = req.me();
		int type = req.getInt("type", 0);
		JsonObject data = new JsonObject();
		if (type == 0) {
			List<Topic> followed = new ArrayList<Topic>();
			List<Topic> others = new ArrayList<Topic>();
			for (Topic t : newestFirst(topics)) {
				if (isFollowing(me.userId, t.authorId)) {
					followed.add(t);
				} else if (!t.authorId.equals(me.userId)) {
					others.add(t);
				}
			}
			data.add("topics", topicsJson(page(followed, req), me));
			data.add("recommendtopics", topicsJson(followed.isEmpty() ? page(hottest(others), req)
					: Collections.<Topic>emptyList(), me));
		} else {
			List<Topic> all = newestFirst(topics);
			data.add("topics", topicsJson(page(type == 1 ? hottest(all) : all, req), me));
		}
		return data;
	}

	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<T>(list);
		Collections.reverse(copy);
		return copy;
	}

	/** by likes and comments together; the sort keeps newer ones first among equals */
	private static List<Topic> hottest(List<Topic> newestFirst) {
		List<Topic> copy = new ArrayList<Topic>(newestFirst);
		Collections.sort(copy, new Comparator<Topic>() {
			@Override
			public int compare(Topic a, Topic b) {
				return (b.likers.size() + b.comments.size()) - (a.likers.size() + a.comments.size());
			}
		});
		return copy;
	}

	private Object likeTopic(StandInServer.Req req, boolean like) {
		Store.User me = req.me();
		Topic t = topic(req.require("topicid"));
		if (like) {
			if (!t.likers.add(me.userId)) {
				throw new StandInServer.ApiError(-1, "已经赞过了");
			}
			message(t, me, 0, "");
		} else if (!t.likers.remove(me.userId)) {
			throw new StandInServer.ApiError(-1, "还没有赞过");
		}
		return null;
	}

	/** A message to the topic's author about another member's like or comment. */
	private void message(Topic t, Store.User from, int type, String content) {
		if (from.userId.equals(t.authorId)) {
			return;
		}
		Message m = new Message();
		m.type = type;
		m.fromId = from.userId;
		m.content = content;
		m.time = System.currentTimeMillis();
		m.topicId = t.id;
		m.topicContent = t.content;
		m.topicImage = t.images.isEmpty() ? "" : imageUrl(t.images.get(0));
		List<Message> list = messages.get(t.authorId);
		if (list == null) {
			list = new ArrayList<Message>();
			messages.put(t.authorId, list);
		}
		list.add(0, m);
		Integer n = unread.get(t.authorId);
		unread.put(t.authorId, n == null ? 1 : n + 1);
	}

	/** Topic/Detail: the topic (its first page counts a view) and a page of its comments, newest first. */
	private Object topicDetail(StandInServer.Req req) {
		Store.User me = req.me();
		Topic t = topic(req.require("TopicId"));
		if (req.getInt("PageIndex", 1) == 1) {
			t.pvs++;
		}
		JsonObject info = topicJson(t, me);
		boolean commented = false;
		for (TopicComment c : t.comments) {
			commented |= c.fromId.equals(me.userId);
		}
		info.addProperty("icomment", commented);
		info.addProperty("shareurl", server.url("share/topic/" + t.id));
		info.addProperty("logo", t.images.isEmpty() ? server.url("img/logo.png") : imageUrl(t.images.get(0)));
		JsonArray items = new JsonArray();
		for (TopicComment c : page(newestFirst(t.comments), req)) {
			Store.User from = userById(c.fromId);
			Store.User to = c.toId == null ? null : userById(c.toId);
			JsonObject o = new JsonObject();
			o.addProperty("time", time(c.time));
			o.addProperty("icon", from.head);
			o.addProperty("fromnickname", from.nickname);
			o.addProperty("fromcommunityid", communityId(from));
			o.addProperty("tonickname", to == null ? "" : to.nickname);
			o.addProperty("tocommunityid", to == null ? "" : communityId(to));
			o.addProperty("level", from.rank);
			o.addProperty("content", c.content);
			o.addProperty("commentid", String.valueOf(c.id));
			o.addProperty("target", target(from));
			o.addProperty("ismine", c.fromId.equals(me.userId));
			items.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("info", info);
		data.add("items", items);
		return data;
	}

	/** Topic/LikeList: the members who liked the topic, the latest first. */
	private Object likeList(StandInServer.Req req) {
		req.me();
		Topic t = topic(req.require("TopicId"));
		JsonArray items = new JsonArray();
		for (String id : page(newestFirst(new ArrayList<String>(t.likers)), req)) {
			Store.User u = userById(id);
			JsonObject o = new JsonObject();
			o.addProperty("communityid", communityId(u));
			o.addProperty("icon", u.head);
			o.addProperty("nickname", u.nickname);
			o.addProperty("target", target(u));
			items.add(o);
		}
		return items(items);
	}

	/** Topic/Comment: a comment, or with CommentTo (a community id) an answer to that member. */
	private Object commentTopic(StandInServer.Req req) {
		Store.User me = req.me();
		Topic t = topic(req.require("TopicId"));
		String content = text(req, "Content", MAX_COMMENT_LENGTH, "评论");
		String to = req.get("CommentTo");
		TopicComment c = new TopicComment();
		c.id = nextId++;
		c.fromId = me.userId;
		c.toId = to == null || to.trim().isEmpty() ? null : member(to).userId;
		c.content = content;
		c.time = System.currentTimeMillis();
		t.comments.add(c);
		message(t, me, 1, content);
		return null;
	}

	private Object deleteTopic(StandInServer.Req req) {
		Store.User me = req.me();
		Topic t = topic(req.require("topicId"));
		if (!t.authorId.equals(me.userId)) {
			throw new StandInServer.ApiError(-1, "只能删除自己的话题");
		}
		topics.remove(t);
		return null;
	}

	private Object deleteTopicComment(StandInServer.Req req) {
		Store.User me = req.me();
		Topic t = topic(req.require("topicId"));
		String id = req.require("commentId");
		for (TopicComment c : t.comments) {
			if (String.valueOf(c.id).equals(id)) {
				if (!c.fromId.equals(me.userId)) {
					throw new StandInServer.ApiError(-1, "只能删除自己的评论");
				}
				t.comments.remove(c);
				return null;
			}
		}
		throw new StandInServer.ApiError(-1, "评论不存在或已被删除");
	}

	/** Topic/Add: content and/or images ("@ITEM@"-joined); answers the new topic (data.topic). */
	private Object addTopic(StandInServer.Req req) {
		Store.User me = req.me();
		List<String> images = split(req.get("images"), "@ITEM@", MAX_TOPIC_IMAGES);
		String content = post(req, MAX_TOPIC_LENGTH, images);
		Topic t = newTopic(me, content, images);
		JsonObject data = new JsonObject();
		data.add("topic", topicJson(t, me));
		return data;
	}

	/** The text of a post: may be empty only with images, at most max characters. */
	private static String post(StandInServer.Req req, int max, List<String> images) {
		String content = req.get("content") == null ? "" : req.get("content");
		if (content.trim().isEmpty() && images.isEmpty()) {
			throw new StandInServer.ApiError(-1, "请输入内容或添加图片");
		}
		if (content.length() > max) {
			throw new StandInServer.ApiError(-1, "内容不能超过" + max + "字");
		}
		return content;
	}

	private static String text(StandInServer.Req req, String name, int max, String what) {
		String content = req.get(name);
		if (content == null || content.trim().isEmpty()) {
			throw new StandInServer.ApiError(-1, what + "内容不能为空");
		}
		if (content.length() > max) {
			throw new StandInServer.ApiError(-1, what + "不能超过" + max + "字");
		}
		return content;
	}

	private static List<String> split(String joined, String separator, int max) {
		List<String> list = new ArrayList<String>();
		if (joined != null && !joined.isEmpty()) {
			for (String s : joined.split(java.util.regex.Pattern.quote(separator))) {
				if (!s.trim().isEmpty()) {
					list.add(s.trim());
				}
			}
		}
		if (list.size() > max) {
			throw new StandInServer.ApiError(-1, "最多只能添加" + max + "张图片");
		}
		return list;
	}

	// ---- search

	private List<Store.User> membersMatching(String keyword) {
		List<Store.User> list = new ArrayList<Store.User>();
		for (Store.User u : server.store.usersByMobile.values()) {
			if (u.nickname != null && u.nickname.toLowerCase().contains(keyword)) {
				list.add(u);
			}
		}
		return list;
	}

	private List<Topic> topicsMatching(String keyword) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : newestFirst(topics)) {
			if (t.content.toLowerCase().contains(keyword)) {
				list.add(t);
			}
		}
		return list;
	}

	private JsonArray foundMembers(List<Store.User> list, Store.User viewer) {
		JsonArray a = new JsonArray();
		for (Store.User u : list) {
			a.add(memberJson(u, viewer));
		}
		return a;
	}

	private JsonArray foundTopics(List<Topic> list) {
		JsonArray a = new JsonArray();
		for (Topic t : list) {
			Store.User author = userById(t.authorId);
			JsonObject o = new JsonObject();
			o.addProperty("topicid", t.id);
			o.addProperty("nickname", author.nickname);
			o.addProperty("icon", author.head);
			o.addProperty("target", target(author));
			o.addProperty("content", t.content);
			o.addProperty("time", time(t.time));
			a.add(o);
		}
		return a;
	}

	/** Topic/Search: the first members (by nickname) and topics (by text) found. */
	private Object search(StandInServer.Req req) {
		Store.User me = req.me();
		String keyword = req.require("keyword").trim().toLowerCase();
		List<Store.User> members = membersMatching(keyword);
		List<Topic> found = topicsMatching(keyword);
		JsonObject data = new JsonObject();
		data.add("accounts", foundMembers(members.subList(0, Math.min(SEARCH_PREVIEW, members.size())), me));
		data.add("topics", foundTopics(found.subList(0, Math.min(SEARCH_PREVIEW, found.size()))));
		return data;
	}

	/** Topic/SearchAccount, Topic/SearchTopic: a page of all found. */
	private Object searchMore(StandInServer.Req req, boolean accounts) {
		Store.User me = req.me();
		String keyword = req.require("keyword").trim().toLowerCase();
		JsonObject data = new JsonObject();
		if (accounts) {
			data.add("accounts", foundMembers(page(membersMatching(keyword), req), me));
		} else {
			data.add("topics", foundTopics(page(topicsMatching(keyword), req)));
		}
		return data;
	}

	// ---- messages

	private Object existMessage(StandInServer.Req req) {
		Store.User me = req.me();
		Integer comments = unread.get(me.userId);
		Integer fans = newFans.get(me.userId);
		JsonObject data = new JsonObject();
		data.addProperty("newcomment", comments == null ? 0 : comments);
		data.addProperty("newfans", fans == null ? 0 : fans);
		return data;
	}

	/** Topic/Message: a page of the user's messages, newest first; they are read now. */
	private Object messageList(StandInServer.Req req) {
		Store.User me = req.me();
		List<Message> list = messages.get(me.userId);
		unread.remove(me.userId);
		JsonArray items = new JsonArray();
		for (Message m : page(list == null ? Collections.<Message>emptyList() : list, req)) {
			Store.User from = userById(m.fromId);
			JsonObject o = new JsonObject();
			o.addProperty("type", m.type);
			o.addProperty("nickname", from.nickname);
			o.addProperty("icon", from.head);
			o.addProperty("target", target(from));
			o.addProperty("content", m.content);
			o.addProperty("time", time(m.time));
			o.addProperty("topicid", m.topicId);
			o.addProperty("topiccontent", m.topicContent);
			o.addProperty("topicimage", m.topicImage);
			items.add(o);
		}
		return items(items);
	}

	private Object clearMessages(StandInServer.Req req) {
		Store.User me = req.me();
		messages.remove(me.userId);
		unread.remove(me.userId);
		return null;
	}

	// ---- moments

	private Moment moment(String id) {
		for (Moment m : moments) {
			if (String.valueOf(m.id).equals(id)) {
				return m;
			}
		}
		throw new StandInServer.ApiError(-1, "动态不存在或已被删除");
	}

	/** The viewer may comment: his own moment, one open to strangers, or its author follows him. */
	private boolean mayComment(Moment m, Store.User viewer) {
		return m.allowStrangers || m.authorId.equals(viewer.userId) || isFollowing(m.authorId, viewer.userId);
	}

	private static int heat(Moment m) {
		return m.likers.size() + m.comments.size();
	}

	/** A moment as the lists show it (SocialGroupListBean.Moment); the author is not told. */
	private JsonObject momentJson(Moment m, Store.User viewer) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("content", m.content);
		o.addProperty("hot", "热度 " + heat(m));
		o.addProperty("ishot", heat(m) >= HOT_HEAT);
		o.addProperty("allowcomment", m.allowStrangers);
		o.addProperty("commentcount", m.comments.size());
		o.addProperty("likecount", m.likers.size());
		o.addProperty("mylike", m.likers.contains(viewer.userId));
		JsonArray images = new JsonArray();
		for (String image : m.images) {
			images.add(imageUrl(image));
		}
		o.add("images", images);
		o.addProperty("icomment", mayComment(m, viewer));
		o.addProperty("candel", m.authorId.equals(viewer.userId));
		return o;
	}

	/** Moments/Home: type 1 the hottest first, else the newest first. */
	private Object momentList(StandInServer.Req req) {
		Store.User me = req.me();
		List<Moment> list = newestFirst(moments);
		if (req.getInt("type", 0) == 1) {
			Collections.sort(list, new Comparator<Moment>() {
				@Override
				public int compare(Moment a, Moment b) {
					return heat(b) - heat(a);
				}
			});
		}
		JsonArray a = new JsonArray();
		for (Moment m : page(list, req)) {
			a.add(momentJson(m, me));
		}
		JsonObject data = new JsonObject();
		data.add("moments", a);
		return data;
	}

	/** Moments/Publish: content and/or images ("|"-joined); answers the new moment (data.item). */
	private Object publishMoment(StandInServer.Req req) {
		Store.User me = req.me();
		List<String> images = split(req.get("images"), "|", MAX_MOMENT_IMAGES);
		Moment m = new Moment();
		m.content = post(req, MAX_MOMENT_LENGTH, images);
		m.id = nextId++;
		m.authorId = me.userId;
		m.images.addAll(images);
		m.time = System.currentTimeMillis();
		m.allowStrangers = "true".equals(req.get("allstrangecom"));
		moments.add(m);
		JsonObject data = new JsonObject();
		data.add("item", momentJson(m, me));
		return data;
	}

	/** Moments/Like: like "true" likes, "false" takes the like back. */
	private Object likeMoment(StandInServer.Req req) {
		Store.User me = req.me();
		Moment m = moment(req.require("momentid"));
		like(m.likers, me, Boolean.parseBoolean(req.require("like")));
		return null;
	}

	private static void like(Set<String> likers, Store.User me, boolean like) {
		if (like ? !likers.add(me.userId) : !likers.remove(me.userId)) {
			throw new StandInServer.ApiError(-1, like ? "已经赞过了" : "还没有赞过");
		}
	}

	private Object deleteMoment(StandInServer.Req req) {
		Store.User me = req.me();
		Moment m = moment(req.require("momentid"));
		if (!m.authorId.equals(me.userId)) {
			throw new StandInServer.ApiError(-1, "只能删除自己的动态");
		}
		moments.remove(m);
		return null;
	}

	/** Moments/Detail: the moment and a page of its comments, oldest first (the floors). */
	private Object momentDetail(StandInServer.Req req) {
		Store.User me = req.me();
		Moment m = moment(req.require("momentid"));
		JsonArray comments = new JsonArray();
		for (MomentComment c : page(m.comments, req)) {
			Store.User author = userById(c.authorId);
			JsonObject o = new JsonObject();
			o.addProperty("commentid", c.id);
			// the moment is anonymous: its author's comments are signed as such
			o.addProperty("name", c.authorId.equals(m.authorId) ? "楼主" : author.nickname);
			o.addProperty("content", c.content);
			o.addProperty("time", time(c.time));
			o.addProperty("likecount", c.likers.size());
			o.addProperty("mylike", c.likers.contains(me.userId));
			o.addProperty("candel", c.authorId.equals(me.userId));
			comments.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("moment", momentJson(m, me));
		data.add("comments", comments);
		return data;
	}

	private Object commentMoment(StandInServer.Req req) {
		Store.User me = req.me();
		Moment m = moment(req.require("momentid"));
		String content = text(req, "content", MAX_COMMENT_LENGTH, "评论");
		if (!mayComment(m, me)) {
			throw new StandInServer.ApiError(-1, "作者不允许陌生人评论");
		}
		MomentComment c = new MomentComment();
		c.id = nextId++;
		c.authorId = me.userId;
		c.content = content;
		c.time = System.currentTimeMillis();
		m.comments.add(c);
		return null;
	}

	private MomentComment momentComment(Moment m, String id) {
		for (MomentComment c : m.comments) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		throw new StandInServer.ApiError(-1, "评论不存在或已被删除");
	}

	private Object likeMomentComment(StandInServer.Req req) {
		Store.User me = req.me();
		MomentComment c = momentComment(moment(req.require("momentid")), req.require("commentid"));
		like(c.likers, me, Boolean.parseBoolean(req.require("like")));
		return null;
	}

	private Object deleteMomentComment(StandInServer.Req req) {
		Store.User me = req.me();
		Moment m = moment(req.require("momentid"));
		MomentComment c = momentComment(m, req.require("commentid"));
		if (!c.authorId.equals(me.userId)) {
			throw new StandInServer.ApiError(-1, "只能删除自己的评论");
		}
		m.comments.remove(c);
		return null;
	}

	// ---- common

	/** The page of pageindex / pagesize (either case; 1 and 20 when not given). */
	private static <T> List<T> page(List<T> list, StandInServer.Req req) {
		int index = Math.max(1, req.getInt("pageindex", 1));
		int size = Math.max(1, req.getInt("pagesize", 20));
		int from = Math.min(list.size(), (index - 1) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static JsonObject items(JsonArray items) {
		JsonObject data = new JsonObject();
		data.add("items", items);
		return data;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
