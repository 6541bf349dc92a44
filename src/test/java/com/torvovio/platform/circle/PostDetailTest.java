/*
 * Walks the post detail screen against the stub server: the post row followed by its first page of
 * comments, a new comment and a reply sent through the reply popup, and the detail opened without
 * a post. reply fills and sends whichever popup the application showed last, so a button that
 * opens the popup must be clicked before each call. The final reopen checks that the post row's
 * comment count stays right when the comments outnumber the first page.
 */
package com.torvovio.platform.circle;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.Store;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.circle.PostDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post detail (PostDetailActivity): paged comments, a comment, a reply to a comment. */
public class PostDetailTest extends CircleTestBase {

	/** Types into the open reply popup and sends; returns the popup. */
	static PopupWindow reply(String text) {
		// This fails at once if the latest popup is not showing, which catches a tap that opened
		// nothing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.content)).setText(text);
		popup.getContentView().findViewById(R.id.replay).performClick();
		return popup;
	}

	@Test
	public void commentsPageAndACommentAndAReplyShow() {
		loggedIn("13800000001", "0");
		Map<String, Object> author = namedUser("13800000002", "老王");
		String postId = post(author, "求购二手履带吊");
		for (int i = 1; i <= 10; i++) {
			insertRow(CircleApi.COMMENTS, "post_id", postId, "createuserid",
					textOf(author, "user_id"), "commentcontent", "顶 " + i, "createdate", Store.now());
		}
		CircleFragmentActivity feed = FeedTest.openFeed(1);
		ListView feedList = refreshList(feed);
		tapRow(feedList, 0);
		Intent open = shadowOf(feed).getNextStartedActivity();
		PostDetailActivity detail = startActivity(PostDetailActivity.class, open);
		advance(500);
		// There are eleven rows: row 0 is the post itself, and rows 1 to 10 are its ten comments.
		ListView list = waitForRows(detail, 11);
		assertEquals("评论详情", text(detail, R.id.title));
		assertEquals("求购二手履带吊", rowText(list, 0, R.id.circle_content));
		assertEquals("10", rowText(list, 0, R.id.circle_comment));
		assertEquals("老王", rowText(list, 1, R.id.circle_name));
		assertEquals("顶 1", rowText(list, 1, R.id.circle_content));

		visibleRow(list, 0).findViewById(R.id.circle_comment).performClick();
		// A blank reply must not reach the server, so the table keeps its ten comments.
		reply("   ");
		assertEquals(10, server.store().table(CircleApi.COMMENTS).size());
		PopupWindow popup = reply("还要吗？我有一台");
		waitUntil("comment sent", () -> !popup.isShowing());
		advance(500);
		waitForRows(detail, 11);
		// The reload shows the post and ten comments again. Scrolling to the end pulls in the
		// eleventh comment, the new one at row 11.
		scrollToEnd(refreshList(detail));
		waitForRows(detail, 12);
		assertEquals("还要吗？我有一台", rowText(list, 11, R.id.circle_content));
		assertEquals("13800000001", rowText(list, 11, R.id.circle_name));
		assertEquals("11", rowText(list, 0, R.id.circle_comment));
		// The reply button stays INVISIBLE on my own comment.
		assertEquals(View.INVISIBLE, visibleRow(list, 11).findViewById(R.id.circle_replay).getVisibility());

		// A reply to 老王's comment at row 1 shows up in that row's nested list, running from me to
		// 老王.
		visibleRow(list, 1).findViewById(R.id.circle_replay).performClick();
		PopupWindow answer = reply("多少钱");
		waitUntil("reply sent", () -> !answer.isShowing());
		waitForRows(detail, 11);
		ListView replies = (ListView) visibleRow(list, 1).findViewById(R.id.listview);
		assertEquals(1, replies.getAdapter().getCount());
		// The nested row view is built straight from its adapter rather than read off the screen.
		View line = replies.getAdapter().getView(0, null, replies);
		assertEquals("13800000001", ((TextView) line.findViewById(R.id.circle_name_from)).getText().toString());
		assertEquals("老王", ((TextView) line.findViewById(R.id.circle_name_to)).getText().toString());
		assertEquals("多少钱", ((TextView) line.findViewById(R.id.circle_content)).getText().toString());
		assertEquals(1, server.store().table(CircleApi.REPLIES).size());

		// 11 comments: the first page of 10 leaves the post's own count
		CircleFragmentActivity again = FeedTest.openFeed(1);
		tapRow(refreshList(again), 0);
		PostDetailActivity reopened = startActivity(PostDetailActivity.class, shadowOf(again).getNextStartedActivity());
		advance(500);
		// The post row shows the full count of 11 even though the first page holds only ten
		// comments.
		assertEquals("11", rowText(waitForRows(reopened, 11), 0, R.id.circle_comment));
	}

	@Test
	public void detailWithoutAPostSaysSoAndCloses() {
		loggedIn("13800000001", "0");
		// Starting the detail with no intent extras means there is no post to load.
		PostDetailActivity detail = startActivity(PostDetailActivity.class);
		advance(500);
		assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		// Only the general data error toast may appear, not the server one.
		assertFalse(ShadowToast.showedToast("服务器数据异常"));
	}
}
