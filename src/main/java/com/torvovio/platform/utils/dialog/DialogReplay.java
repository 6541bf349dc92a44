/*
 * A bottom dialog where the user types a reply to a circle post or comment and sends it over HTTP.
 * Before the tap, the caller sets user_id, post_id, comment_id and beReplayuserid through the
 * setters. A tap sends those four values plus the trimmed text to constants.CIRCLE_REPLAY on a
 * HttpThreadTask, with this dialog as its ResponseListener. The JSON reply is mapped to
 * ReplayListener.onSuccess or onFail. This class never dismisses itself, so closing the dialog
 * after a result is left to the listener or the caller.
 */
package com.torvovio.platform.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复
 */
public class DialogReplay extends Dialog implements View.OnClickListener, ResponseListener {
    private Context context;
    /**
     * These ids are sent as given, and any one left unset is put into the request map as null.
     */
    private String user_id;
    private String post_id;
    private String comment_id;
    private String beReplayuserid;
    private ReplayListener listener;

    private TextView content;
    private TextView replay;

    /**
     * The layout is built in the constructor, so the views exist as soon as the dialog is
     * constructed. A plain Dialog installs no content of its own when first shown, so it stays.
     */
    public DialogReplay(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setCanceledOnTouchOutside(true);
        // Building the views here means content and replay exist right after construction, before
        // show().
        init();
    }

    private void init() {
        // Inflated with a null parent, so the root view's XML layout parameters are dropped. The
        // setLayout call below sets full width and wrapped height explicitly.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_replay, null);
        Window window = getWindow();
        window.setContentView(layout);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        content = (TextView) window.findViewById(R.id.content);
        replay = (TextView) window.findViewById(R.id.replay);
        replay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so input of only spaces reaches Utils.isEmpty as an empty
        // string and nothing is sent.
        if (Utils.isEmpty(content.getText().toString().trim()))
            return;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", user_id);
        map.put("post_id", post_id);
        map.put("comment_id", comment_id);
        map.put("beReplayuserid", beReplayuserid);
        map.put("commentcontent", content.getText().toString().trim());
        // Each tap starts a new HttpThreadTask. Its outcome returns through this class's onSuccess
        // or onFailure.
        new HttpThreadTask(constants.CIRCLE_REPLAY, map, this).start();
    }


    @Override
    public void onSuccess(String responseData) {
        try {
            JSONObject json = new JSONObject(responseData);
            // Only a status of "1" counts as success. Any other value, for example "0", forwards
            // the server's msg to the listener as the failure text.
            if (!"1".equals(json.getString("status"))) {
                onFailure(json.getString("msg"));
                return;
            }
            if (listener != null)
                listener.onSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("回复失败，请重试");
        }
    }

    /**
     * Reached both from HttpThreadTask and from onSuccess when the server rejects the reply. With
     * no listener set, the message is silently dropped.
     */
    @Override
    public void onFailure(String responseData) {
        if (listener != null)
            listener.onFail(responseData);
    }


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getBeReplayuserid() {
        return beReplayuserid;
    }

    public void setBeReplayuserid(String beReplayuserid) {
        this.beReplayuserid = beReplayuserid;
    }

    public ReplayListener getListener() {
        return listener;
    }

    public void setReplayListener(ReplayListener listener) {
        this.listener = listener;
    }

    /**
     * Set through setReplayListener. onFail receives either the server's msg or this class's fixed
     * parse-failure text.
     */
    public interface ReplayListener {
        void onSuccess();

        void onFail(String responseData);
    }
}
