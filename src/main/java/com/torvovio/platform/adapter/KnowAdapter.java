/*
 * Supplies each KnowBean's title as the text of an item_know row, shown in its item_know_title
 * view; TextListAdapter does the inflating and recycling.
 */
package com.torvovio.platform.adapter;

import android.content.Context;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.KnowBean;

import java.util.List;

/**
 * 知识库首页的知识列表，每行显示标题。
 */
public class KnowAdapter extends TextListAdapter<KnowBean> {

	public KnowAdapter(Context context, List<KnowBean> list) {
		super(context, list, R.layout.item_know, R.id.item_know_title);
	}

	@Override
	protected String textOf(KnowBean item) {
		return item.getTitle();
	}
}
