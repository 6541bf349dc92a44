/*
 * Bottom sheet dialog offering share targets for a title, description, image and link. Each target
 * button hands these to ShareUtil with one shared callback, and the copy button puts the link on
 * the clipboard. Any button tap dismisses the dialog. The Context passed in must be a
 * BaseActivity, because both the callback and the copy toast cast it to reach showToast,
 * closeLoadDialog and runOnUiThread.
 */
package com.torvovio.platform.ui.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.ShareUtil;
import com.torvovio.platform.utils.Utils;
import com.tencent.tauth.Tencent;

public class ShareDialog extends Dialog implements View.OnClickListener{
    private LinearLayout ll_friend, ll_wx,ll_copy, ll_qqzone;
    private Tencent mTencent;
    private String title, des, image, url;
    private Context mContext;

    public ShareDialog(Context context, Tencent tencent,String title, String des, String image, String url) {
        super(context, R.style.dialog_default);
        this.mContext = context;
        this.title = title;
        this.des = des;
        this.image = image;
        this.url = url;
        this.mTencent=tencent;
        // An empty title falls back to a fixed name, so a share always has a title.
        if(Utils.isEmpty(title)){
            this.title = "租赁通";
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int with = dm.widthPixels;
        // The window takes the full screen width in pixels and is pinned to the bottom edge, so
        // the dialog spans the screen like a sheet.
        lp.width = with;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
        ll_wx = (LinearLayout) findViewById(R.id.ll_wx);
        ll_copy = (LinearLayout) findViewById(R.id.ll_copy);
        ll_qqzone = (LinearLayout) findViewById(R.id.ll_qqzone);
        setListener();
    }

    private void setListener() {
        ll_friend.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_qqzone.setOnClickListener(this);
        ll_copy.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The share buttons only start a share; its outcome arrives later in
        // listener.onFinishShare, after the dialog is gone.
        switch (v.getId()) {
            case R.id.ll_wx:
                share2wx();
                break;
            case R.id.ll_friend:
                share2friend();
                break;
            case R.id.ll_qqzone:
                share2QZone();
                break;
            case R.id.ll_copy:
                // Above Honeycomb the ClipData clipboard API is used; older devices get the text
                // clipboard, which only takes a plain string.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager c = (ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", url);
                    c.setPrimaryClip(clip);
                } else {
                    android.text.ClipboardManager c = (android.text.ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    c.setText(url);
                }
                ((BaseActivity)mContext).showToast("复制成功");
                break;
        }
        // Runs for every button, so the dialog closes whatever the share's outcome.
        this.dismiss();
    }

    private void share2wx() {
        ShareUtil.share2WX(mContext, title, des, url, image,listener);
    }
    private void share2friend() {
        ShareUtil.share2WXFriend(mContext, title, des, url, image,listener);
    }
    private void share2sina(){
        ShareUtil.share2Sina(mContext, url, title, des, image,listener);
    }
    private void share2QZone(){
        ShareUtil.share2QZone(mContext,mTencent,title, des, url, listener);
    }

    /**
     * One callback for all share targets. Its UI work is posted with runOnUiThread so it can be
     * invoked from any thread; it closes the activity's loading dialog and shows a toast only on
     * failure.
     */
    private ShareListener listener=new ShareListener() {
        @Override
        public void onFinishShare(final boolean result) {
            ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity)mContext).closeLoadDialog();
                    if(!result) {
                        ((BaseActivity)mContext).showToast("分享失败");
                    }
                }
            });
        }
    };
    /**
     * Callback handed to ShareUtil to report whether a share finished successfully.
     */
    public interface ShareListener{
        void onFinishShare(boolean result);
    }
}
