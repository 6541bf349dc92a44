/*
 * Shows each ReportBean's content in the item_reportlist_title view of an item_report_list row,
 * with TextListAdapter handling inflation and recycling.
 */
package com.torvovio.platform.adapter;

import android.content.Context;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.ReportBean;

import java.util.List;

/**
 * 工作报告列表，每行显示报告内容。
 */
public class ReportAdapter extends TextListAdapter<ReportBean> {

	public ReportAdapter(Context context, List<ReportBean> list) {
		super(context, list, R.layout.item_report_list, R.id.item_reportlist_title);
	}

	@Override
	protected String textOf(ReportBean item) {
		return item.getContent();
	}
}
