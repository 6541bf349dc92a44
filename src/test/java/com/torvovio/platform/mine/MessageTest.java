package com.torvovio.platform.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.MineApi;
import com.torvovio.platform.ui.mine.message.MessageDetailActivity;
import com.torvovio.platform.ui.mine.message.MessageListActivity;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages: the list with paging (MessageListActivity) and the detail (MessageDetailActivity). */
public class MessageTest extends AppTestBase {

	/** Scrolls the row into view (laid out by the next frame) and returns it. */
	private static View row(ListView list, int row) {
		list.setSelection(row);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return list.getChildAt(row - list.getFirstVisiblePosition());
	}

	private static String title(ListView list, int row) {
		return ((TextView) row(list, row).findViewWithTag("title")).getText().toString();
	}

	@Test
	public void pagedListAndReadingADetail() {
		Map<String, Object> user = loggedIn("13930000001", "0");
		Map<String, Object> other = newUser("13930000002", "123456", "0");
		for (int i = 1; i <= 12; i++) {
			MineTest.unreadMessage(user.get("user_id"), "消息" + i);
		}
		MineTest.unreadMessage(other.get("user_id"), "别人的消息");

		MessageListActivity activity = startActivity(MessageListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.mine_message_refushlistView);
		ListView list = pull.getRefreshableView();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// newest first, 10 a page (the list also counts its load-more footer)
		waitUntil("first page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
		assertEquals("消息12", title(list, 0));

		// scrolled to the bottom: the next page brings the last two
		row(list, 9);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("second page", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
		assertEquals("消息1", title(list, 11));

		// opening one shows it and marks it read
		list.performItemClick(row(list, 11), 11, 11);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		Object id = next.getStringExtra("message_id");
		assertEquals("0", server.store().table(MineApi.MESSAGES).get(id).get("isread"));
		MessageDetailActivity detail = startActivity(MessageDetailActivity.class, next);
		waitUntil("detail", () -> "消息1".equals(SetupTest.tagged(detail, "title")));
		assertEquals("消息1：详情", SetupTest.tagged(detail, "content"));
		assertEquals("1", server.store().table(MineApi.MESSAGES).get(id).get("isread"));
	}
}
