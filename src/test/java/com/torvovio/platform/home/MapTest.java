package com.torvovio.platform.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovio.platform.R;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.ui.common.MapActivity;
import com.torvovio.platform.ui.common.MapLocationActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentin.RentalDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map screens (MapActivity, MapLocationActivity) over AMap's real 2D MapView. Under
 * Robolectric the map never draws, so it never calls onMapLoaded, and the geocoder (AMap's web
 * service, not reachable here) answers every query with an error code. The tests therefore call the
 * screens' own map listeners as the map would: onMapLoaded, onMarkerClick with a marker made by
 * aMap.addMarker the way the screen makes them, onCameraChangeFinish for a drag, and
 * onRegeocodeSearched with the address the geocoder would give for the new centre.
 */
public class MapTest extends HomeTestBase {

	private static AMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.Maps)).getMap();
	}

	/** The markers the map holds on screen, after zooming out over Guangdong so every ad there is on it. */
	private static List<Marker> markersOverGuangdong(Activity activity) {
		map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(23, 113.5), 5));
		return map(activity).getMapScreenMarkers();
	}

	private static void assertMarker(Marker marker, RentalBean rental, LatLng position, int icon) {
		assertEquals(rental.getRental_id(), marker.getTitle());
		assertEquals(position, marker.getPosition());
		assertTrue(marker.getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(icon).getBitmap()));
	}

	@Test
	public void rentalsOnTheMapTheTappedOneFillsThePanelAndOpensTheDetail() {
		Map<String, Object> user = newUser("13800000041", "123456", "0");
		owner(user.get("user_id"));
		String crane = car(user.get("user_id"), "汽车吊", "三一", "25", "粤B30001");
		String crawler = car(user.get("user_id"), "履带吊", "中联", "50", "粤B30002");
		rental(user.get("user_id"), crane, "待租", "广东省", "佛山市", "23.02", ""); // no lng: no marker
		rental(user.get("user_id"), crane, "待租", "广东省", "深圳市", "22.54", "114.05");
		rental(user.get("user_id"), crawler, "施工中", "广东省", "广州市", "23.12", "113.26");

		RentalActivity list = startActivity(RentalActivity.class);
		waitForRows(list, 3);
		click(list, R.id.showmap);
		Intent intent = started(list, MapActivity.class);
		MapActivity activity = startActivity(MapActivity.class, intent);
		assertEquals("地图展示", text(activity, R.id.title));

		activity.onMapLoaded();
		// the geocoder's (failed) answer still draws the markers and preselects the newest ad
		waitUntil("first ad in the panel", () -> "50吨中联履带吊出租".equals(text(activity, R.id.mark_title)));
		assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
		List<RentalBean> rentals = new Gson().fromJson(intent.getStringExtra("data"),
				new TypeToken<List<RentalBean>>() {}.getType());
		List<Marker> markers = markersOverGuangdong(activity);
		assertEquals(2, markers.size());
		assertMarker(markers.get(0), rentals.get(0), new LatLng(23.12, 113.26), R.drawable.icon_map_red);
		assertMarker(markers.get(1), rentals.get(1), new LatLng(22.54, 114.05), R.drawable.icon_map_bule);

		RentalBean tapped = rentals.get(1);
		Marker marker = map(activity).addMarker(new MarkerOptions().title(tapped.getRental_id())
				.snippet(new Gson().toJson(tapped)).position(new LatLng(22.54, 114.05)));
		assertTrue(activity.onMarkerClick(marker));
		markers = markersOverGuangdong(activity); // redrawn with the tapped one red
		assertEquals(2, markers.size());
		assertMarker(markers.get(0), rentals.get(0), new LatLng(23.12, 113.26), R.drawable.icon_map_bule);
		assertMarker(markers.get(1), rentals.get(1), new LatLng(22.54, 114.05), R.drawable.icon_map_red);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
		assertEquals("25吨三一汽车吊出租", text(activity, R.id.mark_title));
		assertEquals("顺达吊装", text(activity, R.id.mark_company));
		assertEquals("待租", text(activity, R.id.mark_rentalstate));
		assertEquals(activity.getResources().getColor(R.color.lease),
				((TextView) activity.findViewById(R.id.mark_rentalstate)).getCurrentTextColor());

		click(activity, R.id.bottom);
		assertEquals(tapped.getRental_id(), started(activity, RentalDetailActivity.class).getStringExtra("rental_id"));
	}

	@Test
	public void pickedPlaceComesBackWithResultCode10OrFailsWithoutOne() {
		MapLocationActivity activity = startActivity(MapLocationActivity.class,
				intent(MapLocationActivity.class, "address", "广东省深圳市"));
		assertEquals("确定", text(activity, R.id.title_right));
		activity.onMapLoaded();

		// the user drags the map; the geocoder names the new centre
		activity.onCameraChangeFinish(new CameraPosition(new LatLng(22.54, 114.05), 12, 0, 0));
		RegeocodeAddress place = new RegeocodeAddress();
		place.setProvince("广东省");
		place.setCity("深圳市");
		activity.onRegeocodeSearched(new RegeocodeResult(
				new RegeocodeQuery(new LatLonPoint(22.54, 114.05), 200, "autonavi"), place), 0);
		click(activity, R.id.titlelay_right);
		assertEquals(MapLocationActivity.RESPONSECODE, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("22.54", result.getStringExtra("lat"));
		assertEquals("114.05", result.getStringExtra("lng"));
		assertEquals("广东省", result.getStringExtra("province"));
		assertEquals("深圳市", result.getStringExtra("city"));
		assertTrue(activity.isFinishing());

		// confirming before any point was fixed
		MapLocationActivity unset = startActivity(MapLocationActivity.class, intent(MapLocationActivity.class));
		clickExpectingToast(unset, R.id.titlelay_right, "定位失败");
		waitForFinishWithResult(unset, Activity.RESULT_CANCELED);
	}
}
