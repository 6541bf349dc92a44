/*
 * Shows one rental-wanted listing. The id passed as the "findrentid" extra is sent to the details
 * endpoint, and the returned data object is flattened into a string map and written into views
 * matched by naming convention. Each key is looked up as an R.id field named modelName plus the
 * key, and the view stored under that id gets either text or an image. The share button uses the
 * loaded title and shareurl, so it works only after a successful reply.
 */
package com.torvovio.platform.ui.home.rentout;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShareDialog;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.JSONUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RentoutDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftTitleView;
    private TextView titleView;
    private TextView rightTitleView;
    private LinearLayout rightlay;

    private String findrentid;
    /**
     * Holds the loaded listing and stays null until a successful reply; the share button checks
     * for that.
     */
    private HashMap<String,String> datasMap;
    /**
     * Views keyed by resource id, filled by getViewsByIds from modelName; showNetData picks views
     * from it by the id that reflection resolves.
     */
    private HashMap<Integer,View> viewsMap;
    private String modelName="rentout_details_";
    /**
     * Taken from the "callFlags" extra; the value "manager" keeps the phone number unmasked for
     * closed deals.
     */
    private String callFlags;

    Tencent mTencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rentout_details);
        initViews();
        initDatas();
    }

    private void initDatas() {
        titleView.setText("信息详情");
        rightTitleView.setText("分享");
        rightTitleView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.icon_fenxiang), null,null,null);

        callFlags=getIntent().getStringExtra("callFlags");
        findrentid=getIntent().getStringExtra("findrentid");
        getDatas();

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                getApplicationContext());
    }

    private void initViews() {
        titleView=(TextView) findViewById(R.id.title);
        rightTitleView=(TextView) findViewById(R.id.title_right);
        rightlay=(LinearLayout) findViewById(R.id.titlelay_right);
        viewsMap=getViewsByIds(this,modelName);
        findViewById(R.id.titlelay_left).setOnClickListener(this);
        rightlay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                this.finish();
                break;
            case R.id.titlelay_right:
                // Sharing needs both a loaded listing and a non-empty shareurl; tapping before the
                // reply arrives only shows the failure toast.
                if(datasMap!=null&&!Utils.isEmpty(datasMap.get("shareurl"))){
                    ShareDialog dialog=new ShareDialog(this,mTencent,datasMap.get("title"),"","",datasMap.get("shareurl"));
                    dialog.show();
                }else{
                    showToast("找不到分享链接，分享失败");
                }
                break;
            default:
                break;
        }
    }
    /**
     * 从服务器获取信息
     */
    private void getDatas() {
        RequestParams params=new RequestParams(
                "findrentid",findrentid);

        // onStart shows the loading dialog and onFinish closes it, so the dialog stays up for the
        // whole request.
        HttpUtil.get(constants.RENTOUT_DETAILS, params, new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.e(modelName+" getdata onfailure ", "--"+statusCode+"--"+throwable.getMessage());
                showToast("错误代码:"+statusCode+"请联系客服人员");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                try {
                    // The status is compared ignoring case; only "1" fills the screen, and any
                    // other value shows the server's msg.
                    if("1".equalsIgnoreCase(response.getString("status")))
                        showNetData(response.getJSONObject("data"));
                    else{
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
                Log.d(modelName+" getdata retry ", retryNo+" times");
                super.onRetry(retryNo);
            }

            @Override
            public void onStart() {
                showLoadDialog("正在加载...");
                super.onStart();
            }

            @Override
            public void onFinish() {
                closeLoadDialog();
                super.onFinish();
            }

        });

    }

    private void showNetData(JSONObject data){
        datasMap=JSONUtils.JSONObjet2Map(data);
        ImageOpera opera=ImageOpera.getInstance(this);
        for (Map.Entry<String, String> entry : datasMap.entrySet()) {

            // For a deal marked 已成交 the share button is hidden; unless the screen was opened with
            // callFlags "manager", the phone is also masked and its auto-link cleared so it can't
            // be tapped to dial.
            if(entry.getKey().equalsIgnoreCase("rentalstate")){
                if("已成交".equals(entry.getValue())){
                    rightlay.setVisibility(View.INVISIBLE);
                }
                if (!"manager".equals(callFlags)&&entry.getValue().equals("已成交")) {
                    // When a tel key is present, put replaces the value of the existing entry, so
                    // the tel view ends up masked whether that entry is visited before or after
                    // this one.
                    datasMap.put("tel", Utils.replacePhoneWithAsterisk(datasMap.get("tel")));
                    ((TextView)viewsMap.get(R.id.rentout_details_tel)).setAutoLinkMask(0);
                    ((TextView)viewsMap.get(R.id.rentout_details_tel)).setText(datasMap.get("tel"));
                }

            }
            if(entry.getKey().equalsIgnoreCase("tonnage")){
                // The unit is appended through the entry itself so that the view set below shows
                // it; an empty value gets no unit.
                if(!Utils.isEmpty(entry.getValue()))
                    entry.setValue(entry.getValue()+"吨");
            }

            // map each key to the view whose id is modelName + key
            try {
                // Example: key "title" resolves the field rentout_details_title; a key with no
                // such field throws NoSuchFieldException, which is only logged.
                Field field=R.id.class.getDeclaredField(modelName+entry.getKey());
                View view=viewsMap.get(field.getInt(null));
                // A null view or a view of another kind falls to the log branch, so extra keys
                // from the server are ignored.
                if(view instanceof TextView ){
                    ((TextView) view).setText(entry.getValue());
                }else if(view instanceof ImageView ){
                    // For image views the value is passed to the loader as the image address.
                    opera.loadImage(entry.getValue(), (ImageView) view);
                }else{
                    Log.d("showData", "data---"+entry.getKey()+"----  not  use");
                }
            } catch (NoSuchFieldException e) {
                Log.d("showData", "没有找到与id="+modelName+entry.getKey()+"相对应的控件");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("showData", "非法访问id="+modelName+entry.getKey()+"属性值");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.d("showData", "没有找到与id="+modelName+entry.getKey()+"相对应的id值");
                e.printStackTrace();
            }

        }
    }

}
