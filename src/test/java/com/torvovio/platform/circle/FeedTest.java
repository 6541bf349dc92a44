/*
 * Exercises the circle feed against the stub server: paging and search over seeded posts, image
 * grids on post rows, likes toggled from the feed and from the post detail with the result carried
 * back, and the way post times are written. openFeed starts the feed and runs the clock before it
 * waits, and vo reads the CircleVo behind a row, so the tests check both rendered views and
 * adapter data. One test swaps the server's list handler and puts the stub routes back afterwards.
 */
package com.torvovio.platform.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.ImageGridViewAdapter;
import com.torvovio.platform.bean.PostFileBean;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.Reply;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.circle.PostDetailActivity;
import com.torvovio.platform.vo.CircleVo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle feed (CircleFragmentActivity): pages, search, post images, likes. */
public class FeedTest extends CircleTestBase {

	/**
	 * The 500 ms advance lets the delayed first load run before the rows are awaited. rows is the
	 * count to wait for, and 0 is accepted.
	 */
	static CircleFragmentActivity openFeed(int rows) {
		CircleFragmentActivity feed = startActivity(CircleFragmentActivity.class);
		advance(500);
		waitForRows(feed, rows);
		return feed;
	}

	static CircleVo vo(ListView list, int position) {
		return (CircleVo) list.getAdapter().getItem(position);
	}

