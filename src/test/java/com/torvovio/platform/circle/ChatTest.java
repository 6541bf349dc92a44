/*
 * Drives a one-to-one chat end to end against the stub server. Twelve seeded messages are opened
 * from the friends list, older history is pulled in, a blank message and a real one are sent, and
 * then the other user opens the same conversation. The two static helpers read ChatBean rows
 * straight from the list's adapter, so the assertions check the data behind the rows as well as
 * the row views built for them.
 */
package com.torvovio.platform.circle;

import android.content.Intent;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.ChatBean;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.Store;
import com.torvovio.platform.ui.circle.ChatActivity;
import com.torvovio.platform.ui.circle.FriendsActivity;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat (ChatActivity with ChatAdapter): history, sending, the other side reading it. */
public class ChatTest extends CircleTestBase {

	static ChatBean message(ListView list, int position) {
		return (ChatBean) list.getAdapter().getItem(position);
	}

	static String lastText(ListView list) {
		return message(list, rowCount(list) - 1).getContent();
	}

	@Test
	public void historySendAndTheOtherUserReadsIt() {
		Map<String, Object> me = loggedIn("13800000001", "0");
		Map<String, Object> other = namedUser("13800000002", "老王");
		FriendsTest.follow(me, other);
		// Odd i is sent by me and even i by the other user, so message 12, the newest, comes from
		// 老王 and message 11 from me.
		for (int i = 1; i <= 12; i++) {
			boolean mine = i % 2 == 1;
			insertRow(CircleApi.CHATS, "fromuserid", textOf(mine ? me : other, "user_id"),
					"touserid", textOf(mine ? other : me, "user_id"), "content", "消息 " + i, "createdate", Store.now());
		}
		FriendsActivity friends = startActivity(FriendsActivity.class);
		ListView friendList = (ListView) friends.findViewById(R.id.country_lvcountry);
		waitForRows(friendList, 1);
		visibleRow(friendList, 0).findViewById(R.id.friend_right).performClick();
		Intent open = started(friends, ChatActivity.class);
		assertEquals(textOf(other, "user_id"), open.getStringExtra("friendid"));

		ChatActivity chat = startActivity(ChatActivity.class, open);
		// The first load holds the newest ten of the twelve messages, so row 0 is message 3 and
		// row 9 is message 12.
		ListView list = waitForRows(chat, 10);
		assertEquals("消息 3", message(list, 0).getContent());
		assertEquals("消息 12", lastText(list));
		assertEquals("老王", message(list, 9).getFromusername());
		// Only the other side's rows carry the header view: row 9 is 老王's message 12, and row 8 is
		// my message 11.
		assertEquals(R.id.id_form_header, visibleRow(list, 9).findViewById(R.id.id_form_header).getId());
		assertNull(visibleRow(list, 8).findViewById(R.id.id_form_header));
		((PullToRefreshListView) chat.findViewById(R.id.refushlistView)).doPullRefreshing(false, 0);
		// The pull loads the two older messages, after which row 0 is message 1.
		advance(10);
		waitForRows(chat, 12);
		assertEquals("消息 1", message(list, 0).getContent());

		// Counting the shown dialogs first lets the blank send prove that no sending dialog
		// opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		type(chat, R.id.content, "   ");
		click(chat, R.id.send);
		assertEquals("no \"正在发送...\"", dialogs, ShadowDialog.getShownDialogs().size());
		type(chat, R.id.content, "明天上午到工地");
		click(chat, R.id.send);
		// After a send the list is back to a ten-row window over thirteen messages, with the new
		// one last.
		waitUntil("sent", () -> "明天上午到工地".equals(lastText(list)) && rowCount(list) == 10);
		assertEquals(13, server.store().table(CircleApi.CHATS).size());
		assertEquals("", text(chat, R.id.content));
		assertEquals(textOf(me, "user_id"), message(list, 9).getFromuserid());

		logInAs(other);
		ChatActivity theirs = startActivity(ChatActivity.class,
				intent(ChatActivity.class, "friendid", textOf(me, "user_id")));
		ListView their = waitForRows(theirs, 10);
		assertEquals("明天上午到工地", lastText(their));
		// The sender was never given a name, so the row shows the phone number in its place.
		assertEquals("13800000001", message(their, 9).getFromusername());
		visibleRow(their, 9).findViewById(R.id.id_form_header).performClick();
		// Tapping the sender header starts an activity whose friendid is the sender's user id.
		assertEquals(textOf(me, "user_id"), shadowOf(theirs).getNextStartedActivity().getStringExtra("friendid"));
	}
}
