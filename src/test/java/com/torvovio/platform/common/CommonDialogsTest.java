/*
 * Checks the shared dialogs and the pull-to-refresh list from the screens that open them. The
 * tests cover the loading dialog shown during login, the OK/cancel prompt, the wheel pickers for
 * options, places and dates, the rent-in tonnage filter, and paged loading with its end-of-data
 * footer. Rental rows are seeded straight into the stub server through addRental, and titles reads
 * them back from the list adapter. Each check works through real clicks on the screen or dialog,
 * then asserts on the on-screen text or the server tables.
 */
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
import com.torvovio.platform.view.datetime.WheelMain;
import com.torvovio.platform.view.refresh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared dialogs and the pull-to-refresh list. */
public class CommonDialogsTest extends AppTestBase {

	@Test
	public void loadingDialogShowsWhileLoggingInAndClosesOnTheReply() {
		// The account password is 123456; a wrong password is tried first to see the dialog close
		// on a refusal too.
		newUser("13800138000", "123456", "0");
		LoginActivity login = startActivity(LoginActivity.class);
		type(login, R.id.userphone, "13800138000");
		type(login, R.id.pwd, "654321");
		login.findViewById(R.id.loginbtn).performClick();
		Dialog refused = latestDialog();
		assertTrue(refused.isShowing());
		// After the refusal the dialog must close while the login screen stays open.
		waitUntil("refused login", () -> !refused.isShowing());
		assertFalse(login.isFinishing());

		type(login, R.id.pwd, "123456");
		login.findViewById(R.id.loginbtn).performClick();

		Dialog loading = latestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在登录，请稍候。。。",
				((TextView) loading.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		ImageView icon = (ImageView) loading.findViewById(R.id.loadingImageView);
		// While the request is in flight the loading icon's frame animation is running.
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());

		waitForToast("登录成功");
		assertFalse(loading.isShowing());
	}

	@Test
	public void promptCallsItsListenerOnOkOnly() {
		// No user is logged in, so the title-bar button only shows the login prompt.
		RentalActivity rentals = startActivity(RentalActivity.class);
		click(rentals, R.id.titlelay_right);
		Dialog prompt = latestDialog();
		assertTrue(prompt instanceof DialogPrompt);
		assertEquals("请先登录 !", ((TextView) prompt.findViewById(R.id.dialog_prompt_content)).getText().toString());
		prompt.findViewById(R.id.dialog_no).performClick();
		assertFalse(prompt.isShowing());
		// Cancel closes the prompt and starts nothing; only OK runs the listener, which opens
		// login.
		assertNull(shadowOf(rentals).getNextStartedActivity());

		click(rentals, R.id.titlelay_right);
		confirmPrompt("请先登录 !");
		started(rentals, LoginActivity.class);
	}

	@Test
	public void optionAreaAndDatePickersHandOnTheChosenValueAndCancelNothing() {
		OrderEditActivity order = startActivity(OrderEditActivity.class);

		pickWheelItem(order, R.id.order_add_engcategory, "道路施工");
		assertEquals("道路施工", textWithTag(order, "engcategory"));
		// Turning the wheel and then cancelling must keep the value picked earlier.
		click(order, R.id.order_add_engcategory);
		turnWheelTo("其他");
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals("道路施工", textWithTag(order, "engcategory"));

		pickPlace(order, R.id.order_add_endaddress, "广东省", "深圳市");
		// The place picker joins province and city with no separator.
		assertEquals("广东省深圳市", textWithTag(order, "endaddress"));
		click(order, R.id.order_add_endaddress);
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals("广东省深圳市", textWithTag(order, "endaddress"));

		// Last year is picked so that the chosen year is always on the wheel, whatever the current
		// date.
		String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		click(order, R.id.order_add_enddate);
		// The end date uses the date-only type, so the hour wheel is hidden.
		assertEquals(View.GONE, latestDialog().findViewById(R.id.szzc_select_tiem_hour).getVisibility());
		turnDateWheel(R.id.szzc_select_tiem_year, lastYear);
		turnDateWheel(R.id.szzc_select_tiem_month, "03");
		turnDateWheel(R.id.szzc_select_tiem_day, "15");
		confirmWheel();
		assertEquals(lastYear + "-03-15", textWithTag(order, "enddate"));
		click(order, R.id.order_add_enddate);
		turnDateWheel(R.id.szzc_select_tiem_day, "01");
		latestDialog().findViewById(R.id.wheel_dialog_cancle).performClick();
		assertEquals(lastYear + "-03-15", textWithTag(order, "enddate"));

		// The other two types, as the log forms open them.
		List<String> times = new ArrayList<String>();
		// Example: starting from 2015-03-15 08:30:00 with year hidden, turning the hour to 10
		// yields "03-15 10".
		BaseActivity.showWheelDiaLog("", order, WheelMain.TYPE_MMDDHH, null, null, "2015-03-15 08:30:00",
				w -> times.add(w.getTime(WheelMain.TYPE_MMDDHH)));
		assertEquals(View.GONE, latestDialog().findViewById(R.id.szzc_select_tiem_year).getVisibility());
		turnDateWheel(R.id.szzc_select_tiem_hour, "10");
		confirmWheel();
		// With the hour-minute type, setting the minute to 45 leaves the hour at 08, so the result
		// is "08:45".
		BaseActivity.showWheelDiaLog("", order, WheelMain.TYPE_HHmm, null, null, "2015-03-15 08:30:00",
				w -> times.add(w.getTime(WheelMain.TYPE_HHmm)));
		turnDateWheel(R.id.szzc_select_tiem_min, "45");
		confirmWheel();
		assertEquals("[03-15 10, 08:45]", times.toString());
	}

