/*
 * Shows a paged, pull-to-refresh list of questions, optionally filtered by a question time chosen
 * in a wheel dialog, and opens ExpertDetailActivity for a tapped row. A pull-down resets paging
 * and calls requests.reload, while a pull-up asks for the current page. Both send EXPERT_LIST
 * requests whose replies come back to onSuccess or onFailure with a sequence number. Those
 * callbacks forward to handler, which ignores numbers that requests no longer accepts, then either
 * appends rows through parseData or shows the error. page and choicetime are shared by both
 * request paths; only parseData and the choice dialog change them.
 */
package com.torvovio.platform.ui.home.expert;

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
import com.torvovio.platform.adapter.ExpertAdapter;
import com.torvovio.platform.bean.ExpertBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.RequestSequence;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.ChoiceUtil;
import com.torvovio.platform.utils.Utils;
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
 * 专家列表页面
 *
 */
@SuppressLint("SimpleDateFormat")
public class ExpertListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, RequestSequence.Listener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView titleText;
    private LinearLayout layleft;
    private LinearLayout time;
    private ImageView imagetime;
    private PullToRefreshListView pullview;
    private ListView listview;
    private ExpertAdapter adapter;
    private List<ExpertBean> list;
    /**
     * Formats the refresh label as month-day and hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    private List<String> timelist = new ArrayList<String>();
    /**
     * Next page to ask for on pull-up. It is reset to 0 on pull-down and advanced by parseData
     * only after a full page of 10 rows.
     */
    private int page = 0;
    /**
     * Question-time filter sent with every request. It stays empty until a time is chosen, and
     * holds the wheel text as converted by ChoiceUtil.getTime.
     */
    private String choicetime = "";
    // Replies to requests made before the last pull-down are dropped.
    private final RequestSequence requests = new RequestSequence();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_list);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title);
        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        time = (LinearLayout) findViewById(R.id.linlay_time);
        imagetime = (ImageView) findViewById(R.id.image_time);
        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
    }

    private void initData() {
        titleText.setText("解答查询");

        // 操作上拉和下拉刷新
        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);

        listview = pullview.getRefreshableView();
        listview.setDividerHeight(0);
        list = new ArrayList<ExpertBean>();
        adapter = new ExpertAdapter(this, list);
        listview.setAdapter(adapter);

        setLastUpdateTime();
        // setLastUpdateTime gives the refresh header a label before the first pull-down is
        // started.
        pullview.doPullRefreshing(true, 500);

        // Wheel entries for the time filter, read from the datatime array resource.
        timelist = Arrays
                .asList(getResources().getStringArray(R.array.datatime));
    }

    private void setListener() {
        time.setOnClickListener(this);
        layleft.setOnClickListener(this);
        pullview.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                finish();
                break;
            case R.id.linlay_time:
                // The icon switches to the pass state while the dialog is open; onCancel restores
                // the normal icon if no time has been chosen.
                ImageOpera.getInstance(ExpertListActivity.this).loadImage(
                        "drawable://" + R.drawable.choice_icon_pass,
                        imagetime);
                showChoiceDialog(timelist, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row's question id goes out under the "qusetionid" key that ExpertDetailActivity
        // reads.
        startActivity(ExpertDetailActivity.class, new String[]{"qusetionid"},
                new String[]{list.get(position).getQusetionid()});
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The rows are cleared, page is reset and reload is called before the new request, so a
        // reply still in flight for an older request is dropped by handleMessage and cannot add
        // rows to the fresh list.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        requests.reload();

        HashMap<String, String> map = new HashMap<String, String>();
        // The first page is always requested as "0", matching the reset of page.
        map.put("page", "0");
        map.put("user_id", getLoginUserId());
        map.put("questiontime", choicetime);
        map.put("title", "");
        HttpThreadTask task = new HttpThreadTask(constants.EXPERT_LIST, map,
                requests.listener(this));
        task.start();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends page as it stands; it changes only in parseData, so a second pull-up before a
        // reply arrives asks for the same page.
        map.put("page", page + "");
        map.put("user_id", getLoginUserId());
        map.put("questiontime", choicetime);
        map.put("title", "");
        // Wrapping this activity with requests.listener makes the replies arrive at onSuccess and
        // onFailure together with a sequence number.
        HttpThreadTask task = new HttpThreadTask(constants.EXPERT_LIST, map,
                requests.listener(this));
        task.start();
    }

    @Override
    public void onSuccess(String responseData, int seq) {
        try {
            JSONObject json = new JSONObject(responseData);
            // On status "1", only the "data" string is forwarded, and parseData reads it as a JSON
            // array of ExpertBean. Other statuses and JSON that fails to parse become a generic
            // failure carrying the same seq.
            if ("1".equals(json.getString("status"))) {
                Message msg = new Message();
                msg.what = 1;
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
        // The seq travels in arg1 so handleMessage can check it on the main thread.
        msg.arg1 = seq;
        msg.obj = responseData;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Stale replies are dropped before any UI change, including the refresh-complete
            // calls.
            if (!requests.isCurrent(msg.arg1)) {
                return;
            }
            switch (msg.what) {
                case 1:
                    parseData(msg.obj);
                    break;

                default:
                    if (null != msg.obj) {
                        showToast(msg.obj.toString());
                    }
                    // After an error, the refresh indicators stop and more data stays enabled, so
                    // the user can load again.
                    refushView(true);
                    break;
            }
        }
    };

    /**
     * 直接点击按钮时
     */
    private void showChoiceDialog(final List<String> list, final int flag) {
        // flag picks which filter the wheel sets; only 1, the question time, is handled.
        showSelectDiaLog(ExpertListActivity.this, list,
                new OnSelectorListener() {
                    @Override
                    public void onSelected(WheelView wheelview) {
                        switch (flag) {
                            case 1:
                                choicetime = wheelview.getAdapter().getItem(
                                        wheelview.getCurrentItem());
                                choicetime = ChoiceUtil.getTime(choicetime);

                                break;
                        }
                        // Any selection restarts the list from the first page with the new filter.
                        pullview.doPullRefreshing(true, 500);

                    }

                    @Override
                    public void onCancel() {
                        switch (flag) {
                            case 1:
                                // Resets the icon only when no filter is active, so a cancelled
                                // dialog keeps the pass icon while an earlier choice still
                                // applies.
                                if (Utils.isEmpty(choicetime)) {
                                    ImageOpera.getInstance(ExpertListActivity.this)
                                            .loadImage(
                                                    "drawable://" + R.drawable.choice_icon_normal,
                                                    imagetime);
                                }
                                break;
                        }
                    }
                });

    }

    /**
     * Ends both the pull-down and pull-up states and refreshes the label; hasMoreData decides
     * whether further pull-up loading is offered.
     */
    private void refushView(boolean hasMoreData) {
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        pullview.setHasMoreData(hasMoreData);
        setLastUpdateTime();
    }

    protected void parseData(Object obj) {
        if (null != obj) {

            List<ExpertBean> newlist = new Gson().fromJson(obj.toString(),
                    new TypeToken<List<ExpertBean>>() {
                    }.getType());
            if (newlist == null) {
                newlist = new ArrayList<ExpertBean>();
            }
            list.addAll(newlist);
            adapter.notifyDataSetChanged();
            // Exactly 10 rows means more may follow. For example, a first reply of 10 rows moves
            // page to 1, so the next pull-up asks for page "1". If that returns 4 rows, 14 rows
            // are shown, page stays 1 and no more data is signalled.
            if (newlist.size() != 10) {
                refushView(false);
                return;
            }
            page++;

        }
        // Reached after a full page, or when obj is null, leaving more data enabled.
        refushView(true);
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label; setLastUpdateTime always passes the current time.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

}
