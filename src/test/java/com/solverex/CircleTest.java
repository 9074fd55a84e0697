/*
 * Holds static helpers that this class and CirclePeopleTest share, plus the tests of the healthy
 * circle tab. Members are created straight in the server's store. Requests run under any member's
 * token, and the server's topics, moments and follow sets are read back, so setup and checks
 * bypass the UI while the tab itself is driven by clicks. openCircle builds the main activity and
 * switches to the tab, and list waits for a list to fill. Row views are fetched again after each
 * change, because row builds a new view on every call.
 */
package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solverex.activity.healthy.MomentDetailActivity;
import com.solverex.activity.healthy.SendMomentActivity;
import com.solverex.activity.healthy.TabHealthyFragment;
import com.solverex.activity.healthy.TopicDetailActivity;
import com.solverex.activity.healthy.TopicMessageActivity;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.CircleApi;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.util.PhotoUploadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The healthy circle tab (健康圈): the topic tabs, the moment feed, likes, follows, the new-message
 * badge and posting a moment or a topic, against the backend stand-in. The helpers here serve the
 * other Circle*Test classes too.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {

	/**
	 * Shared by every member created in the run, it keeps mobiles and nicknames distinct even when
	 * tests reuse a name.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	// ---- helpers

	/** A new member of the circle (mobile 1396...), not logged in in the app. */
	static Store.User member(String name) throws Exception {
		StandInServer s = Backend.start();
		// The user and its token are made while holding the store's lock, so other code locking
		// the store sees both or neither.
		synchronized (s.store) {
			// With SEQ at 4 the mobile becomes 13960000005, since %07d pads to seven digits. get
			// reads the value just incremented, so a name x becomes x5.
			Store.User u = s.store.addUser(String.format("1396%07d", SEQ.incrementAndGet()), "123456", name + SEQ.get());
			// This token is what as and call send for the member.
			s.store.newToken(u);
			return u;
		}
	}

	/** A new member, logged in in the app. */
	static Store.User loginAs(String name) throws Exception {
		Store.User u = member(name);
		// The password is the one member gave every user.
		Backend.login(u.mobile, "123456");
		// The follow cache is reached through a singleton, so it is reset to keep an earlier
		// login's state out of this one.
		FollowCache.getInstance().reset();
		return u;
	}

	/** A request of another member; answers the envelope (status must be 0). */
	static JsonObject as(Store.User u, String path, String... params) throws Exception {
		JsonObject answer = Backend.callAs(u.token, path, params);
		// Any nonzero status fails the test, with the whole answer as the message; call is the
		// variant that returns the status instead.
		assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
		return answer;
	}

	static String cid(Store.User u) {
		// The circle addresses members by a community id, for userId 12 the string c12; follow,
		// unfollow and homepage extras all use it.
		return "c" + u.userId;
	}

	static int postTopic(Store.User u, String content) throws Exception {
		// The topic is posted with no images and not open to strangers; its id is read from
		// data.topic.topicid.
		return as(u, "Topic/Add", "content", content, "images", "", "allstrangecom", "false")
				.getAsJsonObject("data").getAsJsonObject("topic").get("topicid").getAsInt();
	}

	static int postMoment(Store.User u, String content, boolean strangers) throws Exception {
		// strangers goes out as allstrangecom, which the server keeps as allowStrangers; the id is
		// read from data.item.id.
		return as(u, "Moments/Publish", "content", content, "images", "", "allstrangecom", String.valueOf(strangers))
				.getAsJsonObject("data").getAsJsonObject("item").get("id").getAsInt();
	}

	static CircleApi circle() throws Exception {
		return Backend.start().circle;
	}

	static CircleApi.Topic topic(int id) throws Exception {
		// Linear search of the server's topics. Null means no topic has the id.
		for (CircleApi.Topic t : circle().topics) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	static CircleApi.Moment moment(int id) throws Exception {
		for (CircleApi.Moment m : circle().moments) {
			if (m.id == id) {
				return m;
			}
		}
		// Null means no moment has the id, which is how a deleted moment is recognised.
		return null;
	}

	/** The rows of a list (without its header and footer views). */
	static BaseAdapter rows(ListView list) {
		// Backend.rows gives the list's rows without its header and footer views, and the cast
		// expects a BaseAdapter.
		return (BaseAdapter) Backend.rows(list);
	}

	/** Row i as the list shows it. */
	static View row(ListView list, int i) {
		// With no view to reuse, getView builds a fresh row from the adapter's current data. A row
		// is therefore fetched again after each change rather than kept.
		return rows(list).getView(i, null, list);
	}

	/** Clicks the button of the bottom sheet showing. */
	static void sheetButton(int textId) {
		// Taken from the application's shadow, so it is the latest popup shown by any activity.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		// The button is found by its text, resolved from the string resource.
		Backend.withText(sheet.getContentView(), RuntimeEnvironment.getApplication().getString(textId)).performClick();
	}

	/** Answers a camera request with a real picture where the camera writes it. */
	static void takePicture(Activity a) throws Exception {
		// The screen must have just started an image-capture intent, or the action check fails.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 60 by 60 bitmap in one colour, compressed to PNG, gives the screen a picture it can
		// decode.
		Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3388cc);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Written where getPhotoFile(false) points, because the camera result itself carries no
		// data.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getPhotoFile(false))) {
			out.write(png.toByteArray());
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * Set by openCircle. Tests read started activities and feed results back through it.
	 */
	private UiLogicActivity main;

	/** Opens the tab 健康圈 of the main frame; answers the tab. */
	private TabHealthyFragment openCircle() {
		main = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		main.findViewById(R.id.tab_healthy_circle).performClick();
		// Lets the fragment transaction run before the fragment manager is searched.
		Backend.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabHealthyFragment) {
				return (TabHealthyFragment) f;
			}
		}
		throw new AssertionError("no TabHealthyFragment");
	}

	private ListView list(TabHealthyFragment f, int id) throws Exception {
		ListView list = (ListView) f.getView().findViewById(id);
		// Returns only once the list has a row, so callers can read row 0.
		Backend.waitFor(() -> rows(list).getCount() > 0);
		return list;
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	// ---- tests

	@Test
	public void topicTabsRecommendUntilSomeoneIsFollowedAndShowTheNewest() throws Exception {
		Store.User author = member("话题作者");
		int id = postTopic(author, "晚饭后散步半小时");
		Store.User me = loginAs("读者");
		TabHealthyFragment f = openCircle();

		ListView followed = list(f, R.id.social_group_list1);
		assertEquals(View.VISIBLE, row(followed, 0).findViewById(R.id.tv_recommend_header).getVisibility());

		assertEquals("关注", text(f.getView(), R.id.rb_1));
		assertEquals("最新", text(f.getView(), R.id.rb_3));
		f.getView().findViewById(R.id.rb_3).performClick();
		ListView newest = list(f, R.id.social_group_list3);
		View top = row(newest, 0);
		assertEquals(author.nickname, text(top, R.id.tv_nickname));
		assertEquals("晚饭后散步半小时", text(top, R.id.tv_content));
		// The author isn't followed, so his row offers follow.
		assertEquals(main.getString(R.string.follow), text(top, R.id.tv_follow));

		// follow the author from his row: the followed tab now has his topic, without recommendations
		top.findViewById(R.id.tv_follow).performClick();
		// The toast marks the server's answer; the follow set then holds the author.
		Backend.waitFor(() -> "成功关注TA".equals(toast()));
		assertTrue(circle().follows.get(me.userId).contains(author.userId));
		// the recommendations may already be just his topic, shown followed: wait for the refreshed rows
		Object recommended = rows(followed).getItem(0);
		((com.solverex.widget.exlistview.XListView) followed).performRefresh();
		// The recommendations may already be just this topic, so a count check alone could pass
		// early. Comparing item objects waits for the refreshed answer.
		Backend.waitFor(() -> rows(followed).getCount() == 1 && rows(followed).getItem(0) != recommended);
		assertEquals(View.GONE, row(followed, 0).findViewById(R.id.tv_recommend_header).getVisibility());
		assertEquals(main.getString(R.string.followed), text(row(followed, 0), R.id.tv_follow));

		// a row opens the topic's details; its author opens his homepage
		newest.performItemClick(top, 1, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("TOPIC_ID", 0));
		top.findViewById(R.id.tv_nickname).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cid(author), next.getStringExtra("mCommunityId"));
		// unfollowed on his homepage: the tab's rows of his topics follow
		shadowOf(main).receiveResult(next, 4, new Intent().putExtra("follow", 0).putExtra("communityid", cid(author)));
		assertEquals(main.getString(R.string.follow), text(row(followed, 0), R.id.tv_follow));
	}

	@Test
	public void likeAndUnfollowFromTheTopicList() throws Exception {
		Store.User author = member("被赞者");
		int id = postTopic(author, "今天的血糖是5.6");
		Store.User me = loginAs("点赞者");
		as(me, "Topic/Follow", "follow", cid(author));
		TabHealthyFragment f = openCircle();
		ListView followed = list(f, R.id.social_group_list1);

		row(followed, 0).findViewById(R.id.iv_praise).performClick();
		// The count changes before the server answers; the wait then checks that the like reached
		// the topic.
		assertEquals("1", text(row(followed, 0), R.id.tv_praise_count));
		Backend.waitFor(() -> topic(id).likers.contains(me.userId));
		assertTrue(topic(id).likers.contains(me.userId));
		row(followed, 0).findViewById(R.id.iv_praise).performClick();
		// A second click removes the like.
		Backend.waitFor(() -> topic(id).likers.isEmpty());
		assertTrue(topic(id).likers.isEmpty());

		// unfollowing is confirmed first
		row(followed, 0).findViewById(R.id.tv_follow).performClick();
		confirm();
		// The label flips right after confirming, and the server's follow set catches up after
		// that.
		assertEquals(main.getString(R.string.follow), text(row(followed, 0), R.id.tv_follow));
		Backend.waitFor(() -> !circle().follows.get(me.userId).contains(author.userId));
		assertFalse(circle().follows.get(me.userId).contains(author.userId));
	}

	@Test
	public void momentFeedLikesDeletesAndOpensAMoment() throws Exception {
		Store.User other = member("匿名者");
		int theirs = postMoment(other, "有点失眠，大家有办法吗", true);
		Store.User me = loginAs("看动态");
		int mine = postMoment(me, "我的第一条动态", false);
		TabHealthyFragment f = openCircle();
		f.getView().findViewById(R.id.rb_4).performClick();
		ListView feed = list(f, R.id.health_list);
		// My moment is newer, so it heads the feed.
		assertEquals("我的第一条动态", text(row(feed, 0), R.id.tv_content));
		assertEquals("有点失眠，大家有办法吗", text(row(feed, 1), R.id.tv_content));
		// Delete is offered on my moment but not on theirs.
		assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.tv_del).getVisibility());
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.tv_del).getVisibility());

		row(feed, 1).findViewById(R.id.iv_praise).performClick();
		assertEquals("1", text(row(feed, 1), R.id.tv_praise_count));
		Backend.waitFor(() -> moment(theirs).likers.contains(me.userId));
		assertTrue(moment(theirs).likers.contains(me.userId));

		// One header view precedes the feed rows, so row 1 is click position 2, while
		// LIST_POSITION carries the row index 1.
		feed.performItemClick(row(feed, 1), 2, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MomentDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(theirs, next.getIntExtra("MOMENT_ID", 0));
		assertEquals(1, next.getIntExtra("LIST_POSITION", -1));
		// Their moment was posted open to strangers, so it is commentable.
		assertTrue(next.getBooleanExtra("commentable", false));

		// my own moment can be deleted, after confirming
		row(feed, 0).findViewById(R.id.tv_del).performClick();
		confirm();
		// Waits both for the server to drop the moment and for the feed to move their moment into
		// row 0.
		Backend.waitFor(() -> moment(mine) == null && "有点失眠，大家有办法吗".equals(text(row(feed, 0), R.id.tv_content)));
		assertEquals("有点失眠，大家有办法吗", text(row(feed, 0), R.id.tv_content));
	}

	@Test
	public void newFansAndMessagesShowTheBadgeAndTheHeader() throws Exception {
		Store.User me = loginAs("有新消息");
		int id = postTopic(me, "求推荐控糖食谱");
		Store.User fan = member("新粉丝");
		as(fan, "Topic/Follow", "follow", cid(me));
		as(fan, "Topic/Like", "topicid", String.valueOf(id));
		as(fan, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "燕麦不错");
		TabHealthyFragment f = openCircle();
		TextView badge = (TextView) f.getView().findViewById(R.id.iv_message_dot);
		Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// One new fan makes the badge read 1, and the main frame's dot shows too.
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_msg_dot).getVisibility());

		ListView followed = list(f, R.id.social_group_list1);
		TextView header = (TextView) row(followed, 0).findViewById(R.id.new_msg_view);
		assertEquals(View.VISIBLE, header.getVisibility());
		// The like and the comment make two new messages in the header row.
		assertEquals("2条新消息", header.getText().toString());
		header.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicMessageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("newMsgCount", 0));
		// Opening the messages hides the header.
		assertEquals(View.GONE, row(followed, 0).findViewById(R.id.new_msg_view).getVisibility());
	}

	@Test
	public void postAnAnonymousMomentWithAPhoto() throws Exception {
		Store.User me = loginAs("发动态");
		// The photo file needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TabHealthyFragment f = openCircle();
		f.getView().findViewById(R.id.rb_4).performClick();
		ListView feed = list(f, R.id.health_list);
		f.getView().findViewById(R.id.healthy_edit).performClick();
		sheetButton(R.string.anonymity);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SendMomentActivity.class.getName(), open.getComponent().getClassName());
		// The anonymity choice opens the send screen with fromtag 0, while posting a topic uses 1.
		assertEquals(0, open.getIntExtra("fromtag", -1));

		SendMomentActivity send = Robolectric.buildActivity(SendMomentActivity.class, open).setup().get();
		((EditText) send.findViewById(R.id.edit_sn)).setText("血压终于稳定了");
		send.findViewById(R.id.btn_pic).performClick();
		sheetButton(R.string.photograph);
		takePicture(send);
		GridView photos = (GridView) send.findViewById(R.id.photo_grid);
		Backend.waitFor(() -> photos.getAdapter().getCount() == 1);
		assertEquals(1, photos.getAdapter().getCount());
		((CheckBox) send.findViewById(R.id.check_box1)).setChecked(true);
		send.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(send::isFinishing);

		// Result code 1 marks a moment. Feeding it back below puts the moment at the top of the
		// feed.
		assertEquals(1, shadowOf(send).getResultCode());
		// The last moment in the server's list is the one just posted.
		CircleApi.Moment posted = circle().moments.get(circle().moments.size() - 1);
		assertEquals(me.userId, posted.authorId);
		assertEquals("血压终于稳定了", posted.content);
		assertEquals(1, posted.images.size());
		// The photo is uploaded before the moment, so the stored image is an upload url.
		assertTrue(posted.images.get(0).startsWith(Backend.start().url("upload/")));
		assertTrue(posted.allowStrangers);
		// the feed puts it on top
		shadowOf(main).receiveResult(open, 1, shadowOf(send).getResultIntent());
		assertEquals("血压终于稳定了", text(row(feed, 0), R.id.tv_content));
	}

	@Test
	public void postATopic() throws Exception {
		Store.User me = loginAs("发话题");
		TabHealthyFragment f = openCircle();
		f.getView().findViewById(R.id.rb_3).performClick();
		ListView newest = list(f, R.id.social_group_list3);
		f.getView().findViewById(R.id.healthy_edit).performClick();
		sheetButton(R.string.dynamic);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("fromtag", -1));

		SendMomentActivity send = Robolectric.buildActivity(SendMomentActivity.class, open).setup().get();
		// The strangers box is hidden for a topic.
		assertEquals(View.GONE, send.findViewById(R.id.check_box1).getVisibility());
		send.findViewById(R.id.common_title_operat_text).performClick();
		// Empty text is refused with a toast.
		assertEquals(send.getString(R.string.toast_empty_input), toast());
		((EditText) send.findViewById(R.id.edit_sn)).setText("分享一个测血压的小窍门");
		send.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(send::isFinishing);

		// Result code 2 marks a topic, and the intent carries the server's answer as a
		// serializable item.
		assertEquals(2, shadowOf(send).getResultCode());
		SocialGroupListBean item = (SocialGroupListBean) shadowOf(send).getResultIntent().getSerializableExtra("item");
		CircleApi.Topic posted = topic(item.getData().getTopic().getTopicid());
		assertEquals(me.userId, posted.authorId);
		assertEquals("分享一个测血压的小窍门", posted.content);
		shadowOf(main).receiveResult(open, 2, shadowOf(send).getResultIntent());
		assertEquals("分享一个测血压的小窍门", text(row(newest, 0), R.id.tv_content));
		// The author's own topic gets no follow button.
		assertEquals(View.GONE, row(newest, 0).findViewById(R.id.tv_follow).getVisibility());
	}

	@Test
	public void theCircleRefusesWhatTheRulesForbid() throws Exception {
		Store.User a = member("规则甲");
		Store.User b = member("规则乙");
		int topic = postTopic(a, "甲的话题");
		int moment = postMoment(a, "甲的动态", false);
		as(b, "Topic/Follow", "follow", cid(a));
		// A second follow of the same member is refused, as are following oneself and c0.
		assertEquals(-1, call(b, "Topic/Follow", "follow", cid(a)));
		assertEquals(-1, call(b, "Topic/Follow", "follow", cid(b)));
		assertEquals(-1, call(b, "Topic/Follow", "follow", "c0"));
		as(b, "Topic/UnFollow", "unFollow", cid(a));
		// Unfollowing someone not followed is refused, and nobody may delete another member's
		// topic or moment.
		assertEquals(-1, call(b, "Topic/UnFollow", "unFollow", cid(a)));
		assertEquals(-1, call(b, "Topic/Delete", "topicId", String.valueOf(topic)));
		assertEquals(-1, call(b, "Moments/Delete", "momentid", String.valueOf(moment)));
		// a's moment is closed to strangers
		assertEquals(-1, call(b, "Moments/Comment", "momentid", String.valueOf(moment), "content", "路过"));
		// Publishing refuses blank content, 141 characters and four images joined by |. A topic
		// refuses ten images joined by @ITEM@.
		assertEquals(-1, call(b, "Moments/Publish", "content", " ", "images", ""));
		assertEquals(-1, call(b, "Moments/Publish", "content", new String(new char[141]).replace('\0', '字'), "images", ""));
		assertEquals(-1, call(b, "Moments/Publish", "content", "图多", "images", "a|b|c|d"));
		assertEquals(-1, call(b, "Topic/Add", "content", "图多", "images", "1@ITEM@2@ITEM@3@ITEM@4@ITEM@5@ITEM@6@ITEM@7@ITEM@8@ITEM@9@ITEM@10"));
		// Backend.call sends no member token, and the server answers status -4.
		assertEquals(-4, Backend.call("Topic/Get", "type", "0").get("status").getAsInt());
		// once a follows b, b is no stranger to a's moment
		as(a, "Topic/Follow", "follow", cid(b));
		// The same comment that was refused before now goes through.
		as(b, "Moments/Comment", "momentid", String.valueOf(moment), "content", "路过");
	}

	/**
	 * Unlike as, this returns the status without asserting, for requests that are expected to
	 * fail.
	 */
	private static int call(Store.User u, String path, String... params) throws Exception {
		return Backend.callAs(u.token, path, params).get("status").getAsInt();
	}
}
