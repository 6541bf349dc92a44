/*
 * Builds the knowledge home screen with an image carousel, category entries that open list
 * screens, and a list of items fetched from KNOW_HOME_INFO. Each time the screen resumes, the
 * carousel restarts and a fresh request is sent. The reply arrives in onSuccess or onFailure and
 * is forwarded as a Message to the handler. On the main thread the handler either rebuilds the
 * list through parseData or shows a toast. The carousel is paused in onPause and onDestroy.
 */
package com.torvovio.platform.ui.home.knowledge;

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
import com.torvovio.platform.adapter.KnowAdapter;
import com.torvovio.platform.bean.HomeImageBean;
import com.torvovio.platform.bean.KnowBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.viewpage.ImageCycleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 知识库首页
 */
public class KnowledgeActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private TextView titleText;
    private LinearLayout layleft, information, maintenance, security, performancetable;
    /**
     * Carousel view; its cycling is started in onResume and stopped in onPause and onDestroy.
     */
    ImageCycleView mAdView;
    // 轮播图
    private int[] imageUrls = { R.drawable.knowhome };
    private ArrayList<HomeImageBean> infos = new ArrayList<HomeImageBean>();
    private ListView listfirst;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.title);

        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        mAdView = (ImageCycleView) findViewById(R.id.viewpage_view);
        information = (LinearLayout) findViewById(R.id.linlay_information);
        maintenance = (LinearLayout) findViewById(R.id.linlay_maintenance);
        security = (LinearLayout) findViewById(R.id.linlay_security);
        performancetable = (LinearLayout) findViewById(R.id.linlay_performancetable);
        listfirst = (ListView) findViewById(R.id.list_know_first);
    }

    private void initData() {
        titleText.setText("知识库");
        for (int i = 0; i < imageUrls.length; i++) {
            HomeImageBean info = new HomeImageBean();
            // The id becomes a plain number string; for the single entry here, url is
            // R.drawable.knowhome's value and content is "top-->0".
            info.setUrl(imageUrls[i] + "");
            info.setContent("top-->" + i);
            infos.add(info);
        }
        // 清除画廊图片缓存
        ImageOpera.getInstance(this).clearMemoryCache();
        mAdView.setImageResources(infos, mAdCycleViewListener);
    }

    private void setListener() {
        layleft.setOnClickListener(this);
        information.setOnClickListener(this);
        maintenance.setOnClickListener(this);
        security.setOnClickListener(this);
        performancetable.setOnClickListener(this);
        findViewById(R.id.know_more).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linlay_information: // 资讯
            // Each category opens KnowOtherListActivity with its type code: information is "0",
            // maintenance "1" and security "2".
            startActivity(KnowOtherListActivity.class, new String[] { "type" }, new String[] { "0" });
            break;
        case R.id.linlay_maintenance: // 保养
            startActivity(KnowOtherListActivity.class, new String[] { "type" }, new String[] { "1" });
            break;
        case R.id.linlay_security: // 安全
            startActivity(KnowOtherListActivity.class, new String[] { "type" }, new String[] { "2" });
            break;
        case R.id.linlay_performancetable: // 性能表
            // The performance table opens the filterable sort list instead, with type "4".
            startActivity(KnowSortListActivity.class, new String[] { "type" }, new String[] { "4" });
            break;
        case R.id.know_more:
            // The "more" link opens the same list as the information entry, type "0".
            startActivity(KnowOtherListActivity.class, new String[] { "type" }, new String[] { "0" });
            break;
        case R.id.titlelay_left:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            // For any status other than "1", the server's msg text is shown. If that field is
            // missing, getString throws and the generic message below is shown instead.
            if ("1".equals(json.getString("status"))) { // 返回成功
                Message msg = new Message();
                msg.what = 1;
                msg.obj = json.getString("data");
                handler.sendMessage(msg);
            } else {
                onFailure(json.getString("msg"));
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
     * 轮播事件监听
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(HomeImageBean info, int postion, View imageView) {

            Intent intent = new Intent(KnowledgeActivity.this, ShowImageDetailActivity.class);
            intent.putExtra("position", postion);
            ArrayList<String> imagelist = new ArrayList<String>();
            for (HomeImageBean item : infos) {
                imagelist.add(item.getUrl());
            }
            intent.putExtra("imagelist", imagelist);
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // The url holds a bare resource id, so the prefix is needed for the loader to read it
            // as a drawable.
            ImageOpera.getInstance(KnowledgeActivity.this).loadImage("drawable://"+imageURL, imageView);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1:
                // A success message is parsed only if it carries data. A failure message only
                // shows a toast, so the list keeps what it showed before.
                if (msg.obj != null) {
                    parseData(msg.obj.toString());
                }
                break;

            default:
                if (msg.obj != null) {
                    showToast(msg.obj.toString());
                }
                break;
            }
        };
    };

    /**
     * 是否循环轮播
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAdView.startImageCycle();
        // The request is sent on every resume, so returning from a detail screen reloads the list.
        // Passing null sends no parameters.
        new HttpThreadTask(constants.KNOW_HOME_INFO, null, this).start();
    }

    /**
     * 暂停广告条的促发
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cycling stops while the screen is hidden; onResume starts it again.
        mAdView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mAdView.pushImageCycle();
    }

    protected void parseData(String data) {
        // newlist is final so the click listener below can read it; each reply gets its own list
        // rather than being appended to the previous one.
        final List<KnowBean> newlist = new Gson().fromJson(data, new TypeToken<List<KnowBean>>() {
        }.getType());
        if (newlist != null) { //首部列表
            // A new adapter replaces the previous one on every successful reply. A null parse
            // result leaves the earlier adapter and listener in place.
            KnowAdapter firstadapter = new KnowAdapter(this, newlist);
            listfirst.setAdapter(firstadapter);
            listfirst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the detail screen with the tapped item's knowledge_id and title, taken
                    // from the same list the adapter shows.
                    startActivity(KnowDetailActivity.class, new String[] { "knowledge_id", "title" }, new String[] { newlist.get(position).getKnowledge_id(),
                            newlist.get(position).getTitle() });
                }
            });
        }
    }

}
