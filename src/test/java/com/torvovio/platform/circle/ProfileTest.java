/*
 * Drives the circle profile screens end to end against the stub server. One test taps a feed
 * avatar to open another user's PersonalActivity, then follows and unfollows through fresh copies
 * of that screen while an older copy keeps its first-loaded state. The other test opens
 * MyInfoActivity from the feed title bar and deletes one of the user's own posts behind a confirm
 * prompt. Both tests end by tapping the profile header and checking the image list handed to the
 * full-screen viewer. The two static helpers are shared openers, so their order matters: tapAvatar
 * yields the intent and openProfile starts a screen from it.
 */
package com.torvovio.platform.circle;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.stubserver.UserApi;
import com.torvovio.platform.ui.circle.CircleFragmentActivity;
import com.torvovio.platform.ui.circle.MyInfoActivity;
import com.torvovio.platform.ui.circle.PersonalActivity;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.vo.CircleVo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Profiles: another user's (PersonalActivity) with following, mine (MyInfoActivity) with delete. */
public class ProfileTest extends CircleTestBase {

	/** Opens the profile of the feed's first post's author by tapping the avatar. */
	static Intent tapAvatar(CircleFragmentActivity feed) {
		// Row 0 is the newest post in the refreshed feed, so the intent carries its author's id
		// and head image.
		visibleRow(refreshList(feed), 0).findViewById(R.id.circle_header).performClick();
		return shadowOf(feed).getNextStartedActivity();
	}

	/**
	 * Starts a profile from the avatar intent, lets the clock run 500 ms so the first load can go
	 * out, then blocks until the list has the expected number of rows.
	 */
	static PersonalActivity openProfile(Intent intent, int rows) {
		PersonalActivity profile = startActivity(PersonalActivity.class, intent);
		advance(500);
		waitForRows(profile, rows);
		return profile;
	}

