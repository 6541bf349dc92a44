/*
 * Drives the expert question-and-answer screens against a stub server whose tables are filled
 * directly through insertRow. The three helpers below seed questions, answers and praises. Each
 * test then starts an activity, waits for its list to fill asynchronously, acts through clicks and
 * typing, and checks both the rendered rows and the server store. Asking or answering happens in a
 * form started for a result. The form must finish with RESULT_OK, and the test then feeds that
 * result back to the parent with receiveResult so the parent reloads and shows the new entry.
 */
package com.torvovio.platform.knowledge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.ExpertApi;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.home.expert.ExpertActivity;
import com.torvovio.platform.ui.home.expert.ExpertCommentActivity;
import com.torvovio.platform.ui.home.expert.ExpertDetailActivity;
import com.torvovio.platform.ui.home.expert.ExpertListActivity;
import com.torvovio.platform.ui.home.expert.ExpertReleaseActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The expert Q&A: the questions, the answer search, a question with its answers, answering and asking. */
public class ExpertTest extends AppTestBase {

	/**
	 * Dates are relative to the current time so the time-filter test holds whenever it runs. The
	 * int days is multiplied by a long, so the product is computed in long and cannot overflow; 60
	 * days gives 5,184,000,000 ms, which is past the int range. The pattern matches the fixed
	 * dates used elsewhere.
	 */
	private static String daysAgo(int days) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/**
	 * Every value is passed as a string, so the user id is converted first. browse starts at "0"
	 * so the detail test can see one opening raise it to "1". The returned row carries the
	 * generated key under "qusetionid", which the tests read back.
	 */
	private static Map<String, Object> question(Object userId, String title, String date) {
		return insertRow(ExpertApi.QUESTIONS, "user_id", String.valueOf(userId), "title", title, "content",
				title + "，请专家解答。", "browse", "0", "createdate", date);
	}

	/**
	 * Links an answer to its question through question_id. The returned row supplies the answer_id
	 * that praise needs.
	 */
	private static Map<String, Object> answer(Object questionId, Object userId, String content, String date) {
		return insertRow(ExpertApi.ANSWERS, "question_id", String.valueOf(questionId), "user_id", String.valueOf(userId),
				"content", content, "createdate", date);
	}

	/**
	 * One row per answer and user. The detail screen's praise count for an answer is the number of
	 * such rows.
	 */
	private static void praise(Object answerId, Object userId) {
		insertRow(ExpertApi.PRAISES, "answer_id", String.valueOf(answerId), "user_id", String.valueOf(userId));
	}

	@Test
	public void questionsSearchPageAndOpen() {
		loggedIn("13900000001", "0");
		Object asker = namedUser("13900000002", "张工").get("user_id");
		// i runs from 10 to 20, giving eleven questions dated 2024-05-10 to 2024-05-20. With the
		// older question below, that makes twelve, two more than the first page of ten.
		for (int i = 10; i < 21; i++) {
			question(asker, "支腿油缸漏油" + i, "2024-05-" + i + " 09:00:00");
		}
		Map<String, Object> wanted = question(asker, "吊臂伸缩有异响怎么办", "2024-04-01 09:00:00");
		ExpertActivity home = startActivity(ExpertActivity.class);
		assertEquals("专家解答", text(home, R.id.title));
		ListView rows = waitForRows(home, 10);
		// Rows are newest first, so the question dated the 20th heads the first page.
		assertEquals("支腿油缸漏油20", rowText(rows, 0, R.id.know_title));
		// Scrolling a refreshed list to its end loads the next page, which takes the count from 10
		// to 12.
		scrollToEnd(refreshList(home));
		waitForRows(home, 12);

		// The keyword matches only the April question. Its comment count is 0 because no answers
		// were inserted for it.
		type(home, R.id.know_search, "异响");
		click(home, R.id.img_search);
		rows = waitForRows(home, 1);
		assertEquals("0", rowText(rows, 0, R.id.comment_num));
		tapRow(rows, 0);
		// The tapped row hands its key to the detail screen under the same "qusetionid" extra the
		// store uses.
		assertEquals(wanted.get("qusetionid"), started(home, ExpertDetailActivity.class).getStringExtra("qusetionid"));

		click(home, R.id.expert_answer);
		started(home, ExpertListActivity.class);
		click(home, R.id.expert_questions);
		ShadowActivity.IntentForResult ask = startedForResult(home, ExpertReleaseActivity.class);
		assertEquals(6001, ask.requestCode);
	}

