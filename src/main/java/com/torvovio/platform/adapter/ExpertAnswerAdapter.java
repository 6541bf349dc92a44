/*
 * Binds a list of AnswerBean answers to item_answer rows showing the head image, the user name,
 * the date, the content and a praise count with an icon chosen from the praise state. Tapping the
 * praise count posts the question id, the current praise state and the user id; on status "1" the
 * bean's state is flipped, its count is moved by one and the list is redrawn. Tapping a head goes
 * through the adapter's own onClick, which reads the row position from the head's tag and asks the
 * BaseActivity context to show that image.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.AnswerBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 答案列表
 * 
 * 
 */
public class ExpertAnswerAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private List<AnswerBean> list = null;
	/**
	 * User id sent with every praise request.
	 */
	private String userid;

	public ExpertAnswerAdapter(Context mContext, List<AnswerBean> list,
			String userid) {
		this.mContext = mContext;
		this.list = list;
		this.userid = userid;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_answer,
					null);
			viewHolder.header = (ImageView) view
					.findViewById(R.id.expert_header);
			// The adapter itself is the listener and is set only at inflation, so onClick finds
			// the row through the tag set on each bind.
			viewHolder.header.setOnClickListener(this);
			viewHolder.quest_name = (TextView) view
					.findViewById(R.id.quest_name);
			viewHolder.quest_date = (TextView) view
					.findViewById(R.id.quest_date);
			viewHolder.quest_content = (TextView) view
					.findViewById(R.id.quest_content);
			viewHolder.quest_praise = (TextView) view
					.findViewById(R.id.quest_praise);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final AnswerBean bean = list.get(position);
		if (Utils.isEmpty(bean.getImghead())) {
			ImageOpera.getInstance(mContext).loadImage(
					"drawable://" + R.drawable.icon_default_head,
					viewHolder.header);
		} else {
			ImageOpera.getInstance(mContext).loadImage(bean.getImghead(),
					viewHolder.header);
		}
		viewHolder.header.setTag(position);
		viewHolder.quest_name.setText(bean.getUsername());
		// The date is parsed with the "yyyy-MM-dd" pattern and then formatted again by
		// Utils.DateToStr.
		viewHolder.quest_date.setText(Utils.DateToStr(Utils.StrToDate(
				bean.getCreatedate(), "yyyy-MM-dd")));
		viewHolder.quest_content.setText(bean.getContent());

		// Writes "0" back into the bean, so the parseInt calls in the praise handler get a number.
		if (Utils.isEmpty(bean.getAllnum())) {
			bean.setAllnum("0");
		}
		viewHolder.quest_praise.setText(bean.getAllnum());
		// 1表示已赞
		if (Utils.isEmpty(bean.getIspraise())||"0".equals(bean.getIspraise())) {
			// Empty or "0" shows the normal icon, and any other value shows the passed icon.
			viewHolder.quest_praise.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.icon_praise_normal), null,
					null, null);
		} else {
			viewHolder.quest_praise.setCompoundDrawablesWithIntrinsicBounds(
					mContext.getResources().getDrawable(R.drawable.icon_praise_pass), null,
					null, null);
		}
		// A new listener each bind captures this row's bean.
		viewHolder.quest_praise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("qusetionid", bean.getQusetionid());
				// Sends the state from before the click, with empty sent as "0".
				params.put("ispraise", Utils.isEmpty(bean.getIspraise())?"0":bean.getIspraise());
				params.put("user_id", userid);
				HttpUtil.post(constants.EXPER_PRASIE, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// On success, empty or "0" becomes "1" with the count raised by one;
							// for example state "0" with count "4" becomes "1" and "5". Any other
							// state becomes "0" and the count drops by one. A non-numeric count
							// throws, which is caught and shows the failure toast.
							if ("1".equals(response.getString("status"))) {
								if (Utils.isEmpty(bean.getIspraise())||"0".equals(bean.getIspraise())) {
									// 点赞
									bean.setIspraise("1");
									bean.setAllnum(String.valueOf(Integer.parseInt(bean.getAllnum())+1));
								}else {
									// 取消点赞
									bean.setIspraise("0");
									bean.setAllnum(String.valueOf(Integer.parseInt(bean.getAllnum())-1));
								}
								// Redraws the rows so the new count and icon are shown.
								notifyDataSetChanged();
							}else {
								Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					
				});
			}
		});
		return view;
	}

	static final class ViewHolder {
		ImageView header;
		TextView quest_name;
		TextView quest_date;
		TextView quest_content;
		TextView quest_praise;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expert_header:
			// 查看大图
			if (mContext instanceof BaseActivity) {
				// The Integer tag set in getView gives the row position.
				AnswerBean bean = list.get((Integer)v.getTag());
				if (Utils.isEmpty(bean.getImghead())) {
					((BaseActivity) mContext).showImageDetail(
							String.valueOf(R.drawable.icon_default_head));
				} else {
					((BaseActivity) mContext).showImageDetail(
							bean.getImghead());
				}
			}

			break;
		default:
			break;
		}
	}
}
