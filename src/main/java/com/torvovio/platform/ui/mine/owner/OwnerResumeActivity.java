/*
 * Shows the resumes received for one recruitment post, which arrives as the "recruitbean" extra,
 * in a pull-to-refresh list loaded ten items a page. Pull-down and scroll-up both post the current
 * page and the post's id to the resume-list endpoint on an HttpThreadTask. onSuccess and onFailure
 * turn the reply into a Message for the handler, so parsing and view updates run on the thread
 * that built the activity. parseData appends each page to the shared list, decides from its size
 * whether more pages follow, and advances page. The adapter calls back into onDetail to open one
 * resume.
 */
package com.torvovio.platform.ui.mine.owner;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.OwnerCommonAdapter;
import com.torvovio.platform.bean.RecruitBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.driver.ResumeDetailActivity;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class OwnerResumeActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, ResponseListener, OwnerCommonAdapter.RefushListener {
    private PullToRefreshListView pullview;
    private ListView listview;
    /**
     * The adapter and the list share one List instance: parseData mutates list and then notifies
     * the adapter, so list must never be replaced with a new object.
     */
    private OwnerCommonAdapter<ResumeBean> adapter;
    private List<ResumeBean> list;
    private RecruitBean recbean;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Zero-based index of the next page to request; a pull-down resets it, and parseData advances
     * it only after a full page.
     */
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_owner_rental);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
    }

    private void initData() {
        ((TextView) findViewById(R.id.title)).setText("简历管理");
        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        pullview.setPullRefreshEnabled(true);
        listview = pullview.getRefreshableView();
        // Read before any request, since both refresh callbacks take the post id from recbean and
        // parseData builds titles from its fields.
        recbean = (RecruitBean) getIntent().getSerializableExtra("recruitbean");
        list = new ArrayList<ResumeBean>();
        adapter = new OwnerCommonAdapter<ResumeBean>(this, list, 3, this);
        listview.setAdapter(adapter);
        setLastUpdateTime();
        // Starts the first load as a pull-down refresh; the listener it reaches is attached in
        // setListener, later in the same onCreate.
        pullview.doPullRefreshing(true, 500);
    }

    private void setListener() {
        findViewById(R.id.titlelay_left).setOnClickListener(this);
        pullview.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlelay_left:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing and notifying before the request keeps the list empty while the first page
        // loads, so a reply is never appended to stale rows.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("messageid", recbean.getRecruitmentId());
        new HttpThreadTask(constants.RECRUIT_RESUME_LIST, map, this).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Sends page as it stands, because parseData has already moved it past the last full page,
        // so no increment is needed here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", page + "");
        map.put("messageid", recbean.getRecruitmentId());
        new HttpThreadTask(constants.RECRUIT_RESUME_LIST, map, this).start();
    }

    @Override
    public void onReplay(Object message_id) {

    }

    @Override
    public void onDetail(Object resumeId) {
        startActivity(ResumeDetailActivity.class, new String[] { "resume_id" }, new String[] { resumeId.toString() });
    }

    @Override
    public void onDelete(Object resumerec_id) {

    }

    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            // Only status "1" counts as success; any other status, or a reply that is not JSON or
            // lacks "status" or "data", goes to onFailure with a generic message.
            if ("1".equals(json.getString("status"))) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = json.getString("data");
                handler.sendMessage(msg);
            } else {
                onFailure("服务器数据异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("服务器数据异常");
        }
    }

    @Override
    public void onFailure(String responseData) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = responseData;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what 1 carries the "data" string; every other value is a failure whose obj, when
            // present, is shown as a toast.
            switch (msg.what) {
                case 1:
                    parseData(msg.obj);
                    break;
                default: // 异步操作执行不成功
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    // Leaves more data marked as available after a failure, so the user can pull
                    // again to retry the same page.
                    refushView(true);
                    break;
            }
        }
    };

    private void parseData(Object obj) {
        if (obj != null) {
            // Gson maps the JSON array onto ResumeBean fields by name; a null result, as for a
            // JSON null, becomes an empty list so the loop and the size check still run.
            List<ResumeBean> newlist = new Gson().fromJson(obj.toString(), new TypeToken<List<ResumeBean>>() {
            }.getType());
            if (newlist == null) {
                newlist = new ArrayList<ResumeBean>();
            }
            for (ResumeBean resumeBean : newlist) {
                // Title and job come from the recruitment post, not from the server, and the parts
                // are joined without separators, e.g. a tonnage of "20" contributes "20吨" directly
                // after the city.
                resumeBean.setTitle(recbean.getProvice() + recbean.getCity() + recbean.getTonnage() + "吨"
                        + recbean.getType() + "机手招聘");
                resumeBean.setJob(recbean.getType() + "驾驶员");
            }
            list.addAll(newlist);
            adapter.notifyDataSetChanged();
            // Exactly 10 items means another page may follow: with page 0, a reply of 10 sets page
            // to 1 for the next scroll-up, while a reply of 4 leaves page unchanged and turns off
            // loading more.
            if (newlist.size() != 10) {
                refushView(false);
            } else {
                page++;
                refushView(true);
            }
            return;
        }
        // A null data payload ends both refresh states but still allows further loading.
        refushView(true);
    }

    private void refushView(boolean isHavaNextPage) {
        // Both completion calls are made because the same method ends either a pull-down or a
        // scroll-up load.
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        pullview.setHasMoreData(isHavaNextPage);
        setLastUpdateTime();
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero timestamp yields an empty label; the callers here always pass the current time,
        // so the formatted branch is the one taken.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * One resume row as returned by the server; Gson fills username, messageid, resumeid,
     * createdate and resumerec_id from matching JSON keys, and parseData sets title and job
     * afterwards.
     */
    public class ResumeBean {
        private String username;
        private String messageid;
        private String resumeid;
        private String createdate;
        private String title;// 我们自己拼接
        private String job;// 我们自己拼接
        private String resumerec_id;

        public String getResumerec_id() {
            return resumerec_id;
        }

        public void setResumerec_id(String resumerec_id) {
            this.resumerec_id = resumerec_id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMessageid() {
            return messageid;
        }

        public void setMessageid(String messageid) {
            this.messageid = messageid;
        }

        public String getResumeid() {
            return resumeid;
        }

        public void setResumeid(String resumeid) {
            this.resumeid = resumeid;
        }

        public String getCreatedate() {
            return createdate;
        }

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }
    }
}
