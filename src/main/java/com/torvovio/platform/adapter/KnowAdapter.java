package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.KnowBean;

import java.util.List;

/**
 * 知识库首页的知识列表，每行显示标题。
 */
public class KnowAdapter extends BaseAdapter {

	private Context context;
	private List<KnowBean> list;

	public KnowAdapter(Context context, List<KnowBean> list) {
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_know, null);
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
