package com.torvovio.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.AppTestBase;
import com.torvovio.platform.R;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.stubserver.RentApi;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.order.OrderEditActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.view.areawheel.WheelViewAdapter;
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 3, 6 and 7: the shared dialogs and the pull-to-refresh list. */
public class CommonDialogsTest extends AppTestBase {

	@Test
	public void loadingDialogShowsWhileLoggingInAndClosesOnTheReply() {
		newUser("13800138000", "123456", "0");
		LoginActivity login = startActivity(LoginActivity.class);
		type(login, R.id.userphone, "13800138000");
		type(login, R.id.pwd, "654321");
		login.findViewById(R.id.loginbtn).performClick();
		Dialog refused = latestDialog();
		assertTrue(refused.isShowing());
		waitUntil("refused login", () -> !refused.isShowing());
		assertFalse(login.isFinishing());

		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.loginbtn).performClick();

		Dialog loading = latestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在登录，请稍候。。。",
				((TextView) loading.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		ImageView icon = (ImageView) loading.findViewById(R.id.loadingImageView);
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());

		waitForToast("登录成功");
		assertFalse(loading.isShowing());
	}

	@Test
	public void promptCallsItsListenerOnOkOnly() {
		RentalActivity rentals = startActivity(RentalActivity.class);
		click(rentals, R.id.titlelay_right);
		Dialog prompt = latestDialog();
		assertTrue(prompt instanceof DialogPrompt);
		assertEquals("请先登录 !", ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_no).performClick();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(rentals).getNextStartedActivity());

		click(rentals, R.id.titlelay_right);
		latestDialog().findViewById(R.id.dialog_ok).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(rentals).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionAreaAndDatePickersHandOnTheChosenValueAndCancelNothing() {
		OrderEditActivity order = startActivity(OrderEditActivity.class);
		View root = order.getWindow().getDecorView();

		click(order, R.id.order_add_engcategory);
		pickOption(latestDialog(), "道路施工");
		latestDialog().findViewById(R.id.wheel_dialog_sure).performClick();
		assertEquals("道路施工", ((TextView) root.findViewWithTag("engcategory")).getText().toString());
		click(order, R.id.order_add_engcategory);
		pickOption(latestDialog(), "其他");
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals("道路施工", ((TextView) root.findViewWithTag("engcategory")).getText().toString());

		click(order, R.id.order_add_endaddress);
		pickArea(latestDialog(), R.id.wheel_capital, "广东省");
		pickArea(latestDialog(), R.id.wheel_city, "深圳市");
		latestDialog().findViewById(R.id.wheel_dialog_sure).performClick();
		assertEquals("广东省深圳市", ((TextView) root.findViewWithTag("endaddress")).getText().toString());
		click(order, R.id.order_add_endaddress);
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals("广东省深圳市", ((TextView) root.findViewWithTag("endaddress")).getText().toString());

		String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		click(order, R.id.order_add_enddate);
		Dialog date = latestDialog();
		assertEquals(View.GONE, date.findViewById(R.id.szzc_select_tiem_hour).getVisibility());
		pickNumber(date, R.id.szzc_select_tiem_year, lastYear);
		pickNumber(date, R.id.szzc_select_tiem_month, "03");
		pickNumber(date, R.id.szzc_select_tiem_day, "15");
		date.findViewById(R.id.wheel_dialog_sure).performClick();
		assertEquals(lastYear + "-03-15", ((TextView) root.findViewWithTag("enddate")).getText().toString());
		click(order, R.id.order_add_enddate);
		pickNumber(latestDialog(), R.id.szzc_select_tiem_day, "01");
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals(lastYear + "-03-15", ((TextView) root.findViewWithTag("enddate")).getText().toString());

		// The other two types, as the log forms open them.
		List<String> times = new ArrayList<String>();
		BaseActivity.showWheelDiaLog("", order, WheelMain.TYPE_MMDDHH, null, null, "2015-03-15 08:30:00",
				w -> times.add(w.getTime(WheelMain.TYPE_MMDDHH)));
		assertEquals(View.GONE, latestDialog().findViewById(R.id.szzc_select_tiem_year).getVisibility());
		pickNumber(latestDialog(), R.id.szzc_select_tiem_hour, "10");
		latestDialog().findViewById(R.id.wheel_dialog_sure).performClick();
		BaseActivity.showWheelDiaLog("", order, WheelMain.TYPE_HHmm, null, null, "2015-03-15 08:30:00",
				w -> times.add(w.getTime(WheelMain.TYPE_HHmm)));
		pickNumber(latestDialog(), R.id.szzc_select_tiem_min, "45");
		latestDialog().findViewById(R.id.wheel_dialog_sure).performClick();
		assertEquals("[03-15 10, 08:45]", times.toString());
	}

	@Test
	public void rentInDialogFiltersTheListByTheTypedTonnage() {
		addRental("25", "汽车吊");
		addRental("50", "汽车吊");
		RentalActivity rentals = startActivity(RentalActivity.class);
		List<String> titles = waitForRows(rentals, 2);

		click(rentals, R.id.linlay_tonnage);
		Dialog dialog = latestDialog();
		assertTrue(dialog instanceof DialogRentIn);
		((TextView) dialog.findViewById(R.id.dialog_rental_rentin_edittext)).setText("25");
		dialog.findViewById(R.id.dialog_rental_rentin_buttom).performClick();
		assertFalse(dialog.isShowing());
		titles = waitForRows(rentals, 1);
		assertTrue(titles.get(0), titles.get(0).startsWith("25吨"));
	}

	@Test
	public void firstPullRefreshLoadsTheListAndAShortPageEndsLoadingMore() {
		addRental("25", "汽车吊");
		RentalActivity rentals = startActivity(RentalActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) rentals.findViewById(R.id.refushlistView);
		assertEquals(0, rows(rentals).size());
		waitForRows(rentals, 1);
		assertFalse(pull.hasMoreData());
		TextView hint = (TextView) pull.findViewById(R.id.pull_to_load_footer_hint_textview);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("没有更多数据了", hint.getText().toString());
	}

	@Test
	public void aFullPageOfTenKeepsLoadingMoreOn() {
		for (int i = 0; i < 10; i++) {
			addRental("25", "汽车吊");
		}
		RentalActivity rentals = startActivity(RentalActivity.class);
		waitForRows(rentals, 10);
		PullToRefreshListView pull = (PullToRefreshListView) rentals.findViewById(R.id.refushlistView);
		assertTrue(pull.hasMoreData());
		assertFalse("没有更多数据了".equals(
				((TextView) pull.findViewById(R.id.pull_to_load_footer_hint_textview)).getText().toString()));
	}

	/** A rental ad for a car of that tonnage and type. */
	private static void addRental(String tonnage, String carType) {
		Map<String, Object> car = new HashMap<String, Object>();
		car.put("user_id", "1");
		car.put("type", carType);
		car.put("brand", "三一");
		car.put("tonnage", tonnage);
		car = server.store().table(RentApi.CARS, "car_id").insert(car);
		Map<String, Object> rental = new HashMap<String, Object>();
		rental.put("user_id", "1");
		rental.put("car_id", car.get("car_id"));
		rental.put("address", "广东省深圳市");
		rental.put("rentalstate", "空闲");
		server.store().table(RentApi.RENTALS, "rental_id").insert(rental);
	}

	/** The titles of the rental rows the list shows. */
	private static List<String> rows(Activity activity) {
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refushlistView)).getRefreshableView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof RentalBean) {
				titles.add(((RentalBean) item).getTitle());
			}
		}
		return titles;
	}

	/** Lets the list's delayed refresh run and waits until it shows that many rows. */
	private static List<String> waitForRows(Activity activity, int count) {
		waitUntil(count + " rows", () -> {
			ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
			return rows(activity).size() == count;
		});
		return rows(activity);
	}

	private static void pickOption(Dialog dialog, String text) {
		com.torvovio.platform.view.wheel.WheelView wheel =
				(com.torvovio.platform.view.wheel.WheelView) dialog.findViewById(R.id.select_item);
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (text.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	private static void pickArea(Dialog dialog, int id, String text) {
		com.torvovio.platform.view.areawheel.WheelView wheel =
				(com.torvovio.platform.view.areawheel.WheelView) dialog.findViewById(id);
		WheelViewAdapter adapter = wheel.getViewAdapter();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			if (text.equals(((TextView) adapter.getItem(i, null, (android.view.ViewGroup) wheel.getParent())).getText().toString())) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError("no area " + text);
	}

	private static void pickNumber(Dialog dialog, int id, String text) {
		com.torvovio.platform.view.datetime.WheelView wheel =
				(com.torvovio.platform.view.datetime.WheelView) dialog.findViewById(id);
		for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
			if (text.equals(wheel.getAdapter().getItem(i))) {
				wheel.setCurrentItem(i);
				return;
			}
		}
		throw new AssertionError("no value " + text);
	}
}
