/*
 * Tests the rental ad detail screen over rows inserted with the HomeTestBase helpers. The first
 * test reads the ad, follows the car_id extra into CarDetailActivity, and tries all four share
 * targets, each of which must carry the same detail link. The second test asks for id "99", for
 * which no row exists, and checks that sharing and the car link both refuse with a toast.
 */
package com.torvovio.platform.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.rentin.CarDetailActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Rental ad detail (RentalDetailActivity), its car (CarDetailActivity) and the share sheet (ShareDialog). */
public class RentalDetailTest extends HomeTestBase {

	/**
	 * Expected share link: server URL + "/Crane" + the details path + "?rental_id=" + id, e.g. id
	 * "1" gives …/Crane<details>?rental_id=1.
	 */
	private static String shareUrl(String rentalId) {
		return server.url("/Crane" + RentApi.RENTAL_DETAILS + "?rental_id=" + rentalId);
	}

	@Test
	public void showsTheAdItsCarAndSharesIt() {
		Map<String, Object> user = newUser("13800000031", "123456", "0");
		owner(user.get("user_id"));
		String carId = car(user.get("user_id"), "汽车吊", "三一", "25", "粤B20001");
		String id = rental(user.get("user_id"), carId, "待租", "广东省", "深圳市", "22.5", "114.0");

		RentalDetailActivity detail = startActivity(RentalDetailActivity.class,
				intent(RentalDetailActivity.class, "rental_id", id));
		// The detail loads asynchronously, so the wait is on one field and the other fields are
		// asserted only after it.
		waitUntil("detail", () -> "25吨".equals(text(detail, R.id.rental_details_tonnage)));
		// The title is built from the car as tonnage + "吨" + brand + type + "出租": "25", "三一",
		// "汽车吊" give 25吨三一汽车吊出租.
		assertEquals("25吨三一汽车吊出租", text(detail, R.id.rental_details_title));
		assertEquals("顺达吊装", text(detail, R.id.rental_details_company));
		assertEquals("13900000009", text(detail, R.id.rental_details_tel));
		assertEquals("广东省深圳市", text(detail, R.id.rental_details_address));
		// car() stored banner1 as the car image, so the viewer's first URL must be that one.
		click(detail, R.id.rental_details_imgcar);
		assertEquals(server.url("/static/home/banner1.png"), started(detail, ShowImageDetailActivity.class)
				.getStringArrayListExtra("imagelist").get(0));

		click(detail, R.id.rental_details_see_cardetails);
		String extra = started(detail, CarDetailActivity.class).getStringExtra("car_id");
		assertEquals(carId, extra);
		// The started intent is only recorded, so the car screen is launched here with the car_id
		// it carried.
		CarDetailActivity car = startActivity(CarDetailActivity.class,
				intent(CarDetailActivity.class, "car_id", extra));
		waitUntil("car", () -> "粤B20001".equals(text(car, R.id.car_details_carnumber)));
		assertEquals("汽车吊", text(car, R.id.car_details_type));
		assertEquals("25吨", text(car, R.id.car_details_tonnage));
		assertEquals("HG粤B20001", text(car, R.id.car_details_certificate));

		// the share sheet: WeChat chat, WeChat moments, QQ, copy link
		SendMessageToWX.Req chat = shareToWeChat(detail, R.id.title_right, R.id.ll_wx);
		// The chat share and the moments share differ only in scene; title and link come from the
		// loaded ad.
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("25吨三一汽车吊出租", chat.message.title);
		assertEquals(shareUrl(id), ((WXWebpageObject) chat.message.mediaObject).webpageUrl);

		assertEquals(SendMessageToWX.Req.WXSceneTimeline, shareToWeChat(detail, R.id.title_right, R.id.ll_friend).scene);

		Bundle qq = shareToQQ(detail, R.id.title_right);
		assertEquals(shareUrl(id), qq.getString("targetUrl"));
		assertEquals("25吨三一汽车吊出租", qq.getString("title"));

		// Copy link puts the share URL on the clipboard and toasts instead of calling any SDK.
		share(detail, R.id.title_right, R.id.ll_copy);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareUrl(id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// None of the four shares may have reached the failure toast.
		assertFalse(ShadowToast.showedToast("分享失败"));
	}

	@Test
	public void missingAdShowsTheServersWordAndNothingToShareOrSee() {
		// No ad was inserted, so "99" makes the server answer with its not-found message.
		RentalDetailActivity detail = startActivity(RentalDetailActivity.class,
				intent(RentalDetailActivity.class, "rental_id", "99"));
		waitForToast("该信息不存在");
		// With no ad loaded there is no link, so sharing stops with a toast instead of opening the
		// sheet.
		clickExpectingToast(detail, R.id.title_right, "找不到分享链接，分享失败");
		clickExpectingToast(detail, R.id.rental_details_see_cardetails, "没有相关信息");
	}
}
