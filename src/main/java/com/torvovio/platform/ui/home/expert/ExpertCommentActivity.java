/*
 * Posts an answer to a question. The question id comes from the launching intent, the user id from
 * the stored personal info, and the content from the text box. The reply returns through
 * ResponseListener, which closes the loading dialog and posts a message to the handler. The
 * handler toasts that message, except that the server message asking to complete user info opens a
 * prompt leading to the setup screen. On status "1" the screen sets RESULT_OK and finishes.
 */
package com.torvovio.platform.ui.home.expert;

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
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论问题
 */
@SuppressLint("SimpleDateFormat")
public class ExpertCommentActivity extends BaseActivity implements
		View.OnClickListener, ResponseListener {
	private TextView titleText;
	/** 返回上一层 */
	private LinearLayout layleft;
	/** 回答内容 */
	private EditText content;
	/** 发布按钮 */
	private Button btnrelease;
    /**
     * Held so the anonymous handler and dialog listener can refer to the activity, since this
     * inside them means the inner object.
     */
    private ExpertCommentActivity _this = this;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			// Messages here default to what 0, including the success message, so the default
			// branch shows every text this screen posts.
			switch (msg.what) {
			case 1:

				break;
			default:
				if (msg.obj != null) {

                    // Matched by exact text against the server msg; any other text is only
                    // toasted.
                    if ("请完善用户信息".equals(msg.obj)){
                        DialogPrompt.showDialogPromptHasNO(_this,"请完善用户信息", new DialogPrompt.OnPromptDialogListener() {
                            @Override
                            public void backPromptDialog(int item) {
                                Intent it = new Intent(_this, SetupActivity.class);
                                startActivity(it);
                            }
                        });

                    }else {
                        showToast(msg.obj.toString());
                    }

				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_comment);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		content = (EditText) findViewById(R.id.comment_content);
		btnrelease = (Button) findViewById(R.id.comment_release);

	}

	private void initData() {
		titleText.setText("解答详情");

	}

	private void setListener() {
		layleft.setOnClickListener(this);

		btnrelease.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.comment_release:
			// Blank or whitespace-only input is rejected before any request starts or dialog
			// opens.
			if (Utils.isEmpty(content.getText().toString().trim())) {
				showToast("请输入您的回答内容");

			} else {
				showLoadDialog("正在提交，请稍候。。。");
				HashMap<String, String> map = new HashMap<String, String>();
				// Read from the launching intent under "qusetionid". The content is trimmed both
				// for the check above and for sending.
				map.put("qusetionid", getIntent().getStringExtra("qusetionid"));
				map.put("userid", getPersonalInfo().getUserId());
				map.put("content", content.getText().toString().trim());

				new HttpThreadTask(constants.EXPERT_ANSWER_QUESTION, map, this)
						.start();
			}

			break;

		default:
			break;
		}

	}

	/*---------------------------数据接口接口------------------------*/

	@Override
	public void onSuccess(String responseData) {
		// The dialog is closed before parsing, so every reply path ends it.
		closeLoadDialog();

		try {
			JSONObject json = new JSONObject(responseData);

			if ("1".equals(json.getString("status"))) {
				Message mg = new Message();
				mg.obj = "提交成功";
				handler.sendMessage(mg);
                // setResult comes before finish so the caller receives RESULT_OK, and only status
                // "1" sets it.
                setResult(RESULT_OK);
                finish();

			} else {
				Message mg = new Message();
				mg.obj = json.getString("msg");
				handler.sendMessage(mg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		closeLoadDialog();
		Message mg = new Message();
		mg.what = 0;
		mg.obj = responseData;
		handler.sendMessage(mg);
	}

}
