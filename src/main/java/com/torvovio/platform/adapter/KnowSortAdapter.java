/*
 * Shows each KnowSortBean's title in the item_know_title view of an item_text row, relying on
 * TextListAdapter for inflating and recycling rows.
 */
package com.torvovio.platform.adapter;

import android.content.Context;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.KnowSortBean;

import java.util.List;

/**
 * 性能表列表，每行显示标题。
 */
public class KnowSortAdapter extends TextListAdapter<KnowSortBean> {

	public KnowSortAdapter(Context context, List<KnowSortBean> list) {
		super(context, list, R.layout.item_text, R.id.item_know_title);
	}

	@Override
	protected String textOf(KnowSortBean item) {
		return item.getTitle();
	}
}
