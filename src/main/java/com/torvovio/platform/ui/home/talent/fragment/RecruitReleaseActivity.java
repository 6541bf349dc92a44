/*
 * Collects a machine-operator recruitment post and sends it to the server. Picker dialogs fill the
 * salary, type, brand and address fields, and the address picker also keeps province and city
 * apart. Head count, tonnage and the other notes have no click listener, so they take typed input.
 * On release, hasEmptyField must pass before the loading dialog opens and an HttpThreadTask posts
 * getReleaseParams to RECRUIT_RELEASE with this activity as its listener. The listener callbacks
 * close the dialog and hand an outcome code to the handler, which either sets RESULT_OK and
 * finishes or shows the error text.
 */
package com.torvovio.platform.ui.home.talent.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.owner.OwnerInfoActivity;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.view.areawheel.OnSelectorListener;
import com.torvovio.platform.view.areawheel.WheelCitys;
import com.torvovio.platform.view.wheel.WheelView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitReleaseActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Kept so the anonymous prompt listener inside the handler can pass this activity as a
     * Context.
     */
    private RecruitReleaseActivity activity=this;
    private TextView title;//标题View
    private LinearLayout layleft;//标题左View

    private EditText editpernum;
    private EditText editmoney;
    private EditText editaddress;
    private EditText edittype;
    private EditText editbrand;
    private EditText editton;
    private EditText editother ;

    private Button releaseButton;

    /**
     * Set only by the address picker; they are sent as separate request fields while editaddress
     * shows them joined.
     */
    private String provice;
    private String city;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruit_release);
        initView();
        initData();
        setListener();
    }
    private void initView() {
        layleft = (LinearLayout) findViewById(R.id.titlelay_left);
        title = (TextView) findViewById(R.id.title);

        editpernum=(EditText)findViewById(R.id.edit_pernum);
        editmoney=(EditText)findViewById(R.id.edit_money);
        editaddress=(EditText)findViewById(R.id.edit_address);
        edittype=(EditText)findViewById(R.id.edit_type);
        editbrand=(EditText)findViewById(R.id.edit_brand);
        editton=(EditText)findViewById(R.id.edit_ton);
        editother=(EditText)findViewById(R.id.edit_other);

        releaseButton=(Button)findViewById(R.id.rentin_release_releasebutton);
    }

    private void initData(){
        title.setText("机手招聘信息");
    }
    /**
     * Only the back area, the three list pickers, the address picker and the release button get
     * click listeners here.
     */
    private void setListener(){
        layleft.setOnClickListener(this);
        editmoney.setOnClickListener(this);
        editaddress.setOnClickListener(this);
        edittype.setOnClickListener(this);
        editbrand.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rentin_release_releasebutton:
                // Validation runs first, so a missing field sends no request and opens no loading
                // dialog.
                if(!hasEmptyField()){
                    showLoadDialog("正在发布，请稍候。。。");
                    new HttpThreadTask(constants.RECRUIT_RELEASE,getReleaseParams(),this).start();
                }
                break;
            case R.id.edit_address:
                showChoiceDialog();
                break;
            case R.id.edit_money:
                // The trailing number picks which field showChoiceDialog(List,int) writes: 1
                // salary, 2 type, 3 brand.
                showChoiceDialog(Arrays.asList(getResources().getStringArray(R.array.salary)),1);
                break;
            case R.id.edit_type:
                showChoiceDialog(Arrays.asList(getResources().getStringArray(R.array.cartype)),2);
                break;
            case R.id.edit_brand:
                showChoiceDialog(Arrays.asList(getResources().getStringArray(R.array.carbrand)),3);
                break;
            case R.id.titlelay_left:
                finish();
                break;
        }
    }

    /**
     * Builds the request body from trimmed field text. salaryid carries the chosen salary label
     * itself, because the picker stores the list string and not an index. provice and city come
     * from the address picker's fields.
     */
    private HashMap<String, String> getReleaseParams() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("number",editpernum.getText().toString().trim());
        param.put("salaryid", editmoney.getText().toString().trim());
        param.put("provice", provice);
        param.put("city", city);
        param.put("type", edittype.getText().toString().trim());
        param.put("brand", editbrand.getText().toString().trim());
        param.put("tonnage", editton.getText().toString().trim());
        param.put("other", editother.getText().toString().trim());
        param.put("user_id", getPersonalInfo().getUserId());
        return param;
    }
    /**
     * Checks the fields in screen order and stops at the first empty one, so only one toast
     * appears. editother is optional. Returns true when something is missing.
     */
    private boolean hasEmptyField(){
        boolean isempty=false;
        if(isInputEmpty(editpernum)){
            isempty=true;
            showToast("请输入招聘人数");
        }else if(isInputEmpty(editmoney)){
            isempty=true;
            showToast("请选择薪资范围");
        }else if(isInputEmpty(editaddress)){
            isempty=true;
            showToast("请选择工作地点");
        }else if(isInputEmpty(edittype)){
            isempty=true;
            showToast("请选择职位类型");
        }else if(isInputEmpty(editbrand)){
            isempty=true;
            showToast("请选择品牌");
        }else if(isInputEmpty(editton)){
            isempty=true;
            showToast("请选择输入吨位");
        }
        return isempty;
    }

    @Override
    public void onSuccess(String responseData) {
        closeLoadDialog();
        // A malformed body or a missing status or msg key throws JSONException, which is routed
        // through onFailure with a generic message so the user still sees an error.
        try {
            JSONObject json = new JSONObject(responseData);
            String status = json.getString("status");
            // Only a status of "1" counts as success; any other value forwards the server's msg
            // text to the handler's error branch.
            if ("1".equals(status)) {
                handler.sendEmptyMessage(1);
            }else{
                handler.obtainMessage(0, json.getString("msg")).sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("服务器数据异常");
        }
    }

    @Override
    public void onFailure(String responseData) {
        closeLoadDialog();
        handler.obtainMessage(0, responseData).sendToTarget();
    }

    /**
     * Built with the no-argument constructor, this handler binds to the looper of the thread that
     * creates the activity, so the toasts, setResult and finish run there. what 1 means success.
     * Every other code, including the 0 sent by both callbacks, takes the error branch.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast("发布招聘信息成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    if (msg.obj != null) {
                        // This exact server message gets a prompt instead of a toast. Whatever
                        // value the prompt passes back, answering it opens OwnerInfoActivity.
                        if("请完善机主信息".equals(msg.obj.toString())){
                            DialogPrompt.showDialogPromptHasNO(activity,"请完善机主信息", new DialogPrompt.OnPromptDialogListener(){
                                @Override
                                public void backPromptDialog(int i) {
                                    Intent intent=new Intent(activity,OwnerInfoActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            showToast(msg.obj.toString());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The picker's province and city are stored for the request and shown concatenated in
     * editaddress.
     */
    private void showChoiceDialog(){
        showSelectDiaLog(this, new OnSelectorListener() {
            @Override
            public void onSelected(WheelCitys view) {
                provice = view.getmCurrentProviceName();
                city = view.getmCurrentCityName();
                editaddress.setText(provice+city);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showChoiceDialog(List<String> list ,final int flag){
        showSelectDiaLog(this, list, new com.torvovio.platform.view.wheel.listener.OnSelectorListener() {
            @Override
            public void onSelected(WheelView view) {
                // Writes the selected list entry into the field chosen by flag; any other flag
                // value changes nothing.
                switch (flag) {
                    case 1:
                        editmoney.setText(view.getAdapter().getItem(view.getCurrentItem()));
                        break;
                    case 2:
                        edittype.setText(view.getAdapter().getItem(view.getCurrentItem()));
                        break;
                    case 3:
                        editbrand.setText(view.getAdapter().getItem(view.getCurrentItem()));
                        break;
                    default:
                        break;
                }
            }
            @Override
            public void onCancel() {
            }
        });
    }
}
