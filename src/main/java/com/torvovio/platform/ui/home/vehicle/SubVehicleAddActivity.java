/*
 * Adds a subordinate vehicle. The form's tagged views supply the text fields, three image slots
 * take pictures from the album or camera, and submission uploads the images before it posts the
 * record. initViews indexes the child views by id and by tag, and initListeners and initDatas read
 * those maps, so they must run after it. On submit, getDatas validates the form and fills
 * datasMap, then sendImages starts one upload per stored image. Each upload reply in mHandler adds
 * its returned value to datasMap, and sendDatas posts to VEHICLE_ADD only once all three image
 * keys are present. isSubmit blocks a repeat submit until a reply ends the attempt.
 */
package com.torvovio.platform.ui.home.vehicle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpClientTask;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.view.wheel.WheelView;
import com.torvovio.platform.view.wheel.listener.OnSelectorListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubVehicleAddActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private SubVehicleAddActivity activity = this;
    private TextView titleView;//标题View
    private LinearLayout leftTitleView;//标题左View
    private Map<Integer, View> idViewsMap;//对应控件ID（id:view）
    private Map<String, View> tagViewsMap;//对应控件的TAG(tag:view)

    private boolean isSubmit;//防止重复提交标示
    private DialogChooseImage dialogChooseImage;//弹窗选择图片或拍照对话框
    private Uri photoUri;//图片URI
    private int choose_id;//选择标示id

    private String choicetype = "";//选取的类型
    private String choicebrand = "";//选取的品牌
    private List<String> typelist;//类型list
    private List<String> brandlist;//品牌list

    /**
     * Keys are the views' tags plus user_id, and after upload the three image keys hold the
     * server's upload replies.
     */
    private HashMap<String, String> datasMap;//提交数据Map
    /**
     * Maps an image key (imgtest, certificateimg, imgcar) to the local file path chosen for that
     * slot; long-pressing a slot removes its entry.
     */
    private HashMap<String, String> imagesMap;//添加的图片地址Map

    private String user_id;//用户ID

    /**
     * Order matters: initViews fills the maps that initListeners and initDatas read, and initDatas
     * needs the view tagged merchant.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehiclesub_add);
        initViews();
        initListeners();
        initDatas();
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        titleView.setText("下属车辆添加");
        isSubmit = false;
        user_id = getLoginUserId();
        datasMap = new HashMap<String, String>();
        imagesMap = new HashMap<String, String>();
        // These arrays back the type and brand pickers; the chosen entry is written into the view
        // tagged type or brand.
        typelist = Arrays.asList(getResources().getStringArray(R.array.cartype));
        brandlist = Arrays.asList(getResources().getStringArray(R.array.carbrand));
        // The merchant field is prefilled from the stored personal info. As a tagged view, its
        // content is submitted with the rest.
        String content=getPersonalInfo().getMerchant();
        setViewContent(tagViewsMap.get("merchant"), content);
    }

    /**
     * 初始化控件，按id和tag收集控件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        leftTitleView = (LinearLayout) findViewById(R.id.titlelay_left);
        idViewsMap = new HashMap<Integer, View>();
        tagViewsMap = new HashMap<String, View>();
        List<View> list = getAllChildViews();
        for (View view : list) {
            // Views with an id go into idViewsMap. A Button with an id also gets this activity as
            // its click listener here. initListeners does not register vehicle_add_submit, so if
            // that view is a Button, its clicks reach onClick through this step.
            if (view.getId() > View.NO_ID) {
                idViewsMap.put(view.getId(), view);//将控件信息存入对应idViewsMap中
                if (view instanceof Button) {
                    view.setOnClickListener(this);
                }
            }
            // Each tag string becomes a request field name in getDatas, so the layout tag decides
            // the key a view's content is sent under. When two views share a tag, only the later
            // one is kept.
            if (view.getTag() != null) {
                tagViewsMap.put(view.getTag().toString(), view);//将控件信息存入对应tagViewsMap中
            }
        }
    }

    /**
     * 设置控件对应监听
     */
    private void initListeners() {
        leftTitleView.setOnClickListener(this);
        idViewsMap.get(R.id.vehicle_add_type).setOnClickListener(this);
        idViewsMap.get(R.id.vehicle_add_brand).setOnClickListener(this);
        idViewsMap.get(R.id.vehicle_add_imgtest).setOnClickListener(this);
        idViewsMap.get(R.id.vehicle_add_certificateimg).setOnClickListener(this);
        idViewsMap.get(R.id.vehicle_add_imgcar).setOnClickListener(this);

        // The three image slots clear on a long press, while a plain click opens the image
        // chooser.
        idViewsMap.get(R.id.vehicle_add_imgtest).setOnLongClickListener(this);
        idViewsMap.get(R.id.vehicle_add_certificateimg).setOnLongClickListener(this);
        idViewsMap.get(R.id.vehicle_add_imgcar).setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vehicle_add_submit://提交
                if (isSubmit || getDatas()) {
                    // A pending submit skips validation, so a second tap while uploads are pending
                    // only shows a toast.
                    if (!isSubmit) {
                        isSubmit = true;
                        showLoadDialog("正在提交...");
                        // Uploads come first; mHandler posts the vehicle record once every image
                        // has a server reply.
                        sendImages();
                    } else {
                        showToast("不能重复提交");
                    }
                }
                break;
            case R.id.vehicle_add_type:
                showChoiceDialog(typelist, 1);
                break;
            case R.id.vehicle_add_brand:
                showChoiceDialog(brandlist, 2);
                break;
            case R.id.vehicle_add_imgtest:
            case R.id.vehicle_add_certificateimg:
            case R.id.vehicle_add_imgcar:
                // Remembered so onActivityResult and loadImage know which slot the picked image
                // belongs to; each slot tap overwrites it.
                choose_id = view.getId();
                dialogChooseImage = new DialogChooseImage(this);
                dialogChooseImage.show();
                break;
            case R.id.titlelay_left:
                finish();
                break;
        }
    }

    /**
     * 发送上传图片请求
     */
    private void sendImages() {
        // getDatas has already required all three keys, so three uploads start. Each carries its
        // own code (8011 imgtest, 8012 imgcar, 8013 certificateimg) so mHandler can tell the
        // replies apart.
        for (Map.Entry<String, String> entry : imagesMap.entrySet()) {
            if ("imgtest".equalsIgnoreCase(entry.getKey())) {
                new HttpClientTask(activity, mHandler).postSingleImage(constants.SINGLEIMG_UPLOAD, entry.getValue(), 8011);
            } else if ("imgcar".equalsIgnoreCase(entry.getKey())) {
                new HttpClientTask(activity, mHandler).postSingleImage(constants.SINGLEIMG_UPLOAD, entry.getValue(), 8012);
            } else if ("certificateimg".equalsIgnoreCase(entry.getKey())) {
                new HttpClientTask(activity, mHandler).postSingleImage(constants.SINGLEIMG_UPLOAD, entry.getValue(), 8013);
            }
        }
    }

    /**
     * 发送车辆数据请求
     */
    private void sendDatas() {
        // Called after every successful upload, and only the call that finds all three image keys
        // sends. For example, after the imgtest and imgcar replies it still waits, and the
        // certificateimg reply then triggers the post with code 8001.
        if (datasMap.containsKey("imgtest") && datasMap.containsKey("imgcar") && datasMap.containsKey("certificateimg")) {
            new HttpClientTask(activity, mHandler).postData(constants.VEHICLE_ADD, datasMap, 8001);
        }
    }

    /**
     * 获取填写的数据
     */
    private boolean getDatas() {
        // An empty user id blocks submission entirely.
        if (!Utils.isEmpty(user_id)) {
            // Clearing drops the image keys from an earlier attempt, so sendDatas cannot fire
            // before this attempt's uploads return.
            datasMap.clear();
            datasMap.put("user_id", user_id);
            String content;
            View view;
            for (Map.Entry<String, View> entry : tagViewsMap.entrySet()) {
                view = entry.getValue();
                content = getViewContent(view);
                // The first failing field ends the loop with its toast. HashMap order is
                // unspecified, so which failing field is reported first is not fixed.
                if (checkData(entry.getKey(), content)) {
                    datasMap.put(entry.getKey(), content);
                } else {
                    return false;
                }
            }
            // Images are checked against imagesMap, which holds the local paths, because the
            // server values only arrive after upload.
            if (!imagesMap.containsKey("imgtest")) {
                showToast("检验照片不能为空");
                return false;
            }
            if (!imagesMap.containsKey("certificateimg")) {
                showToast("合格证照片不能为空");
                return false;
            }
            if (!imagesMap.containsKey("imgcar")) {
                showToast("车辆照片不能为空");
                return false;
            }
            return true;
        } else {
            showToast("非法用户,禁止操作");
            return false;
        }
    }

    /**
     * 验证数据
     */
    private boolean checkData(String key, String value) {
        // Only certificate (required, at most 20 characters, so 21 fail) and tonnage (required)
        // are checked; every other tag is accepted, even when empty.
        if ("certificate".equalsIgnoreCase(key)) {
            if (Utils.isEmpty(value)) {
                showToast("请填写合格证号");
                return false;
            } else if (value.length() > 20) {
                showToast("合格证号不超过20个字");
                return false;
            }
        }
        if ("tonnage".equalsIgnoreCase(key)) {
            if (Utils.isEmpty(value)) {
                showToast("请填写吨位");
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the slot unchanged.
        if (resultCode == RESULT_OK) {
            String picPath = null;
            switch (requestCode) {
                case DialogChooseImage.CODE_ALBUM:// 从相册
                    // Without returned data, the album branch reuses the previous photoUri.
                    if (data != null)
                        photoUri = data.getData();
                    picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
                    break;
                case DialogChooseImage.CODE_PHOTOGRAPH:// 拍照
                    // The camera branch needs the dialog that supplied the photo Uri; without it,
                    // no path is read.
                    if (dialogChooseImage == null)
                        break;
                    photoUri = dialogChooseImage.getPhotoUri();
                    picPath = ImageOpera.getImageAbsolutePath(this, photoUri);
                    break;
            }
            loadImage(picPath);
        }

    }

    /**
     * 加载图片
     */
    private void loadImage(String path) {
        ImageOpera imageOpera = ImageOpera.getInstance(this);
        switch (choose_id) {
            case R.id.vehicle_add_imgtest:
                imagesMap.put("imgtest", path);
                imageOpera.loadImage("file://" + path, (ImageView) idViewsMap.get(R.id.vehicle_add_imgtest));
                break;
            case R.id.vehicle_add_certificateimg:
                imagesMap.put("certificateimg", path);
                imageOpera.loadImage("file://" + path, (ImageView) idViewsMap.get(R.id.vehicle_add_certificateimg));
                break;
            case R.id.vehicle_add_imgcar:
                imagesMap.put("imgcar", path);
                imageOpera.loadImage("file://" + path, (ImageView) idViewsMap.get(R.id.vehicle_add_imgcar));
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Clears the slot's stored path, so getDatas asks for a new picture, and blanks its
        // ImageView.
        ImageView imageView = null;
        switch (v.getId()) {
            case R.id.vehicle_add_imgtest:
                if (imagesMap.containsKey("imgtest")) {
                    imagesMap.remove("imgtest");
                }
                imageView = (ImageView) idViewsMap.get(R.id.vehicle_add_imgtest);
                break;
            case R.id.vehicle_add_certificateimg:
                if (imagesMap.containsKey("certificateimg")) {
                    imagesMap.remove("certificateimg");
                }
                imageView = (ImageView) idViewsMap.get(R.id.vehicle_add_certificateimg);
                break;
            case R.id.vehicle_add_imgcar:
                if (imagesMap.containsKey("imgcar")) {
                    imagesMap.remove("imgcar");
                }
                imageView = (ImageView) idViewsMap.get(R.id.vehicle_add_imgcar);
                break;
        }
        if (null != imageView && imageView.getDrawable() != null) {
            imageView.setImageBitmap(null);
            imageView.destroyDrawingCache();
        }
        // Returning true consumes the long press, so the slot's click listener does not also open
        // the chooser.
        return true;
    }

    /**
     * Receives the HttpClientTask replies: msg.what is the request code passed to the task, and
     * arg1 is compared with HttpClientTask.SUCCESS. Each failure resets isSubmit and closes the
     * loading dialog, so the user can submit again.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8001://车辆添加
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        // On success the caller gets RESULT_OK and the screen finishes.
                        isSubmit = false;
                        closeLoadDialog();
                        activity.showToast("添加成功");
                        setResult(RESULT_OK);
                        activity.finish();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
                case 8011://图片上传
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        // msg.obj holds the upload reply, which becomes the value sent for this
                        // image field.
                        datasMap.put("imgtest", msg.obj.toString());
                        sendDatas();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
                case 8012:
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        datasMap.put("imgcar", msg.obj.toString());
                        sendDatas();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
                case 8013:
                    if (msg.arg1 == HttpClientTask.SUCCESS) {
                        datasMap.put("certificateimg", msg.obj.toString());
                        sendDatas();
                    } else {
                        isSubmit = false;
                        closeLoadDialog();
                    }
                    break;
            }
        }
    };

    private void showChoiceDialog(List<String> list, final int flag) {
        showSelectDiaLog(this, list, new OnSelectorListener() {
            @Override
            public void onSelected(WheelView view) {
                // flag 1 writes the chosen entry into the view tagged type, and flag 2 into the
                // one tagged brand. choicetype and choicebrand keep the last picks.
                switch (flag) {
                    case 1:
                        choicetype = view.getAdapter().getItem(view.getCurrentItem());
                        setViewContent(tagViewsMap.get("type"), choicetype);
                        break;
                    case 2:
                        choicebrand = view.getAdapter().getItem(view.getCurrentItem());
                        setViewContent(tagViewsMap.get("brand"), choicebrand);
                        break;
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
