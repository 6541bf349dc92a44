/*
 * Shows KnowSortDetailBean titles in one of two row layouts chosen by level. Two view types are
 * reported, so a recycled row is only handed back to a row of the same kind.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.home.knowledge.KnowSortDetailActivity.KnowSortDetailBean;

import java.util.List;

/**
 * 性能表的分类列表，每行显示标题。level 为 "1" 的行直接打开详情，用 item_text；
 * 其余的行点击后先弹出下一级列表，用带下拉标记的 item_text_down。
 */
public class KnowSortSecondAdapter extends BaseAdapter {

	/**
	 * These must stay 0 and 1, since view types run from zero to one less than getViewTypeCount.
	 */
	private static final int TYPE_DETAIL = 0;
	private static final int TYPE_DOWN = 1;

	private Context context;
	private List<KnowSortDetailBean> list;

	public KnowSortSecondAdapter(Context context, List<KnowSortDetailBean> list) {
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The constant comes first so a null level gives TYPE_DOWN instead of throwing; for
		// example, "1" gives TYPE_DETAIL and "2" gives TYPE_DOWN.
		return "1".equals(list.get(position).getLevel()) ? TYPE_DETAIL : TYPE_DOWN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Both layouts need a TextView with the id item_know_title, because the holder is
			// filled from that id either way.
			int layout = getItemViewType(position) == TYPE_DETAIL ? R.layout.item_text : R.layout.item_text_down;
			convertView = LayoutInflater.from(context).inflate(layout, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_know_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
