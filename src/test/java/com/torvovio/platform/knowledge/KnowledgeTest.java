/*
 * Covers the knowledge area. This includes the home with its banner, entries and headlines, a
 * category list with search and paging, and an article's counts, reads, praise toggling and
 * sharing. It also covers error reporting for refused praise and a missing article, and the
 * comments page with posting. Several articles, such as ids 2, 3 and 4, and their titles are not
 * inserted here, so those asserts depend on the stub server's own data. Rows added through
 * insertRow and the comment helper sit alongside that data.
 */
package com.torvovio.platform.knowledge;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.KnowledgeApi;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.knowledge.KnowDetailActivity;
import com.torvovio.platform.ui.home.knowledge.KnowOtherListActivity;
import com.torvovio.platform.ui.home.knowledge.KnowReleaseActivity;
import com.torvovio.platform.ui.home.knowledge.KnowSortListActivity;
import com.torvovio.platform.ui.home.knowledge.KnowledgeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge home, a category's articles, an article with its praise and share, its comments. */
public class KnowledgeTest extends AppTestBase {

	/**
	 * Stores one comment; the ids are passed as strings like every insertRow value. The detail key
	 * holds the comment text shown in the list.
	 */
	private static Map<String, Object> comment(Object knowledgeId, Object userId, String detail, String date) {
		return insertRow(KnowledgeApi.COMMENTS, "knowledge_id", String.valueOf(knowledgeId), "user_id",
				String.valueOf(userId), "detail", detail, "createdate", date);
	}

	@Test
	public void homeShowsBannerEntriesAndHeadlines() {
		loggedIn("13800000001", "0");
		KnowledgeActivity home = startActivity(KnowledgeActivity.class);
		assertEquals("知识库", text(home, R.id.title));
		// The headline list has its own id and fills asynchronously; its two rows come from the
		// stub data.
		ListView headlines = waitForRows(listView(home, R.id.list_know_first), 2);
		assertEquals("汽车吊行业新标准发布", rowText(headlines, 0, R.id.item_know_title));
		assertEquals("2024年工程起重机市场回顾", rowText(headlines, 1, R.id.item_know_title));

		((android.view.ViewGroup) home.findViewById(R.id.pager_banner)).getChildAt(0).performClick();
		Intent banner = started(home, ShowImageDetailActivity.class);
		assertEquals(Arrays.asList(String.valueOf(R.drawable.knowhome)), banner.getStringArrayListExtra("imagelist"));

		// Entries and types pair up by index. The three category entries open the other-list
		// screen with types 0, 1 and 2, and the more link reuses type 0.
		int[] entries = { R.id.linlay_information, R.id.linlay_maintenance, R.id.linlay_security, R.id.know_more };
		String[] types = { "0", "1", "2", "0" };
		for (int i = 0; i < entries.length; i++) {
			click(home, entries[i]);
			assertEquals(types[i], started(home, KnowOtherListActivity.class).getStringExtra("type"));
		}
		click(home, R.id.linlay_performancetable);
		started(home, KnowSortListActivity.class);

		tapRow(headlines, 0);
		Intent article = started(home, KnowDetailActivity.class);
		// The first headline opens the article with id 2, with its title passed along.
		assertEquals("2", article.getStringExtra("knowledge_id"));
		assertEquals("汽车吊行业新标准发布", article.getStringExtra("title"));
	}

	@Test
	public void categoryListSearchesPagesAndOpensAnArticle() {
		// Nine type-1 articles dated 2022-01 to 2022-09 are added. The type-1 list then holds 11
		// rows, so the stub data supplies two more. The first page shows 10 rows, and paging
		// reveals the oldest inserted article at row 10.
		for (int i = 1; i <= 9; i++) {
			insertRow(KnowledgeApi.ARTICLES, "type", "1", "title", "保养常识" + i, "content", "定期检查", "createdate",
					"2022-0" + i + "-01 08:00:00");
		}
		KnowOtherListActivity list = startActivity(KnowOtherListActivity.class,
				intent(KnowOtherListActivity.class, "type", "1"));
		ListView rows = waitForRows(list, 10);
		assertEquals("汽车吊日常保养要点", rowText(rows, 0, R.id.know_title));
		assertEquals("8", rowText(rows, 0, R.id.number));
		scrollToEnd(refreshList(list));
		rows = waitForRows(list, 11);
		assertEquals("保养常识1", rowText(rows, 10, R.id.know_title));

		// The search narrows the list to one matching article, which opens with id 4.
		type(list, R.id.know_search, "冬季");
		click(list, R.id.img_search);
		rows = waitForRows(list, 1);
		assertEquals("履带吊冬季保养注意事项", rowText(rows, 0, R.id.know_title));
		tapRow(rows, 0);
		Intent article = started(list, KnowDetailActivity.class);
		assertEquals("4", article.getStringExtra("knowledge_id"));
		assertEquals("履带吊冬季保养注意事项", article.getStringExtra("title"));
	}

