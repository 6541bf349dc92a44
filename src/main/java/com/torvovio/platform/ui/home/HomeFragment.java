/*
 * Drives the home screen: an ImageCycleView carousel of ad images above tiles that open the
 * rental, rent-out, talent, knowledge and expert screens. onActivityCreated runs initView,
 * initData and setListener in that order, because the later two use the views that initView finds.
 * The carousel starts from image URLs saved in the "home_images" preferences, or from a bundled
 * drawable when none are saved, and a request with code 8001 then fetches a remote list. mHandler
 * parses that reply, saves it back to preferences and rebinds the carousel, so the next launch
 * starts from the fetched list. onResume and onPause start and stop the cycling, and onResume also
 * shows a login link when getUserId is empty.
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
import com.torvovio.platform.ui.home.expert.ExpertActivity;
import com.torvovio.platform.ui.home.knowledge.KnowledgeActivity;
import com.torvovio.platform.ui.home.rentin.RentalActivity;
import com.torvovio.platform.ui.home.rentout.RentoutActivity;
import com.torvovio.platform.ui.home.talent.TalentActivity;
import com.torvovio.platform.ui.login.LoginActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.viewpage.ImageCycleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    Context appContext;

    private TextView title;
    private TextView title_right;

    private ImageView backview;
    private LinearLayout lay_right;

    ImageCycleView mAdView;

    private LinearLayout rental;
    private LinearLayout rentout;
    private LinearLayout talent;
    private LinearLayout knowledgebase;
    private LinearLayout expertanswer;


    LayoutInflater inflater;

    /**
     * Drawable ids used when nothing is saved. initData stores each one as its decimal string, and
     * displayImage turns that string back into a resource id.
     */
    private int[] imageUrls = {
            R.drawable.home_img_scroll,
    };
    /**
     * The current carousel data. parseData replaces the whole list object, and onImageClick reads
     * this field at click time, so a click uses the latest list.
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

        // A URL starting with "http" is loaded through ImageOpera with memory and disk caching.
        // Any other value is taken as a drawable id written as a number. A null or non-numeric
        // value makes parseInt throw; the exception is printed and the ImageView is left as it
        // was.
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

        // Passes the tapped index together with every carousel URL, in carousel order, so the
        // detail screen can page through all of them starting from the tapped one.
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
        View view = inflater.inflate(R.layout.fragment_common_home, container,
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

        title_right = (TextView) getView().findViewById(R.id.title_right);
        lay_right = (LinearLayout) getView().findViewById(R.id.titlelay_right);

        mAdView = (ImageCycleView) getView().findViewById(R.id.viewpage_view);

        rental = (LinearLayout) getView().findViewById(R.id.linlay_rental);
        rentout = (LinearLayout) getView().findViewById(R.id.linlay_rentout);
        talent = (LinearLayout) getView().findViewById(R.id.linlay_talent);
        knowledgebase = (LinearLayout) getView().findViewById(R.id.linlay_knowledgebase);
        expertanswer = (LinearLayout) getView().findViewById(R.id.linlay_expertanswer);

    }

    private void initData() {
        // getImageURIs below reads preferences through appContext, so appContext has to be set
        // before that call.
        appContext = getActivity().getApplicationContext();
        backview.setVisibility(View.INVISIBLE);
        title.setText(getResources().getString(R.string.app_name));
        // 将本地的广告图片URI添加到数据集合
        ArrayList<HomeImageBean> newlist = getImageURIs();
        // Null means nothing usable was saved. The fallback builds one bean per entry in
        // imageUrls, with content "top-->0", "top-->1" and so on.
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
        // The remote request is sent after the local list is bound, so the carousel has images
        // while the call is pending. mHandler handles the reply under what == 8001.
        getRemoteImages();

    }


    /**
     * Reads back the comma-joined string written by setImageURIs. For example, "a.jpg,b.jpg"
     * yields two beans with content "top-->0" and "top-->1". An unset or empty value returns null.
     * So does a value made only of commas such as ",,", because String.split drops trailing empty
     * strings and leaves an empty array.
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
        rental.setOnClickListener(this);//租机信息
        rentout.setOnClickListener(this);//租出机信息
        talent.setOnClickListener(this);//人才信息
        lay_right.setOnClickListener(this);

        knowledgebase.setOnClickListener(this);//技术讲堂
        expertanswer.setOnClickListener(this);//专家问答

        // The "more" tile has no field, so its listener is set directly from the view tree.
        getView().findViewById(R.id.linlay_more).setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
                // The knowledge and expert tiles need a logged-in user. With an empty user id a
                // prompt is shown, and its callback opens LoginActivity whatever code it receives.
                if (Utils.isEmpty(getUserId(getActivity()))) {
                    DialogPrompt.showDialogPromptHasNO(getActivity(), "请先登录 !", new DialogPrompt.OnPromptDialogListener() {
                        @Override
                        public void backPromptDialog(int code) {
                            startActivity(LoginActivity.class);
                        }
                    });

                } else {
                    startActivity(KnowledgeActivity.class);
                }

                break;
            case R.id.linlay_expertanswer://专家问答
                if (Utils.isEmpty(getUserId(getActivity()))) {
                    DialogPrompt.showDialogPromptHasNO(getActivity(), "请先登录 !", new DialogPrompt.OnPromptDialogListener() {
                        @Override
                        public void backPromptDialog(int code) {
                            startActivity(LoginActivity.class);
                        }
                    });

                } else {
                    startActivity(ExpertActivity.class);
                }

                break;
            case R.id.linlay_more:
                showToast("暂无更多，敬请期待！");
                break;
            // titlelay_right is shown only while getUserId is empty (see onResume), so this case
            // is the login entry from the title bar.
            case R.id.titlelay_right:
                startActivity(LoginActivity.class);
                break;
        }
    }


    /**
     * 获取远程广告图片
     */
    private void getRemoteImages() {

        // The reply to this request comes back through mHandler, which matches it by what == 8001.
        new HttpClientTask(getActivity(), mHandler).getJSONData(constants.HOME_REMOTE_IMAGE, null, 8001);
    }

    //Handler接收数据
    Handler mHandler = new Handler() {
        // The handler is created without a Looper argument, so it binds to the Looper of the
        // thread that constructs the fragment, and handleMessage runs there. On SUCCESS the
        // payload goes to parseData. On SUCCESS_0 and on any other arg1, the payload, if present,
        // is shown as a toast.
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
        // The login state is checked on every resume, so coming back from LoginActivity hides the
        // login link without rebuilding the view.
        if (Utils.isEmpty(getUserId(getActivity()))) {
            title_right.setText("登录");
            lay_right.setVisibility(View.VISIBLE);
        } else {
            title_right.setText("");
            lay_right.setVisibility(View.INVISIBLE);
        }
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
        // Called again on destroy, so the carousel gets the same call even when onDestroy follows
        // without a matching pause.
        mAdView.pushImageCycle();
    }

    /**
     * 解析广告数据
     * @param obj
     */
    private void parseData(Object obj) {
        // Expects the string form of obj to be a JSON array of HomeImageBean objects. A null or
        // empty result leaves both the carousel and the saved list unchanged.
        if (obj != null) {

            Gson gson = new Gson();
            ArrayList<HomeImageBean> newlist = gson.fromJson(obj.toString(), new TypeToken<List<HomeImageBean>>() {
            }.getType());
            if (newlist != null && newlist.size() != 0) {
                // The list is saved before the carousel is rebound, so the next initData starts
                // from it even if a later fetch fails.
                setImageURIs(newlist);
                // 把获取到的新的URL重新赋值给数据源
                infos = newlist;
                // 重新设置图片URL
                mAdView.setImageResources(infos, mAdCycleViewListener);
            }

        }
    }

    /**
     * 把新的URL保存到SharedPreference中
     *  @param newlist
     */
    private void setImageURIs(ArrayList<HomeImageBean> newlist) {
        // Example: URLs a and b build "a,b,", and the substring drops the last comma to give
        // "a,b". The size check matters here: an empty list would leave the builder empty, and the
        // end index length() - 1 would be -1 and throw. commit writes synchronously and returns
        // once the value is stored.
        if (newlist != null
                && newlist.size() != 0) {
            StringBuilder builder;
            SharedPreferences settings =
                    appContext.getSharedPreferences( "home_images", Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = settings.edit();
            builder = new StringBuilder();
            for (HomeImageBean info : newlist) {
                builder.append( info.getUrl() + "," );
            }
            editor.putString( "images", builder.substring( 0, builder.length() - 1 ) );
            editor.commit();
        }
    }


}
