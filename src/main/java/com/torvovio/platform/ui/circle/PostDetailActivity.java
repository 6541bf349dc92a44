/*
 * Shows one circle post with its comments in a paged pull-to-refresh list, and lets the user
 * praise the post, reply to it or open a commenter's profile. The post arrives as a serialized
 * CircleVo in the "data" bundle, and the adapter draws it next to the shared comment list. Comment
 * pages are fetched by HttpThreadTask, which reports back through onSuccess/onFailure. Those post
 * to handler, so parseData and refushView run on the main thread. Praise and reply calls change
 * circlebean in place, and the changed post is handed back to the caller through setResult when
 * the screen is left.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.CircleDetailAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.view.refresh.PullToRefreshBase;
import com.torvovio.platform.view.refresh.PullToRefreshListView;
import com.torvovio.platform.vo.CircleCommentVo;
import com.torvovio.platform.vo.CircleVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情
 */
@SuppressLint("SimpleDateFormat")
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, ResponseListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView pullview;
    /**
     * Holds the same list instance and post as this activity, so appending to list or changing
     * circlebean followed by notifyDataSetChanged is enough to redraw.
     */
    public CircleDetailAdapter adapter;
    /**
     * Comments gathered across all pages loaded so far; onPullDownToRefresh empties it and
     * parseData appends each new page to the end.
     */
    private List<CircleCommentVo> list;

    private Bundle bundle;//从上级页面传递过来的数据
    /**
     * Changed in place by the praise calls and by parseData, then put back into bundle by
     * returnActivtiyData so the caller gets the updated post.
     */
    private CircleVo circlebean;//从上级页面传递过来的话题实体

    public ListView listview;
    /**
     * Set back to null whenever the reply window is dismissed, so the null checks show whether a
     * window is currently open.
     */
    PopupWindow popupWindow;// 回复弹窗

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Index of the next comment page to request on scroll loading; it is reset to 0 on a full
     * reload and goes up only after a page of exactly 10 arrives.
     */
    private int page = 0;//评论加载当前页数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must come before initData, because initData works on pullview, which initView
        // looks up.
        setContentView(R.layout.activity_circle_postdetail);

        initView();
        initData();
        setListener();
    }

    private void initView() {
        pullview = (PullToRefreshListView) findViewById(R.id.refushlistView);
    }

    private void initData() {
        ((TextView) findViewById(R.id.title)).setText("评论详情");

        // Manual pull gestures are switched off and scroll loading is left on; the first load is
        // started by code through doPullRefreshing.
        pullview.setPullLoadEnabled(false);
        pullview.setScrollLoadEnabled(true);
        pullview.setPullRefreshEnabled(false);

        listview = pullview.getRefreshableView();
        listview.setDividerHeight(0);

        list = new ArrayList<CircleCommentVo>();

        try {
            // If the intent carries no "data" bundle, or the entry is not a CircleVo, the
            // exception lands here. The screen then closes before the adapter, which needs the
            // post, is built.
            bundle = getIntent().getBundleExtra("data");
            circlebean = (CircleVo) bundle.getSerializable("circlebean");
        } catch (Exception e) {
            showToast("数据异常");
            finish();
            e.printStackTrace();
            return;
        }

        // The list passed here is the same object that parseData later appends to.
        adapter = new CircleDetailAdapter(PostDetailActivity.this, list, circlebean, getPersonalInfo().getUserId());
        // The activity is set as the adapter's listener; onClick below handles the circle_header,
        // circle_comment and circle_praise ids as well as the title bar's back button.
        adapter.setListener(this);
        listview.setAdapter(adapter);

        setLastUpdateTime();
        pullview.doPullRefreshing(true, 500);
    }

    private void setListener() {
        findViewById(R.id.titlelay_left).setOnClickListener(this);
        pullview.setOnRefreshListener(this);
    }

    /**
     * 功能:按钮统一监听回调函数
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_header:// 用户头像，点击进入个人信息页面

                // The tag holds a position one greater than the list index, so a tag of 3 reads
                // list element 2.
                int pos = (Integer) v.getTag();
                if (list!=null) {
                    CircleCommentVo vo=list.get(pos-1);
                    // The commenter's user id is compared with the logged-in id to choose between
                    // the own-profile screen and another user's profile screen.
                    if(vo.getCreateuserid().equals(getLoginUserId())){//自己
                        startActivity(MyInfoActivity.class);
                    }else{//别人
                        Intent intent = new Intent(this, PersonalActivity.class);
                        intent.putExtra("username", vo.getUsername());
                        intent.putExtra("imghead", vo.getImghead());
                        intent.putExtra("attention", "0");
                        intent.putExtra("friendid", vo.getCreateuserid());
                        startActivity(intent);
                    }
                }

                break;

            case R.id.circle_comment:// 评论按钮，点击弹出评论窗口
                showReplayDialog(v);
                break;
            case R.id.circle_praise:// 点赞
                // A praise state of "0" means not yet praised, so a click sends a praise; any
                // other value sends a cancel.
                if ("0".equals(circlebean.getPraisestate())) {
                    praise();// 点赞
                } else {
                    cancelPraise();// 取消点赞
                }
                break;

            case R.id.titlelay_left:
                returnActivtiyData();
                break;
            default:
                break;
        }
    }

    /**
     * 点赞
     */
    private void praise() {
        // Sends the user and post ids. Only when the reply's status is "1" does it mark the post
        // praised and raise the count string by one, for example "4" to "5". The loading dialog
        // opens in onStart and closes in onFinish.
        RequestParams params = new RequestParams();
        params.put("user_id", getLoginUserId());
        params.put("post_id", circlebean.getPost_id());
        HttpUtil.post(constants.CIRCLE_SAVEPROISE, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadDialog("正在赞，请稍候。。。");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadDialog();
            }

            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {

                try {
                    if ("1".equals(response.getString("status"))) {
                        circlebean.setPraisestate("1");
                        circlebean.setPraise(String.valueOf(Integer.parseInt(circlebean.getPraise()) + 1));

                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            ;
        });
    }

    /**
     * 取消赞
     */
    private void cancelPraise() {
        // Works like praise but in reverse: a status of "1" sets the state to "0" and lowers the
        // count, for example "5" to "4". Any other status changes nothing.
        RequestParams params = new RequestParams();
        params.put("user_id", getLoginUserId());
        params.put("post_id", circlebean.getPost_id());
        HttpUtil.post(constants.CIRCLE_DELETEPRAISE, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadDialog("正在取消赞，请稍候。。。");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeLoadDialog();
            }

            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {

                try {
                    if ("1".equals(response.getString("status"))) {
                        circlebean.setPraisestate("0");
                        circlebean.setPraise(String.valueOf(Integer.parseInt(circlebean.getPraise()) - 1));

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, headers, response);
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            ;
        });
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The old comments are cleared and shown as cleared before the request goes out, so page 0
        // fills an empty list instead of adding to old rows.
        list.clear();
        adapter.notifyDataSetChanged();
        page = 0;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "0");
        map.put("post_id", circlebean.getPost_id());
        // This activity is passed as the ResponseListener, so the result comes back through
        // onSuccess or onFailure below.
        new HttpThreadTask(constants.CIRCLE_GETCOMMENT, map, this).start();
    }

    /*
     * 上拉加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Asks for the page that parseData last moved to. For example, after a first page of 10,
        // page is 1.
        map.put("page", String.valueOf(page));
        map.put("post_id", circlebean.getPost_id());
        new HttpThreadTask(constants.CIRCLE_GETCOMMENT, map, this).start();
    }

    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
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


    /**
     * 解析讨论列表
     *
     * @param obj
     */
    private void parseData(Object obj) {
        // A null payload skips parsing and ends the refresh with more data still allowed.
        if (obj != null) {
            Gson gson = new Gson();
            // Gson can return null here, so an empty list takes its place to keep the size checks
            // below working.
            List<CircleCommentVo> newlist = gson.fromJson(obj.toString(), new TypeToken<List<CircleCommentVo>>() {
            }.getType());
            if (newlist == null) {
                newlist = new ArrayList<CircleCommentVo>();
            }
            list.addAll(newlist);
            // Once the last page is in, the loaded comments are all of them and give the count.
            // Before that the post's own count stays, for example 15 while 10 are loaded.
            if (newlist.size() != 10) {
                circlebean.setReplaynumber(String.valueOf(list.size()));
            }
            adapter.notifyDataSetChanged();

            // Pages hold 10 comments, so any other size counts as the last page: 7 rows or 0 rows
            // stop further loading, while exactly 10 moves page on and keeps loading allowed.
            if (newlist.size() != 10) {// 是否还有更多数据
                refushView(false);

                return;// 本次以加载完毕有数据，没有更多
            } else {
                page++;
            }

        }
        refushView(true);
    }


    /**
     * 完成刷新
     */
    private void refushView(boolean hasMoreData) {
        // Both completion calls are made whichever direction started the load, since one refush
        // path serves the first load, reloads and scroll loading.
        pullview.onPullDownRefreshComplete();
        pullview.onPullUpRefreshComplete();
        pullview.setHasMoreData(hasMoreData);

        setLastUpdateTime();
    }

    //更新内容源控件
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A what of 1 holds the data string for parsing; every other value is treated as an
            // error message and leaves has-more-data set to true.
            switch (msg.what) {
                case 1:
                    parseData(msg.obj);
                    break;
                default:
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    refushView(true);
                    break;
            }
        }
    };

    /**
     * 功能:显示讨论回复弹窗
     */
    public void showReplayDialog(View v) {
        // Each call builds a fresh popup from dialog_replay and replaces the previous popupWindow
        // reference.
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.dialog_replay, null);
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Any touch that reaches the popup's root view closes it and clears the reference.
        // Returning false lets the view's normal touch handling run as well.
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        final EditText editcontent = (EditText) popupWindow_view.findViewById(R.id.content);
        TextView replay = (TextView) popupWindow_view.findViewById(R.id.replay);

        replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text that is blank after trimming sends nothing and leaves the window open.
                if (!Utils.isEmpty(editcontent.getText().toString().trim())) {

                    RequestParams params = new RequestParams();
                    params.put("user_id", getPersonalInfo().getUserId());
                    params.put("post_id", circlebean.getPost_id());
                    // The reply is addressed to the post's author, taken from circlebean,
                    // whichever comment row was tapped.
                    params.put("beReplayuserid", circlebean.getCreateuserid());
                    params.put("commentcontent", editcontent.getText().toString().trim());
                    HttpUtil.post(constants.CIRCLE_REPLAY,
                            params, new JsonHttpResponseHandler() {

                                public void onSuccess(int statusCode,
                                                      org.apache.http.Header[] headers,
                                                      org.json.JSONObject response) {

                                    try {
                                        // On status "1" the window closes and the comments are
                                        // reloaded the same way as on first entry. Another status
                                        // leaves the window open with no message.
                                        if ("1".equals(response
                                                .getString("status"))) {

                                            if (popupWindow != null
                                                    && popupWindow.isShowing()) {
                                                popupWindow.dismiss();
                                                popupWindow = null;
                                            }

                                            pullview.doPullRefreshing(true, 500);
                                        }

                                    } catch (JSONException e) {
                                        showToast("回复失败");
                                        e.printStackTrace();
                                    }
                                    super.onSuccess(statusCode, headers, response);
                                }

                                public void onFailure(int statusCode,
                                                      org.apache.http.Header[] headers,
                                                      String responseString, Throwable throwable) {
                                    showToast("回复失败");
                                    super.onFailure(statusCode, headers, responseString,
                                            throwable);
                                }

                                ;
                            });

                }
            }
        });
    }

    /**
     * 功能:更新listview上拉提示文本
     */
    private void setLastUpdateTime() {
        // Labels the list with the current time in the MM-dd HH:mm form of mDateFormat.
        String text = formatDateTime(System.currentTimeMillis());
        pullview.setLastUpdatedLabel(text);
    }

    /**
     * 功能:格式化更新时间
     *
     * @param time
     * @return
     */
    private String formatDateTime(long time) {
        // A time of 0 gives an empty label instead of a formatted date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * 功能:返回上一个activity
     */
    private void returnActivtiyData() {
        // The incoming bundle is reused with the changed post, so the caller gets back the same
        // keys it sent plus the updated praise and reply data.
        bundle.putSerializable("circlebean", circlebean);

        Intent intent = new Intent();
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 功能:返回键回调
     */
    @Override
    public void onBackPressed() {
        // Back is routed through the same path as the title bar's back button, so a result is set
        // either way.
        returnActivtiyData();
    }

}
