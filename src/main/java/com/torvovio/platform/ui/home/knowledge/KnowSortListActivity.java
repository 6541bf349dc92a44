/*
 * Shows a filterable, paged list of knowledge entries and opens a detail screen for the tapped
 * entry. Every pull-down or filter change clears the list and requests page 0 of KNOW_SORT_LIST
 * with the current type, brand and tonnage values. A pull-up requests the current page and appends
 * the reply. Network callbacks pack the reply and its sequence number into a Message, and the
 * handler runs parsing on the main thread. The handler drops any reply whose number `requests` no
 * longer treats as current.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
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
import com.torvovio.platform.adapter.KnowSortAdapter;
import com.torvovio.platform.bean.KnowSortBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogRentIn;
import com.torvovio.platform.utils.imageloader.ImageOpera;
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

/**
 * 知识库--分类型列表
 */
@SuppressLint("SimpleDateFormat")
public class KnowSortListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RequestSequence.Listener,
        PullToRefreshBase.OnRefreshListener<ListView>, DialogRentIn.OnCustomDialogListener {
    /**
     * The pull-to-refresh wrapper; `listview` is the ListView inside it that holds the adapter.
     */
    private PullToRefreshListView pullview;
    private ListView listview;
    private List<KnowSortBean> list;
    private KnowSortAdapter adapter;

    private LinearLayout layleft, type, brand, tonnage;
    private TextView titleText;
    private ImageView imagetype, imagebrand, imagetonnage;
    /**
     * Used only by formatDateTime to render the last-updated label as month-day hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private List<String> typelist = new ArrayList<String>();
    private List<String> brandlist = new ArrayList<String>();
    /**
     * Index of the next page to request: reset to 0 on pull-down and advanced by parseData only
     * after a full page arrives.
     */
    private int page = 0;
    /**
     * The filter values start empty and are sent unchanged in every request; the selection dialogs
     * and back() overwrite them.
     */
    private String choicetype = "";
    private String choicebrand = "";
    private String choicetonnage = "";
    // Replies to requests made before the last pull-down are dropped.
    private final RequestSequence requests = new RequestSequence();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_sort_list);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title);

        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        type = (LinearLayout) findViewById(R.id.linlay_type);
        brand = (LinearLayout) findViewById(R.id.linlay_brand);
        tonnage = (LinearLayout) findViewById(R.id.linlay_tonnage);

        imagetype = (ImageView) findViewById(R.id.image_type);
        imagebrand = (ImageView) findViewById(R.id.image_brand);
        imagetonnage = (ImageView) findViewById(R.id.image_tonnage);

        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
    }

    private void initData() {
        titleText.setText("分类列表");
        // Loading more is done by scrolling to the end rather than by a pull-up gesture, which
        // ends up in onPullUpToRefresh.
        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        listview = pullview.getRefreshableView();

        listview.setDividerHeight(0);
        list = new ArrayList<KnowSortBean>();
        adapter = new KnowSortAdapter(this, list);
        listview.setAdapter(adapter);

        setLastUpdateTime();
        // The first load is requested here with a 500 ms delay, before setListener registers this
        // activity as the refresh listener.
        pullview.doPullRefreshing(true, 500);

        // Arrays.asList returns fixed-size lists backed by the resource arrays; they are only
        // read, as the wheel options for the type and brand filters.
        typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
        brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
    }

    private void setListener() {
        type.setOnClickListener(this);
        brand.setOnClickListener(this);
        tonnage.setOnClickListener(this);
        layleft.setOnClickListener(this);
        pullview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linlay_type: // 类型
            // The filter icon switches to its active drawable when the dialog opens; onCancel
            // switches it back only if no value was ever chosen.
            ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagetype);
            showChoiceDialog(typelist, 1);
            break;
        case R.id.linlay_brand: // 品牌
            ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.choice_icon_pass, imagebrand);
            showChoiceDialog(brandlist, 2);
            break;
        case R.id.linlay_tonnage: // 吨位
            ImageOpera.getInstance(this).loadImage("drawable://" + R.drawable.tonnage_pass, imagetonnage);
            // The tonnage picker reports its choice through back(), because this activity is
            // passed as its listener.
            DialogRentIn dialog = new DialogRentIn(this, this);
            dialog.show();
            break;

        case R.id.titlelay_left:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped entry's performance_id and title as extras, looked up by position in
        // the same list the adapter shows.
        startActivity(KnowSortDetailActivity.class, new String[] { "performance_id", "title" }, new String[] { list.get(position)
                .getPerformance_id(), list.get(position).getTitle() });
    }

    @Override
    public void back(String name) {
        // Stores the chosen tonnage and reloads from page 0 so the list reflects the new filter.
        choicetonnage = name;
        pullview.doPullRefreshing(true, 500);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clears the rows before the request so that stale rows from the old filter never mix with
        // the new reply.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        // reload() runs before the new listener is made, so any in-flight pull-up reply from the
        // old filter fails isCurrent in the handler.
        requests.reload();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("type", choicetype);
        map.put("brand", choicebrand);
        map.put("tonnage", choicetonnage);
        new HttpThreadTask(constants.KNOW_SORT_LIST, map, requests.listener(this)).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Unlike pull-down, this neither clears the list nor calls reload(), so the reply is
        // appended after the rows already shown.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("type", choicetype);
        map.put("brand", choicebrand);
        map.put("tonnage", choicetonnage);
        new HttpThreadTask(constants.KNOW_SORT_LIST, map, requests.listener(this)).start();

    }

    @Override
    public void onSuccess(String responseData, int seq) {
        try {
            JSONObject json = new JSONObject(responseData);
            // Only status "1" counts as success. Any other status, a missing field or malformed
            // JSON is routed through onFailure with the same fixed message.
            if ("1".equals(json.getString("status"))) { // 返回成功
                Message msg = new Message();
                msg.what = 1;
                // The sequence number travels in arg1 so the handler can check it on the main
                // thread.
                msg.arg1 = seq;
                msg.obj = json.getString("data");
                handler.sendMessage(msg);
            } else {
                onFailure("服务器数据异常", seq);
            }
        } catch (JSONException e) {
            e.printStackTrace();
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

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Stale replies are discarded before they can add rows or end the refresh animation.
            if (!requests.isCurrent(msg.arg1)) {
                return;
            }
            switch (msg.what) {

            case 1:
                parseData(msg.obj);
                break;

            default:
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                }
                // A failed request still ends both refresh animations and leaves load-more
                // enabled, so the user can retry by scrolling.
                refushView(true);
                break;
            }
        };
    };

    /**
     * 显示筛选选择框
     * 
     * @param list
     *            显示的数组
     * @param flag
     *            筛选项，1-车型，2-品牌
     */
    private void showChoiceDialog(final List<String> list, final int flag) {
        // The flag picks which filter field the wheel choice is written to: 1 writes choicetype
        // and 2 writes choicebrand.
        showSelectDiaLog(this, list, new OnSelectorListener() {

            @Override
            public void onSelected(WheelView province) {
                switch (flag) {
                case 1:
                    // The stored value is the wheel's display text at the selected index, sent
                    // unchanged as the request parameter.
                    choicetype = province.getAdapter().getItem(province.getCurrentItem());
                    break;
                case 2:
                    choicebrand = province.getAdapter().getItem(province.getCurrentItem());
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
                    // Cancelling keeps an earlier choice; the icon returns to normal only if the
                    // filter was never set.
                    if (Utils.isEmpty(choicetype)) {
                        ImageOpera.getInstance(KnowSortListActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagetype);
                    }
                    break;
                case 2:
                    if (Utils.isEmpty(choicebrand)) {
                        ImageOpera.getInstance(KnowSortListActivity.this).loadImage("drawable://" + R.drawable.choice_icon_normal, imagebrand);
                    }
                    break;

                default:
                    break;
                }

            }
        });
    }

    private void refushView(boolean hasMoreData) {
        // Both completions are called because this method ends whichever of the pull-down or
        // pull-up refreshes is active.
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        // 设置是否可以上拉刷新
        pullview.setHasMoreData(hasMoreData);
        // The label is refreshed on every completion, successful or not.
        setLastUpdateTime();
    }

    protected void parseData(Object obj) {
        if (obj != null) {
            // The data field is a JSON array parsed into beans; Gson returns null for a null or
            // empty string, and that case is turned into an empty list below.
            List<KnowSortBean> newlist = new Gson().fromJson(obj.toString(), new TypeToken<List<KnowSortBean>>() {
            }.getType());
            if (newlist == null) {
                newlist = new ArrayList<KnowSortBean>();
            }
            list.addAll(newlist);
            adapter.notifyDataSetChanged();
            // Ten rows is the full page size. For example, a reply of 10 advances page from 0 to 1
            // and keeps load-more enabled. A reply of 7, or of 0, appends those rows, leaves page
            // unchanged and turns load-more off.
            if (newlist.size() != 10) {
                refushView(false);
                return;
            }
            page++;
        }

        // This is reached after a full page, or when no data arrived at all, leaving more loading
        // possible.
        refushView(true);
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero time yields an empty label; here the time is always the current clock, so that
        // branch is not taken.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

}
