/*
 * Loads one maintenance record by the "maintenance_id" intent extra and fills the screen from the
 * server reply. Each non-empty reply field goes to the view whose tag equals its key, except the
 * two image fields, which feed two image grids, and "createdate", which is reformatted. A
 * non-empty "maintenanceman" reveals the progress section; otherwise a driver (flag "driver") gets
 * the add-progress layout instead. Either add button opens MaintenancelogAddWXActivity for result,
 * and a RESULT_OK reply recreates the activity, which fetches the record again.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.SimpleImageGridViewAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驾驶员=>车辆维保记录=> 维保记录详情 查看
 * 根据修理记录id 查询 返回数据 中有是否添加过 修理进度列表
 * 如果有 加载步骤列表 无列表则为 驾驶员显示添加进度按钮
 * 员工和管理员只能查看维保记录详情
 */

public class MaintenancelogDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * parseImagePath clears and refills these same list objects and then notifies the adapter that
     * was built over each one, so the lists must never be reassigned.
     */
    private List<String> imagePathListBX, imagePathListWX;
    private SimpleImageGridViewAdapter imageAdapterBX, imageAdapterWX;

    /**
     * The tag map is what lets showNetData fill a field with no per-field code: a view whose tag
     * equals a reply key receives that key's value.
     */
    private Map<Integer, View> idViewsMap;
    private Map<String, View> tagViewsMap;

    /**
     * Stays null until the first successful reply reaches showNetData, and onClick passes it on as
     * the "vehicleData" extra.
     */
    private HashMap<String, String> datasMap;
    private HashMap<String, String> requestMap;

    private HashMap<String, String> vehicleData;

    private MaintenancelogDetailActivity activity = this;
    private String title = "维修记录详情";
    private String title_right = "";
    private String getdata_url = constants.DRIVER_MANTAINCELOG_DETAIL;

    /**
     * Becomes true only when the "flag" extra equals "driver", ignoring case.
     */
    private boolean isDriver = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run first because initDatas and initListener read views from the maps it
        // fills, and initDatas also starts the network request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_weixiu_detail);
        initViews();
        initDatas();
        initListener();
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {

        idViewsMap = new HashMap<>();
        tagViewsMap = new HashMap<>();
        List<View> list = getAllChildViews();
        for (View view : list) {
            // Views without an id (View.NO_ID is -1) are skipped; on a duplicate id or tag, the
            // view found later replaces the earlier one.
            if (view.getId() > View.NO_ID) {
                idViewsMap.put(view.getId(), view);
            }
            if (view.getTag() != null) {
                tagViewsMap.put(view.getTag().toString(), view);
            }
        }
    }

    private void initDatas() {

        setViewContent(idViewsMap.get(R.id.title), title);
        setViewContent(idViewsMap.get(R.id.title_right), title_right);


        imagePathListBX = new ArrayList<>();
        imageAdapterBX = new SimpleImageGridViewAdapter(this,
                imagePathListBX);
        imageAdapterBX.setMaxNumber(6);
        // The layout must hold a GridView with this id, or the cast or the setAdapter call fails.
        GridView gridview = (GridView) idViewsMap.get(R.id.annexadded);
        gridview.setAdapter(imageAdapterBX);

        imagePathListWX = new ArrayList<>();
        imageAdapterWX = new SimpleImageGridViewAdapter(this,
                imagePathListWX);
        imageAdapterWX.setMaxNumber(6);
        GridView gridview2 = (GridView) idViewsMap.get(R.id.repairannexadded);
        gridview2.setAdapter(imageAdapterWX);

        requestMap = new HashMap<>();
        // Becomes null in the request when the extra is absent.
        requestMap.put("maintenance_id", getIntent().getStringExtra("maintenance_id"));

        // Any flag other than "driver", including a missing one, sends machineid=1. Only drivers
        // set isDriver, and isDriver is the only way the add-progress layout can be shown.
        if (!("driver".equalsIgnoreCase(getIntent().getStringExtra("flag")))) {
            requestMap.put("machineid", "1");
        } else {
            isDriver = true;
        }
        // 车辆信息数据
        vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");
        // The reply arrives asynchronously, so views keep their layout defaults until showNetData
        // runs.
        getDatas();
    }

    private void initListener() {
        idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);
        // Both add buttons share a single onClick case.
        idViewsMap.get(R.id.weixiu_add_addbutton1).setOnClickListener(this);
        idViewsMap.get(R.id.weixiu_add_addbutton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.weixiu_add_addbutton1: // 添加维修进度
            case R.id.weixiu_add_addbutton: // 添加维修进度
                Intent intent = new Intent(this, MaintenancelogAddWXActivity.class);
                intent.putExtra("maintenance_id", getIntent().getStringExtra("maintenance_id"));
                intent.putExtra("vehicleData", datasMap);
                // 6010 is the request code that onActivityResult matches to reload this page.
                startActivityForResult(intent, 6010);
                break;
            case R.id.titlelay_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void getDatas() {
        // requestMap always carries "maintenance_id", plus "machineid" for anyone who is not a
        // driver.
        RequestParams params = new RequestParams(requestMap);
        HttpUtil.get(getdata_url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(activity.getClass().getSimpleName() + " getdata onfailure ", "--" + statusCode + "--" + throwable.getMessage());
                activity.showToast("错误代码:" + statusCode + "请联系客服人员");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only status "1" counts as success; any other status shows the server's
                    // "msg". A missing key throws JSONException, which falls back to the generic
                    // data-error toast.
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("1")) {
                        activity.showNetData(response.getJSONObject("data"));
                    } else {
                        activity.showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showToast(activity.getString(R.string.net_response_dataerror));
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(activity.getClass().getSimpleName() + " getdata retry ", retryNo + " times");
                super.onRetry(retryNo);
            }
        });
    }

    private void showNetData(JSONObject data) {

        datasMap = JSONUtils.JSONObjet2Map(data);
        // Exactly one of the two sections can appear: a non-empty maintenanceman shows
        // maintain_model; otherwise the add layout appears only for a driver, and other users see
        // neither.
        if (datasMap.containsKey("maintenanceman") && !Util.isEmpty(datasMap.get("maintenanceman"))) {
            idViewsMap.get(R.id.maintain_model).setVisibility(View.VISIBLE);
        } else if (isDriver) {
            idViewsMap.get(R.id.weixiu_add_addlayout).setVisibility(View.VISIBLE);
        }

        for (Map.Entry<String, String> entry : datasMap.entrySet()) {
            // Empty values are skipped, so their views keep the text set in the layout.
            if (!Util.isEmpty(entry.getValue())) {
                // Image fields are handled before the tag lookup, so a view tagged with these keys
                // never receives the raw comma-joined string.
                if ("annexadded".equalsIgnoreCase(entry.getKey())) {
                    parseImagePath("annexadded", entry.getValue());
                    continue;
                }
                if ("repairannexadded".equalsIgnoreCase(entry.getKey())) {
                    parseImagePath("repairannexadded", entry.getValue());
                    continue;
                }
                if (tagViewsMap.containsKey(entry.getKey())) {
                    View view = tagViewsMap.get(entry.getKey());
                    if ("createdate".equalsIgnoreCase(entry.getKey())) {
                        // The raw date is rewritten with the "yyyy-MM-dd" pattern before display.
                        setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
                        continue;
                    }
                    setViewContent(view, entry.getValue());

                } else {
                    Log.d("showData", "data---" + entry.getKey() + "----  not  use");
                }
            }
        }

    }

    /**
     * Any name other than "annexadded" goes to the repair grid. String.split drops trailing
     * empties: "a.jpg,b.jpg," yields 2 paths, while ",a.jpg" yields an empty first path.
     */
    public void parseImagePath(String name, String value) {
        if ("annexadded".equalsIgnoreCase(name)) {
            imagePathListBX.clear();
            imagePathListBX.addAll(Arrays.asList(value.split(",")));
            imageAdapterBX.notifyDataSetChanged();
        } else {
            imagePathListWX.clear();
            imagePathListWX.addAll(Arrays.asList(value.split(",")));
            imageAdapterWX.notifyDataSetChanged();
        }
    }

    // 加载车辆数据
    private void showVehicleData() {
        // Uses the same tag-matching and createdate rules as showNetData, but reads the
        // vehicleData map taken from the intent in initDatas and has no image handling.
        for (Map.Entry<String, String> entry : vehicleData.entrySet()) {
            if (!Util.isEmpty(entry.getValue())) {
                if (tagViewsMap.containsKey(entry.getKey())) {
                    View view = tagViewsMap.get(entry.getKey());
                    if ("createdate".equalsIgnoreCase(entry.getKey())) {
                        setViewContent(view, DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
                        continue;
                    }
                    setViewContent(view, entry.getValue());
                } else {
                    Log.d("showData", "data---" + entry.getKey() + "----  not  use");
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // recreate rebuilds the activity with the same intent, so onCreate runs again and the
        // record, including the new progress, is fetched afresh.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6010:// 添加维修进度返回后 刷新页面
                    recreate();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
