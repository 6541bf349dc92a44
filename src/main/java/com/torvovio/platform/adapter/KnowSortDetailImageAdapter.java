/*
 * Binds KnowFileBean files to rows of two kinds, choosing the kind from imgstate in
 * getItemViewType and reusing that choice in getView for both inflation and binding. The holder
 * keeps one View field for either kind, cast to ImageView or TextView by the same choice. Each
 * bind re-sets the content view's position tag and long-click listener.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.home.knowledge.KnowSortItemDetailActivity.KnowFileBean;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * 性能表详情的文件列表：imgstate 不为 0 的行是图片（item_image，显示 fileurl），
 * 其余的行是文字（item_text，显示 filename）。
 * 长按监听设在每行的内容控件上，控件的 tag 为行号（Integer），KnowSortItemDetailActivity 据此取出文件。
 */
public class KnowSortDetailImageAdapter extends BaseAdapter {

	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;

	private Context context;
	private List<KnowFileBean> list;
	/**
	 * This may be null until setLongClickListener is called; rows bound while it is null get no
	 * listener until they are bound again.
	 */
	private View.OnLongClickListener longClickListener;

	public KnowSortDetailImageAdapter(Context context, List<KnowFileBean> list) {
		super();
		this.context = context;
		this.list = list;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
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
		// Any nonzero imgstate counts as an image: for example, 1 gives TYPE_IMAGE and 0 gives
		// TYPE_TEXT.
		return list.get(position).getImgstate() != 0 ? TYPE_IMAGE : TYPE_TEXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		boolean image = getItemViewType(position) == TYPE_IMAGE;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (image) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
				viewHolder.content = convertView.findViewById(R.id.image);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_text, null);
				viewHolder.content = convertView.findViewById(R.id.item_know_title);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		KnowFileBean pojo = list.get(position);
		// The cast holds because, with two reported view types, a recycled convertView always has
		// the same type as this row.
		if (image) {
			ImageOpera.getInstance(context).loadImage(pojo.getFileurl(), (ImageView) viewHolder.content);
		} else {
			((TextView) viewHolder.content).setText(pojo.getFilename());
		}
		// This is set on every bind so a recycled row's content points at its current position;
		// the holder lives on the row view's tag, not here.
		viewHolder.content.setTag(Integer.valueOf(position));
		viewHolder.content.setOnLongClickListener(longClickListener);
		return convertView;
	}

	class ViewHolder {
		View content;
	}
}
