/*
 * Binds a list of CircleVo posts to item_personal rows, showing the text, a relative date, the
 * reply and praise counts, a praise icon chosen from the praise state, and an image grid when the
 * post has files. It has no delete action and no network calls, and it needs nothing from the
 * context beyond inflating views and loading drawables.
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
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.vo.CircleVo;

import java.util.List;

/**
 * 我的圈子列表
 * 
 */
public class CirclePersonalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stores the caller's list reference, so the caller's later changes appear after
	 * notifyDataSetChanged.
	 */
	private List<CircleVo> list;

	public CirclePersonalAdapter(Context context, List<CircleVo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up only when a row is first inflated, and reused rows get their holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_personal, null);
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
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CircleVo bean = list.get(position);
		viewHolder.circle_content.setText(bean.getContentl());
		viewHolder.circle_date.setText(DateUtils.formatDateStr2Desc(bean.getCreatedate()));
		viewHolder.circle_comment.setText(bean.getReplaynumber());
		viewHolder.circle_praise.setText(bean.getPraise());
		// Only praise state "1" shows the passed icon; null or any other value shows the normal
		// icon.
		if ("1".equals(bean.getPraisestate())) {
			viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_pass), null, null, null);
		}else {
			viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_normal), null, null, null);
		}
		// A null or empty file list hides the grid with GONE; otherwise each bind gives the grid a
		// new ImageGridViewAdapter over this post's files.
		if (bean.getPostfilelist()!=null&&bean.getPostfilelist().size()>0) {
			viewHolder.circle_gridview.setVisibility(View.VISIBLE);
			viewHolder.circle_gridview.setAdapter(new ImageGridViewAdapter(context, bean.getPostfilelist()));
		}else {
			viewHolder.circle_gridview.setVisibility(View.GONE);
		}
		// The grid is made non-clickable, unpressed and disabled on every bind, and its TAG_FIRST
		// tag is set to the row position.
		viewHolder.circle_gridview.setClickable(false);
		viewHolder.circle_gridview.setPressed(false);
		viewHolder.circle_gridview.setEnabled(false);
		viewHolder.circle_gridview.setTag(R.id.TAG_FIRST, position);
		return convertView;
	}
	
	class ViewHolder {
		TextView circle_content;
		TextView circle_date;
		TextView circle_comment;
		TextView circle_praise;
		GridView circle_gridview;
	}
}
