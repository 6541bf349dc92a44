/*
 * Builds the three-wheel province, city and district picker view and follows its selection. The
 * area data is parsed once into static arrays and maps that every instance shares. The constructor
 * fills the province wheel and registers this object as changing listener on all three wheels.
 * onChanged cascades: a province change runs updateCities, which rebuilds the city wheel and then
 * calls updateAreas to rebuild the district wheel, so the three name fields stay in step with the
 * wheels.
 */
package com.torvovio.platform.view.areawheel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.torvovio.platform.R;
import com.torvovio.platform.view.areawheel.adapter.ArrayWheelAdapter;

/**
 * 省、市、区三级联动的地区选择滚轮。
 * 地区名取自 assets 下的行政区划数据(省 → 市 → 区县，只有名称)；换省时市、区回到第一项，换市时区回到第一项。
 */
public class WheelCitys implements OnWheelChangedListener {

	private static final String TAG = "WheelCitys";
	/** assets 中的行政区划数据：{"省":{"市":["区县",...]}} */
	private static final String AREA_FILE = "china_division_pca.json";

	/** 所有省 */
	private static String[] mProvinceDatas;
	/** 省 → 市 */
	private static Map<String, String[]> mCitisDatasMap;
	/** 省+市 → 区县(不同省都有"市辖区"，故以省市合起来作键) */
	private static Map<String, String[]> mDistrictDatasMap;

	/**
	 * Kept after construction to build new adapters whenever the city or district list changes.
	 */
	private Context context;
	private View contentView;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	/** 当前省的名称 */
	private String mCurrentProviceName = "";
	/** 当前市的名称 */
	private String mCurrentCityName = "";
	/** 当前区县的名称 */
	private String mCurrentDistrictName = "";

	public WheelCitys(Context context) {
		this.context = context;
		// The data must be loaded before any adapter is made, because the province adapter and
		// updateCities read the static fields.
		initProvinceDatas(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.item_selector_more_layout, null);
		mViewProvince = (WheelView) contentView.findViewById(R.id.wheel_capital);
		mViewCity = (WheelView) contentView.findViewById(R.id.wheel_city);
		mViewDistrict = (WheelView) contentView.findViewById(R.id.wheel_area);
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
		mViewProvince.addChangingListener(this);
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		// Sets the first city and district lists and names from the province at the wheel's
		// current item.
		updateCities();
	}

	/**
	 * 滚轮的根布局，含取消(wheel_dialog_cancle)、确定(wheel_dialog_sure)和三个滚轮
	 */
	public View getContentView() {
		return contentView;
	}

	public String getmCurrentProviceName() {
		return mCurrentProviceName;
	}

	public String getmCurrentCityName() {
		return mCurrentCityName;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			String[] areas = getAreas();
			// The bounds check turns an index past the current list into "" instead of an
			// exception.
			mCurrentDistrictName = newValue < areas.length ? areas[newValue] : "";
		}
	}

	/**
	 * 按当前省更新市滚轮，市回到第一项
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		// With no data (an empty province list) the name is "" and the lookups below give empty
		// lists, so the wheels show nothing instead of failing.
		mCurrentProviceName = pCurrent < mProvinceDatas.length ? mProvinceDatas[pCurrent] : "";
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[0];
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		// The reset to 0 is needed because the old index may lie past the end of the new list.
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * 按当前市更新区县滚轮，区县回到第一项
	 */
	private void updateAreas() {
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		int cCurrent = mViewCity.getCurrentItem();
		// mCurrentProviceName must already be current; updateCities sets it before calling here.
		// The city name set here then keys the district lookup.
		mCurrentCityName = cities != null && cCurrent < cities.length ? cities[cCurrent] : "";
		String[] areas = getAreas();
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		mViewDistrict.setCurrentItem(0);
		mCurrentDistrictName = areas.length > 0 ? areas[mViewDistrict.getCurrentItem()] : "";
	}

	private String[] getAreas() {
		// The key is province plus city joined, for example "浙江省" + "杭州市" gives "浙江省杭州市", the same
		// way initProvinceDatas stored it.
		String[] areas = mDistrictDatasMap.get(mCurrentProviceName + mCurrentCityName);
		return areas == null ? new String[0] : areas;
	}

	/**
	 * 读入行政区划数据；读到后各选择框共用，没读到时下次再读
	 */
	private static synchronized void initProvinceDatas(Context context) {
		// The reload is skipped only when a non-empty list is present. A failed read leaves an
		// empty array, so the next picker tries again.
		if (mProvinceDatas != null && mProvinceDatas.length > 0) {
			return;
		}
		List<String> provinces = new ArrayList<String>();
		Map<String, String[]> citiesMap = new HashMap<String, String[]>();
		Map<String, String[]> districtsMap = new HashMap<String, String[]>();
		try {
			// On IOException or JSONException, the results gathered so far are still published. A
			// parse error inside the fifth province keeps the first four.
			JSONObject root = new JSONObject(readAsset(context, AREA_FILE));
			Iterator<String> pIt = root.keys();
			while (pIt.hasNext()) {
				String province = pIt.next();
				// getJSONObject and getJSONArray throw JSONException when a province value is not
				// an object or a city value is not an array.
				JSONObject cityObj = root.getJSONObject(province);
				List<String> cities = new ArrayList<String>();
				Iterator<String> cIt = cityObj.keys();
				while (cIt.hasNext()) {
					String city = cIt.next();
					JSONArray areaArr = cityObj.getJSONArray(city);
					String[] areas = new String[areaArr.length()];
					for (int i = 0; i < areas.length; i++) {
						areas[i] = areaArr.getString(i);
					}
					cities.add(city);
					districtsMap.put(province + city, areas);
				}
				provinces.add(province);
				citiesMap.put(province, cities.toArray(new String[cities.size()]));
			}
		} catch (IOException e) {
			Log.e(TAG, "读取地区数据失败", e);
		} catch (JSONException e) {
			Log.e(TAG, "解析地区数据失败", e);
		}
		// The three static fields are assigned together after parsing. mProvinceDatas is set last
		// because it is the field the early return checks.
		mCitisDatasMap = citiesMap;
		mDistrictDatasMap = districtsMap;
		mProvinceDatas = provinces.toArray(new String[provinces.size()]);
	}

	private static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The whole file is collected in 8 KB chunks and decoded as UTF-8 only at the end, so
			// multi-byte characters split across chunks still decode correctly. The stream is
			// closed even when a read fails.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
