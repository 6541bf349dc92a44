/*
 * Shows one post followed by its comments in a single list. Position 0 is the post (circlebean),
 * drawn with a header layout. Position n is comment n-1 of list, drawn with a comment layout that
 * nests a ListView of replies. Tapping a comment's reply label opens a bottom popup with a text
 * box. Sending it posts the reply to constants.CIRCLE_REPLAY, and on success the popup closes and
 * the hosting PostDetailActivity refreshes the list. The popup and its text box are held in fields
 * that each new popup overwrites.
 */
package com.torvovio.platform.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.circle.PostDetailActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.vo.CircleCommentVo;
import com.torvovio.platform.vo.CircleVo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailAdapter extends BaseAdapter {
    private PostDetailActivity context;

    private List<CircleCommentVo> list;

    private View.OnClickListener listener;
    private String userid;
    /**
     * The popup that is currently open, set to null whenever it is dismissed; each
     * showReplayDialog call replaces it.
     */
    PopupWindow popupWindow;
    private CircleVo circlebean;

    /**
     * Point to the views of the most recently opened popup; the send handler reads content from
     * here.
     */
    private EditText content;
    private TextView replay;

    public CircleDetailAdapter(PostDetailActivity context, List<CircleCommentVo> list, CircleVo circlebean, String userid) {
        this.context = context;
        this.list = list;
        this.userid = userid;
        this.circlebean = circlebean;
    }

    @Override
    public int getCount() {
        // The extra row is the post header, so an empty comment list still produces one row.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? circlebean : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the header and comment layouts in separate recycling pools, so a
        // convertView's holder always matches the layout being bound.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Only the fields for the chosen layout are filled; the other group in the holder
            // stays null for that row.
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_detail_header, null);
                viewHolder.content = (TextView) convertView.findViewById(R.id.circle_content);
                viewHolder.date = (TextView) convertView.findViewById(R.id.circle_date);
                viewHolder.praise = (TextView) convertView.findViewById(R.id.circle_praise);
                viewHolder.comment = (TextView) convertView.findViewById(R.id.circle_comment);
                viewHolder.gridview = (GridView) convertView.findViewById(R.id.circle_gridview);
                // The shared listener is attached only at inflation, so setListener must be called
                // before the first getView.
                viewHolder.comment.setOnClickListener(listener);
                viewHolder.praise.setOnClickListener(listener);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_detail, null);
                viewHolder.circle_header = (ImageView) convertView.findViewById(R.id.circle_header);
                viewHolder.circle_header.setOnClickListener(listener);
                viewHolder.circle_name = (TextView) convertView.findViewById(R.id.circle_name);
                viewHolder.circle_content = (TextView) convertView.findViewById(R.id.circle_content);
                viewHolder.circle_date = (TextView) convertView.findViewById(R.id.circle_date);
                viewHolder.circle_replay = (TextView) convertView.findViewById(R.id.circle_replay);
                viewHolder.listview = (ListView) convertView.findViewById(R.id.listview);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (getItemViewType(position) == 0) {
            viewHolder.content.setText(circlebean.getContentl());
            if (circlebean != null && circlebean.getPostfilelist() != null) {
                viewHolder.gridview.setAdapter(new ImageGridViewAdapter(context, circlebean.getPostfilelist()));
            }
            viewHolder.date.setText(DateUtils.formatDateStr2Desc(circlebean.getCreatedate()));
            viewHolder.praise.setText(circlebean.getPraise());
            // This checks "0" for the normal icon, so null or any other state shows the praised
            // icon.
            if ("0".equals(circlebean.getPraisestate())) {
                viewHolder.praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_normal), null, null, null);
            } else {
                viewHolder.praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_pass), null, null, null);
            }
            viewHolder.comment.setText(circlebean.getReplaynumber());
        } else {
            // Positions are shifted by one because of the header; for example, position 3 binds
            // list item 2.
            CircleCommentVo bean = list.get(position - 1);
            ImageOpera.getInstance(context).loadImage(bean.getImghead(), viewHolder.circle_header);
            // This sets the plain tag to the adapter position, which is one more than the
            // comment's index in list.
            viewHolder.circle_header.setTag(position);
            viewHolder.circle_name.setText(bean.getUsername());
            viewHolder.circle_content.setText(bean.getCommentcontent());
            viewHolder.circle_date.setText(DateUtils.formatDateStr2Desc(bean.getCreatedate()));
            // INVISIBLE keeps the label's space, so a user's own comments keep the same layout but
            // cannot be replied to. If userid is null, every comment with a creator id shows the
            // label.
            if (bean.getCreateuserid() != null && bean.getCreateuserid().equals(userid)) {
                viewHolder.circle_replay.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.circle_replay.setVisibility(View.VISIBLE);
            }
            // A new handler is made on each bind so it holds the comment now shown in this
            // recycled row; it anchors the popup to the row view.
            viewHolder.circle_replay.setOnClickListener(new onReplayClick(convertView, bean));
            // The nested replies get a new CircleDetailItemAdapter on each bind. They are hidden
            // when the list is null or empty, so a recycled row never shows stale replies.
            if (bean.getPostCommentReclist() != null && bean.getPostCommentReclist().size() > 0) {
                viewHolder.listview.setVisibility(View.VISIBLE);
                viewHolder.listview.setAdapter(new CircleDetailItemAdapter(context, bean.getPostCommentReclist()));
                viewHolder.listview.setDividerHeight(0);
            } else {
                viewHolder.listview.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView circle_header;
        GridView gridview, circle_gridview;
        TextView circle_name, circle_content, circle_date, circle_replay;
        TextView content, date, praise, comment;
        ListView listview;
    }

    /**
     * Each call inflates a new popup at the bottom of the window anchored to v, and replaces the
     * popup and text box fields. It is focusable so the text box can take the keyboard, and the
     * window resizes instead of being covered by it. Any touch on the popup's root view closes it,
     * and returning false lets the touch carry on.
     */
    public void showReplayDialog(View v, final CircleCommentVo bean) {
        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.dialog_replay, null);
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);// 让popupWindow获得焦点
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 设置popupwindow不覆盖软键盘
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        content = (EditText) popupWindow_view.findViewById(R.id.content);
        replay = (TextView) popupWindow_view.findViewById(R.id.replay);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text sends nothing. The sent content is trimmed, so "
                // hi " is posted as "hi".
                if (!Utils.isEmpty(content.getText().toString().trim())) {
                    RequestParams params = new RequestParams();
                    params.put("user_id", userid);
                    params.put("comment_id", bean.getComment_id());
                    params.put("beReplayuserid", bean.getCreateuserid());
                    params.put("commentcontent", content.getText().toString().trim());
                    HttpUtil.post(constants.CIRCLE_REPLAY, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Only status "1" closes the popup and reloads the post by calling
                                // onPullDownToRefresh with null. Any other status does nothing,
                                // and a response without "status" throws JSONException, which
                                // shows a failure toast.
                                if ("1".equals(response.getString("status"))) {
                                    if (popupWindow != null && popupWindow.isShowing()) {
                                        popupWindow.dismiss();
                                        popupWindow = null;
                                    }
                                    context.onPullDownToRefresh(null);
                                }
                            } catch (JSONException e) {
                                context.showToast("回复失败");
                                e.printStackTrace();
                            }
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Network or HTTP failures leave the popup open with the typed text,
                            // so the user can retry.
                            context.showToast("回复失败");
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Binds one comment to its reply label. The popup is anchored to the stored row view, not to
     * the label that was tapped.
     */
    class onReplayClick implements View.OnClickListener {
        public View view;
        CircleCommentVo bean;

        public onReplayClick(View view, CircleCommentVo bean) {
            this.view = view;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            showReplayDialog(view, bean);
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
