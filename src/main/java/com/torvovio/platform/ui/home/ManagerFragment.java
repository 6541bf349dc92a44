/*
 * Drives the management screen: the same kind of ad carousel as HomeFragment above eight tiles for
 * customers, vehicles, orders, reports, rentals, rent-outs, talent and knowledge.
 * onActivityCreated runs initView, initData and setListener in that order, since the later two use
 * the views that initView finds. The carousel starts from URLs in the "home_images" preferences,
 * the same file and key that HomeFragment writes, or from a bundled drawable. A request with code
 * 8001 then fetches the remote list, and mHandler rebinds the carousel with it. This fragment only
 * reads the saved list and never writes it, and none of its tiles check the login state.
 */
package com.torvovio.platform.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.HomeImageBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.ui.home.customer.CustomerActivity;
import com.torvovio.platform.ui.home.knowledge.KnowledgeActivity;
import com.torvovio.platform.ui.home.order.OrderActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentout.RentoutActivity;
import com.torvovio.platform.ui.home.report.ReportActivity;
import com.torvovio.platform.ui.home.talent.TalentActivity;
import com.torvovio.platform.ui.home.vehicle.VehicleActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.viewpage.ImageCycleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理中心
 */
public class ManagerFragment extends BaseFragment implements View.OnClickListener {

    private Context appContext;

    TextView title;

    private ImageView backview;

    ImageCycleView mAdView;

    //基本信息
    private LinearLayout customer;
    private LinearLayout vehicle;
    private LinearLayout order;
    private LinearLayout report;
    private LinearLayout rental;
    private LinearLayout rentout;
    private LinearLayout talent;
    private LinearLayout knowledgebase;


    LayoutInflater inflater;

    /**
     * Drawable ids used when nothing is saved. Each one is stored as its decimal string and turned
     * back into a resource id in displayImage.
     */
    private int[] imageUrls = {
            R.drawable.home_img_scroll,
    };
    /**
     * The current carousel data. parseData swaps in a new list object, and onImageClick reads this
     * field when tapped, so it sees the latest list.
     */
    private ArrayList<HomeImageBean> infos = new ArrayList<HomeImageBean>();

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        private DisplayImageOptions options;

