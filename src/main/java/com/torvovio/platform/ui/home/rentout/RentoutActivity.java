/*
 * Shows a paged, filterable list of rental-wanted listings loaded from the server, with
 * pull-to-refresh. Tapping the location, type, brand or tonnage filter opens a selector dialog,
 * stores the choice in a field and starts a pull-down refresh. The refresh clears the list, resets
 * the page to 0 and sends every filter field with the page number through HttpThreadTask. Replies
 * come back through onSuccess or onFailure and are posted to the handler with their sequence
 * number; only the current sequence's reply is parsed and appended. Pull-up asks for the next page
 * with the same filters, a row tap opens the listing's detail, and publishing requires a logged-in
 * user.
 */
package com.torvovio.platform.ui.home.rentout;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.RentoutAdapter;
import com.torvovio.platform.bean.RentoutBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, row taps, refresh gestures, network replies and the
 * tonnage dialog, so every callback below reads and changes this one object's state.
 */
@SuppressLint("SimpleDateFormat")
public class RentoutActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,RequestSequence.Listener,
        DialogRentIn.OnCustomDialogListener {
    private LinearLayout layleft,layright;
    private TextView title,title_right;
    private LinearLayout location,type,brand,tonnage;
    private ImageView imagelocation,imagetype,imagebrand,imagetonnage;

    private ListView listview;//列表数据
    private PullToRefreshListView pullview;
    /**
     * Formats the pull-to-refresh "last updated" label as month-day and 24-hour time;
     * setLastUpdateTime is its only user.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private RentoutAdapter adapter;
    /**
     * Shared with the adapter and changed in place, never replaced, so that notifyDataSetChanged
     * reflects the clear and append operations.
     */
    private List<RentoutBean> list;
    /**
     * Both lists are replaced in initData by fixed-size lists from resources and then feed the
     * type and brand wheels.
     */
    private List<String> typelist=new ArrayList<String>();
    private List<String> brandlist=new ArrayList<String>();

    /**
     * Next page index to request; it is reset to 0 on pull-down and advanced only after a full
     * page arrives.
     */
    private int page=0;
    /**
     * Filter values sent with every list request; an empty string means the filter is not set, and
     * the selector callbacks are the only code that changes them.
     */
    private String choiceaddress="";
    private String choicetype="";
    private String choicebrand="";
    private String choicerentalstate="";
    private String choicetonnage="";
    // Replies to requests made before the last pull-down are dropped.
    private final RequestSequence requests = new RequestSequence();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rentalout_list);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        layleft =(LinearLayout) findViewById(R.id.titlelay_left);
        layright =(LinearLayout) findViewById(R.id.titlelay_right);
        title = (TextView) findViewById(R.id.title);
        title_right=(TextView) findViewById(R.id.title_right);

        location=(LinearLayout) findViewById(R.id.linlay_location);
        type=(LinearLayout) findViewById(R.id.linlay_type);
        brand=(LinearLayout) findViewById(R.id.linlay_brand);
        tonnage=(LinearLayout) findViewById(R.id.linlay_tonnage);

        imagelocation=(ImageView) findViewById(R.id.image_location);
        imagetype=(ImageView) findViewById(R.id.image_type);
        imagebrand=(ImageView) findViewById(R.id.image_brand);
        imagetonnage=(ImageView) findViewById(R.id.image_tonnage);

        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
    }

    private void initData() {
        title.setText("设备求租");
        title_right.setText("发布");
        title_right.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.inforeleaseclick), null, null, null);

        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        listview=pullview.getRefreshableView();
        list = new ArrayList<>();
        adapter = new RentoutAdapter(this, list);
        listview.setAdapter(adapter);

        // Arrays.asList returns fixed-size lists, so any later add or remove on typelist or
        // brandlist would throw.
        typelist= Arrays.asList(getResources().getStringArray(R.array.cartype));
        brandlist=Arrays.asList(getResources().getStringArray(R.array.carbrand));
    }

    private void setListener() {
        layleft.setOnClickListener(this);
        layright.setOnClickListener(this);
        location.setOnClickListener(this);
        type.setOnClickListener(this);
        brand.setOnClickListener(this);
        tonnage.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        pullview.setOnRefreshListener(this);
        // Sets the label, then starts an automatic pull-down after 500 so the first page loads
        // through onPullDownToRefresh as soon as the screen opens.
        setLastUpdateTime();
        pullview.doPullRefreshing(true, 500);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linlay_location:
                // Switches the filter icon to its selected look before the dialog opens; onCancel
                // switches it back only if no value has ever been chosen.
                ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagelocation);
                showChoiceDialog();
                break;
            case R.id.linlay_type:
                ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagetype);
                // Flag 1 fills the type filter and flag 2 the brand filter in the shared wheel
                // callback.
                showChoiceDialog(typelist, 1);
                break;
            case R.id.linlay_brand:
                ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagebrand);
                showChoiceDialog(brandlist, 2);
                break;
            case R.id.linlay_tonnage:
                ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.tonnage_pass, imagetonnage);
                // The tonnage dialog reports its choice through back(), which stores the value and
                // refreshes the list.
                DialogRentIn dialog=new DialogRentIn(this, RentoutActivity.this);
                dialog.show();
                break;
            case R.id.titlelay_left:
                this.finish();
                break;
            case R.id.titlelay_right:
                // Without a logged-in user, only a prompt leading to the login screen is shown and
                // the publish screen never opens.
                if(Utils.isEmpty(getLoginUserId())){
                    DialogPrompt.showDialogPromptHasNO(RentoutActivity.this, "请先登录 !",
                            new DialogPrompt.OnPromptDialogListener() {
                                @Override
                                public void backPromptDialog(int code) {
                                        startActivity(LoginActivity.class);
                                }
                            });
                    return;
                }
                Intent intent=new Intent(this, RentoutReleaseActivity.class);
                // onActivityResult matches request code 6001 to reload the list after a publish.
                startActivityForResult(intent,6001);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads, so a cancelled publish leaves the list and its page as they
        // are.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case 6001:
                    setLastUpdateTime();
                    pullview.doPullRefreshing(true, 500);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, RentoutDetailActivity.class);
        intent.putExtra("findrentid", list.get(position).getFindrent_id());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing the list and calling reload() before sending makes this the only request whose
        // reply the handler accepts; a page still in flight from earlier is dropped.
        list.clear();
        adapter.notifyDataSetChanged();
        page=0;
        requests.reload();
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("page", page+"");
        map.put("address", choiceaddress);
        map.put("brand", choicebrand);
        map.put("type", choicetype);
        map.put("rentalstate", choicerentalstate);
        map.put("tonnage", choicetonnage);
        // requests.listener wraps this activity so that the reply carries the current sequence
        // number, which arrives as seq in onSuccess or onFailure.
        new HttpThreadTask(constants.RENTOUT_LIST,map, requests.listener(this)).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends the page value that parseData already advanced after the last full page; there is
        // no reload() here, so the reply keeps the sequence of the last pull-down.
        HashMap<String,String> map=new HashMap<String, String>();
        map.put("page", page+"");
        map.put("address", choiceaddress);
        map.put("brand", choicebrand);
        map.put("type", choicetype);
        map.put("rentalstate", choicerentalstate);
        map.put("tonnage", choicetonnage);
        new HttpThreadTask(constants.RENTOUT_LIST,map, requests.listener(this)).start();
    }

    @Override
    public void onSuccess(String responseData, int seq) {
        try {
            JSONObject json = new JSONObject(responseData);
            // A status of "1" hands the raw data string to the handler as what=1; any other status
            // sends the server's msg through onFailure, and malformed JSON does the same with a
            // fixed message.
            if ("1".equals(json.getString("status"))) {//success
                Message msg=new Message();
                msg.what=1;
                msg.arg1=seq;
                msg.obj=json.getString("data");
                handler.sendMessage(msg);
            } else {// code=0
                onFailure(json.getString("msg"), seq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("服务器数据异常", seq);
        }
    }

    @Override
    public void onFailure(String responseData, int seq) {
        // Failures also pass through the handler, so the toast and the view reset run on the main
        // thread and the staleness check on seq applies to them too.
        Message msg=new Message();
        msg.what=0;
        msg.arg1=seq;
        msg.obj=responseData;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Drops replies whose sequence is no longer current, so a slow older page can't be
            // appended after a newer pull-down cleared the list.
            if (!requests.isCurrent(msg.arg1)) {
                return;
            }
            switch (msg.what) {
                case 1:
                    parseData(msg.obj);
                    break;
                default:
                    if(msg.obj!=null)
                        showToast(msg.obj.toString());
                    // After a failure the spinners stop and more data stays allowed, so the user
                    // can retry by scrolling or pulling.
                    refushView(true);
                    break;
            }
        };
    };

    private  void parseData(Object obj) {
        if (obj!= null) {
            Gson gson = new Gson();

            // Gson can return null, for example when data is the JSON null literal; that case is
            // then handled as an empty page.
            List<RentoutBean> newlist = gson.fromJson(obj.toString(),
                    new TypeToken<List<RentoutBean>>() {
                    }.getType());
            if (newlist == null) {
                newlist = new ArrayList<RentoutBean>();
            }
            list.addAll(newlist);
            adapter.notifyDataSetChanged();

            // a page holds 10 items; fewer means no more data
            if(newlist.size()!=10){
                refushView(false);
                return;
            }
            // Advances only for a full page; for example, 10 items on page 0 move page to 1, while
            // 7 items leave page at 0 and turn off more data. A last page of exactly 10 leads to
            // one more request, which returns fewer items and ends loading.
            page++;
        }
        // A null obj also reaches here: the spinners stop and more data stays on, without
        // advancing the page.
        refushView(true);
    }

    private void refushView(boolean hasmore){
        // Both the pull-down and the pull-up state are completed because either one may have
        // started the request.
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        pullview.setHasMoreData(hasmore);
        setLastUpdateTime();
    }

    @Override
    public void back(String number) {
        // Replaces the previous tonnage filter; the pull-down it starts resets paging and sends
        // the new value.
        this.choicetonnage=number;
        pullview.doPullRefreshing(true, 500);
    }

    private void showChoiceDialog(){
        showSelectDiaLog(this, new OnSelectorListener() {

            @Override
            public void onSelected(WheelCitys wc) {
                // The address filter is the province name followed directly by the city name, with
                // no separator.
                choiceaddress=wc.getmCurrentProviceName()+wc.getmCurrentCityName();
                pullview.doPullRefreshing(true, 500);
            }

            @Override
            public void onCancel() {
                if(Utils.isEmpty(choiceaddress))
                    ImageOpera.getInstance(RentoutActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagelocation);
            }
        });
    }

    private void showChoiceDialog(List<String>list,final int flag){
        showSelectDiaLog
                (this, list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
                    @Override
                    public void onSelected(WheelView wheel) {
                        switch (flag) {
                            case 1:
                                // The highlighted wheel item becomes the filter value, and flag
                                // selects which field receives it.
                                choicetype=wheel.getAdapter().getItem(wheel.getCurrentItem());
                                break;
                            case 2:
                                choicebrand=wheel.getAdapter().getItem(wheel.getCurrentItem());
                                break;
                            case 3:
                                choicerentalstate=wheel.getAdapter().getItem(wheel.getCurrentItem());
                                break;

                            default:
                                break;
                        }
                        // Each selection restarts from page 0 with the updated filters.
                        pullview.doPullRefreshing(true, 500);
                    }

                    @Override
                    public void onCancel() {
                        // Only flags 1 and 2 reset an icon, which matches the two callers in
                        // onClick.
                        switch (flag) {
                            case 1:
                                if(Utils.isEmpty(choicetype))
                                    ImageOpera.getInstance(RentoutActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagetype);
                                break;
                            case 2:
                                if(Utils.isEmpty(choicebrand))
                                    ImageOpera.getInstance(RentoutActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagebrand);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label; setLastUpdateTime always passes the current time.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

}
