/*
 * Checks the feedback screen's local length rules and the row it stores on the stub server. It
 * also checks that the about screen shows the text held in the server's store.
 */
package com.torvovio.platform.mine;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.MineApi;
import com.torvovio.platform.ui.mine.AboutActivity;
import com.torvovio.platform.ui.mine.SuggestActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Feedback (SuggestActivity) and about (AboutActivity). */
public class SuggestAboutTest extends AppTestBase {

	@Test
	public void feedbackIsCheckedThenStored() {
		Map<String, Object> user = loggedIn("13920000001", "0");
		SuggestActivity suggest = startActivity(SuggestActivity.class);
		assertEquals("意见反馈", text(suggest, R.id.title));
		clickExpectingToast(suggest, R.id.submit, "内容不能为空");
		type(suggest, R.id.content, "太短了");
		// 太短了 is three characters, under the ten-character minimum.
		clickExpectingToast(suggest, R.id.submit, "内容不能少于10个字");
		// 很长 repeated 76 times is 152 characters, two over the 150 limit.
		type(suggest, R.id.content, "很长".repeat(76));
		clickExpectingToast(suggest, R.id.submit, "内容不能超过150个字");
		// None of the refused attempts reached the server.
		assertEquals(0, server.store().table(MineApi.FEEDBACKS).size());

		// Sixteen characters, inside the 10 to 150 range, so this one is submitted.
		type(suggest, R.id.content, "希望增加按地区筛选出租设备的功能");
		click(suggest, R.id.submit);
		waitForToast("提交成功");
		assertTrue(suggest.isFinishing());
		List<Map<String, Object>> rows = server.store().table(MineApi.FEEDBACKS).list();
		assertEquals(1, rows.size());
		assertEquals(String.valueOf(user.get("user_id")), rows.get(0).get("user_id"));
		assertEquals("希望增加按地区筛选出租设备的功能", rows.get(0).get("content"));
	}

	@Test
	public void aboutShowsTheServersText() {
		loggedIn("13920000002", "0");
		@SuppressWarnings("unchecked")
		Map<String, Object> about = (Map<String, Object>) server.store().value(MineApi.ABOUT);
		AboutActivity activity = startActivity(AboutActivity.class);
		assertEquals("关于软件", text(activity, R.id.title));
		waitUntil("about text", () -> about.get("name").equals(textWithTag(activity, "name")));
		assertEquals(about.get("version"), textWithTag(activity, "version"));
		assertEquals(about.get("content"), textWithTag(activity, "content"));
		assertEquals(about.get("tel"), textWithTag(activity, "tel"));
		// Only the date part of createdate is shown.
		assertEquals("2016-01-01", textWithTag(activity, "createdate"));
	}
}
