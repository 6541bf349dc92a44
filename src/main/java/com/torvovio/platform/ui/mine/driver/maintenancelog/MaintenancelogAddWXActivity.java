/*
 * Runs the form for adding a repair record for a vehicle, filling it from a "vehicleData" intent
 * extra and sending it with any attached photos. Views are indexed once by id and by tag, and the
 * tag of each tagged view is the request parameter name its content is sent under. On submit,
 * getDatas validates the form and fills datasMap, sendImages uploads the photos first, and
 * mHandler continues with sendDatas when the upload reports back. The final post's result, message
 * 8001, closes the screen. isSubmit stays set from the submit click until one of these results
 * arrives, which blocks a second submit.
 */
package com.torvovio.platform.ui.mine.driver.maintenancelog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.SimpleImageGridViewAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.datetime.OnOkSelectorListener;
import com.torvovio.platform.view.datetime.WheelMain;
import com.tencent.open.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class MaintenancelogAddWXActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Explicit reference to this activity, used inside the anonymous handler and when creating
     * HttpClientTask, where a bare this would not be the activity.
     */
    private MaintenancelogAddWXActivity _this = MaintenancelogAddWXActivity.this;

    private String title = "维修记录";
    private String title_right = "";

    /**
     * Endpoint that sendDatas posts the collected form parameters to.
     */
    private String SENDDATA_URL = constants.DRIVER_MANTAINCELOG_EDIT;


    /**
     * Set by sendImages on every submit, and read by sendDatas to decide whether it must wait for
     * the photo upload result.
     */
    private boolean isNeedImageWX = true;
    /**
     * Gates the checks in checkData for the maintenance section (repairer, phone, start and end
     * time, content). It starts true and the add button also sets it true.
     */
    private boolean isNeedWX = true;

    /**
     * Guard against double submission, cleared on success and on every failure branch in mHandler.
     */
    private boolean isSubmit = false;

    private Map<String, View> tagViewsMap;
    private Map<Integer, View> idViewsMap;

    /**
     * Request parameters for the final post. getDatas rebuilds it on each submit, and the handler
     * adds upload results to it before calling sendDatas.
     */
    private HashMap<String, String> datasMap;
    /**
     * Vehicle fields passed in by the caller and used only to prefill the tagged views.
     */
    private HashMap<String, String> vehicleData;

    private String user_id;


    /**
     * Photo paths shared with imageAdapterWX. The literal "default" marks a placeholder slot
     * rather than a real file.
     */
    private List<String> imagePathListWX;

    private SimpleImageGridViewAdapter imageAdapterWX;

    private LinearLayout partLayout;
    private ArrayList<View> partViewsList;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8001://添加维修记录
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        isSubmit = false;
                        closeLoadDialog();
                        _this.showToast("添加成功");
                        // RESULT_OK tells the caller that a record was added.
                        setResult(RESULT_OK);
                        _this.finish();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
                case 8008://附件上传结束
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        datasMap.put("annexadded", msg.obj.toString());
                        sendDatas();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
                case 8009://添加维修记录图片结束
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        // The upload returns a string that is stored as repairannexadded. That
                        // makes sendDatas' gate pass even though isNeedImageWX is true.
                        datasMap.put("repairannexadded", msg.obj.toString());
                        sendDatas();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;


                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_weixiu_add_wx);

        // Order matters: initDatas and showVehicleData look views up in the maps that initViews
        // builds.
        initViews();
        initDatas();
        initListeners();

    }

    private void initDatas() {
        setViewContent(idViewsMap.get(R.id.title), title);
        setViewContent(idViewsMap.get(R.id.title_right), title_right);

        partLayout = (LinearLayout) idViewsMap.get(R.id.add_parts_layout);
        partViewsList = new ArrayList<>();
        user_id = getLoginUserId();
        datasMap = new HashMap<String, String>();

        vehicleData = (HashMap<String, String>) getIntent().getSerializableExtra("vehicleData");

        imagePathListWX = new ArrayList<String>();

        imageAdapterWX = new SimpleImageGridViewAdapter(this, imagePathListWX);
        imageAdapterWX.setCurrentStates(SimpleImageGridViewAdapter.STATES_ADD);
        // The photo grid accepts at most six images.
        imageAdapterWX.setMaxNumber(6);
        ((GridView) idViewsMap.get(R.id.repairannexadded)).setAdapter(imageAdapterWX);
        showVehicleData();
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        idViewsMap = new HashMap<Integer, View>();
        tagViewsMap = new HashMap<String, View>();
        List<View> list = getAllChildViews();
        for (View view : list) {
            // Only views with a real id (NO_ID is -1) are indexed. Every such Button, including
            // submit, is routed to onClick here.
            if (view.getId() > View.NO_ID) {
                idViewsMap.put(view.getId(), view);
                if (view instanceof Button) {
                    view.setOnClickListener(this);
                }
            }
            // Tag strings become parameter names in getDatas and keys matched against vehicleData
            // in showVehicleData.
            if (view.getTag() != null) {
                tagViewsMap.put(view.getTag().toString(), view);
            }
        }
    }

    private void initListeners() {
        idViewsMap.get(R.id.titlelay_left).setOnClickListener(this);

        idViewsMap.get(R.id.weixiu_add_maintenancedatestart).setOnClickListener(this);
        idViewsMap.get(R.id.weixiu_add_maintenancedateend).setOnClickListener(this);
        idViewsMap.get(R.id.add_parts_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Validation runs before the duplicate check, so an invalid form only shows its
                // field error.
                if (getDatas()) {
                    if (!isSubmit) {
                        isSubmit = true;
                        showLoadDialog("正在提交...");
                        // Starts the submit chain. sendImages either uploads and waits for message
                        // 8009, or calls sendDatas directly.
                        sendImages();
                    } else
                        showToast("不能重复提交");
                }
                break;
            case R.id.weixiu_add_addrress:
                showChoiceSiteDialog((TextView) v);
                break;
            case R.id.weixiu_add_repairdate:
                showDateChoiceDialog((TextView) v);
                break;
            case R.id.weixiu_add_addbutton:
                isNeedWX = true;
                idViewsMap.get(R.id.weixiu_add_addlayout).setVisibility(View.GONE);
                idViewsMap.get(R.id.weixiu_add_model).setVisibility(View.VISIBLE);
                break;
            case R.id.weixiu_add_maintenancedatestart:

            // Both the start and end fields share the month-day-hour picker through the
            // fall-through above.
            case R.id.weixiu_add_maintenancedateend:
                showDateAndHourChoiceDialog((TextView) v);
                break;
            case R.id.add_parts_button:
                addPartItem();
                break;
            case R.id.part_delete:
                deletePartItem(v);
                break;

            case R.id.titlelay_left:
                finish();
                break;
        }
    }

    @SuppressLint("NewApi")
    private void deletePartItem(View v) {
        // The delete button sits directly inside its part row, so removing its parent removes the
        // whole row from partLayout.
        partLayout.removeView((View) v.getParent());
    }

    @SuppressLint("NewApi")
    private void addPartItem() {
        idViewsMap.get(R.id.add_parts_tablerow).setVisibility(View.VISIBLE);
        // Each inflated row gets its own delete listener. getParts later reads its part_name and
        // part_number fields.
        View view = getLayoutInflater().inflate(R.layout.item_driver_weixiu_part, null);
        view.findViewById(R.id.part_delete).setOnClickListener(this);
        partLayout.addView(view);
    }

    // 添加维修记录图片
    private void sendImages() {
        // Uploads only when the first slot holds a real path. For example, ["a.jpg","default"] is
        // copied, its trailing placeholder is dropped and ["a.jpg"] is uploaded. ["default"] or an
        // empty list skips the upload.
        if (imagePathListWX.size() > 0 && !"default".equalsIgnoreCase(imagePathListWX.get(0))) {
            isNeedImageWX = true;
            ArrayList<String> newlist1 = new ArrayList<String>();
            newlist1.addAll(imagePathListWX);
            if ("default".equals(newlist1.get(newlist1.size() - 1))) {
                newlist1.remove(newlist1.size() - 1);
            }
            new HttpClientTask(_this, mHandler).postImageList(constants.SINGLEIMG_UPLOAD, newlist1,
                    8009);
        } else {
            isNeedImageWX = false;
        }
        if (!isNeedImageWX) {
            sendDatas();
        }
    }

    private void sendDatas() {
        // Posts only when no upload is pending or its result has already been stored. A call made
        // before the upload finishes therefore sends nothing.
        if (!isNeedImageWX || datasMap.containsKey("repairannexadded")) {
            new HttpClientTask(_this, mHandler).postData(SENDDATA_URL, datasMap,
                    8001);
        }

    }

    private boolean getDatas() {
        if (!Utils.isEmpty(user_id)) {
            // 总成件更换情况
            String parts = getParts();
            datasMap.clear();
            datasMap.put("replacementparts", parts);

            datasMap.put("maintenance_id", getIntent().getStringExtra("maintenance_id"));

            Iterator<Entry<String, View>> iterator = tagViewsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, View> entry = iterator.next();
                View view = entry.getValue();
                String content = getViewContent(view);

                // Stops at the first field that fails, and checkData has already shown its toast.
                // Tags are visited in HashMap order, so which error appears first among several
                // invalid fields is not fixed.
                if (checkData(entry.getKey(), content)) {
                    datasMap.put(entry.getKey(), content);
                } else {
                    return false;
                }
            }
            return true;
        } else
            showToast("非法用户,禁止操作");
        return false;
    }

    // 总成件更换情况
    private String getParts() {
        // Joins rows as name, count and the 个 suffix, separated by commas. For example, rows
        // (filter, 2) and (belt, 1) give "filter2个,belt1个". A row with either field empty is
        // skipped.
        StringBuilder ab = new StringBuilder("");
        int num = partLayout.getChildCount();
        for (int i = 0; i < num; i++) {
            View view = partLayout.getChildAt(i);
            String partName = ((EditText) view.findViewById(R.id.part_name)).getText().toString();
            String partNum = ((EditText) view.findViewById(R.id.part_number)).getText().toString();
            if (!Utils.isEmpty(partName) && !Utils.isEmpty(partNum)) {
                ab.append(partName + partNum + "个,");
            }
        }
        if (ab.length() > 0) {
            // Drops the trailing comma. When no row qualifies, the result is "".
            ab.deleteCharAt(ab.length() - 1);
        }
        return ab.toString();
    }

    private void showVehicleData() {
        // Copies each non-empty vehicle value into the view carrying the same tag. Keys with no
        // matching view are only logged.
        Iterator<Entry<String, String>> iterator = vehicleData.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            if (!Util.isEmpty(entry.getValue())) {
                if (tagViewsMap.containsKey(entry.getKey())) {
                    View view = tagViewsMap.get(entry.getKey());
                    // createdate is reformatted to yyyy-MM-dd before display, while other values
                    // are shown as given.
                    if ("createdate".equalsIgnoreCase(entry.getKey())) {
                        setViewContent(view,
                                DateUtils.getStringByFormat(entry.getValue(), "yyyy-MM-dd"));
                    } else
                        setViewContent(view, entry.getValue());
                } else {
                    Log.d("showData", "data---" + entry.getKey() + "----  not  use");
                }
            }
        }
    }

    // 显示地址选择
    private void showChoiceSiteDialog(final View mView) {
        showSelectDiaLog(this, new OnSelectorListener() {
            @Override
            public void onSelected(WheelCitys wheelCitys) {
                // Province and city names are joined with no separator.
                String choiceaddress = wheelCitys.getmCurrentProviceName() + wheelCitys.getmCurrentCityName();
                setViewContent(mView, choiceaddress);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // 显示时间选择框
    private void showDateChoiceDialog(TextView textView) {
        // TimeSelectorListener writes the picked year-month-day date back into the tapped field.
        showWheelDiaLog("", this, WheelMain.TYPE_YYMMDD, null, Utils.getCurrentDateTime(), null,
                new TimeSelectorListener(textView));

    }

    // 显示时间选择框
    private void showDateAndHourChoiceDialog(TextView textView) {
        // Same dialog, in month-day-hour mode, with the current date-time passed in a different
        // argument slot.
        showWheelDiaLog("", this, WheelMain.TYPE_MMDDHH, null, null, Utils.getCurrentDateTime(),
                new DateAndHourSelectorListener(textView));

    }

    // 显示时间选择框
    private void showTimeChoiceDialog(final TextView textView) {
        showWheelDiaLog("", this, WheelMain.TYPE_HHmm, null, null, null, new OnOkSelectorListener() {
            @Override
            public void onOkSelector(WheelMain wheelMain) {
                String time = wheelMain.getTime(WheelMain.TYPE_HHmm);
                setViewContent(textView, time);
            }
        });
    }

    /**
     * Despite its name, it writes the picked value in TYPE_YYMMDD form, a date rather than a time.
     */
    private class TimeSelectorListener implements OnOkSelectorListener {
        private TextView mTextView;

        public TimeSelectorListener(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onOkSelector(WheelMain wheelMain) {
            String date = wheelMain.getTime(WheelMain.TYPE_YYMMDD);
            setViewContent(mTextView, date);
        }
    }

    private class DateAndHourSelectorListener implements OnOkSelectorListener {
        private TextView mTextView;

        public DateAndHourSelectorListener(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onOkSelector(WheelMain wheelMain) {
            // Turns a dash-and-space value into Chinese units. For example, "05-12 14" becomes
            // "05-12 14时", then "05月12 14时", then "05月12日14时".
            String date = wheelMain.getTime(WheelMain.TYPE_MMDDHH) + "时";
            date = date.replace("-", "月").replace(" ", "日");
            setViewContent(mTextView, date);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the camera or the multi-image picker started through the grid's
        // adapter. Any other request code leaves pathList null, which is still passed to the
        // adapter.
        if (resultCode == RESULT_OK) {
            ArrayList<String> pathList = null;
            GridView gridView = (GridView) idViewsMap.get(R.id.repairannexadded);
            switch (requestCode) {
                case DialogMutiChooseImage.CODE_PHOTOGRAPH://拍照上传,点击拍照回调
                {
                    // The camera result carries no path, so the file location comes from the Uri
                    // the adapter kept when it launched the camera.
                    Uri photoUri = ((SimpleImageGridViewAdapter) gridView.getAdapter()).getPhotoUri();
                    String picPath = ImageOpera.getImageAbsolutePath(this, photoUri);

                    pathList = new ArrayList<String>();
                    pathList.add(picPath);
                }
                break;
                case DialogMutiChooseImage.CODE_MUTICHOOSE:// 拍照上传,选择多张照片
                    if (data != null) {
                        pathList = (ArrayList<String>) data
                                .getSerializableExtra("pathlist");
                    }

                    break;
            }

            // Results go to the static currentAdapter, which is whichever image adapter last
            // opened the chooser, not necessarily imageAdapterWX.
            if (SimpleImageGridViewAdapter.currentAdapter != null) {
                SimpleImageGridViewAdapter.currentAdapter.onDialogChooseImageBack(pathList);
            }
            // Moves focus to the photo grid after the images come back.
            gridView.setFocusable(true);
            gridView.requestFocus();
        }
    }


    // 检查单个数据的合法性
    private boolean checkData(String tag, String content) {
        // 维修信息
        if ("repairperson".equalsIgnoreCase(tag)) {
            // Returns false and shows a toast when a known tag's content breaks its rule. Tags
            // with no rule below always pass.
            if (Utils.isEmpty(content)) {
                showToast("请填写报修人");
                return false;
            } else if (content.length() > 10) {
                showToast("报修人不超过10个字");
                return false;
            }
        }
        if ("repairdate".equalsIgnoreCase(tag)) {
            if (Utils.isEmpty(content)) {
                showToast("请选择报修时间");
                return false;
            }
        } else if ("maintenancedate".equalsIgnoreCase(tag)) {
            if (Utils.isEmpty(content)) {
                showToast("请填写所在地");
                return false;
            }
        } else if ("reportdescription".equalsIgnoreCase(tag)) {// 报修描述
            // The report description may be empty and is limited to 50 characters.
            if (content.length() > 50) {
                showToast("报修描述不超过50个字");
                return false;
            }
        }
        // 维修信息和维修反馈
        if (isNeedWX && "maintenanceman".equalsIgnoreCase(tag)) {
            if (Utils.isEmpty(content)) {
                showToast("请填写维修人");
                return false;
            } else if (content.length() > 10) {
                showToast("维修人不超过10个字");
                return false;
            }
        }
        // The phone is required and must pass Utils.isMobileNO.
        if (isNeedWX && "contactphone".equalsIgnoreCase(tag)) {
            if (Utils.isEmpty(content)) {
                showToast("请填写联系电话");
                return false;
            } else if (!Utils.isMobileNO(content)) {
                showToast("请输入正确的手机号码");
                return false;
            }
        }
        // Both the start and end of the maintenance time are required when isNeedWX is set.
        if (isNeedWX && ("maintenancedatestart".equalsIgnoreCase(tag)
                || "maintenancedateend".equalsIgnoreCase(tag))) {
            if (Utils.isEmpty(content)) {
                showToast("请选择维修时间");
                return false;
            }
        } else if (isNeedWX && "maintenancecontent".equalsIgnoreCase(tag)) {//维修内容
            // Maintenance content may be empty and is limited to 50 characters.
            if (content.length() > 50) {
                showToast("维修内容不超过50个字");
                return false;
            }
        }
        return true;
    }
}
