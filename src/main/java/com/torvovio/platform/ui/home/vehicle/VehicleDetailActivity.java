/*
 * Shows one vehicle's details, fetched from the server for the car_id in the launching intent, and
 * lets the user bind or unbind a driver and open the maintenance log. onCreate collects views
 * keyed by resource id and then requests the details. mHandler receives the reply under tag 8001,
 * and showNetData stores it in datasMap and fills each view whose id name is the prefix plus a
 * reply key. datasMap stays null until that reply is parsed, so the bind button and image clicks
 * check it before acting. Unbinding posts tag 8002, and a bind returned through request code 6000
 * flips the button label.
 */
package com.torvovio.platform.ui.home.vehicle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.log.VehicleLogDetailActivity;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * car details info
 */
public class VehicleDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private LinearLayout leftTitleView;
    private TextView rightTitleView;
    private Button bundingButton;// binding or unbinding
    private Button logButton;// maintain log
    private String car_id;

    /**
     * Views under the prefix, keyed by resource id; initViews takes both buttons from here, and
     * showNetData looks up each target by the id it resolves through reflection.
     */
    private HashMap<Integer, View> viewsMap;
    /**
     * Joined to each reply key to form an id name, e.g. key "tonnage" gives
     * vehicle_details_tonnage.
     */
    private String modelName = "vehicle_details_";
    /**
     * Server reply as flat strings; null until the first successful detail response, which is how
     * the click handlers tell whether data has arrived.
     */
    private HashMap<String, String> datasMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_details);
        // initViews must run first, because both initDatas and initListener use the fields it
        // sets.
        initViews();
        initDatas();
        initListener();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
        rightTitleView = (TextView) findViewById(R.id.title_right);
        viewsMap = getViewsByIds(this, modelName);
        bundingButton = (Button) viewsMap.get(R.id.vehicle_details_bunding);
        logButton = (Button) viewsMap.get(R.id.vehicle_details_maintainlog);
    }

    private void initListener() {
        leftTitleView.setOnClickListener(this);
        bundingButton.setOnClickListener(this);
        logButton.setOnClickListener(this);
        viewsMap.get(R.id.vehicle_details_imgtest).setOnClickListener(this);
        viewsMap.get(R.id.vehicle_details_certificateimg).setOnClickListener(this);
        viewsMap.get(R.id.vehicle_details_imgcar).setOnClickListener(this);
    }

    /**
     * @Description: init data
     */
    private void initDatas() {
        titleView.setText("车辆信息详情");
        // May be null when the extra is absent; it is sent as-is in both requests, and the log
        // button refuses to open while it is empty.
        car_id = getIntent().getStringExtra("car_id");
        getDatas();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                finish();
                break;
            case R.id.vehicle_details_maintainlog:
                if (!Utils.isEmpty(car_id)) {
                    Intent mIntent = new Intent(this, VehicleLogDetailActivity.class);
                    mIntent.putExtra("car_id", car_id);
                    startActivity(mIntent);
                } else {
                    showToast("车辆信息错误");
                }
                break;
            case R.id.vehicle_details_bunding:
                // The car_id key in the reply shows the detail request has completed; until then
                // bind and unbind only show a wait message.
                if (datasMap == null || !datasMap.containsKey("car_id")) {
                    showToast("正在获取车辆信息,请稍等...");
                    return;
                }
                // The mode is read from the button's own label, which showNetData,
                // onActivityResult and the 8002 handler set, so the label text is the bind state.
                if (bundingButton.getText().toString().equalsIgnoreCase("绑定机手")) {
                    Intent bundingIntent = new Intent(this, VehicleBundingActivity.class);
                    bundingIntent.putExtra("car_id", datasMap.get("car_id"));
                    // onActivityResult matches 6000 to switch the label after a successful bind,
                    // without reloading details.
                    startActivityForResult(bundingIntent, 6000);
                } else {
                    DialogPrompt.showDialogPromptHasNO(this, "确定解绑该手机吗?", new DialogPrompt.OnPromptDialogListener() {
                        @Override
                        public void backPromptDialog(int flag) {
                            // Disabled until the 8002 response arrives; the handler re-enables it
                            // whether or not the unbind succeeded.
                            bundingButton.setClickable(false);
                            unBundingDriver();
                        }
                    });
                }
                break;
            case R.id.vehicle_details_imgtest:
                if (datasMap != null) {
                    // Index 0, 1 and 2 follow the order in which showImage builds its list.
                    showImage(0);
                }
                break;
            case R.id.vehicle_details_certificateimg:
                if (datasMap != null) {
                    showImage(1);
                }
                break;
            case R.id.vehicle_details_imgcar:
                if (datasMap != null) {
                    showImage(2);
                }
                break;
            default:
                break;
        }
    }

    private void showImage(int index) {
        // Fixed order imgtest, certificateimg, imgcar, so the index selects the tapped image; a
        // missing key puts null in that slot.
        ArrayList<String> arrayList = new ArrayList<String>();
        if (datasMap != null) {
            arrayList.add(datasMap.get("imgtest"));
            arrayList.add(datasMap.get("certificateimg"));
            arrayList.add(datasMap.get("imgcar"));
            showImageDetail(index, arrayList);
        }
    }

    /**
     * unbinding the driver's mobile phone
     */
    private void unBundingDriver() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("car_id", car_id);
        params.put("user_id", getLoginUserId());
        HttpClientTask httpClientTask = new HttpClientTask(VehicleDetailActivity.this, mHandler);
        // Unbinding sends the intent's car_id, while binding passes the one from the reply; 8002
        // is the tag mHandler switches on.
        httpClientTask.getJSONData(constants.VEHICLE_UNBUNDING, params, 8002);
    }

    /**
     * @Description: get car details info from net
     */
    private void getDatas() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getLoginUserId());
        params.put("car_id", car_id);
        HttpClientTask httpClientTask = new HttpClientTask(VehicleDetailActivity.this, mHandler);
        // Tag 8001 routes the reply to showNetData through mHandler.
        httpClientTask.getJSONData(constants.VEHICLE_DETAILS, params, 8001);
    }

    /**
     * @Description: set net data to views
     */
    private void showNetData(String result0) {
        try {
            JSONObject mJson = new JSONObject(result0);
            // Replaces any earlier map; the button label and all view contents below are derived
            // from it.
            datasMap = JSONUtils.JSONObjet2Map(mJson);

            ImageOpera.getInstance(this);
            // A missing or empty bindingtel means no driver is bound, so the button offers
            // binding.
            if (!datasMap.containsKey("bindingtel") || Utils.isEmpty(datasMap.get("bindingtel"))) { // not bound yet
                bundingButton.setText("绑定机手");
            } else {
                bundingButton.setText("解绑机手");
            }
            bundingButton.setClickable(true);
            // fill each view whose id is modelName + key
            for (Map.Entry<String, String> entry : datasMap.entrySet()) {
                try {
                    // A key with no matching id throws and is caught below; only that entry is
                    // skipped, so extra reply keys are harmless.
                    Field field = R.id.class.getDeclaredField(modelName + entry.getKey());
                    // Id constants are static fields, hence getInt(null); an id that initViews did
                    // not collect gives a null view here.
                    View view = viewsMap.get(field.getInt(null));
                    // Tonnage gets a unit appended, e.g. "20" is shown as "20" followed by the
                    // unit character.
                    if ("tonnage".equals(entry.getKey())) {
                        setViewContent(view, entry.getValue() + "吨");
                    } else {
                        setViewContent(view, entry.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results act; a cancelled bind screen leaves the label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6000:
                    bundingButton.setText("解绑机手");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8001:
                    // On failure nothing is shown and datasMap stays null, so bind clicks keep
                    // showing the wait message.
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        showNetData(msg.obj.toString());
                    }
                    break;
                case 8002:
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        showToast("解绑成功");
                        bundingButton.setText("绑定机手");
                    }
                    // Re-enabled after either outcome so the user can try the unbind again.
                    bundingButton.setClickable(true);
                    break;
            }
        }
    };
}
