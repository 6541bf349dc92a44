/*
 * Seeds twelve unread messages for the logged-in user and one for another user. It then checks
 * that the message list loads them ten at a time and leaves out the other user's message. Opening
 * the last row starts the detail screen, which shows that message and marks it read in the stub
 * server's store.
 */
package com.torvovio.platform.mine;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.MineApi;
import com.torvovio.platform.ui.mine.message.MessageDetailActivity;
import com.torvovio.platform.ui.mine.message.MessageListActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Messages: the list with paging (MessageListActivity) and the detail (MessageDetailActivity). */
public class MessageTest extends AppTestBase {

	private static String title(ListView list, int row) {
		// Looks the title view up by its tag inside the row currently visible at that position.
		return ((TextView) visibleRow(list, row).findViewWithTag("title")).getText().toString();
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
		// newest first, 10 a page
		ListView list = waitForRows(listView(activity, R.id.mine_message_refushlistView), 10);
		assertEquals("消息12", title(list, 0));

		// scrolled to the bottom: the next page brings the last two
		scrollToEnd(list);
		// Twelve rows means the second page added exactly the two remaining messages and nothing
		// from the other user.
		waitForRows(list, 12);
		assertEquals("消息1", title(list, 11));

		// opening one shows it and marks it read
		tapRow(list, 11);
		Intent next = started(activity, MessageDetailActivity.class);
		Object id = next.getStringExtra("message_id");
		// Tapping the row only starts the detail screen; the message stays unread until that
		// screen is running.
		assertEquals("0", server.store().table(MineApi.MESSAGES).get(id).get("isread"));
		MessageDetailActivity detail = startActivity(MessageDetailActivity.class, next);
		waitUntil("detail", () -> "消息1".equals(textWithTag(detail, "title")));
		assertEquals("消息1：详情", textWithTag(detail, "content"));
		assertEquals("1", server.store().table(MineApi.MESSAGES).get(id).get("isread"));
	}
}
