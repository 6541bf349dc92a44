package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.ExpertBean;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * Binds a list of ExpertBean entries to item_expert_list rows showing the title, the browse count,
 * the answer count and a head image. Empty counts are shown as "0", and an empty head URL falls
 * back to the default head drawable, so a reused row never keeps the old values.
 */
public class ExpertAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Set from the constructor to the caller's list, with no copy.
	 */
	private List<ExpertBean> list = null;

	public ExpertAdapter(Context mContext, List<ExpertBean> list) {
		this.mContext = mContext;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created with the row and later read back from the view's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_expert_list, null);
			viewHolder.title = (TextView) view.findViewById(R.id.know_title);
			viewHolder.read_num = (TextView) view.findViewById(R.id.read_num);
			viewHolder.comment_num = (TextView) view.findViewById(R.id.comment_num);
			viewHolder.imghead = (ImageView) view.findViewById(R.id.know_imghead);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ExpertBean bean = list.get(position);
		// 标题
		viewHolder.title.setText(bean.getTitle());
		// 浏览量
		if (!Utils.isEmpty(bean.getBrowse())) {
			// The count is shown as the raw string; when Utils.isEmpty rejects it, the row shows
			// "0".
			viewHolder.read_num.setText(bean.getBrowse());
		} else {
			viewHolder.read_num.setText("0");
		}
		// 回答数
		if (!Utils.isEmpty(bean.getAnswer())) {
			viewHolder.comment_num.setText(bean.getAnswer());
		} else {
			viewHolder.comment_num.setText("0");
		}
		// 头像
		if (!Utils.isEmpty(bean.getImghead())) {
			// Loads the head through the ImageOpera singleton; without a URL the default drawable
			// is set directly.
			ImageOpera.getInstance(mContext).loadImage(bean.getImghead(), viewHolder.imghead);
		} else {
			viewHolder.imghead.setImageResource(R.drawable.icon_default_head);
		}
		return view;
	}

	static final class ViewHolder {
		ImageView imghead;
		TextView title;
		TextView read_num;
		TextView comment_num;
	}
}
