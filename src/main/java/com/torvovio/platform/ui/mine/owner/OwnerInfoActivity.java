/*
 * Shows the owner's profile and lets the user edit it as either an individual ("个人") or an
 * organization ("单位"), each with its own panel of fields. onCreate binds views, loads the type
 * list, wires listeners and then posts OWNER_INFO to fill the form. The right title text switches
 * between view mode ("编辑") and edit mode ("保存") through setEditable; saving validates the visible
 * panel, may first upload a newly picked license image to OWNER_INFO_LIC, and then posts
 * OWNER_UPDATEINFO. imageurl holds the image URL the server knows, license's tag holds a locally
 * picked file path, and dialogChooseImage must stay alive until onActivityResult reads its photo
 * URI.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PersonalBean;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerInfoActivity extends BaseActivity implements
        View.OnClickListener, View.OnLongClickListener {
    private TextView titleText, titleText_right;
    private LinearLayout layleft, layright;
    private LinearLayout perlinearlay, reglinearlay;
    /**
     * Starts as an empty ArrayList but initDatas replaces it with the fixed-size list from the
     * identitytype array resource; showChoiceDialog only reads it.
     */
    private List<String> typelist = new ArrayList<String>();
    private EditText owner_type, owner_company, owner_contactperson,
            owner_name, owner_phone, owner_email, owner_address,
            owner_manage_phone, owner_manage_email, owner_manage_address;
    private ImageView license;
    /**
     * Gates the owner_type picker and the license picker in onClick; only setEditable changes it.
     */
    private boolean isEditable = false;
    /**
     * Kept as a field, not a local, because onActivityResult needs the photo URI of the dialog
     * opened by the last license click.
     */
    private DialogChooseImage dialogChooseImage;
    private Button personalbtn,regionalbtn;
    /**
     * Image URL last received from OWNER_INFO for an organization, or "0" when that response had
     * an empty value; it stays null for an individual or before the response, and regionalSubmit
     * treats null as no license chosen.
     */
    private String imageurl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initDatas and setListener, because both dereference the views
        // it looks up; requestData runs last so its callbacks find the views already bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_owner_info);
        initView();
        initDatas();
        setListener();

        requestData();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title);
        titleText_right = (TextView) findViewById(R.id.title_right);
        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        layright = (LinearLayout) findViewById(R.id.titlelay_right);

        perlinearlay = (LinearLayout) findViewById(R.id.personal);
        reglinearlay = (LinearLayout) findViewById(R.id.regional);

        owner_type = (EditText) findViewById(R.id.owner_type);
        owner_company = (EditText) findViewById(R.id.owner_company);
        owner_contactperson = (EditText) findViewById(R.id.owner_contactperson);
        owner_name = (EditText) findViewById(R.id.owner_name);
        owner_phone = (EditText) findViewById(R.id.owner_phone);
        owner_email = (EditText) findViewById(R.id.owner_email);
        owner_address = (EditText) findViewById(R.id.owner_address);
        owner_manage_phone = (EditText) findViewById(R.id.owner_manage_phone);
        owner_manage_email = (EditText) findViewById(R.id.owner_manage_email);
        owner_manage_address = (EditText) findViewById(R.id.owner_manage_address);

        license = (ImageView) findViewById(R.id.license);

        personalbtn = (Button) findViewById(R.id.personalbtn);
        regionalbtn = (Button) findViewById(R.id.regionalbtn);
    }

    private void setListener() {
        layleft.setOnClickListener(this);
        layright.setOnClickListener(this);
        owner_type.setOnClickListener(this);
        license.setOnClickListener(this);
        license.setOnLongClickListener(this);
        personalbtn.setOnClickListener(this);
        regionalbtn.setOnClickListener(this);
    }

    private void initDatas() {
        // The right title text is more than a label: onClick compares it with "编辑" to decide
        // between entering edit mode and submitting.
        titleText.setText("信息设置");
        titleText_right.setText("编辑");
        typelist = Arrays.asList(getResources()
                .getStringArray(R.array.identitytype));
    }

    private void requestData() {
        RequestParams rp = new RequestParams();
        // The user id comes from the cached PersonalBean provided by BaseActivity, so that cache
        // must be filled before this screen opens.
        rp.put("user_id", getPersonalInfo().getUserId());
        HttpUtil.post(constants.OWNER_INFO, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // onStart and onFinish pair the loading dialog, so it closes on both
                        // success and failure.
                        showLoadDialog("正在获取个人设置。。。");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        closeLoadDialog();
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        showToast("获取数据失败");
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // Only status "1" counts as success; any other value shows the failure
                            // toast, and a missing key throws JSONException, which the catch below
                            // turns into the same toast.
                            if (response.getString("status").equals("1")) {
                                // The data field is a JSON object encoded as a string, so it is
                                // parsed a second time here; an empty data field leaves the form
                                // untouched with no message.
                                if (!Utils.isEmpty(response.getString("data"))){
                                    JSONObject obj = new JSONObject(response.getString("data"));
                                    // The merchar value picks which panel is visible and which
                                    // fields are filled; a value other than "个人" or "单位", or no
                                    // merchar key, leaves both panels in their layout state.
                                    if (obj.has("merchar")&&"个人".equals(obj.getString("merchar"))){
                                        perlinearlay.setVisibility(View.VISIBLE);
                                        reglinearlay.setVisibility(View.GONE);
                                        owner_type.setText("个人");
                                        // getString throws when a key is absent, so a response
                                        // without any of these fields stops filling midway and
                                        // shows the failure toast.
                                        owner_name.setText(obj.getString("username")+"");
                                        owner_phone.setText(obj.getString("tel")+"");
                                        owner_email.setText(obj.getString("email")+"");
                                        owner_address.setText(obj.getString("address")+"");
                                    }else if (obj.has("merchar")&&"单位".equals(obj.getString("merchar"))){
                                        perlinearlay.setVisibility(View.GONE);
                                        reglinearlay.setVisibility(View.VISIBLE);
                                        owner_type.setText("单位");
                                        owner_company.setText(obj.getString("company")+"");
                                        owner_contactperson.setText(obj.getString("username")+"");
                                        owner_manage_phone.setText(obj.getString("tel")+"");
                                        owner_manage_email.setText(obj.getString("email")+"");
                                        owner_manage_address.setText(obj.getString("address")+"");
                                        // The bussiness field carries the license image URL; when
                                        // Utils.isEmpty reports it empty, imageurl becomes "0",
                                        // which is non-null and therefore passes the license check
                                        // in regionalSubmit.
                                        if (!Utils.isEmpty(obj.getString("bussiness"))){
                                            ImageOpera.getInstance(OwnerInfoActivity.this).loadImage(obj.getString("bussiness"),license);
                                            imageurl =obj.getString("bussiness");
                                        }else{
                                            imageurl ="0";
                                        }

                                    }
                                }
                            } else {
                                showToast("获取数据失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("获取数据失败");
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        Log.d("rentin sendmessage retry ", retryNo
                                + " times");
                        super.onRetry(retryNo);
                    }

                });
    }

    /**
     * Sends the visible panel's fields to OWNER_UPDATEINFO. newurl is the license URL to store:
     * personSubmit passes "", regionalSubmit passes imageurl, and uploadFile passes the URL
     * returned by the upload.
     */
    protected void updateInfo(String newurl) {
        RequestParams rp = new RequestParams();
        rp.put("user_id", getPersonalInfo().getUserId());
        // Any type text other than "个人", including empty text, takes the organization branch, so
        // the organization fields are sent.
        if ("个人".equals(owner_type.getText().toString().trim())){
            rp.put("merchar",owner_type.getText().toString().trim());
            rp.put("username",owner_name.getText().toString().trim());
            rp.put("tel",owner_phone.getText().toString().trim());
            rp.put("email",owner_email.getText().toString().trim());
            rp.put("address",owner_address.getText().toString().trim());
            // An individual always sends "0" for bussiness, whatever license URL was loaded
            // before.
            rp.put("bussiness", "0");
        }else{
            rp.put("merchar",owner_type.getText().toString().trim());
            rp.put("company",owner_company.getText().toString().trim());
            rp.put("username",owner_contactperson.getText().toString().trim());
            rp.put("tel",owner_manage_phone.getText().toString().trim());
            rp.put("email",owner_manage_email.getText().toString().trim());
            rp.put("address",owner_manage_address.getText().toString().trim());
            // With no new URL the previously loaded imageurl is resent; if that is still null,
            // RequestParams receives a null value for this key.
            if (Utils.isEmpty(newurl)){
                rp.put("bussiness", imageurl);
            }else{
                rp.put("bussiness",newurl);
            }

        }
        HttpUtil.post(constants.OWNER_UPDATEINFO, rp,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadDialog("正在修改，请稍候。。。");
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        closeLoadDialog();
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        showToast("修改信息失败");
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            if (response.getString("status").equals("1")) {
                                showToast("修改信息成功");
                                // On success the screen goes back to view mode, and only the
                                // merchant type is written back into the cached PersonalBean; the
                                // other edited fields are not copied into it.
                                setEditable(false);
                                PersonalBean bean = getPersonalInfo();
                                bean.setMerchant(owner_type.getText().toString().trim());
                                setPersonalfo(bean);
                            } else {
                                showToast("修改信息失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("修改信息失败");
                        }
                        super.onSuccess(statusCode, headers, response);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        Log.d("rentin sendmessage retry ", retryNo
                                + " times");
                        super.onRetry(retryNo);
                    }

                });

    }

    /**
     * All click listeners registered in setListener end up here, dispatched by view id; ids not
     * listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.owner_type:
                if (isEditable) {
                    // The picker opens only in edit mode, so in view mode a tap on the type field
                    // does nothing.
                    showChoiceDialog(typelist);
                }
                break;
            case R.id.personalbtn:
                personSubmit();
                break;
            case R.id.license:
                // In edit mode a tap opens a fresh image source dialog, replacing any earlier one;
                // in view mode it opens the stored image in full only if imageurl is not empty.
                if (isEditable) {
                    dialogChooseImage = new DialogChooseImage(
                            OwnerInfoActivity.this);
                    dialogChooseImage.show();
                } else if (!Utils.isEmpty(imageurl)) {
                    showImageDetail(imageurl);
                }
                break;
            case R.id.regionalbtn:
                regionalSubmit();
                break;
            case R.id.titlelay_left:
                finish();
                break;
            case R.id.titlelay_right:
                // "编辑" means view mode, so the tap switches to edit mode; any other text ("保存",
                // set by setEditable) submits through the validator that matches the type text
                // shown.
                if ("编辑".equals(titleText_right.getText().toString().trim())) {
                    setEditable(true);
                } else {
                    if ("个人".equals(owner_type.getText().toString().trim())){
                        personSubmit();
                    }else{
                        regionalSubmit();
                    }
                }
                break;
        }
    }

    /**
     * Checks the organization fields in a fixed order and stops at the first failure with a toast:
     * company up to 20 characters, contact up to 10, a required mobile number, an optional but
     * well-formed email, an address up to 30. Example: a 25-character company name fails at the
     * second check and nothing is sent.
     */
    private void regionalSubmit(){
        if (Utils.isEmpty(owner_company.getText().toString().trim())) {
            showToast("请填写公司名称");
        }else if(owner_company.getText().toString().trim().length() > 20){
            showToast("公司名称不超过20个字");
        } else if (Utils.isEmpty(owner_contactperson.getText().toString()
                .trim())) {
            showToast("请填写联系人");
        }else if(owner_contactperson.getText().toString().trim().length() > 10){
            showToast("联系人不超过10个字");
        } else if (Utils.isEmpty(owner_manage_phone.getText().toString().trim())) {
            showToast("请填写联系电话");
        } else if (!Utils.isMobileNO(owner_manage_phone.getText()
                .toString().trim())) {
            showToast("请输入正确手机号码");
        } else if (!Utils.isEmpty(owner_manage_email.getText().toString()
                .trim())
                && !Utils.isMail(owner_manage_email.getText().toString()
                .trim())) {
            showToast("请输入正确邮箱");
        } else if (Utils.isEmpty(owner_manage_address.getText().toString()
                .trim())) {
            showToast("请填写地址");
        } else if(owner_manage_address.getText().toString().trim().length() > 30){
            showToast("地址不超过30个字");
        }else if (license.getTag() != null
                && !Utils.isEmpty(license.getTag().toString())) {
            try {
                uploadFile(license.getTag().toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Reached when RequestParams.put in uploadFile cannot find the file at the tagged
                // path.
                showToast("找不到该图片，请重新选择");
            }
        } else if (imageurl==null) {
            showToast("请选择营业执照 ");
        } else {
            updateInfo(imageurl);
        }
    }

    /**
     * Checks the individual fields in order and stops at the first failure: a type must be chosen,
     * name up to 10 characters, a required mobile number, an optional but well-formed email, an
     * address up to 30; no license is involved, so updateInfo gets an empty URL.
     */
    private void personSubmit(){
        if (Utils.isEmpty(owner_type.getText().toString().trim())) {
            showToast("请选择类别");
        }else if (Utils.isEmpty(owner_name.getText().toString().trim())) {
            showToast("请填写个人姓名");
        }else if(owner_name.getText().toString().trim().length() > 10){
            showToast("个人姓名不超过10个字");
        } else if (Utils.isEmpty(owner_phone.getText().toString().trim())) {
            showToast("请填写联系电话");
        } else if (!Utils.isMobileNO(owner_phone.getText()
                .toString().trim())) {
            showToast("请输入正确手机号码");
        } else if (!Utils.isEmpty(owner_email.getText().toString()
                .trim())
                && !Utils.isMail(owner_email.getText().toString()
                .trim())) {
            showToast("请输入正确邮箱");
        } else if (Utils.isEmpty(owner_address.getText().toString()
                .trim())) {
            showToast("请填写地址");
        } else if(owner_address.getText().toString().trim().length() > 30){
            showToast("地址不超过30个字");
        }else{
            updateInfo("");
        }
    }

    /**
     * Uploads the file whose path is held in the license tag, sending the current imageurl (or "0"
     * when Utils.isEmpty reports it empty) as fileurl. This request shows no loading dialog of its
     * own; the dialog appears once updateInfo starts.
     */
    private void uploadFile(String path) throws FileNotFoundException {
        RequestParams rp = new RequestParams();
        File file = new File(license.getTag().toString());
        // RequestParams.put throws FileNotFoundException when the file is missing, and the
        // exception propagates to regionalSubmit.
        rp.put("file", file);
        rp.put("fileurl",Utils.isEmpty(imageurl)?"0":imageurl);
        HttpUtil.post(constants.OWNER_INFO_LIC,rp,  new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                showToast("上传营业执照失败");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    if (response.getString("status").equals("1")) {
                        // The URL returned in data is passed straight to updateInfo, which chains
                        // the profile save onto the upload; an empty data field ends the flow with
                        // no toast and no save.
                        if (!Utils.isEmpty(response.getString("data"))) {
                            updateInfo(response.getString("data"));
                        }
                    } else {
                        showToast("上传营业执照失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("上传营业执照失败");
                }
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onRetry(int retryNo) {
                Log.d("rentin sendmessage retry ", retryNo + " times");
                super.onRetry(retryNo);
            }

        });
    }

    @Override
    public boolean onLongClick(View v) {
        license.setImageResource(0);
        license.setTag(null);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, such as the user backing out of the picker, leave the
        // license view and tag unchanged.
        if (resultCode == Activity.RESULT_OK) {
            String picPath = null;
            switch (requestCode) {
                // For an album pick the chosen image's URI arrives in the result intent, and
                // ImageOpera turns it into a file path.
                case DialogChooseImage.CODE_ALBUM:
                    picPath = ImageOpera.getImageAbsolutePath(this,
                            data.getData());
                    break;
                // This path comes from the URI held by dialogChooseImage, the dialog created by
                // the last license click in edit mode.
                case DialogChooseImage.CODE_PHOTOGRAPH:
                    if (dialogChooseImage == null) {
                        break;
                    }
                    picPath = ImageOpera.getImageAbsolutePath(this,
                            dialogChooseImage.getPhotoUri());
                    break;
            }
            // picPath stays null for any other request code, or when no path can be resolved, and
            // then only the toast is shown.
            if (!Utils.isEmpty(picPath)) {
                license.setTag(picPath);
                ImageOpera.getInstance(this)
                        .loadImage("file://" + picPath, license);
            } else {
                showToast("图片路径异常");
            }
        }
    }

    private void showChoiceDialog(List<String> mlist) {

        // The wheel selector lists the identity types; choosing one sets the type text and shows
        // the matching panel, so the type text decides which submit path and which fields
        // updateInfo uses. Cancelling keeps the previous type.
        showSelectDiaLog(this, mlist, new OnSelectorListener() {
            @Override
            public void onSelected(WheelView wheelView) {
                String type = wheelView
                        .getAdapter().getItem(
                                wheelView.getCurrentItem());
                owner_type.setText(type);
                // Any selection other than "个人" shows the organization panel.
                if ("个人".equals(type)) {
                    perlinearlay.setVisibility(View.VISIBLE);
                    reglinearlay.setVisibility(View.GONE);
                } else {
                    perlinearlay.setVisibility(View.GONE);
                    reglinearlay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @SuppressLint("NewApi")
    private void setEditable(boolean isEdit) {
        isEditable = isEdit;
        if (isEdit) {
            titleText_right.setText("保存");

            // 设置所有的输入框背景为可编辑样式
            owner_type.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            // The right-hand choice icon shows that owner_type is a picker in edit mode; view mode
            // removes it.
            owner_type.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources().getDrawable(
                            R.drawable.choice_icon_normal),
                    null);
            owner_type.setEnabled(true);

            owner_company.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_company.setEnabled(true);
            owner_contactperson.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_contactperson.setEnabled(true);
            owner_manage_phone.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_manage_phone.setEnabled(true);
            owner_manage_email.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_manage_email.setEnabled(true);
            owner_manage_address.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_manage_address.setEnabled(true);

            // In edit mode an empty imageurl shows a tap-to-choose placeholder; otherwise the
            // stored image is reloaded, which also replaces any locally picked preview, although
            // the license tag keeps that path.
            license.setClickable(true);
            if(Utils.isEmpty(imageurl)){
                license.setImageResource(R.drawable.phone_click);
            }else{
                ImageOpera.getInstance(this).loadImage(imageurl,license);
            }

            owner_name.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_name.setEnabled(true);
            owner_phone.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_phone.setEnabled(true);
            owner_email.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_email.setEnabled(true);
            owner_address.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner));
            owner_address.setEnabled(true);
        } else {
            titleText_right.setText("编辑");

            // 设置所有的输入框背景为不可编辑样式
            owner_type.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_type.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null);
            owner_type.setEnabled(false);

            owner_company.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_company.setEnabled(false);
            owner_contactperson.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_contactperson.setEnabled(false);
            owner_manage_phone.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_manage_phone.setEnabled(false);
            owner_manage_email.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_manage_email.setEnabled(false);
            owner_manage_address.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_manage_address.setEnabled(false);

            owner_name.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_name.setEnabled(false);
            owner_phone.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_phone.setEnabled(false);
            owner_email.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_email.setEnabled(false);
            owner_address.setBackground(getResources().getDrawable(
                    R.drawable.shape_text_roundcorner_gray1));
            owner_address.setEnabled(false);

            // View mode shows a default image when there is no stored URL; the "0" value is not
            // treated as empty here unless Utils.isEmpty says so, and in that case it is handed to
            // the image loader.
            license.setClickable(false);
            if(Utils.isEmpty(imageurl)){
                license.setImageResource(R.drawable.img_image_default);
            }else{
                ImageOpera.getInstance(this).loadImage(imageurl,license);
            }
        }
    }
}