	@Test
	public void articleCountsReadsTogglesPraiseAndShares() {
		Object me = loggedIn("13800000002", "0").get("user_id");
		Object other = namedUser("13800000003", "李四").get("user_id");
		// Two comments and one praise by another user on article 3 give the comment count 2 and
		// the praise count 1.
		comment(3, other, "很实用", "2024-03-01 08:00:00");
		comment(3, other, "学习了", "2024-03-02 08:00:00");
		insertRow(KnowledgeApi.PRAISES, "knowledge_id", "3", "user_id", String.valueOf(other));

		KnowDetailActivity detail = startActivity(KnowDetailActivity.class,
				intent(KnowDetailActivity.class, "knowledge_id", "3", "title", "汽车吊日常保养要点"));
		waitUntil("counts", () -> "2".equals(text(detail, R.id.comment)));
		assertEquals("1", text(detail, R.id.praise));
		// The article body is the server's static page for that id, loaded into the web view.
		assertEquals(server.url("/static/knowledge/3.html"),
				shadowOf((WebView) detail.findViewById(R.id.detail)).getLastLoadedUrl());
		// The category list showed 8 for this article, and after one opening the store holds 9.
		// Opening the detail therefore adds one read.
		assertEquals("9", server.store().table(KnowledgeApi.ARTICLES).get("3").get("readnumber"));

		click(detail, R.id.praise);
		waitUntil("praised", () -> "2".equals(text(detail, R.id.praise)));
		// A praised article's count shows the praise-pass icon as its left drawable.
		assertEquals(R.drawable.icon_praise_pass, shadowOf(((TextView) detail.findViewById(R.id.praise))
				.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(1, server.store().table(KnowledgeApi.PRAISES).where("user_id", me).size());
		click(detail, R.id.praise);
		waitUntil("praise taken back", () -> "1".equals(text(detail, R.id.praise)));
		assertEquals(0, server.store().table(KnowledgeApi.PRAISES).where("user_id", me).size());

		// Tapping the comment count opens the comments screen for the same article.
		click(detail, R.id.comment);
		assertEquals("3", started(detail, KnowReleaseActivity.class).getStringExtra("knowledge_id"));

		SendMessageToWX.Req req = shareToWeChat(detail, R.id.titlelay_right, R.id.ll_wx);
		assertEquals("汽车吊日常保养要点", req.message.title);
		// The WeChat share links to the same static page the web view loaded.
		assertEquals(server.url("/static/knowledge/3.html"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	@Test
	public void refusedPraiseAndMissingArticleAreReported() {
		// no one logged in: the article shows, its praise is refused with the server's reason
		KnowDetailActivity detail = startActivity(KnowDetailActivity.class,
				intent(KnowDetailActivity.class, "knowledge_id", "5", "title", "起重作业十不吊"));
		waitUntil("counts", () -> "0".equals(text(detail, R.id.comment)));
		click(detail, R.id.praise);
		waitForToast("请先登录");
		// The refused praise leaves the count at 0.
		assertEquals("0", text(detail, R.id.praise));

		// Clears earlier toasts so the next wait can only match one raised for the missing
		// article.
		ShadowToast.reset();
		KnowDetailActivity gone = startActivity(KnowDetailActivity.class,
				intent(KnowDetailActivity.class, "knowledge_id", "99", "title", "无"));
		waitForToast("服务器数据异常");
		// A missing article never got a page link, so sharing it is refused.
		clickExpectingToast(gone, R.id.titlelay_right, "找不到分享链接，分享失败");

		// the comments of an article that is gone: the refusal is shown and the list stays usable
		KnowReleaseActivity comments = startActivity(KnowReleaseActivity.class,
				intent(KnowReleaseActivity.class, "knowledge_id", "99"));
		// The empty list loads first, then the server's refusal appears as a toast.
		waitForRows(comments, 0);
		waitForToast("该知识不存在");
	}

	@Test
	public void commentsPageAndAPostedCommentShows() {
		Map<String, Object> me = loggedIn("13800000004", "0");
		// Naming the current user lets the posted comment be checked for that name.
		server.store().table(UserApi.USERS).set(me.get("user_id"), "username", "王五");
		Object other = namedUser("13800000005", "赵六").get("user_id");
		// Twelve comments dated the 10th to the 21st fill one page of 10 plus two more. Newest
		// first puts comment 21 on top.
		for (int i = 10; i < 22; i++) {
			comment(1, other, "评论" + i, "2024-03-" + i + " 08:00:00");
		}
		KnowReleaseActivity screen = startActivity(KnowReleaseActivity.class,
				intent(KnowReleaseActivity.class, "knowledge_id", "1"));
		ListView rows = waitForRows(screen, 10);
		View first = rowView(rows, 0);
		// Comment rows are read by view tag rather than by id.
		assertEquals("评论21", ((TextView) first.findViewWithTag("detail")).getText().toString());
		assertEquals("赵六", ((TextView) first.findViewWithTag("username")).getText().toString());
		assertEquals("2024-03-21 08:00:00", ((TextView) first.findViewWithTag("createdate")).getText().toString());
		scrollToEnd(refreshList(screen));
		waitForRows(screen, 12);

		// An empty comment is refused before anything is sent, so the store still holds 12.
		clickExpectingToast(screen, R.id.submit, "请填写评论的内容");
		assertEquals(12, server.store().table(KnowledgeApi.COMMENTS).size());

		// The padded text is posted trimmed. The list reloads to its first page of 10 with the new
		// comment on top, and the input is cleared.
		type(screen, R.id.content, " 讲得很清楚 ");
		click(screen, R.id.submit);
		waitForToast("评论成功");
		rows = waitForRows(screen, 10);
		first = rowView(rows, 0);
		assertEquals("讲得很清楚", ((TextView) first.findViewWithTag("detail")).getText().toString());
		assertEquals("王五", ((TextView) first.findViewWithTag("username")).getText().toString());
		assertEquals("", text(screen, R.id.content));
		assertEquals(1, server.store().table(KnowledgeApi.COMMENTS).where("user_id", me.get("user_id")).size());
	}
}
