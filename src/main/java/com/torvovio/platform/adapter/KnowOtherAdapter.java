/*
 * Fills item_know_other rows from KnowOtherBean items, showing each item's title and read count.
 * The view holder is kept in each row's tag, so recycled rows skip the view lookups.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.KnowOtherBean;
import com.torvovio.platform.utils.Utils;

import java.util.List;

/**
 * 资讯、保养、安全的知识列表，每行显示标题和阅读数。
 */
public class KnowOtherAdapter extends BaseAdapter {

	private Context context;
	private List<KnowOtherBean> list;

	public KnowOtherAdapter(Context context, List<KnowOtherBean> list) {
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
		// A recycled convertView already has its holder, so only new rows are inflated and
		// searched.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_know_other, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.know_title);
			viewHolder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		KnowOtherBean pojo = list.get(position);
		viewHolder.title.setText(pojo.getTitle());
		// 阅读数
		viewHolder.number.setText(Utils.isEmpty(pojo.getReadnumber()) ? "0" : pojo.getReadnumber());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView number;
	}
}
