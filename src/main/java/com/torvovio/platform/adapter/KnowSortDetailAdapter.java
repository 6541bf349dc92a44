/*
 * Shows each KnowSortDetailBean's title in the item_know_title view of an item_text row; the same
 * bean type feeds KnowSortSecondAdapter, which instead picks between two row layouts.
 */
package com.torvovio.platform.adapter;

import android.content.Context;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.home.knowledge.KnowSortDetailActivity.KnowSortDetailBean;

import java.util.List;

/**
 * 性能表二级弹窗里的列表，每行显示标题。
 */
public class KnowSortDetailAdapter extends TextListAdapter<KnowSortDetailBean> {

	public KnowSortDetailAdapter(Context context, List<KnowSortDetailBean> list) {
		super(context, list, R.layout.item_text, R.id.item_know_title);
	}

	@Override
	protected String textOf(KnowSortDetailBean item) {
		return item.getTitle();
	}
}
