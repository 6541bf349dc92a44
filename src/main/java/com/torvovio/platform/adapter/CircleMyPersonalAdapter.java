/*
 * Binds a list of CircleVo posts to item_mypersonal rows, showing the text, a relative date, the
 * reply and praise counts, a praise icon chosen from the praise state, and an image grid when the
 * post has files. Each row's delete control opens a confirmation prompt, and confirming it posts
 * the post id and the login user id to the delete endpoint. The context is cast to BaseActivity
 * for the user id and the load dialog, and to MyInfoActivity for the refresh and the toasts, so it
 * must be an instance of both.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.ui.circle.MyInfoActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.vo.CircleVo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的圈子列表
 * 
 */
public class CircleMyPersonalAdapter extends BaseAdapter {

	/**
	 * Stores the caller's list reference, so changes the caller makes to the list appear after
	 * notifyDataSetChanged.
	 */
	private Context context;
	private List<CircleVo> list;

	public CircleMyPersonalAdapter(Context context, List<CircleVo> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with a post when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are inflated and looked up only once, and a reused row gets its ViewHolder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mypersonal, null);
			viewHolder.circle_content = (TextView) convertView
					.findViewById(R.id.circle_content);
			viewHolder.circle_date = (TextView) convertView
					.findViewById(R.id.circle_date);
			viewHolder.circle_comment = (TextView) convertView
					.findViewById(R.id.circle_comment);
			viewHolder.circle_praise = (TextView) convertView
					.findViewById(R.id.circle_praise);
			viewHolder.circle_gridview = (GridView) convertView
					.findViewById(R.id.circle_gridview);
			viewHolder.circle_del = (TextView) convertView
			.findViewById(R.id.circle_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the delete listener captures the post bound in this call, not the row's later
		// content.
		final CircleVo bean = list.get(position);
		viewHolder.circle_content.setText(bean.getContentl());
		viewHolder.circle_date.setText(DateUtils.formatDateStr2Desc(bean
				.getCreatedate()));
		viewHolder.circle_comment.setText(bean.getReplaynumber());
		viewHolder.circle_praise.setText(bean.getPraise());
		// Only the string "1" picks the passed icon; null or any other value picks the normal one.
		if ("1".equals(bean.getPraisestate())) {
			viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.icon_praise_pass), null, null, null);
		} else {
			viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(
							R.drawable.icon_praise_normal), null, null, null);
		}
		// A null or empty file list hides the grid with GONE so it takes no space; otherwise a new
		// ImageGridViewAdapter is built on every bind.
		if (bean.getPostfilelist() != null && bean.getPostfilelist().size() > 0) {
			viewHolder.circle_gridview.setVisibility(View.VISIBLE);
			viewHolder.circle_gridview.setAdapter(new ImageGridViewAdapter(
					context, bean.getPostfilelist()));
			
		} else {
			viewHolder.circle_gridview.setVisibility(View.GONE);
		}
		viewHolder.circle_gridview.setClickable(false);
		viewHolder.circle_gridview.setPressed(false);
		viewHolder.circle_gridview.setEnabled(false);
		// Stores this row's position on the grid under TAG_FIRST, rewritten on every bind.
		viewHolder.circle_gridview.setTag(R.id.TAG_FIRST, position);
		// A new listener replaces the one set for the row's previous post, so a click deletes the
		// post now shown.
		viewHolder.circle_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogPrompt.showDialogPromptHasNO(context, "确定删除该帖子吗？", new DialogPrompt.OnPromptDialogListener() {
					
					@Override
					public void backPromptDialog(int index) {
						delete(bean);
					}
				});
				
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		TextView circle_content;
		TextView circle_date;
		TextView circle_comment;
		TextView circle_praise;
		TextView circle_del;
		GridView circle_gridview;
	}
	
	/**
	 * 删除帖子
	 * @param bean
	 */
	private void delete(final CircleVo bean) {
		// The user id comes from the hosting BaseActivity.
		RequestParams params = new RequestParams();
		params.put("post_id", bean.getPost_id());
		params.put("user_id", ((BaseActivity)context).getLoginUserId());
		HttpUtil.post(constants.CIRCLE_DEL, params,
				new JsonHttpResponseHandler() {
					// onStart shows the load dialog and onFinish closes it, around both success
					// and failure.
					@Override
					public void onStart() {
						((BaseActivity)context).showLoadDialog(
								"正在删除，请稍候。。。");
						super.onStart();
					}

					@Override
					public void onFinish() {
						((BaseActivity)context).closeLoadDialog();
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Status "1" reloads the list through onPullDownToRefresh(null); any
							// other status shows the server's msg. A missing key throws a
							// JSONException, which is caught and shows the generic failure toast.
							if ("1".equals(response.getString("status"))) {
								((MyInfoActivity)context).onPullDownToRefresh(null);
							} else {
								((MyInfoActivity)context).showToast(response
										.getString("msg"));
							}
						} catch (Exception e) {
							((MyInfoActivity)context).showToast("删除失败");
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						((MyInfoActivity)context).showToast(
								"删除失败");
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}
}
