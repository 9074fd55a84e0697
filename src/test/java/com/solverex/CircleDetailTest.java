/*
 * Drives the topic and moment detail screens under Robolectric against the server that Backend
 * starts, using CircleTest's helpers. Those helpers create members, post topics and moments, act
 * as another user and read the server's circle records. Each test first builds its state as other
 * members and then logs in the viewer with loginAs, so the screen shows the others' content from
 * that viewer's side. Actions such as liking, following, commenting and deleting are checked on
 * screen, in the server's records, and in the result the screen sets when it closes.
 */
package com.solverex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.activity.healthy.MomentDetailActivity;
import com.solverex.activity.healthy.TopicCommentActivity;
import com.solverex.activity.healthy.TopicDetailActivity;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.standin.CircleApi;
import com.solverex.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.CircleTest.as;
import static com.solverex.CircleTest.cid;
import static com.solverex.CircleTest.loginAs;
import static com.solverex.CircleTest.member;
import static com.solverex.CircleTest.moment;
import static com.solverex.CircleTest.postMoment;
import static com.solverex.CircleTest.postTopic;
import static com.solverex.CircleTest.row;
import static com.solverex.CircleTest.rows;
import static com.solverex.CircleTest.topic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details of a topic (comments, likers, liking, following, commenting and answering,
 * deleting, sharing) and of a moment (comments, liking, deleting), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleDetailTest {

	@Before
	public void setUp() throws Exception {
		// Starts a fresh server for each test; CircleTest's helpers act on whichever one is
		// current.
		Backend.start();
	}

	private static TopicDetailActivity openTopic(int id) throws Exception {
		TopicDetailActivity d = Robolectric.buildActivity(TopicDetailActivity.class,
				new Intent().putExtra("TOPIC_ID", id)).setup().get();
		// The topic's text being non-empty means the detail request has been answered and bound.
		Backend.waitFor(() -> text(d.getWindow().getDecorView(), R.id.tv_content).length() > 0);
		return d;
	}

	private static ListView comments(TopicDetailActivity d) {
		return (ListView) d.findViewById(R.id.lv_comment);
	}

	private static String comment(TopicDetailActivity d, int i) {
		// Row i of the comment list; the tests below find the newest comment at row 0.
		return text(row(comments(d), i), R.id.tv_content);
	}

	@Test
	public void topicDetailShowsTheTopicItsCommentsAndLikers() throws Exception {
		Store.User author = member("楼主");
		int id = postTopic(author, "分享我的减重经验");
		Store.User fan = member("评论者");
		// The empty CommentTo makes this a comment on the topic itself, not an answer to another
		// comment.
		as(fan, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "很有用，谢谢");
		as(fan, "Topic/Like", "topicid", String.valueOf(id));
		loginAs("看详情");
		TopicDetailActivity d = openTopic(id);

		assertEquals(author.nickname, text(d.getWindow().getDecorView(), R.id.tv_nickname));
		assertEquals("分享我的减重经验", text(d.getWindow().getDecorView(), R.id.tv_content));
		// The tab captions carry the counts: one comment and one like.
		assertEquals("评论 1", text(d.getWindow().getDecorView(), R.id.rb_comment_cover));
		assertEquals("赞 1", text(d.getWindow().getDecorView(), R.id.rb_praise_cover));
		Backend.waitFor(() -> rows(comments(d)).getCount() == 1);
		assertEquals("很有用，谢谢", comment(d, 0));
		assertEquals(fan.nickname, text(row(comments(d), 0), R.id.tv_nickname));

		// The like tab shows its list only after being tapped, and its rows load from the server.
		d.findViewById(R.id.rb_praise_cover).performClick();
		ListView likers = (ListView) d.findViewById(R.id.lv_praise);
		Backend.waitFor(() -> likers.getVisibility() == View.VISIBLE && rows(likers).getCount() == 1);
		assertEquals(View.VISIBLE, likers.getVisibility());
		assertEquals(fan.nickname, text(row(likers, 0), R.id.tv_nickname));

		d.findViewById(R.id.iv_avatar).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
		// The avatar opens the author's homepage keyed by the author's community id, not by user
		// id.
		assertEquals(cid(author), next.getStringExtra("mCommunityId"));
	}

	@Test
	public void likeAndFollowInTheDetailsGoBackToTheList() throws Exception {
		Store.User author = member("被关注");
		int id = postTopic(author, "坚持打卡第100天");
		Store.User me = loginAs("关注者");
		TopicDetailActivity d = openTopic(id);
		TextView focus = (TextView) d.findViewById(R.id.tv_focus);
		// Another member's topic shows the follow button in its unfollowed state.
		assertEquals("关注", focus.getText().toString());

		d.findViewById(R.id.rl_praise).performClick();
		Backend.waitFor(() -> "赞 1".equals(text(d.getWindow().getDecorView(), R.id.rb_praise_cover)));
		assertTrue(topic(id).likers.contains(me.userId));
		focus.performClick();
		Backend.waitFor(() -> "已关注".equals(focus.getText().toString()));
		// Following goes to the server and the button text changes to 已关注.
		assertTrue(CircleTest.circle().follows.get(me.userId).contains(author.userId));

		d.findViewById(R.id.titlebar_left_button).performClick();
		// Going back sets result code 2 with the topic's new state so the list can update its row.
		// delMoment is read with default true, so false proves the extra was set to false.
		assertEquals(2, shadowOf(d).getResultCode());
		Intent result = shadowOf(d).getResultIntent();
		assertEquals(id, result.getIntExtra("topicId", 0));
		assertEquals(1, result.getIntExtra("likeCount", 0));
		assertTrue(result.getBooleanExtra("mylike", false));
		assertEquals(1, result.getIntExtra("follow", 0));
		assertFalse(result.getBooleanExtra("delMoment", true));
	}

	@Test
	public void commentAndAnswerAComment() throws Exception {
		Store.User author = member("求助者");
		int id = postTopic(author, "空腹血糖7.2要紧吗");
		Store.User other = member("热心人");
		as(other, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "建议复查");
		Store.User me = loginAs("回复者");
		TopicDetailActivity d = openTopic(id);

		d.findViewById(R.id.rl_comment).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(TopicCommentActivity.class.getName(), open.getComponent().getClassName());
		// COMMENT_TYPE 1 means a comment on the topic; 2, below, means an answer to a comment.
		assertEquals(1, open.getIntExtra("COMMENT_TYPE", 0));
		TopicCommentActivity c = Robolectric.buildActivity(TopicCommentActivity.class, open).setup().get();
		c.findViewById(R.id.common_title_operat_text).performClick();
		// An empty comment is refused with a toast and nothing is sent.
		assertEquals("亲，我猜不到你要说啥哦", toast());
		((EditText) c.findViewById(R.id.et_comment)).setText("多运动");
		c.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(c::isFinishing);
		assertEquals(42, shadowOf(c).getResultCode());
		// Robolectric does not hand results back on its own, so the comment screen's result code
		// 42 is passed to the details screen, which then reloads its comments.
		shadowOf(d).receiveResult(open, 42, null);
		Backend.waitFor(() -> rows(comments(d)).getCount() == 2);
		assertEquals("多运动", comment(d, 0));

		// tapping another's comment answers him
		comments(d).performItemClick(row(comments(d), 1), 1, 0);
		open = shadowOf(d).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("COMMENT_TYPE", 0));
		assertEquals(cid(other), open.getStringExtra("COMMENT_TO"));
		c = Robolectric.buildActivity(TopicCommentActivity.class, open).setup().get();
		assertEquals("回复" + other.nickname + "...", ((EditText) c.findViewById(R.id.et_comment)).getHint().toString());
		((EditText) c.findViewById(R.id.et_comment)).setText("同意");
		c.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(c::isFinishing);
		shadowOf(d).receiveResult(open, 42, null);
		Backend.waitFor(() -> rows(comments(d)).getCount() == 3);
		// An answer is shown as 回复, then the answered member's nickname, then ':' and the text.
		assertEquals("回复" + other.nickname + ":同意", comment(d, 0).trim());
		// The server keeps comments in posting order, so the answer is the third entry there while
		// it shows first on screen.
		CircleApi.TopicComment answer = topic(id).comments.get(2);
		assertEquals(me.userId, answer.fromId);
		assertEquals(other.userId, answer.toId);
		// the author was told of both
		assertEquals(3, CircleTest.circle().messages.get(author.userId).size());
	}

	@Test
	public void deleteMyCommentAndMyTopicAfterConfirming() throws Exception {
		Store.User me = loginAs("删除者");
		int id = postTopic(me, "这条稍后删除");
		Store.User other = member("路人");
		as(other, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "沙发");
		as(me, "Topic/Comment", "TopicId", String.valueOf(id), "CommentTo", "", "Content", "我说错了");
		TopicDetailActivity d = openTopic(id);
		// On the viewer's own topic the follow button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.tv_focus).getVisibility());
		Backend.waitFor(() -> rows(comments(d)).getCount() == 2);

		// Row 0 is the viewer's own later comment; tapping an own comment offers to delete it.
		comments(d).performItemClick(row(comments(d), 0), 0, 0);
		confirm();
		Backend.waitFor(() -> rows(comments(d)).getCount() == 1);
		assertEquals("沙发", comment(d, 0));
		assertEquals(1, topic(id).comments.size());

		d.findViewById(R.id.rl_share).performClick();
		// With no share platform in the test the share button only shows a toast.
		assertEquals(d.getString(R.string.share_no_platform), toast());

		// On the viewer's own topic the title action deletes it after confirming. The screen then
		// closes with result code 2 and delMoment true.
		d.findViewById(R.id.common_title_operat_text).performClick();
		confirm();
		Backend.waitFor(d::isFinishing);
		assertNull(topic(id));
		assertEquals(2, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("delMoment", false));
	}

	private static MomentDetailActivity openMoment(int id, boolean commentable, boolean hot) throws Exception {
		MomentDetailActivity d = Robolectric.buildActivity(MomentDetailActivity.class, new Intent()
				.putExtra("MOMENT_ID", id).putExtra("LIST_POSITION", 3)
				.putExtra("commentable", commentable).putExtra("ishot", hot)).setup().get();
		// Row 0 is the moment itself, so any row means the detail has loaded.
		Backend.waitFor(() -> rows(list(d)).getCount() > 0);
		return d;
	}

	private static ListView list(MomentDetailActivity d) {
		return (ListView) d.findViewById(R.id.comments_list);
	}

	@Test
	public void momentDetailCommentsLikesAndDeletes() throws Exception {
		Store.User author = member("匿名楼主");
		int id = postMoment(author, "熬夜后血压偏高", true);
		Store.User other = member("早起者");
		as(other, "Moments/Comment", "momentid", String.valueOf(id), "content", "早点睡");
		Store.User me = loginAs("评动态");
		MomentDetailActivity d = openMoment(id, true, false);
		assertEquals("熬夜后血压偏高", text(row(list(d), 0), R.id.tv_content));
		// Comment rows start at row 1 and are numbered by floor from 1楼. Another member's comment
		// has no delete button.
		assertEquals(other.nickname + ":", text(row(list(d), 1), R.id.comment_name));
		assertEquals("1楼", text(row(list(d), 1), R.id.floor));
		assertEquals(View.GONE, row(list(d), 1).findViewById(R.id.tv_del).getVisibility());

		// A comment's own like goes to that comment on the server, not to the moment.
		row(list(d), 1).findViewById(R.id.comment_praise).performClick();
		CircleApi.MomentComment first = moment(id).comments.get(0);
		Backend.waitFor(() -> first.likers.contains(me.userId));
		assertTrue(first.likers.contains(me.userId));

		((EditText) d.findViewById(R.id.edit_comment)).setText("同感");
		d.findViewById(R.id.btn_send).performClick();
		// A new comment is added at the end as 2楼 and, being the viewer's, can be deleted.
		Backend.waitFor(() -> rows(list(d)).getCount() == 3);
		assertEquals("2楼", text(row(list(d), 2), R.id.floor));
		assertEquals("同感", text(row(list(d), 2), R.id.comment_content));
		assertEquals(View.VISIBLE, row(list(d), 2).findViewById(R.id.tv_del).getVisibility());

		row(list(d), 2).findViewById(R.id.tv_del).performClick();
		confirm();
		Backend.waitFor(() -> rows(list(d)).getCount() == 2);
		assertEquals(1, moment(id).comments.size());

		// Row 0's like button likes the moment itself.
		row(list(d), 0).findViewById(R.id.iv_praise).performClick();
		Backend.waitFor(() -> moment(id).likers.contains(me.userId));
		d.findViewById(R.id.titlebar_left_button).performClick();
		Intent result = shadowOf(d).getResultIntent();
		// Back sets result code 1 with the list position (3), the like count (1), the comment
		// count (1, after the deletion) and mylike.
		assertEquals(1, shadowOf(d).getResultCode());
		assertEquals(3, result.getIntExtra("pos", 0));
		assertEquals(1, result.getIntExtra("likeCount", 0));
		assertEquals(1, result.getIntExtra("commentCount", 0));
		assertTrue(result.getBooleanExtra("mylike", false));
	}

	@Test
	public void aMomentClosedToStrangersTakesNoComment() throws Exception {
		Store.User author = member("不许评论");
		// The false argument posts the moment closed to strangers, so the server refuses a
		// stranger's comment with a toast and stores nothing.
		int id = postMoment(author, "只给朋友看", false);
		Store.User me = loginAs("陌生人");
		MomentDetailActivity d = openMoment(id, false, false);
		((EditText) d.findViewById(R.id.edit_comment)).setText("你好");
		d.findViewById(R.id.btn_send).performClick();
		Backend.waitFor(() -> "作者不允许陌生人评论".equals(toast()));
		assertEquals("作者不允许陌生人评论", toast());
		assertTrue(moment(id).comments.isEmpty());

		// a hot moment closed to strangers hides the comment bar
		d = openMoment(id, false, true);
		assertEquals(View.VISIBLE, d.findViewById(R.id.not_allow_comment_txt).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_send).getVisibility());

		// once its author follows me I may comment
		as(author, "Topic/Follow", "follow", cid(me));
		MomentDetailActivity d2 = openMoment(id, true, false);
		((EditText) d2.findViewById(R.id.edit_comment)).setText("你好");
		d2.findViewById(R.id.btn_send).performClick();
		Backend.waitFor(() -> rows(list(d2)).getCount() == 2);
		assertEquals(1, moment(id).comments.size());
	}

	@Test
	public void deleteMyMomentFromItsDetails() throws Exception {
		Store.User me = loginAs("删动态");
		int id = postMoment(me, "删掉这条", true);
		MomentDetailActivity d = openMoment(id, true, false);
		// The viewer's own moment shows a delete button in its row; deleting closes the screen
		// with result code 1 and delMoment true.
		assertEquals(View.VISIBLE, row(list(d), 0).findViewById(R.id.tv_del1).getVisibility());
		row(list(d), 0).findViewById(R.id.tv_del1).performClick();
		confirm();
		Backend.waitFor(d::isFinishing);
		assertNull(moment(id));
		assertEquals(1, shadowOf(d).getResultCode());
		assertTrue(shadowOf(d).getResultIntent().getBooleanExtra("delMoment", false));
	}
}