        private DisplayImageOptions getImageOptions() {
            if (options == null) {
                options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).build();
            }
            return options;
        }

        // A URL starting with "http" is loaded through ImageOpera with memory and disk caching;
        // anything else is parsed as a drawable id. A null or non-numeric value makes parseInt
        // throw, and the exception is printed with the view left unchanged.
        @Override
        public void displayImage(String imageURL, ImageView imageView) {

            if (imageURL != null
                    && imageURL
                    .startsWith("http")) {
                ImageOpera
                        .getInstance(getActivity())
                        .loadImage(imageURL, imageView, getImageOptions());
            } else {
                try {
                    int id = Integer.parseInt(imageURL);
                    imageView.setImageResource(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        // Sends the tapped index and all carousel URLs in order, so the detail screen can page
        // through every image starting from the tapped one.
        @Override
        public void onImageClick(HomeImageBean info, int postion, View imageView) {

            Intent intent = new Intent(getActivity(), ShowImageDetailActivity.class);
            intent.putExtra("position", postion);
            ArrayList<String> imagelist = new ArrayList<String>();
            for (HomeImageBean item : infos) {
                imagelist.add(item.getUrl());
            }
            intent.putExtra("imagelist", imagelist);
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_home, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();
        setListener();
    }

    /*
     * 初始化视图控件
     */
    private void initView() {

        backview = (ImageView) getView().findViewById(R.id.title_back);
        title = (TextView) getView().findViewById(R.id.title);

        mAdView = (ImageCycleView) getView().findViewById(R.id.viewpage_view);

        customer = (LinearLayout) getView().findViewById(R.id.linlay_coustom);
        vehicle = (LinearLayout) getView().findViewById(R.id.linlay_car);
        order = (LinearLayout) getView().findViewById(R.id.linlay_order);
        report = (LinearLayout) getView().findViewById(R.id.linlay_report);
        rental = (LinearLayout) getView().findViewById(R.id.linlay_rental);
        rentout = (LinearLayout) getView().findViewById(R.id.linlay_rentout);
        talent = (LinearLayout) getView().findViewById(R.id.linlay_talent);
        knowledgebase = (LinearLayout) getView().findViewById(R.id.linlay_knowledgebase);

    }

    private void initData() {
        // getImageURIs reads preferences through appContext, so appContext must be assigned before
        // it runs.
        appContext = getActivity().getApplicationContext();
        backview.setVisibility(View.INVISIBLE);
        title.setText(getResources().getString(R.string.app_name));
        // 将本地的广告图片URI添加到数据集合
        ArrayList<HomeImageBean> newlist = getImageURIs();
        // Null means no usable saved list. The fallback makes one bean per drawable id, with
        // content "top-->0", "top-->1" and so on.
        if (newlist == null) {
            infos.clear();
            for (int i = 0; i < imageUrls.length; i++) {
                HomeImageBean info = new HomeImageBean();
                info.setUrl("" + imageUrls[i]);
                info.setContent("top-->" + i);
                infos.add(info);
            }
        } else {
            infos.clear();
            infos.addAll(newlist);
        }

        // 设置图片循环轮播
        mAdView.setImageResources(infos, mAdCycleViewListener);
        // Sent after the local list is bound, so images show while the call is pending. The reply
        // reaches mHandler under what == 8001.
        getRemoteImages();

    }


    /**
     * Splits the comma-joined value saved under "images". For example, "a.jpg,b.jpg" gives two
     * beans, "top-->0" and "top-->1". An empty value returns null, and so does a value of only
     * commas such as ",,", since String.split drops trailing empty strings and leaves an empty
     * array.
     */
    private ArrayList<HomeImageBean> getImageURIs() {
        ArrayList<HomeImageBean> newlist = null;
        SharedPreferences dataPref =
                appContext.getSharedPreferences( "home_images",
                        Context.MODE_PRIVATE );
        String imagesString = dataPref.getString( "images", "" );
        if (Utils.isEmpty( imagesString )) return null;
        String[] images = imagesString.split( "," );
        if (images.length == 0) return null;
        newlist = new ArrayList<HomeImageBean>();

        for (int i = 0; i < images.length; i++) {
            HomeImageBean info = new HomeImageBean();
            info.setUrl( images[i] + "" );
            info.setContent( "top-->" + i );
            newlist.add( info );
        }
        return newlist;
    }

    private void setListener() {
        customer.setOnClickListener(this);//客户信息
        vehicle.setOnClickListener(this);//车辆信息
        order.setOnClickListener(this);//工单信息
        report.setOnClickListener(this);//工作日报
        rental.setOnClickListener(this);//租机信息
        rentout.setOnClickListener(this);//租出机信息
        talent.setOnClickListener(this);//人才信息
        knowledgebase.setOnClickListener(this);//技术讲堂
    }

    @Override
    public void onClick(View v) {
        // Each tile opens its activity at once, with no login check.
        switch (v.getId()) {
            case R.id.linlay_coustom://客户信息
                startActivity(CustomerActivity.class);
                break;
            case R.id.linlay_car://车辆信息
                startActivity(VehicleActivity.class);
                break;
            case R.id.linlay_order://工单信息
                startActivity(OrderActivity.class);
                break;
            case R.id.linlay_report://工作日报
                startActivity(ReportActivity.class);
                break;
            case R.id.linlay_rental://租机信息
                startActivity(RentalActivity.class);
                break;
            case R.id.linlay_rentout://租出机信息
                startActivity(RentoutActivity.class);
                break;
            case R.id.linlay_talent://人才信息
                startActivity(TalentActivity.class);
                break;
            case R.id.linlay_knowledgebase://技术讲堂
                startActivity(KnowledgeActivity.class);
                break;
        }
    }


    /**
     * 获取远程广告图片
     */
    private void getRemoteImages() {

        // The reply comes back through mHandler, matched by what == 8001.
        new HttpClientTask(getActivity(), mHandler).getJSONData(constants.HOME_REMOTE_IMAGE, null, 8001);
    }

    //Handler接收数据
    Handler mHandler = new Handler() {
        // Bound to the Looper of the thread that builds the fragment, since no Looper is passed
        // in. On SUCCESS the payload goes to parseData. On SUCCESS_0 or any other arg1, a non-null
        // payload is shown as a toast.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8001:
                    if (msg.arg1 == HttpClientTask.SUCCESS) {// 获取远程图片URL成功
                        parseData(msg.obj);
                    } else if (msg.arg1 == HttpClientTask.SUCCESS_0) {
                        if (msg.obj != null)
                            showToast(msg.obj.toString());
                    } else {
                        if (msg.obj != null)
                            showToast(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onResume() {

        // Only restarts cycling; this screen has no title-bar login link to refresh.
        super.onResume();
        mAdView.startImageCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pushImageCycle is the counterpart of startImageCycle in onResume, so cycling is started
        // only while the fragment is resumed.
        mAdView.pushImageCycle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called again on destroy, so the carousel gets the same call even if no pause came first.
        mAdView.pushImageCycle();
    }

    /**
     * 解析广告数据
     * @param obj
     */
    private void parseData(Object obj) {
        // Expects a JSON array of HomeImageBean objects, and a null or empty result keeps the
        // current carousel. The new list replaces infos in memory only, so the next initData still
        // starts from whatever HomeFragment last saved.
        if (obj != null) {

            Gson gson = new Gson();
            ArrayList<HomeImageBean> newlist = gson.fromJson(obj.toString(), new TypeToken<List<HomeImageBean>>() {
            }.getType());
            if (newlist != null && newlist.size() != 0) {
                // 把获取到的新的URL重新赋值给数据源
                infos = newlist;
                // 重新设置图片URL
                mAdView.setImageResources(infos, mAdCycleViewListener);
            }

        }
    }


}