	/**
	 * There are twelve posts in all: eleven plain ones and the newest, which has two images. The
	 * feed's first page shows ten, newest first.
	 */
	@Test
	public void feedPagesSearchesAndShowsPostImages() throws Exception {
		loggedIn("13800000001", "0");
		Map<String, Object> author = namedUser("13800000002", "老王");
		for (int i = 1; i <= 11; i++) {
			post(author, "吊车出租 " + i);
		}
		String a = serverImage("a.png", 20, 20, 0xcc3333);
		String b = serverImage("b.png", 20, 20, 0x3333cc);
		post(author, "塔吊转让", a, b);

		CircleFragmentActivity feed = openFeed(10);
		ListView list = refreshList(feed);
		assertEquals("圈子", text(feed, R.id.title));
		View first = visibleRow(list, 0);
		assertEquals("塔吊转让", ((TextView) first.findViewById(R.id.circle_content)).getText().toString());
		assertEquals("老王", ((TextView) first.findViewById(R.id.circle_name)).getText().toString());
		GridView grid = (GridView) first.findViewById(R.id.circle_gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertTrue(grid.getAdapter() instanceof ImageGridViewAdapter);
		assertEquals(a, ((PostFileBean) grid.getAdapter().getItem(0)).getFileUrl());
		assertEquals(b, ((PostFileBean) grid.getAdapter().getItem(1)).getFileUrl());
		// A post without files keeps its grid GONE.
		assertEquals(View.GONE, visibleRow(list, 1).findViewById(R.id.circle_gridview).getVisibility());

		// Scrolling to the end loads the remaining two rows, and the oldest post ends up last, at
		// position 11.
		scrollToEnd(refreshList(feed));
		waitForRows(feed, 12);
		assertEquals("吊车出租 1", vo(list, 11).getContentl());

		type(feed, R.id.circle_search, "塔吊");
		click(feed, R.id.img_search);
		// The clock advance lets the search reload run before the list is checked.
		advance(10);
		waitUntil("search result", () -> rowCount(list) == 1 && "塔吊转让".equals(vo(list, 0).getContentl()));
		// Searching with an empty box brings back the unfiltered first page of ten.
		type(feed, R.id.circle_search, "");
		click(feed, R.id.img_search);
		advance(10);
		waitForRows(feed, 10);
	}

	/** Taps the like button of the post detail's first row and waits until its count shows the expected one. */
	static void tapPraise(final ListView comments, final String count) {
		// Row 0's like view is read again on each check, so the wait ends once whatever view is
		// then at the top shows the expected count.
		visibleRow(comments, 0).findViewById(R.id.circle_praise).performClick();
		waitUntil("like count " + count, () -> count.equals(((TextView) visibleRow(comments, 0)
				.findViewById(R.id.circle_praise)).getText().toString()));
	}

	@Test
	public void aReplyWithEmptyDataShowsNoPosts() {
		// A data field that is an empty string must leave the feed open with no rows. The finally
		// block registers the stub routes again so the replaced handler does not outlive this
		// test.
		server.handle("/app_post/list.do", request -> Reply.ok().put("data", ""));
		try {
			assertFalse(openFeed(0).isFinishing());
		} finally {
			new CircleApi().register(server);
		}
	}

	@Test
	public void likeAndUnlikeFromFeedAndDetail() {
		Map<String, Object> me = loggedIn("13800000001", "0");
		Map<String, Object> author = namedUser("13800000002", "老王");
		String postId = post(author, "今天开工");
		CircleFragmentActivity feed = openFeed(1);
		ListView list = refreshList(feed);
		final TextView praise = (TextView) visibleRow(list, 0).findViewById(R.id.circle_praise);
		assertEquals("0", praise.getText().toString());

		// Each tap toggles the like. The first tap adds one PRAISES row for me and sets the item's
		// praisestate to 1, and the second removes it again.
		praise.performClick();
		waitUntil("liked", () -> "1".equals(praise.getText().toString()));
		assertEquals("1", vo(list, 0).getPraisestate());
		assertEquals(1, server.store().table(CircleApi.PRAISES).where("user_id", me.get("user_id")).size());
		praise.performClick();
		waitUntil("unliked", () -> "0".equals(praise.getText().toString()));
		assertEquals(0, server.store().table(CircleApi.PRAISES).size());

		tapRow(list, 0);
		Intent open = started(feed, PostDetailActivity.class);
		// The detail is started from the intent the feed sent, and row 0 of its list carries the
		// post's own like button.
		PostDetailActivity detail = startActivity(PostDetailActivity.class, open);
		advance(500);
		final ListView comments = refreshList(detail);
		waitForRows(detail, 1);
		tapPraise(comments, "1");
		assertEquals(1, server.store().table(CircleApi.PRAISES).where("post_id", postId).size());
		tapPraise(comments, "0");
		assertEquals(0, server.store().table(CircleApi.PRAISES).where("post_id", postId).size());
		tapPraise(comments, "1"); // liked again: the feed gets that back

		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// The finished detail's result intent is handed to the feed by hand, and with it the
		// feed's row shows the like made in the detail.
		shadowOf(feed).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		TextView updated = (TextView) visibleRow(list, 0).findViewById(R.id.circle_praise);
		assertEquals("1", updated.getText().toString());
		assertEquals("1", vo(list, 0).getPraisestate());
	}

	@Test
	public void postTimesReadAsTheirAge() {
		loggedIn("13800000001", "0");
		Map<String, Object> author = namedUser("13800000002", "老王");
		long now = System.currentTimeMillis();
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// The ages are 20 s, 5 min and 3 h. The last slot is unused, because post 3 takes a date a
		// year back.
		long[] ages = { 20 * 1000L, 5 * 60 * 1000L, 3 * 3600 * 1000L, 0 };
		for (int i = 0; i < ages.length; i++) {
			String postId = post(author, "帖子" + i);
			long time = i < 3 ? now - ages[i] : lastYear.getTimeInMillis();
			// createdate is overwritten after the insert because post() stamps the current time.
			server.store().table(CircleApi.POSTS).set(postId, "createdate",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
		}
		ListView list = refreshList(openFeed(4));
		// Rows are keyed by their text, so the checks do not depend on the order the feed lists
		// them in.
		Map<String, String> shown = new HashMap<String, String>();
		for (int i = 0; i < 4; i++) {
			View row = visibleRow(list, i);
			shown.put(((TextView) row.findViewById(R.id.circle_content)).getText().toString(),
					((TextView) row.findViewById(R.id.circle_date)).getText().toString());
		}
		// Expected forms: 20 s reads 刚刚, 5 min reads 5分钟前, 3 h reads 3小时前, and a post a year old
		// shows its plain yyyy-MM-dd date.
		assertEquals("刚刚", shown.get("帖子0"));
		assertEquals("5分钟前", shown.get("帖子1"));
		assertEquals("3小时前", shown.get("帖子2"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime()), shown.get("帖子3"));
	}
}
