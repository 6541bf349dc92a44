/*
 * Shows a centred dialog that loads the current user's resumes from the server and lets the user
 * submit one for a message id, or opens the resume-adding screen when there are none. Each show()
 * inflates the layout, wires the two buttons, then posts the list request. That response replaces
 * the adapter, sets the title and sets hasResumes, which onClick reads to choose between adding
 * and submitting. The Context is cast to BaseActivity for the user id and toasts, and to
 * RecruitDetailActivity on the add path, so the dialog must be built from such an activity. The
 * ResponseListener callbacks pass their results on to an optional ReplayListener.
 */
package com.torvovio.platform.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.DialogResumeAdapter;
import com.torvovio.platform.bean.ResumeBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.home.talent.fragment.RecruitDetailActivity;
import com.torvovio.platform.ui.mine.driver.ResumeAddActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogResume extends AlertDialog implements View.OnClickListener, ResponseListener {
    /**
     * True until a load returns a null or empty list; then "yes" opens ResumeAddActivity instead
     * of submitting. A later load that returns a non-empty list sets it back to true.
     */
    private boolean hasResumes = true;
    /**
     * Starts over an empty list so onClick has an adapter before the first load returns; each
     * successfully parsed load replaces it.
     */
    private DialogResumeAdapter adapter;
    private Context context;
    private ListView listview;
    /**
     * Passed unchanged as the messageid parameter of the submit request.
     */
    private String messageid;
    private TextView title_resumeList;
    /**
     * Optional; while it is null, results of the ResponseListener callbacks are dropped.
     */
    private ReplayListener listener;

    /**
     * The context must be a BaseActivity, and a RecruitDetailActivity for the add-resume path,
     * because later steps cast it without checking.
     */
    public DialogResume(Context context, String messageid) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.messageid = messageid;
        adapter = new DialogResumeAdapter(context, new ArrayList<ResumeBean>());
        setCanceledOnTouchOutside(true);
    }

    private void init() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_resume,
                null);
        Window window = getWindow();
        window.setContentView(layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width, truncated to whole pixels: a 1080 px wide display
        // gives 972 px.
        int with = (int) (dm.widthPixels * 0.9);
        lp.width = with;
        window.setAttributes(lp);

        window.setGravity(Gravity.CENTER);
        listview = ((ListView) window.findViewById(R.id.resumelist));
        title_resumeList = (TextView) findViewById(R.id.title_resumelist);
        window.findViewById(R.id.btnyes).setOnClickListener(this);
        window.findViewById(R.id.btnno).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the window already exists and setContentView replaces its
        // content; every call to show inflates fresh views and reloads the list.
        init();
        requestData();
    }

    private void requestData() {
        RequestParams map = new RequestParams();
        // Always asks for page "0"; no later page is requested here.
        map.put("page", "0");
        map.put("user_id", ((BaseActivity) context).getPersonalInfo().getUserId());
        HttpUtil.post(constants.DRIVER_RESUME_LIST, map, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Gson returns null for a JSON null "data", hence the null check below. A
                    // missing field or bad JSON throws and leaves the title and hasResumes unchanged.
                    List<ResumeBean> newlist = new Gson().fromJson(response.getString("data"), new TypeToken<List<ResumeBean>>() {
                    }.getType());
                    // The adapter is replaced even when the list is empty or null, but it is
                    // attached to the list view only in the non-empty branch.
                    adapter = new DialogResumeAdapter(context, newlist);
                    if (newlist != null && newlist.size() > 0) {
                        title_resumeList.setText("请选择您要投递的简历");
                        hasResumes = true;
                        title_resumeList.setGravity(Gravity.LEFT);
                        listview.setAdapter(adapter);
                        listview.setDividerHeight(0);
                    } else {
                        title_resumeList.setText("暂无简历, 请添加!");
                        hasResumes = false;
                        title_resumeList.setGravity(Gravity.CENTER);
                    }
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, headers, response);
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnyes:
                // Uses the result of the last completed load; after opening the add screen the
                // dialog stays open and the list is not reloaded until show() is called again.
                if (!hasResumes) {
                    ((RecruitDetailActivity) context).startActivity(ResumeAddActivity.class);
                } else {
                    RequestParams map = new RequestParams();
                    ArrayList<ResumeBean> list = adapter.getCheckList();
                    // No resume checked: close the dialog without sending anything.
                    if (list.size() == 0) {
                        cancel();
                        return;
                    }
                    // Only the first checked resume is submitted, even if the adapter reports
                    // several.
                    map.put("resumeid", list.get(0).getResume_id());
                    map.put("messageid", messageid);
                    map.put("deliveryuserid", ((BaseActivity) context).getPersonalInfo().getUserId());
                    HttpUtil.post(constants.SAVERESUMEREC, map, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Status "1" means accepted, so toast and close. Any other status
                                // shows the server's msg and leaves the dialog open for another
                                // try.
                                if ("1".equals(response.getString("status"))) {
                                    ((BaseActivity) context).showToast("简历投递成功");
                                    DialogResume.this.cancel();
                                } else {
                                    ((BaseActivity) context).showToast(response.getString("msg"));
                                }
                            } catch (Exception e) {
                                ((BaseActivity) context).showToast("简历投递失败");
                            }
                            super.onSuccess(statusCode, headers, response);
                        }

                        // A network or HTTP failure only shows a toast; the dialog stays open.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            ((BaseActivity) context).showToast("简历投递失败");
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
                break;
            case R.id.btnno:
                cancel();
                break;
        }
    }

    /**
     * As a ResponseListener callback, a status other than "1" goes to onFailure with the server's
     * msg, and unparseable data or a missing field becomes a fixed retry message.
     */
    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            if (!"1".equals(json.getString("status"))) {
                onFailure(json.getString("msg"));
            } else {
                if (listener != null)
                    listener.onSuccess();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("投递简历失败，请重试");
        }
    }

    /**
     * Forwards the message to the ReplayListener, if one is set.
     */
    @Override
    public void onFailure(String responseData) {
        if (listener != null)
            listener.onFail(responseData);
    }

    public ReplayListener getListener() {
        return listener;
    }

    public void setReplayListener(ReplayListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the outcome of the ResponseListener callbacks above, not of the posts in onClick,
     * which report only through toasts.
     */
    public interface ReplayListener {
        void onSuccess();

        void onFail(String message);
    }
}