	@Test
	public void otherUsersPostsFollowingAndFullScreenAvatar() throws Exception {
		Map<String, Object> me = loggedIn("13800000001", "0");
		Map<String, Object> other = namedUser("13800000002", "老王");
		String head = serverImage("head.png", 20, 20, 0x44aa44);
		server.store().table(UserApi.USERS).set(other.get("user_id"), "imghead", head);
		post(other, "第一帖");
		post(other, "第二帖");
		Intent open = tapAvatar(FeedTest.openFeed(2));
		assertEquals(PersonalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(textOf(other, "user_id"), open.getStringExtra("friendid"));
		assertEquals(head, open.getStringExtra("imghead"));

		PersonalActivity profile = openProfile(open, 2);
		ListView list = refreshList(profile);
		// The name line and the list both come from the server, and the list is newest first, so
		// "第二帖" sits at index 0.
		assertEquals("老王", text(profile, R.id.personal_name));
		assertEquals("第二帖", ((CircleVo) list.getAdapter().getItem(0)).getContentl());
		// This first screen loaded before any follow existed, so it keeps showing the follow label
		// and is kept as the stale copy.
		TextView stale = (TextView) profile.findViewById(R.id.personal_isattention);
		assertEquals(View.VISIBLE, stale.getVisibility());
		assertEquals("关注", stale.getText().toString());

		// A second, fresh screen is used for following so that the stale one is left untouched for
		// the duplicate check below.
		TextView follow = (TextView) openProfile(open, 2).findViewById(R.id.personal_isattention);
		follow.performClick();
		waitForToast("关注成功");
		assertEquals("取消关注", follow.getText().toString());
		// One follow row for the logged-in user shows that the tap reached the server.
		assertEquals(1, server.store().table(CircleApi.FOLLOWS).where("user_id", me.get("user_id")).size());
		// The stale copy still offers "关注"; the server refuses the duplicate with its toast, and
		// the label is not changed.
		stale.performClick();
		waitForToast("您已经关注了该用户");
		assertEquals("关注", stale.getText().toString());

		// A third screen loads after the follow, so it opens with the unfollow label.
		TextView unfollow = (TextView) openProfile(open, 2).findViewById(R.id.personal_isattention);
		assertEquals("取消关注", unfollow.getText().toString());
		unfollow.performClick();
		waitForToast("取消关注成功");
		assertEquals("关注", unfollow.getText().toString());
		// Unfollowing removes the only follow row, which leaves the table empty.
		assertEquals(0, server.store().table(CircleApi.FOLLOWS).size());

		profile.findViewById(R.id.circel_header).performClick();
		Intent viewer = started(profile, ShowImageDetailActivity.class);
		// The viewer gets a one-item list holding the head image URL stored on the user row.
		assertEquals(new ArrayList<String>(Arrays.asList(head)), viewer.getStringArrayListExtra("imagelist"));
		ShowImageDetailActivity shown = startActivity(ShowImageDetailActivity.class, viewer);
		assertEquals("1/1", text(shown, R.id.show_image_detail_hint));
	}

	/**
	 * Three posts exist, two of them mine; the photo post also has one comment by the other user.
	 */
	@Test
	public void myPostsAndDeleteAfterThePrompt() throws Exception {
		Map<String, Object> me = loggedIn("13800000001", "0");
		Map<String, Object> other = namedUser("13800000002", "老王");
		String gone = post(me, "出租50吨汽车吊", serverImage("x.png", 20, 20, 0x888888));
		post(me, "招聘司机");
		post(other, "别人的帖子");
		insertRow(CircleApi.COMMENTS, "post_id", gone, "createuserid",
				textOf(other, "user_id"), "commentcontent", "多少钱一天");
		CircleFragmentActivity feed = FeedTest.openFeed(3);
		click(feed, R.id.titlelay_right);
		Intent open = started(feed, MyInfoActivity.class);

		MyInfoActivity mine = startActivity(MyInfoActivity.class, open);
		advance(500);
		ListView list = waitForRows(mine, 2);
		// No name was set for this user, so the name line shows the account phone.
		assertEquals("13800000001", text(mine, R.id.personal_name));
		assertEquals("招聘司机", ((CircleVo) list.getAdapter().getItem(0)).getContentl());
		// My posts are newest first, so row 1 is the photo post that will be deleted.
		visibleRow(list, 1).findViewById(R.id.circle_del).performClick();
		assertEquals("确定删除该帖子吗？", ((TextView) latestDialog().findViewById(R.id.dialog_prompt_content)).getText().toString());
		latestDialog().findViewById(R.id.dialog_no).performClick();
		// Declining the prompt must leave all three posts on the server.
		assertEquals(3, server.store().table(CircleApi.POSTS).size());
		visibleRow(list, 1).findViewById(R.id.circle_del).performClick();
		confirmPrompt("确定删除该帖子吗？");
		// The server is polled first, and the list is then awaited, because the list reload
		// follows the delete reply.
		waitUntil("deleted", () -> server.store().table(CircleApi.POSTS).size() == 2);
		waitForRows(mine, 1);
		assertEquals("招聘司机", ((CircleVo) list.getAdapter().getItem(0)).getContentl());
		assertNull(server.store().table(CircleApi.POSTS).get(gone));
		// Deleting the post also removes its image file row and its comment, so both tables end up
		// empty.
		assertEquals(0, server.store().table(CircleApi.POST_FILES).size());
		assertEquals(0, server.store().table(CircleApi.COMMENTS).size());

		mine.findViewById(R.id.circel_header).performClick();
		Intent viewer = shadowOf(mine).getNextStartedActivity();
		// With no head photo, the viewer list holds the default head drawable id written as a
		// decimal string.
		assertEquals(new ArrayList<String>(Arrays.asList(String.valueOf(R.drawable.icon_default_head))),
				viewer.getStringArrayListExtra("imagelist"));
	}
}
