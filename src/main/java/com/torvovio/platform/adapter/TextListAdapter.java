/*
 * Base class for lists with one line of text per row: a subclass passes a layout and a TextView id
 * to the constructor and supplies textOf. getView inflates the layout once per new row and stores
 * the TextView itself as the row's tag, so recycled rows go straight to setText.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每行只显示一段文字的列表：行布局 layoutId 中的 textId 显示 textOf(item)。
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	private int layoutId;
	private int textId;

	public TextListAdapter(Context context, List<T> list, int layoutId, int textId) {
		super();
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
		this.textId = textId;
	}

	/** 该行显示的文字 */
	protected abstract String textOf(T item);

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
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			text = (TextView) convertView.findViewById(textId);
			// The TextView serves as its own holder, since the row has nothing else to bind.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(textOf(list.get(position)));
		return convertView;
	}
}
