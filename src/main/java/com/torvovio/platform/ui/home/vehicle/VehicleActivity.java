/*
 * Shows a paged, filterable list of the logged-in user's vehicles. The filter choices (location,
 * type, brand, tonnage) are kept in fields, and every change to one starts a pull-down refresh,
 * which empties the list and asks for page 0 with all current choices; loading more asks for the
 * next page with the same choices. HttpThreadTask replies arrive through onSuccess/onFailure,
 * which post them with their sequence number to the handler. The handler parses only replies from
 * the current sequence into the list the adapter shows. Tapping a row opens the vehicle detail
 * screen, and the add button opens a sub-screen; an OK result from that sub-screen reloads the
 * list.
 */
package com.torvovio.platform.ui.home.vehicle;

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
import com.torvovio.platform.adapter.VehicleAdapter;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;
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

public class VehicleActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, RequestSequence.Listener,
        DialogRentIn.OnCustomDialogListener {

    private VehicleActivity _this = this;

    private TextView title;
    private LinearLayout title_left;
    private TextView title_right;
    private PullToRefreshListView pullview;
    private ListView listview;
    /**
     * Backing list that the adapter was built on; it is cleared and appended in place, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<VehicleBean> vehicleList;
    private VehicleAdapter adapter;
    private String user_id;
    /**
     * Formats the "last updated" label as month-day hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Next page index to request; reset to 0 on pull-down and advanced only when a full page of 10
     * arrives.
     */
    private int page = 0;

    private LinearLayout location;
    private LinearLayout type;
    private LinearLayout brand;
    private LinearLayout state;
    private LinearLayout tonnage;
    private ImageView imagelocation;
    private ImageView imagetype;
    private ImageView imagebrand;
    private ImageView imagestate;
    private ImageView imagetonnage;
    /**
     * Filter values sent with each list request; an empty string means that filter is not applied.
     */
    private String choiceaddress = "";
    private String choicetype = "";
    private String choicebrand = "";
    private String choicerentalstate = "";// 工作状态,0待租,1施工,2即将下线
    private String choicetonnage = "";
    // Replies to requests made before the last pull-down are dropped.
    private final RequestSequence requests = new RequestSequence();
    private List<String> typelist = new ArrayList<String>();
    private List<String> brandlist = new ArrayList<String>();
    private List<String> statelist = new ArrayList<String>();

    private TextView subvehicle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_manager);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        title = (TextView) this.findViewById(R.id.title);
        title_left = (LinearLayout) this.findViewById(R.id.titlelay_left);
        title_right = (TextView) this.findViewById(R.id.title_right);
        location = (LinearLayout) this.findViewById(R.id.linlay_location);
        type = (LinearLayout) this.findViewById(R.id.linlay_type);
        brand = (LinearLayout) this.findViewById(R.id.linlay_brand);
        state = (LinearLayout) this.findViewById(R.id.linlay_state);
        tonnage = (LinearLayout) this.findViewById(R.id.linlay_tonnage);

        imagelocation = (ImageView) this.findViewById(R.id.image_location);
        imagetype = (ImageView) this.findViewById(R.id.image_type);
        imagebrand = (ImageView) this.findViewById(R.id.image_brand);
        imagestate = (ImageView) this.findViewById(R.id.image_state);
        imagetonnage = (ImageView) this.findViewById(R.id.image_tonnage);

        subvehicle = (TextView) this
                .findViewById(R.id.vehicle_manager_subvehicle);
        pullview = (PullToRefreshListView) this
                .findViewById(R.id.vehicle_manager_refushlistView);

        // The state filter row is hidden, so its click listener never fires from the UI.
        this.findViewById(R.id.linlay_state).setVisibility(View.GONE);
    }

    private void initData() {
        title.setText("车辆管理");
        pullview.setPullLoadEnabled(false);
        // Pull-up loading is turned off and scroll loading is turned on, so onPullUpToRefresh is
        // the path for fetching more pages.
        pullview.setScrollLoadEnabled(true);
        listview = pullview.getRefreshableView();

        vehicleList = new ArrayList<VehicleBean>();
        adapter = new VehicleAdapter(this, vehicleList);
        listview.setAdapter(adapter);
        // user_id is read once here and sent with every list request and to the add screen.
        user_id = getLoginUserId();

        // Arrays.asList gives fixed-size lists backed by the resource arrays; they are only read,
        // as wheel choices.
        typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
        brandlist = Arrays.asList(getResources()
                .getStringArray(R.array.carbrand));
        statelist = Arrays.asList(getResources()
                .getStringArray(R.array.carstate));
    }

    private void setListener() {
        location.setOnClickListener(this);
        type.setOnClickListener(this);
        brand.setOnClickListener(this);
        state.setOnClickListener(this);
        tonnage.setOnClickListener(this);

        subvehicle.setOnClickListener(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        // The refresh listener is registered before doPullRefreshing so that the first automatic
        // pull-down reaches onPullDownToRefresh and loads page 0.
        pullview.setOnRefreshListener(this);
        pullview.doPullRefreshing(true, 500);
        setLastUpdateTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Each filter tap first marks its icon as active; the dialog's onCancel restores the
            // normal icon only if that filter still has no value.
            case R.id.linlay_location:
                ImageOpera.getInstance(_this).loadImage(
                        "drawable://" + R.drawable.choice_icon_pass, imagelocation);
                showChoiceDialog();
                break;
            case R.id.linlay_type:
                ImageOpera.getInstance(_this).loadImage(
                        "drawable://" + R.drawable.choice_icon_pass, imagetype);
                // The second argument tells the shared dialog callback which filter field to fill:
                // 1 type, 2 brand.
                showChoiceDialog(typelist, 1);
                break;
            case R.id.linlay_brand:
                ImageOpera.getInstance(_this).loadImage(
                        "drawable://" + R.drawable.choice_icon_pass, imagebrand);
                showChoiceDialog(brandlist, 2);
                break;
            case R.id.linlay_tonnage:
                ImageOpera.getInstance(_this).loadImage(
                        "drawable://" + R.drawable.tonnage_pass, imagetonnage);
                // The tonnage dialog reports back through back(String), which this activity
                // implements.
                DialogRentIn dialog = new DialogRentIn(_this, this);
                dialog.show();
                break;
            case R.id.vehicle_manager_subvehicle:
                intent = new Intent(this, SubVehicleAddActivity.class);
                intent.putExtra("user_id", user_id);
                // The request code 6001 is checked again in onActivityResult to reload after a
                // successful add.
                startActivityForResult(intent, 6001);
                break;
            case R.id.titlelay_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(this, VehicleDetailActivity.class);
        // position indexes vehicleList directly, the same list the adapter displays.
        intent.putExtra("car_id", vehicleList.get(position).getCar_id());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is emptied and redrawn before the request, so rows from the old filter never
        // mix with the new reply.
        vehicleList.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        // reload() runs before requests.listener(this) is created, so this request counts as made
        // after the pull-down and is not dropped.
        requests.reload();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("user_id", user_id);
        map.put("caraddress", choiceaddress);
        map.put("type", choicetype);
        map.put("brand", choicebrand);
        map.put("tonnage", choicetonnage);
        new HttpThreadTask(constants.VEHICLE_LIST, map, requests.listener(this)).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike pull-down, this keeps the existing rows and page; parseData appends the reply and
        // advances page.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("user_id", user_id);
        map.put("caraddress", choiceaddress);
        map.put("type", choicetype);
        map.put("brand", choicebrand);
        map.put("tonnage", choicetonnage);
        new HttpThreadTask(constants.VEHICLE_LIST, map, requests.listener(this)).start();
    }

    @Override
    public void onSuccess(String responseData, int seq) {
        try {
            JSONObject json = new JSONObject(responseData);
            // A status other than "1" shows msg and ends the refresh.
            if ("1".equals(json.getString("status"))) {
                Message msg = new Message();
                msg.what = 1;
                // The sequence number travels in arg1 so the handler can discard stale replies.
                msg.arg1 = seq;
                msg.obj = json.getString("data");
                handler.sendMessage(msg);
            } else {
                onFailure(json.getString("msg"), seq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing status/msg/data key is reported as a server data error
            // through the same failure path.
            onFailure("服务器数据异常", seq);
        }
    }

    @Override
    public void onFailure(String responseData, int seq) {
        Message msg = new Message();
        msg.what = 0;
        msg.arg1 = seq;
        msg.obj = responseData;
        handler.sendMessage(msg);
    }

    /**
     * Created during activity construction, so it handles messages on the main thread, where the
     * list and pull view can be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!requests.isCurrent(msg.arg1)) {
                return;
            }
            switch (msg.what) {
            case 1:
                parseData(msg.obj);
                break;
            default:
                // On failure the toast shows the message, and more-data stays enabled so the user
                // can try loading again.
                if (msg.obj != null)
                    showToast(msg.obj.toString());
                refushView(true);
                break;
            }
        }
    };

    /**
     * Gson parses the data string into beans; a null result becomes an empty list. A reply of
     * exactly 10 items means more may follow: with page 0 and 10 items, page becomes 1 and the
     * next load asks for page 1. Any other count, for example 7 or 0, turns off more-data and
     * leaves page unchanged. A null obj skips parsing and just ends the refresh with more-data on.
     */
    private void parseData(Object obj) {
        if (obj != null) {
            Gson gson = new Gson();
            List<VehicleBean> newlist = gson.fromJson(obj.toString(),
                    new TypeToken<List<VehicleBean>>() {
                    }.getType());
            if (newlist == null) {
                newlist = new ArrayList<VehicleBean>();
            }
            vehicleList.addAll(newlist);
            adapter.notifyDataSetChanged();
            if (newlist.size() != 10) {
                refushView(false);
                return;
            } else {
                page++;
            }
        }
        refushView(true);
    }

    /**
     * Ends both the pull-down and the pull-up animations, because the same handler serves both
     * kinds of request.
     */
    private void refushView(boolean hasMoreData) {
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        pullview.setHasMoreData(hasMoreData);
        setLastUpdateTime();
    }

    /**
     * 设置加载时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label instead of a formatted date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void showChoiceDialog(List<String> list, final int flag) {
        showSelectDiaLog(this, list, new OnSelectorListener() {
            @Override
            public void onSelected(WheelView wheelView) {
                // Reads the wheel's selected item into the field chosen by flag, then reloads with
                // the new filter.
                switch (flag) {
                case 1:
                    choicetype = wheelView.getAdapter().getItem(
                            wheelView.getCurrentItem());
                    break;
                case 2:
                    choicebrand = wheelView.getAdapter().getItem(
                            wheelView.getCurrentItem());
                    break;
                case 3:
                    choicerentalstate = wheelView.getAdapter().getItem(
                            wheelView.getCurrentItem());
                    // Case 3 turns the shown state label into the code 0, 1 or 2; any other label
                    // clears the filter.
                    if ("待租".equals(choicerentalstate)) {
                        choicerentalstate = "0";
                    } else if ("施工中".equals(choicerentalstate)) {
                        choicerentalstate = "1";
                    } else if ("即将下线".equals(choicerentalstate)) {
                        choicerentalstate = "2";
                    } else {
                        choicerentalstate = "";
                    }
                    break;
                default:
                    break;
                }
                pullview.doPullRefreshing(true, 500);
            }

            @Override
            public void onCancel() {
                switch (flag) {
                case 1:
                    if (Utils.isEmpty(choicetype)) {
                        ImageOpera.getInstance(_this).loadImage(
                                "drawable://" + R.drawable.choice_icon_normal, imagetype);
                    }
                    break;
                case 2:
                    if (Utils.isEmpty(choicebrand)) {
                        ImageOpera.getInstance(_this)
                                .loadImage(
                                        "drawable://" + R.drawable.choice_icon_normal,
                                        imagebrand);
                    }
                    break;
                case 3:
                    if (Utils.isEmpty(choicerentalstate)) {
                        ImageOpera.getInstance(_this).loadImage(
                                "drawable://" + R.drawable.choice_icon_normal, imagestate);
                    }
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void showChoiceDialog() {
        showSelectDiaLog(this, new com.torvovio.platform.view.areawheel.OnSelectorListener() {

            @Override
            public void onSelected(WheelCitys wheelcitys) {
                // The address filter is the province name followed directly by the city name, with
                // no separator.
                choiceaddress = wheelcitys.getmCurrentProviceName()
                        + wheelcitys.getmCurrentCityName();
                pullview.doPullRefreshing(true, 500);
            }

            @Override
            public void onCancel() {
                if (Utils.isEmpty(choiceaddress)) {
                    ImageOpera.getInstance(_this).loadImage(
                            "drawable://" + R.drawable.choice_icon_normal, imagelocation);
                }
            }
        });

    }

    @Override
    public void back(String number) {
        choicetonnage = number;
        pullview.doPullRefreshing(true, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only RESULT_OK from request 6001 triggers a reload; other results are passed to the
        // superclass unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 6001:
                setLastUpdateTime();
                pullview.doPullRefreshing(true, 500);
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
