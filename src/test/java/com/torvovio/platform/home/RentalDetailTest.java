package com.torvovio.platform.home;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torvovio.platform.R;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.rentin.CarDetailActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Rental ad detail (RentalDetailActivity), its car (CarDetailActivity) and the share sheet (ShareDialog). */
public class RentalDetailTest extends HomeTestBase {

	private static String shareUrl(String rentalId) {
		return server.url("/Crane" + RentApi.RENTAL_DETAILS + "?rental_id=" + rentalId);
	}

	/** Opens the share sheet from the title bar and taps one of its entries. */
	private static void share(RentalDetailActivity detail, int entry) {
		click(detail, R.id.title_right);
		Dialog sheet = latestDialog();
		sheet.findViewById(entry).performClick();
		assertFalse(sheet.isShowing());
	}

	@Test
	public void showsTheAdItsCarAndSharesIt() {
		Map<String, Object> user = newUser("13800000031", "123456", "0");
		owner(user.get("user_id"));
		String carId = car(user.get("user_id"), "汽车吊", "三一", "25", "粤B20001");
		String id = rental(user.get("user_id"), carId, "待租", "广东省", "深圳市", "22.5", "114.0");

		RentalDetailActivity detail = startActivity(RentalDetailActivity.class,
				intent(RentalDetailActivity.class, "rental_id", id));
		waitUntil("detail", () -> "25吨".equals(text(detail, R.id.rental_details_tonnage)));
		assertEquals("25吨三一汽车吊出租", text(detail, R.id.rental_details_title));
		assertEquals("顺达吊装", text(detail, R.id.rental_details_company));
		assertEquals("13900000009", text(detail, R.id.rental_details_tel));
		assertEquals("广东省深圳市", text(detail, R.id.rental_details_address));
		click(detail, R.id.rental_details_imgcar);
		assertEquals(server.url("/static/home/banner1.png"), started(detail, ShowImageDetailActivity.class)
				.getStringArrayListExtra("imagelist").get(0));

		click(detail, R.id.rental_details_see_cardetails);
		String extra = started(detail, CarDetailActivity.class).getStringExtra("car_id");
		assertEquals(carId, extra);
		CarDetailActivity car = startActivity(CarDetailActivity.class,
				intent(CarDetailActivity.class, "car_id", extra));
		waitUntil("car", () -> "粤B20001".equals(text(car, R.id.car_details_carnumber)));
		assertEquals("汽车吊", text(car, R.id.car_details_type));
		assertEquals("25吨", text(car, R.id.car_details_tonnage));
		assertEquals("HG粤B20001", text(car, R.id.car_details_certificate));

		// the share sheet: WeChat chat, WeChat moments, QQ, copy link
		WXAPIFactory.lastReq = null;
		share(detail, R.id.ll_wx);
		waitUntil("wechat chat", () -> WXAPIFactory.lastReq != null);
		SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		assertEquals("25吨三一汽车吊出租", chat.message.title);
		assertEquals(shareUrl(id), ((WXWebpageObject) chat.message.mediaObject).webpageUrl);

		WXAPIFactory.lastReq = null;
		share(detail, R.id.ll_friend);
		waitUntil("wechat moments", () -> WXAPIFactory.lastReq != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		Tencent.lastShareParams = null;
		share(detail, R.id.ll_qqzone);
		ShadowLooper.idleMainLooper();
		assertEquals(shareUrl(id), Tencent.lastShareParams.getString("targetUrl"));
		assertEquals("25吨三一汽车吊出租", Tencent.lastShareParams.getString("title"));

		share(detail, R.id.ll_copy);
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareUrl(id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(ShadowToast.showedToast("分享失败"));
	}

	@Test
	public void missingAdShowsTheServersWordAndNothingToShareOrSee() {
		RentalDetailActivity detail = startActivity(RentalDetailActivity.class,
				intent(RentalDetailActivity.class, "rental_id", "99"));
		waitForToast("该信息不存在");
		click(detail, R.id.title_right);
		assertEquals("找不到分享链接，分享失败", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.rental_details_see_cardetails);
		assertEquals("没有相关信息", ShadowToast.getTextOfLatestToast());
	}
}
