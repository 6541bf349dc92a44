package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.ReportBean;

import java.util.List;

/**
 * 工作报告列表，每行显示报告内容。
 */
public class ReportAdapter extends BaseAdapter {

	private Context context;
	private List<ReportBean> list;

	public ReportAdapter(Context context, List<ReportBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report_list, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.item_reportlist_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ReportBean pojo = list.get(position);
		viewHolder.title.setText(pojo.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
