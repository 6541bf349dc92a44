/*
 * Lets the user submit a question with a title and a body. Tapping the release button checks the
 * trimmed inputs, and only then does sendMessage post them, with the user id, to the expert-answer
 * endpoint. While that request runs, a loading dialog is shown. A status of "1" returns RESULT_OK
 * to the caller and closes the screen. Any other status either toasts the server's msg or, for one
 * exact msg text, shows a prompt dialog that opens SetupActivity.
 */
package com.torvovio.platform.ui.home.expert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.mine.setup.SetupActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题提交
 * 
 */
public class ExpertReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleText;
	private LinearLayout layleft;
	private Button releaseButton;
	private List<String> statelist = new ArrayList<String>();
	private EditText answertitle;
	private EditText answercontent;
	/**
	 * Holds the activity so that the anonymous handler and dialog listener can pass it as a
	 * Context, because inside them `this` means the anonymous object.
	 */
	private ExpertReleaseActivity _this = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initDatas and setListener
		// both use the views that initView assigns, so the three calls must stay in this order.
		setContentView(R.layout.activity_expert_release);
		initView();
		initDatas();
		setListener();
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.title);
		layleft = (LinearLayout) findViewById(R.id.titlelay_left);
		answertitle = (EditText) findViewById(R.id.edit_title);
		answercontent = (EditText) findViewById(R.id.edit_content);
		releaseButton = (Button) findViewById(R.id.rentin_release_releasebutton);
	}

	private void setListener() {
		releaseButton.setOnClickListener(this);
		layleft.setOnClickListener(this);
	}

	private void initDatas() {
		titleText.setText("问题提交");
		statelist = Arrays.asList(getResources().getStringArray(
				R.array.carstate));
	}

	/**
	 * Called only from onClick, after the title and content have passed validation, so both
	 * strings sent here are non-empty and the title is at most 30 characters.
	 */
	protected void sendMessage() {
		RequestParams params = new RequestParams();
		params.put("userid", getPersonalInfo().getUserId());
		params.put("title", answertitle.getText().toString().trim());
		params.put("content", answercontent.getText().toString().trim());
		HttpUtil.post(constants.EXPERT_ANSWER, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// The dialog opened in onStart is closed in onFinish, which the async
						// handler calls after both success and failure, so the dialog does not
						// stay on screen after either outcome.
						showLoadDialog("正在提交，请稍候。。。");
						super.onStart();
					}

					@Override
					public void onFinish() {
						closeLoadDialog();
						super.onFinish();
					}

					// This overload and the one below cover the two failure shapes the JSON
					// handler reports: a non-JSON body and a parsed JSON error body. Both give the
					// user the same failure toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showToast("发布失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						showToast("发布失败");
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// The status is compared as the string "1". If the status or msg key
							// is missing, getString throws JSONException, which the catch below
							// turns into a failure toast.
							if (response.getString("status").equals("1")) {
								showToast("提交成功");
								// Setting the result before finish lets a caller that started this
								// screen for a result know that a question was submitted.
								setResult(RESULT_OK);
								finish();
							} else {
								// Only an exact match on the server's msg text opens the prompt.
								// Any other msg is shown as a plain toast.
								if ("请完善用户信息".equals(response.getString("msg"))) {
									DialogPrompt
											.showDialogPromptHasNO(
													_this,
													"请完善用户信息",
													new DialogPrompt.OnPromptDialogListener() {
														@Override
														public void backPromptDialog(
																int result) {
															Intent intent = new Intent(
																	_this,
																	SetupActivity.class);
															startActivity(intent);
														}
													});
								} else {
									showToast(response.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("发布失败");
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onRetry(int retryNo) {
						// Logs the attempt number each time the HTTP client retries the post.
						Log.d("rentin sendmessage retry ", retryNo
								+ " times");
						super.onRetry(retryNo);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		case R.id.rentin_release_releasebutton:
			// The checks run in order (empty title, title longer than 30 characters, empty
			// content), and only the first failing check shows a toast. For example, a
			// 31-character title with empty content only reports the length limit, and no request
			// is sent.
			if (Utils.isEmpty(answertitle.getText().toString().trim())) {
				showToast("请输入标题");
			}
			else if(answertitle.getText().toString().trim().length()>30){
				showToast("标题不超过30个字");
			}
			else if (Utils.isEmpty(answercontent.getText().toString().trim())) {
				showToast("请输入问题详情");
			}
			else {
				sendMessage();
			}
			break;

		default:
			break;
		}
	}
}