	@Test
	public void rentInDialogFiltersTheListByTheTypedTonnage() {
		// Two rentals with different tonnage, so a filter on 25 should leave exactly one row.
		addRental("25", "汽车吊");
		addRental("50", "汽车吊");
		RentalActivity rentals = startActivity(RentalActivity.class);
		waitForRows(rentals, 2);

		click(rentals, R.id.linlay_tonnage);
		Dialog dialog = latestDialog();
		assertTrue(dialog instanceof DialogRentIn);
		((TextView) dialog.findViewById(R.id.dialog_rental_rentin_edittext)).setText("25");
		dialog.findViewById(R.id.dialog_rental_rentin_buttom).performClick();
		// Tapping the button closes the dialog and starts a new query with the typed tonnage.
		assertFalse(dialog.isShowing());
		waitForRows(rentals, 1);
		String title = titles(rentals).get(0);
		// The row title begins with the tonnage followed by "吨", which shows the filter kept the
		// 25-ton car.
		assertTrue(title, title.startsWith("25吨"));
	}

	@Test
	public void firstPullLoadsTheListAFullPageKeepsLoadingMoreOnAndAShortPageEndsIt() {
		// Eleven rows are one more than the first page of ten, so a second, short page is needed.
		for (int i = 0; i < 11; i++) {
			addRental("25", "汽车吊");
		}
		RentalActivity rentals = startActivity(RentalActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) rentals.findViewById(R.id.refushlistView);
		TextView hint = (TextView) pull.findViewById(R.id.pull_to_load_footer_hint_textview);
		// Right after start the list is still empty, because the first load arrives from the
		// server.
		assertEquals(0, titles(rentals).size());
		ListView list = waitForRows(rentals, 10);
		// A full page of ten means more may follow, so the end-of-data hint is not shown yet.
		assertTrue(pull.hasMoreData());
		assertFalse("没有更多数据了".equals(hint.getText().toString()));

		scrollToEnd(list);
		waitForRows(rentals, 11);
		// The second page brings back only one row, fewer than a page, so loading stops and the
		// footer says there is no more data.
		assertFalse(pull.hasMoreData());
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("没有更多数据了", hint.getText().toString());
	}

	/** A rental ad for a car of that tonnage and type. */
	private static void addRental(String tonnage, String carType) {
		// The car row is inserted first, and the rental links to it through the car id that the
		// store generated.
		Map<String, Object> car = insertRow(RentApi.CARS, "user_id", "1", "type", carType, "brand", "三一", "tonnage",
				tonnage);
		insertRow(RentApi.RENTALS, "user_id", "1", "car_id", car.get("car_id"), "address", "广东省深圳市", "rentalstate",
				"空闲");
	}

	/** The titles of the rental rows the list shows. */
	private static List<String> titles(Activity activity) {
		// Reads from the adapter's rows rather than from the child views, so rows scrolled off
		// screen are counted too.
		ListView list = refreshList(activity);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rowCount(list); i++) {
			titles.add(((RentalBean) rowsOf(list).getItem(i)).getTitle());
		}
		return titles;
	}
}
