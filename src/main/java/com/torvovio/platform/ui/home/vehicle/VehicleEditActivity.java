/*
 * Collects a vehicle form and submits it to the server as a new vehicle. The launching intent must
 * supply a string map under "datasMap"; showNetData writes it into views whose id name is the
 * prefix plus the key. Two requests fill server-provided values: the company name at start, and
 * the car number each time the certificate field loses focus. Picked images are kept only as file
 * paths in datasMap, set by loadImage when the gallery or camera returns and removed by a long
 * press. On submit, getDatas rebuilds datasMap from the views, checkData blocks empty required
 * fields, and sendDatas posts the map, with isSubmit blocking a second post until a reply arrives.
 */
package com.torvovio.platform.ui.home.vehicle;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * add or edit vehicle info
 */
public class VehicleEditActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {

    /**
     * Outer reference used inside the anonymous response handlers to call setViewContent.
     */
    private VehicleEditActivity _this = this;
    private TextView titleView;
    private LinearLayout leftTitleView;

    private String user_id;

    /**
     * Form views keyed by id name without the prefix, as initListeners and onClick pair "submit"
     * with vehicle_add_submit; getDatas walks every entry to build the request.
     */
    private HashMap<String, View> viewsMap;
    private String modelName = "vehicle_add_";
    /**
     * Starts as the intent's map, then also holds picked image paths, and on submit becomes the
     * whole request body.
     */
    private HashMap<String, String> datasMap;
    /**
     * True from an accepted submit click until a failure, success or parse-error callback resets
     * it.
     */
    private boolean isSubmit = false;
    /**
     * Last choices from the wheel dialogs; getDatas sends the text shown in the views, not these
     * fields.
     */
    private String choicetype = "";
    private String choicebrand = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_edit);
        initViews();
        initListeners();
        // initDatas runs last because the replies to its requests write into views taken from
        // viewsMap.
        initDatas();
    }

    @SuppressWarnings("unchecked")
    private void initDatas() {
        titleView.setText("下属车辆添加");
        user_id = getLoginUserId();
        // The caller must supply this map: showNetData iterates it directly, and loadImage and
        // getDatas write into it.
        datasMap = (HashMap<String, String>) getIntent().getSerializableExtra("datasMap");
        // Option lists for the type and brand wheel dialogs, read from resource arrays.
        typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
        brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
        showNetData();
        // Until this reply fills the company view, checkData blocks submitting.
        getMarchant();
    }

    /**
     * init net data to views
     */
    private void showNetData() {
        ImageOpera imgopar = ImageOpera.getInstance(this);
        for (Map.Entry<String, String> entry : datasMap.entrySet()) {
            try {
                Field field = R.id.class.getDeclaredField(modelName + entry.getKey());
                // Uses the resolved id with findViewById rather than viewsMap, so any layout view
                // with a matching name is filled.
                View view = findViewById(field.getInt(null));
                // TextView also covers its subclasses such as EditText and Button, which get text;
                // an ImageView value is loaded as an image address.
                if (view instanceof TextView) {
                    ((TextView) view).setText(entry.getValue());
                } else if (view instanceof ImageView) {
                    imgopar.loadImage(entry.getValue(), (ImageView) view);
                } else {
                    Log.d("showData", "data---" + entry.getKey() + "----  not  use");
                }
            } catch (NoSuchFieldException e) {
                Log.d("showData", "没有找到与id=" + modelName + entry.getKey() + "相对应的控件");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("showData", "非法访问id=" + modelName + entry.getKey() + "属性值");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.d("showData", "没有找到与id=" + modelName + entry.getKey() + "相对应的id值");
                e.printStackTrace();
            }
        }
    }

    /**
     * @Description: init views
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
        viewsMap = getViewsByIdNames(this, modelName);
    }

    /**
     * @Description: init listeners
     */
    private void initListeners() {
        leftTitleView.setOnClickListener(this);
        viewsMap.get("submit").setOnClickListener(this);
        // Only the certificate field watches focus; leaving it triggers the car number request.
        viewsMap.get("certificate").setOnFocusChangeListener(this);
        viewsMap.get("type").setOnClickListener(this);
        viewsMap.get("brand").setOnClickListener(this);
        viewsMap.get("imgtest").setOnClickListener(this);
        viewsMap.get("certificateimg").setOnClickListener(this);
        viewsMap.get("imgdriver").setOnClickListener(this);

        // Image slots take a click to pick a picture and a long press to clear it.
        viewsMap.get("imgtest").setOnLongClickListener(this);
        viewsMap.get("certificateimg").setOnLongClickListener(this);
        viewsMap.get("imgdriver").setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                finish();
                break;
            case R.id.vehicle_add_submit:
                // getDatas validates and rebuilds datasMap on every press, even when a submit is
                // already in flight.
                if (getDatas()) {
                    if (!isSubmit) {
                        isSubmit = true;
                        showLoadDialog("正在提交...");
                        // The load dialog is closed in every response callback of sendDatas.
                        sendDatas();
                    } else {
                        showToast("不能重复提交");
                    }
                }
                break;
            case R.id.vehicle_add_type:
                showChoiceDialog(typelist, 1);
                break;
            case R.id.vehicle_add_brand:
                showChoiceDialog(brandlist, 2);
                break;
            case R.id.vehicle_add_imgdriver:
            case R.id.vehicle_add_certificateimg:
            case R.id.vehicle_add_imgtest:
                // Remembers which slot opened the picker; loadImage reads it when the result comes
                // back.
                choose_id = v.getId();
                dialogChooseImage = new DialogChooseImage(VehicleEditActivity.this);
                dialogChooseImage.show();
                break;
            default:
                break;
        }
    }

    /**
     * @Description: send datas(net)
     */
    private void sendDatas() {
        RequestParams params = new RequestParams();
        // Every entry goes in as a string parameter, image slots included as their local paths.
        for (Map.Entry<String, String> entry : datasMap.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        HttpUtil.post(constants.VEHICLE_ADD, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(modelName + " getdata onfailure ", "--" + statusCode + "--" + throwable.getMessage());
                showToast("错误代码:" + statusCode + "请联系客服人员");
                // Clears the guard so the user can submit again after a failure.
                isSubmit = false;
                closeLoadDialog();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(modelName + " getdata onfailure ", "--" + statusCode + "--" + responseString);
                showToast("错误代码:" + statusCode + "请联系客服人员");
                isSubmit = false;
                closeLoadDialog();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Status "1" means accepted: the server message is shown and the screen
                    // closes; any other status shows the message and stays.
                    if (response.getString("status").equalsIgnoreCase("1")) {
                        showToast(response.getString("msg"));
                        finish();
                    } else {
                        showToast(response.getString("msg"));
                    }
                    // Reset after both outcomes; a reply missing status or msg goes to the catch,
                    // which also resets.
                    isSubmit = false;
                    closeLoadDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.net_response_dataerror));
                    isSubmit = false;
                    closeLoadDialog();
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(modelName + " getdata retry ", "" + retryNo + " times");
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * Rebuilds datasMap from user_id plus the content of every view in viewsMap; an image view
     * keeps the picked photo path or shown address that datasMap held. It returns false, after a
     * toast, when user_id is empty or the first check fails; datasMap is then left partly filled.
     */
    private boolean getDatas() {
        if (!Utils.isEmpty(user_id)) {
            // Copied before clearing because image slots have no text to read back; their paths
            // exist only in datasMap.
            HashMap<String, String> images = new HashMap<String, String>(datasMap);
            datasMap.clear();
            datasMap.put("user_id", user_id);
            View view;
            String key;
            for (Map.Entry<String, View> entry : viewsMap.entrySet()) {
                view = entry.getValue();
                key = entry.getKey();
                // E.g. if imgtest was picked as /a.jpg the copy holds that path and it is kept; a
                // slot never picked gets null.
                String value = view instanceof ImageView ? images.get(key) : getViewContent(view);
                // HashMap order is unspecified, so which empty field is reported first is not
                // fixed; the first failure stops the loop.
                if (checkData(key, value)) {
                    datasMap.put(key, value);
                } else {
                    return false;
                }
            }
        } else {
            showToast("非法用户,禁止操作");
            return false;
        }
        return true;
    }

    private boolean checkData(String key, String value) {
        // carnumber and company are filled by getCarnumber and getMarchant, so an empty value
        // means those replies have not filled them; certificate is typed by the user.
        if ("carnumber".equalsIgnoreCase(key) && Utils.isEmpty(value)) {
            showToast("正在获取系统编号...");
        } else if ("certificate".equalsIgnoreCase(key) && Utils.isEmpty(value)) {
            showToast("合格证号不能为空");
        } else if ("company".equalsIgnoreCase(key) && Utils.isEmpty(value)) {
            showToast("正在获取公司名称...");
        } else {
            return true;
        }
        return false;
    }

    private void getMarchant() {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // Fetched once from initDatas; on failure the company stays empty and submitting stays
        // blocked.
        HttpUtil.get(constants.VEHICLE_ADD_SELECTMARCHANT, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(modelName + " getdata onfailure ", "--" + statusCode + "--" + throwable.getMessage());
                showToast("错误代码:" + statusCode + "请联系客服人员");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    if (response.getString("status").equalsIgnoreCase("1")) {
                        // The company name written here is what getDatas later reads from the
                        // view.
                        _this.setViewContent(viewsMap.get("company"), response.getString("data"));
                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.net_response_dataerror));
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(modelName + " getdata retry ", "" + retryNo + " times");
                super.onRetry(retryNo);
            }
        });
    }

    private void getCarnumber() {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        // Called on every focus loss of the certificate field.
        HttpUtil.get(constants.VEHICLE_ADD_SELECTCARNUMBER, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(modelName + " getdata onfailure ", "--" + statusCode + "--" + throwable.getMessage());
                showToast("错误代码:" + statusCode + "请联系客服人员");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equalsIgnoreCase("1")) {
                        // Overwrites the shown car number with each successful reply.
                        _this.setViewContent(viewsMap.get("carnumber"), response.getString("data"));
                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.net_response_dataerror));
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d(modelName + " getdata retry ", "" + retryNo + " times");
                super.onRetry(retryNo);
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Fires on every focus loss, so each time the user leaves the field a new number is
        // requested.
        if (!hasFocus) {
            getCarnumber();
        }
    }

    private Uri photoUri;
    private int choose_id;
    private DialogChooseImage dialogChooseImage;
    private List<String> typelist;
    private List<String> brandlist;
    private HashMap<String, String> filesMap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled; a cancelled pick leaves the slot as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case DialogChooseImage.CODE_ALBUM:
                    if (data != null) {
                        // The gallery result carries the picked uri; if data is null, the previous
                        // photoUri is used.
                        photoUri = data.getData();
                    }
                    loadImage(getrealPath(photoUri));
                    break;
                case DialogChooseImage.CODE_PHOTOGRAPH:
                    // The camera result reads its uri from the dialog instance created in onClick;
                    // without that instance the result is ignored.
                    if (dialogChooseImage == null) {
                        break;
                    }
                    photoUri = dialogChooseImage.getPhotoUri();
                    loadImage(getrealPath(photoUri));
                    break;
            }
        }
    }

    private void loadImage(String path) {
        ImageOpera opera = ImageOpera.getInstance(this);
        // choose_id selects the slot; any other value stores nothing.
        switch (choose_id) {
            case R.id.vehicle_add_imgtest:
                datasMap.put("imgtest", path);
                opera.loadImage("file://" + path, (ImageView) viewsMap.get("imgtest"));
                break;
            case R.id.vehicle_add_certificateimg:
                datasMap.put("certificateimg", path);
                opera.loadImage("file://" + path, (ImageView) viewsMap.get("certificateimg"));
                break;
            case R.id.vehicle_add_imgdriver:
                datasMap.put("imgdriver", path);
                opera.loadImage("file://" + path, (ImageView) viewsMap.get("imgdriver"));
                break;
        }
    }

    private String getrealPath(Uri mImageCaptureUri) {
        // Returns null when the query has no row or anything throws; the cursor is closed in
        // finally in both cases.
        String path = null;
        Cursor cursor = null;
        try {
            // 获得用户选择的图片的索引值
            cursor = getContentResolver().query(mImageCaptureUri, null, null, null, null);
            // 将光标移至开头 ，这个很重要，不小心很容易引起越界
            if (cursor.moveToFirst()) {
                // 最后根据索引值获取图片路径
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    @Override
    public boolean onLongClick(View v) {
        ImageView image = null;
        switch (v.getId()) {
            case R.id.vehicle_add_imgtest:
                // Removing the path means the next submit carries no value for this slot.
                if (datasMap.containsKey("imgtest")) {
                    datasMap.remove("imgtest");
                }
                image = (ImageView) viewsMap.get("imgtest");
                break;
            case R.id.vehicle_add_certificateimg:
                if (datasMap.containsKey("certificateimg")) {
                    datasMap.remove("certificateimg");
                }
                image = (ImageView) viewsMap.get("certificateimg");
                break;
            case R.id.vehicle_add_imgdriver:
                if (datasMap.containsKey("imgdriver")) {
                    datasMap.remove("imgdriver");
                }
                image = (ImageView) viewsMap.get("imgdriver");
                break;
        }

        // Clears only when an image is shown.
        if (image != null && image.getDrawable() != null) {
            image.setImageBitmap(null);
            image.destroyDrawingCache();
        }
        // Returning true consumes the long press, so the click listener does not also open the
        // picker.
        return true;
    }

    private void showChoiceDialog(List<String> list, final int flag) {
        // Flag 1 fills type and flag 2 fills brand, each with the item at the wheel's current
        // position.
        showSelectDiaLog(VehicleEditActivity.this, list, new OnSelectorListener() {

            @Override
            public void onSelected(WheelView datepicker) {
                switch (flag) {
                    case 1:
                        choicetype = datepicker.getAdapter().getItem(datepicker.getCurrentItem());
                        setViewContent(viewsMap.get("type"), choicetype);
                        break;
                    case 2:
                        choicebrand = datepicker.getAdapter().getItem(datepicker.getCurrentItem());
                        setViewContent(viewsMap.get("brand"), choicebrand);
                        break;
                }
            }

            // Cancelling changes nothing; the earlier choice stays shown.
            @Override
            public void onCancel() {
            }
        });
    }
}
