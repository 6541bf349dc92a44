/*
 * Checks the friends list against the stub server. Forty followed users must come back grouped by
 * sort letter, with the five non-Chinese names under "#" at the end. A touch on the side bar must
 * scroll to a letter's first friend, and the search box must find users beyond those followed.
 * Other circle tests reuse follow and friend to seed a follow row and to read a FriendBean from
 * the list.
 */
package com.torvovio.platform.circle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.FriendBean;
import com.torvovio.platform.stubserver.CircleApi;
import com.torvovio.platform.ui.circle.FriendsActivity;
import com.torvovio.platform.view.SideBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Friends (FriendsActivity): grouped by pinyin initial, the side bar, user search. */
public class FriendsTest extends CircleTestBase {

	/** 35 Chinese names and 5 that are not, which sort under "#". */
	static final String[] NAMES = { "Tom", "王强", "李明", "张伟", "刘洋", "陈杰", "杨帆", "黄磊", "amy", "赵刚", "吴凡",
			"周平", "徐东", "孙亮", "马超", "朱琳", "胡军", "007", "郭靖", "何平", "高山", "林峰", "罗兵", "郑和", "梁栋",
			"Jack", "谢安", "宋江", "唐明", "许仙", "韩信", "冯远", "邓华", "Lucy", "彭波", "田野", "董明", "袁华", "潘石",
			"蒋勇" };

	static Map<String, Object> follow(Map<String, Object> me, Map<String, Object> friend) {
		return insertRow(CircleApi.FOLLOWS, "user_id", textOf(me, "user_id"),
				"friendid", textOf(friend, "user_id"));
	}

	static FriendBean friend(ListView list, int position) {
		return (FriendBean) list.getAdapter().getItem(position);
	}

	@Test
	public void fortyFriendsGroupedByInitialWithSideBarAndUserSearch() {
		Map<String, Object> me = loggedIn("13800000001", "0");
		for (int i = 0; i < NAMES.length; i++) {
			// The phone numbers run from 13900000010 for i = 0 to 13900000049 for i = 39, one for
			// each name.
			follow(me, namedUser("139000000" + (10 + i), NAMES[i]));
		}
		// This user is not followed, so it only appears through search.
		namedUser("13900000099", "王小二");
		FriendsActivity friends = startActivity(FriendsActivity.class);
		assertEquals("好友", text(friends, R.id.title));
		final ListView list = (ListView) friends.findViewById(R.id.country_lvcountry);
		waitForRows(list, 40);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			letters.add(friend(list, i).getSortLetters());
		}
		// Only the first 35 letters are checked for ascending order, because the five "#" entries
		// follow them at the end.
		for (int i = 1; i < 35; i++) {
			assertTrue(letters.toString(), letters.get(i - 1).compareTo(letters.get(i)) <= 0);
		}
		assertEquals("[#, #, #, #, #]", letters.subList(35, 40).toString());

		SideBar bar = (SideBar) friends.findViewById(R.id.sidrbar);
		advance(50);
		// y is the middle of slot 22 of SideBar.letters, scaled to the bar's height.
		float y = bar.getHeight() * (22 + 0.5f) / SideBar.letters.length; // "W"
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", text(friends, R.id.dialog));
		advance(50);
		// The touch scrolls the list so that the first W friend is at the top.
		assertEquals(letters.indexOf("W"), list.getFirstVisiblePosition());
		assertEquals("王强", friend(list, list.getFirstVisiblePosition()).getUsername());

		type(friends, R.id.circle_search, "王");
		click(friends, R.id.img_search);
		// The search matches both the followed 王强 and the unfollowed 王小二.
		waitForRows(list, 2);
		assertEquals("王强", friend(list, 0).getUsername());
		assertEquals("王小二", friend(list, 1).getUsername());
		// With no match a toast shows, and the list keeps the previous two results.
		type(friends, R.id.circle_search, "没有这个人");
		click(friends, R.id.img_search);
		waitForToast("没有找到相关用户");
		assertEquals(2, list.getAdapter().getCount());
	}
}
