/*
 * Drives the circle's people screens under Robolectric against the server that Backend.start runs.
 * Each test creates members directly on the server, and has them post, follow or comment through
 * CircleTest's static helpers. It then logs one member into the app, builds the activity and
 * clicks its views. Both the rows shown and the server's circle data are checked. Server answers
 * land after the click, so every check of loaded rows is preceded by a Backend.waitFor on the same
 * condition. Result codes set by a screen are asserted here, and 44 is fed back with receiveResult
 * to the screen that started it.
 */
package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solverex.account.AccountSession;
import com.solverex.activity.healthy.TopicDetailActivity;
import com.solverex.activity.healthy.TopicMessageActivity;
import com.solverex.activity.healthy.TopicSearchActivity;
import com.solverex.activity.healthy.TopicSearchMoreActivity;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.activity.healthy.homepage.IntroModifyActivity;
import com.solverex.activity.healthy.homepage.MyFocusActivity;
import com.solverex.activity.healthy.homepage.MyfansActivity;
import com.solverex.activity.healthy.homepage.PersonalInfoActivity;
import com.solverex.standin.Store;
import com.solverex.util.PhotoUploadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.CircleTest.as;
import static com.solverex.CircleTest.cid;
import static com.solverex.CircleTest.circle;
import static com.solverex.CircleTest.loginAs;
import static com.solverex.CircleTest.member;
import static com.solverex.CircleTest.postTopic;
import static com.solverex.CircleTest.row;
import static com.solverex.CircleTest.rows;
import static com.solverex.CircleTest.sheetButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The people of the healthy circle: search with its history, a member's homepage, the follow and
 * fans lists, the circle profile (avatar, introduction) and the circle messages, against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePeopleTest {

	@Before
	public void setUp() throws Exception {
		// Run before each test so member, loginAs and the activities reach one server. The tests
		// call Backend.start again later only to reach that server's url.
		Backend.start();
	}

	@Test
	public void searchFindsMembersAndTopicsAndKeepsTheHistory() throws Exception {
		// Four members carry the search word, one more than the result list shows. The fourth is
		// reachable only through the more footer.
		Store.User first = member("搜我");
		member("搜我");
		member("搜我");
		member("搜我");
		int id = postTopic(first, "搜我 控糖日记");
		loginAs("搜索者");
		TopicSearchActivity s = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
		ListView results = (ListView) s.findViewById(R.id.lv_search_result);
		((EditText) s.findViewById(R.id.et_search)).setText("搜我");
		s.findViewById(R.id.tv_search).performClick();
		// Waiting for exactly four rows means both the member part and the topic part of the
		// answer have arrived.
		Backend.waitFor(() -> rows(results).getCount() == 4);

		// three members shown (the rest behind "more"), then the topic
		assertEquals("用户", text(row(results, 0), R.id.txt_header));
		assertEquals(first.nickname, text(row(results, 0), R.id.user_tv_name));
		assertEquals(View.VISIBLE, row(results, 2).findViewById(R.id.footer_view).getVisibility());
		assertEquals("搜我 控糖日记", text(row(results, 3), R.id.tv_content));
		// This result list has no header views, so the row index is also the click position.
		results.performItemClick(row(results, 3), 3, 0);
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getIntExtra("TOPIC_ID", 0));
		results.performItemClick(row(results, 0), 0, 0);
		// A member row opens that member's homepage, passing the community id made by cid.
		assertEquals(cid(first), shadowOf(s).getNextStartedActivity().getStringExtra("mCommunityId"));

		row(results, 2).findViewById(R.id.footer_view).performClick();
		Intent more = shadowOf(s).getNextStartedActivity();
		assertEquals(TopicSearchMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("搜我", more.getStringExtra("keyword"));
		// Type 0 asks the more screen for members, and there all four are listed rather than
		// three.
		assertEquals(0, more.getIntExtra("type", -1));
		TopicSearchMoreActivity m = Robolectric.buildActivity(TopicSearchMoreActivity.class, more).setup().get();
		ListView all = (ListView) m.findViewById(R.id.list);
		Backend.waitFor(() -> rows(all).getCount() == 4);
		assertEquals(4, rows(all).getCount());

		// nothing found
		((EditText) s.findViewById(R.id.et_search)).setText("查无此词");
		s.findViewById(R.id.tv_search).performClick();
		// An empty answer shows the empty tip and hides the whole result block.
		Backend.waitFor(() -> s.findViewById(R.id.tv_empty_tips).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, s.findViewById(R.id.ll_search_result).getVisibility());

		// the next search screen offers the keywords searched, newest first, until cleared
		TopicSearchActivity again = Robolectric.buildActivity(TopicSearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.history_list);
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_view).getVisibility());
		// The history outlives the first activity; the keyword searched last comes first.
		assertEquals("查无此词", rows(history).getItem(0));
		assertEquals("搜我", rows(history).getItem(1));
		// The history list has one header view, so click position 2 is item 1, the keyword 搜我.
		// Choosing it searches again and brings back the same four rows.
		history.performItemClick(null, 2, 0);
		Backend.waitFor(() -> rows((ListView) again.findViewById(R.id.lv_search_result)).getCount() == 4);
		again.findViewById(R.id.clear_history).performClick();
		// The history block hides only after the confirmation dialog is accepted.
		confirm();
		assertEquals(View.GONE, again.findViewById(R.id.search_history_view).getVisibility());

		// a long topic shows twenty characters either side of the match
		String before = new String(new char[50]).replace('\0', '前');
		String after = new String(new char[50]).replace('\0', '后');
		postTopic(first, before + "长文中段" + after);
		((EditText) again.findViewById(R.id.et_search)).setText("长文中段");
		again.findViewById(R.id.tv_search).performClick();
		ListView found = (ListView) again.findViewById(R.id.lv_search_result);
		Backend.waitFor(() -> rows(found).getCount() == 1);
		// substring(30) of a 50-character run leaves 20 characters. As each run repeats one
		// character, these equal the 20 nearest the match, giving "..." + 20 + match + 20 + "...".
		assertEquals("..." + before.substring(30) + "长文中段" + after.substring(30) + "...",
				text(row(found, 0), R.id.tv_content));
	}

	/**
	 * The tests pass null when they open the logged-in member's own homepage. The method returns
	 * once the profile header can be read.
	 */
	private static HomepageActivity openHomepage(String communityId) throws Exception {
		HomepageActivity h = Robolectric.buildActivity(HomepageActivity.class,
				new Intent().putExtra("mCommunityId", communityId)).setup().get();
		Backend.waitFor(() -> header(h) != null);
		return h;
	}

	/** The profile header of the homepage's list. */
	private static View header(HomepageActivity h) {
		ListView list = (ListView) h.findViewById(R.id.list_homepage);
		// The profile header is the list's second header view, at adapter position 1. Until two
		// headers exist, null keeps waitFor waiting.
		return list.getHeaderViewsCount() < 2 ? null : list.getAdapter().getView(1, null, list);
	}

	@Test
	public void homepageShowsAMemberAndFollowsHim() throws Exception {
		Store.User owner = member("主页主人");
		postTopic(owner, "第一篇");
		int second = postTopic(owner, "第二篇");
		// The only fan is added before the visit, so the header counts one fan while the visitor
		// doesn't follow yet.
		as(member("老粉"), "Topic/Follow", "follow", cid(owner));
		Store.User me = loginAs("访客");
		HomepageActivity h = openHomepage(cid(owner));
		View top = header(h);
		assertEquals(owner.nickname, text(top, R.id.nickName));
		assertEquals("话题 2", text(top, R.id.page_topic));
		assertEquals("粉丝 1", text(top, R.id.page_fance));
		// With no introduction set, the header shows this default text.
		assertEquals("简介：这个人很懒，什么都没有留下", text(top, R.id.tv_info));
		ListView list = (ListView) h.findViewById(R.id.list_homepage);
		assertEquals(2, rows(list).getCount());
		// Rows come newest first, so the second topic leads.
		assertEquals("第二篇", text(row(list, 0), R.id.tv_content));
		// Two header views precede the rows, so row 0 is click position 2.
		list.performItemClick(row(list, 0), 2, 0);
		assertEquals(second, shadowOf(h).getNextStartedActivity().getIntExtra("TOPIC_ID", 0));

		// The label changes only once the server answers, and by then the circle's follow set
		// holds the owner.
		top.findViewById(R.id.bt_action).performClick();
		Backend.waitFor(() -> "已关注".equals(text(top, R.id.bt_action)));
		assertTrue(circle().follows.get(me.userId).contains(owner.userId));
		h.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back reports code 4 with follow=1 and the community id. This is the same shape
		// CircleTest feeds to the circle tab after a homepage visit.
		assertEquals(4, shadowOf(h).getResultCode());
		assertEquals(1, shadowOf(h).getResultIntent().getIntExtra("follow", 0));
		assertEquals(cid(owner), shadowOf(h).getResultIntent().getStringExtra("communityid"));
	}

	@Test
	public void myFollowsListUnfollowsAfterConfirming() throws Exception {
		Store.User a = member("关注甲");
		Store.User b = member("关注乙");
		Store.User me = loginAs("关注者");
		as(me, "Topic/Follow", "follow", cid(a));
		as(me, "Topic/Follow", "follow", cid(b));
		HomepageActivity h = openHomepage(null);
		// On one's own homepage the header links to the follow list.
		header(h).findViewById(R.id.page_attention).performClick();
		Intent open = shadowOf(h).getNextStartedActivity();
		assertEquals(MyFocusActivity.class.getName(), open.getComponent().getClassName());

		MyFocusActivity f = Robolectric.buildActivity(MyFocusActivity.class, open).setup().get();
		ListView list = (ListView) f.findViewById(R.id.list_allfouce);
		Backend.waitFor(() -> rows(list).getCount() == 2);
		// The member followed last is listed first.
		assertEquals(b.nickname, text(row(list, 0), R.id.tv_nickname));
		assertEquals("取消关注", text(row(list, 0), R.id.bt_action));
		row(list, 0).findViewById(R.id.bt_action).performClick();
		confirm();
		// Unfollowing keeps the row but turns its button back to follow, and b leaves the follow
		// set.
		Backend.waitFor(() -> "+ 关注".equals(text(row(list, 0), R.id.bt_action)));
		assertFalse(circle().follows.get(me.userId).contains(b.userId));
		f.findViewById(R.id.titlebar_left_button).performClick();
		// Leaving by the title bar reports code 40.
		assertEquals(40, shadowOf(f).getResultCode());
	}

	@Test
	public void newFansShowOnMyHomepageAndCanBeFollowedBack() throws Exception {
		Store.User me = loginAs("被关注者");
		Store.User a = member("粉丝甲");
		Store.User b = member("粉丝乙");
		as(a, "Topic/Follow", "follow", cid(me));
		as(b, "Topic/Follow", "follow", cid(me));
		as(me, "Topic/Follow", "follow", cid(a));
		HomepageActivity h = openHomepage(null);
		View top = header(h);
		// On one's own homepage the follow button is hidden.
		assertEquals(View.GONE, top.findViewById(R.id.bt_action).getVisibility());
		// Both follows are new to me, so the count reads +2; my following a back doesn't lower it.
		assertEquals("+2", text(top, R.id.page_add_fance));
		top.findViewById(R.id.page_add_fance).performClick();
		Intent open = shadowOf(h).getNextStartedActivity();
		assertEquals(MyfansActivity.class.getName(), open.getComponent().getClassName());

		MyfansActivity f = Robolectric.buildActivity(MyfansActivity.class, open).setup().get();
		ListView list = (ListView) f.findViewById(R.id.list_allfouce);
		Backend.waitFor(() -> rows(list).getCount() == 2);
		assertEquals(b.nickname, text(row(list, 0), R.id.tv_nickname));
		assertEquals("+ 关注", text(row(list, 0), R.id.bt_action));
		assertEquals("相互关注", text(row(list, 1), R.id.bt_action));
		row(list, 0).findViewById(R.id.bt_action).performClick();
		Backend.waitFor(() -> "相互关注".equals(text(row(list, 0), R.id.bt_action)));
		assertTrue(circle().follows.get(me.userId).contains(b.userId));
		// the fans were seen
		JsonObject counts = as(me, "Topic/ExsitMessage").getAsJsonObject("data");
		// Opening the fans list marks them seen, so the server's new-fans count is 0.
		assertEquals(0, counts.get("newfans").getAsInt());
	}

	@Test
	public void followingAFanAfterLoadingMoreKeepsTheFirstPage() throws Exception {
		Store.User me = loginAs("多粉");
		// 21 fans are one more than a first page of 20, so loading more adds exactly one row.
		for (int i = 0; i < 21; i++) {
			as(member("粉" + i), "Topic/Follow", "follow", cid(me));
		}
		MyfansActivity f = Robolectric.buildActivity(MyfansActivity.class).setup().get();
		ListView list = (ListView) f.findViewById(R.id.list_allfouce);
		Backend.waitFor(() -> rows(list).getCount() == 20);
		f.onLoadMore(list);
		Backend.waitFor(() -> rows(list).getCount() == 21);
		row(list, 0).findViewById(R.id.bt_action).performClick();
		// settle lets the follow request and the reload after it finish before the checks.
		Backend.settle(f);
		// After the follow, the list holds the first page of 20 again rather than the 21 loaded
		// rows, and row 0 shows the mutual follow.
		assertEquals(20, rows(list).getCount());
		assertEquals("相互关注", text(row(list, 0), R.id.bt_action));
	}

	@Test
	public void editMyCircleAvatarAndIntroduction() throws Exception {
		Store.User me = loginAs("改资料");
		// The photo files used for picking and cropping need mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomepageActivity h = openHomepage(null);
		header(h).findViewById(R.id.rl_info).performClick();
		Intent open = shadowOf(h).getNextStartedActivity();
		assertEquals(PersonalInfoActivity.class.getName(), open.getComponent().getClassName());
		PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
		assertEquals(me.nickname, text(p.getWindow().getDecorView(), R.id.tv_nickname));

		// avatar: album, cropper, upload, then the profile keeps it
		p.findViewById(R.id.rl_avatar).performClick();
		sheetButton(R.string.select_album);
		Intent pick = shadowOf(p).getNextStartedActivity();
		// The album answer only needs a content uri; the screen then starts the cropper.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		Intent crop = shadowOf(p).getNextStartedActivity();
		// No cropper runs here, so the test writes a few bytes to the upload temp path itself
		// before answering the crop request. The upload sends that file.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getUploadTempPath())) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitFor(() -> "更新成功".equals(toast()));
		// The server keeps the new avatar under its upload url, and the circle center returns the
		// same icon.
		assertTrue(me.head, me.head.startsWith(Backend.start().url("upload/")));
		assertEquals(me.head, as(me, "Topic/Center").getAsJsonObject("data").get("icon").getAsString());

		// introduction: the placeholder isn't edited, an unchanged one isn't sent
		p.findViewById(R.id.tv_info).performClick();
		Intent intro = shadowOf(p).getNextStartedActivity();
		IntroModifyActivity i = Robolectric.buildActivity(IntroModifyActivity.class, intro).setup().get();
		EditText text = (EditText) i.findViewById(R.id.et_intro);
		// The default introduction isn't copied into the edit box, so it starts empty and saving
		// it is refused with a toast.
		assertEquals("", text.getText().toString());
		i.findViewById(R.id.common_title_operat_text).performClick();
		assertEquals("请输入正确格式的简介", toast());
		text.setText("爱跑步的糖友");
		i.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(i::isFinishing);
		// Code 44 reports the change; by then the server holds the new introduction.
		assertEquals(44, shadowOf(i).getResultCode());
		assertEquals("爱跑步的糖友", me.intro);
		// Code 44 with no intent is enough for the profile to show the new introduction, which the
		// account session also holds.
		shadowOf(p).receiveResult(intro, 44, null);
		assertEquals("爱跑步的糖友", text(p.getWindow().getDecorView(), R.id.tv_info));
		assertEquals("爱跑步的糖友", AccountSession.getInstance().getAccount2().getIntro());
		p.findViewById(R.id.titlebar_left_button).performClick();
		// The profile reports 40 on leaving, as the follow list does.
		assertEquals(40, shadowOf(p).getResultCode());
	}

	@Test
	public void messagesShowNewThenOlderOnesAndCanBeCleared() throws Exception {
		Store.User me = loginAs("收消息");
		int id = postTopic(me, "今天测了三次血糖");
		Store.User fan = member("留言者");
		// The first comment is read by fetching messages as me, which makes it old. The like and
		// the second comment after it count as new, giving 2.
		as(fan, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "第一条");
		as(me, "Topic/Message");
		as(fan, "Topic/Like", "topicid", String.valueOf(id));
		as(fan, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "第二条");
		assertEquals(2, as(me, "Topic/ExsitMessage").getAsJsonObject("data").get("newcomment").getAsInt());

		// newMsgCount 2 sets how many rows go under the new header: the second comment and the
		// like. The first comment goes under the history header.
		TopicMessageActivity t = Robolectric.buildActivity(TopicMessageActivity.class,
				new Intent().putExtra("newMsgCount", 2)).setup().get();
		ListView list = (ListView) t.findViewById(R.id.list);
		Backend.waitFor(() -> rows(list).getCount() == 3);
		assertEquals("新消息", text(row(list, 0), R.id.header_txt));
		assertEquals("第二条", text(row(list, 0), R.id.user_tv_content));
		assertEquals(fan.nickname, text(row(list, 0), R.id.user_tv_name));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_like).getVisibility());
		assertEquals("历史消息", text(row(list, 2), R.id.header_txt));
		assertEquals("今天测了三次血糖", text(row(list, 2), R.id.topic_text));
		// Loading the screen marks the messages read on the server.
		assertEquals(0, as(me, "Topic/ExsitMessage").getAsJsonObject("data").get("newcomment").getAsInt());
		// One header view precedes the rows, so row 0 is click position 1.
		list.performItemClick(row(list, 0), 1, 0);
		assertEquals(id, shadowOf(t).getNextStartedActivity().getIntExtra("TOPIC_ID", 0));

		// Once confirmed, clearing empties the server's messages for me and swaps the list for the
		// nothing view.
		t.findViewById(R.id.common_title_operat_text).performClick();
		confirm();
		Backend.waitFor(() -> t.findViewById(R.id.nothing).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertNull(circle().messages.get(me.userId));
	}
}