	@Test
	public void answerSearchLeavesOutOwnQuestionsAndFiltersByTime() {
		Object me = loggedIn("13900000003", "0").get("user_id");
		Object asker = namedUser("13900000004", "刘工").get("user_id");
		question(asker, "三天前的问题", daysAgo(3));
		question(asker, "二十天前的问题", daysAgo(20));
		question(asker, "两个月前的问题", daysAgo(60));
		// The logged-in user's own question is the newest, yet the unfiltered search shows only
		// three rows, so the search leaves the user's own questions out.
		question(me, "我自己的问题", daysAgo(1));
		ExpertListActivity search = startActivity(ExpertListActivity.class);
		assertEquals("解答查询", text(search, R.id.title));
		waitForRows(search, 3);
		// The questions are 3, 20 and 60 days old. The week filter keeps one, the month filter
		// two, and the all filter three.
		pickWheelItem(search, R.id.linlay_time, "一周内");
		ListView rows = waitForRows(search, 1);
		assertEquals("三天前的问题", rowText(rows, 0, R.id.know_title));
		pickWheelItem(search, R.id.linlay_time, "一个月内");
		waitForRows(search, 2);
		pickWheelItem(search, R.id.linlay_time, "全部");
		waitForRows(search, 3);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real
	public void questionShowsAnswersSortedPraisedAndShared() {
		Object me = loggedIn("13900000005", "0").get("user_id");
		Object asker = namedUser("13900000006", "陈工").get("user_id");
		Object expert = namedUser("13900000007", "周专家").get("user_id");
		Map<String, Object> q = question(asker, "冬季液压油怎么选", "2024-01-05 10:00:00");
		Object id = q.get("qusetionid");
		// Two answers come from the expert and one from the asker. The later expert answer gets
		// two praises, the older one gets one, and the asker's answer gets none. The default order
		// therefore puts the later expert answer first and the older one second.
		Map<String, Object> old = answer(id, expert, "选低温抗磨液压油", "2024-01-06 10:00:00");
		Map<String, Object> liked = answer(id, expert, "看说明书要求的粘度等级", "2024-01-07 10:00:00");
		answer(id, asker, "谢谢", "2024-01-08 10:00:00");
		praise(liked.get("answer_id"), asker);
		praise(liked.get("answer_id"), expert);
		praise(old.get("answer_id"), asker);

		ExpertDetailActivity detail = startActivity(ExpertDetailActivity.class,
				intent(ExpertDetailActivity.class, "qusetionid", String.valueOf(id)));
		ImageView head = detail.findViewById(R.id.expert_header);
		// This is the bitmap the layout shows before loading. The wait below compares references,
		// so it ends only once a different bitmap object has been set.
		Bitmap layoutHead = ((BitmapDrawable) detail.getResources().getDrawable(R.drawable.icon_default_head)).getBitmap();
		ListView rows = waitForRows(detail, 3);
		// the asker has no picture: the default head is loaded in place of the layout's
		waitUntil("asker's head", () -> ((BitmapDrawable) head.getDrawable()).getBitmap() != layoutHead);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// The centre pixels match, so the newly set picture is the default head again rather than
		// some other image.
		assertEquals(layoutHead.getPixel(layoutHead.getWidth() / 2, layoutHead.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		assertEquals("冬季液压油怎么选", text(detail, R.id.expert_title));
		assertEquals("陈工", text(detail, R.id.quest_name));
		assertEquals("2024-01-05", text(detail, R.id.quest_date));
		// One opening of the detail raised browse from 0 to 1, and the screen shows that value.
		assertEquals("1", text(detail, R.id.quest_number));
		// This is the number of answers, three in all.
		assertEquals("3", text(detail, R.id.quest_comment));
		assertEquals("看说明书要求的粘度等级", rowText(rows, 0, R.id.quest_content));
		assertEquals("2", rowText(rows, 0, R.id.quest_praise));
		assertEquals("选低温抗磨液压油", rowText(rows, 1, R.id.quest_content));

		// Sorting by date puts the newest answer first. The asker's answer of 2024-01-08 moves to
		// row 0, and the oldest answer moves to row 2.
		click(detail, R.id.list_date);
		rows = waitForRows(detail, 3);
		assertEquals("谢谢", rowText(rows, 0, R.id.quest_content));
		assertEquals("2024-01-08", rowText(rows, 0, R.id.quest_date));
		// The store still holds "1" after re-sorting, so reloading the answers does not count
		// another view.
		assertEquals("1", server.store().table(ExpertApi.QUESTIONS).get(id).get("browse"));

		// praise the oldest answer, and take it back
		final ListView byDate = rows;
		// Row 2 is the oldest answer, which starts with one praise. The first click adds the
		// current user's praise row and shows 2. The second click removes that row and shows 1
		// again.
		rowView(byDate, 2).findViewById(R.id.quest_praise).performClick();
		waitUntil("praised", () -> "2".equals(rowText(byDate, 2, R.id.quest_praise)));
		assertEquals(1, server.store().table(ExpertApi.PRAISES).where("user_id", me).size());
		rowView(byDate, 2).findViewById(R.id.quest_praise).performClick();
		waitUntil("praise taken back", () -> "1".equals(rowText(byDate, 2, R.id.quest_praise)));
		assertEquals(0, server.store().table(ExpertApi.PRAISES).where("user_id", me).size());

		// The share is opened from the title bar's right button and the friend option is picked.
		// The message must carry the question title and a server link built from the question key.
		SendMessageToWX.Req req = shareToWeChat(detail, R.id.titlelay_right, R.id.ll_friend);
		assertEquals("冬季液压油怎么选", req.message.title);
		assertEquals(server.url("/Crane/app_question/answersetails.do?qusetionid=" + id),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void answeringChecksThenTheAnswerShows() {
		Map<String, Object> me = loggedIn("13900000008", "0");
		server.store().table(UserApi.USERS).set(me.get("user_id"), "username", "");
		Object asker = namedUser("13900000009", "吴工").get("user_id");
		Object id = question(asker, "钢丝绳多久换一次", "2024-02-01 10:00:00").get("qusetionid");
		ExpertDetailActivity detail = startActivity(ExpertDetailActivity.class,
				intent(ExpertDetailActivity.class, "qusetionid", String.valueOf(id)));
		// Waiting for zero rows lets the empty answer list finish loading before the answer button
		// is pressed.
		waitForRows(detail, 0);
		click(detail, R.id.quest_comment);
		ShadowActivity.IntentForResult open = startedForResult(detail, ExpertCommentActivity.class);

		ExpertCommentActivity answer = startActivity(ExpertCommentActivity.class, open.intent);
		// An empty answer is refused with a toast before any profile check.
		clickExpectingToast(answer, R.id.comment_release, "请输入您的回答内容");
		// a user without a name is sent to the settings first
		type(answer, R.id.comment_content, "断丝超过标准就要更换");
		click(answer, R.id.comment_release);
		confirmPrompt("请完善用户信息");
		started(answer, SetupActivity.class);
		// The prompt path posts nothing.
		assertEquals(0, server.store().table(ExpertApi.ANSWERS).size());

		// Only the server record changes, and the next submit then succeeds. The name is therefore
		// checked against the server at submit time, not against anything read when the form
		// opened.
		server.store().table(UserApi.USERS).set(me.get("user_id"), "username", "郑师傅");
		click(answer, R.id.comment_release);
		waitForToast("提交成功");
		waitForFinishWithResult(answer, Activity.RESULT_OK);

		// Replaying the OK result makes the detail reload. The new answer shows with the name just
		// set, and the answer count becomes 1.
		shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, null);
		ListView rows = waitForRows(detail, 1);
		assertEquals("断丝超过标准就要更换", rowText(rows, 0, R.id.quest_content));
		assertEquals("郑师傅", rowText(rows, 0, R.id.quest_name));
		assertEquals("1", text(detail, R.id.quest_comment));
	}

	@Test
	public void askingChecksThenTheQuestionShows() {
		Object me = loggedIn("13900000010", "0").get("user_id");
		ExpertActivity home = startActivity(ExpertActivity.class);
		waitForRows(home, 0);
		click(home, R.id.expert_questions);
		// The ask button starts the release form for a result. That same intent is replayed into
		// the home at the end.
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		ExpertReleaseActivity ask = startActivity(ExpertReleaseActivity.class, open.intent);

		// The checks run in order: empty title, title too long, then empty content. The long title
		// typed next is 31 characters, one over the 30-character limit.
		clickExpectingToast(ask, R.id.rentin_release_releasebutton, "请输入标题");
		type(ask, R.id.edit_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		clickExpectingToast(ask, R.id.rentin_release_releasebutton, "标题不超过30个字");
		type(ask, R.id.edit_title, "回转支承异响");
		clickExpectingToast(ask, R.id.rentin_release_releasebutton, "请输入问题详情");
		// None of the refused submits stored a question.
		assertEquals(0, server.store().table(ExpertApi.QUESTIONS).size());

		type(ask, R.id.edit_content, "转台回转时有咔咔声");
		click(ask, R.id.rentin_release_releasebutton);
		waitForToast("提交成功");
		waitForFinishWithResult(ask, Activity.RESULT_OK);
		// The saved row is found by its title and belongs to the logged-in user.
		Map<String, Object> saved = server.store().table(ExpertApi.QUESTIONS).find("title", "回转支承异响");
		assertEquals("转台回转时有咔咔声", saved.get("content"));
		assertEquals(me, saved.get("user_id"));

		// Feeding the OK result back reloads the home list, which was empty, so the new question
		// becomes its only row.
		shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, null);
		ListView rows = waitForRows(home, 1);
		assertEquals("回转支承异响", rowText(rows, 0, R.id.know_title));
	}
}
