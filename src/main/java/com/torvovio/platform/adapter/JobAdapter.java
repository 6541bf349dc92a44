/*
 * Binds JobBean rows into item_rentallist views, reusing child views through a ViewHolder stored
 * in each row's tag. Each row shows a status icon and coloured state text chosen by the numeric
 * auditstatus. It also shows a title built from location, tonnage and type, the address, a fixed
 * merchant label and a formatted creation date.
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
import com.torvovio.platform.bean.JobBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * 求职列表
 * 
 */
public class JobAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so getCount and getView read the caller's list directly.
	 */
	private List<JobBean> list;

	public JobAdapter(Context context, List<JobBean> list) {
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		// Child views are looked up only when inflating; recycled rows take the holder from the
		// tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_rentallist, null);
			holder.type = (ImageView) view.findViewById(R.id.rental_type);
			holder.title = (TextView) view.findViewById(R.id.rental_title);
			holder.carimg = (ImageView) view.findViewById(R.id.rental_carimg);
			holder.address = (TextView) view.findViewById(R.id.rental_address);
			holder.merchant = (TextView) view.findViewById(R.id.rental_merchant);
			holder.createdate = (TextView) view.findViewById(R.id.rental_createdate);
			holder.state = (TextView) view.findViewById(R.id.rental_state);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		JobBean pojo = list.get(position);
		// auditstatus must be a decimal integer string, or parseInt throws NumberFormatException.
		// When it is null or outside 1-3, the icon and state text are cleared.
		holder.type.setImageDrawable(null);
		holder.state.setText("");
		if (pojo.getAuditstatus() != null) {
			switch (Integer.parseInt(pojo.getAuditstatus())) {
			case 1://求职中
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.lease, holder.type);
				holder.state.setText("求职中");
				holder.state.setTextColor(context.getResources().getColor(R.color.lease));
				break;
			case 2://已失效
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.offline, holder.type);
				holder.state.setText("已失效");
				holder.state.setTextColor(context.getResources().getColor(R.color.offline));
				break;
			case 3://已就职
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.construction, holder.type);
				holder.state.setText("已就职");
				holder.state.setTextColor(context.getResources().getColor(R.color.construction));
				break;
			}
		}
		// This is plain string concatenation, so a null field appears as "null"; e.g. 广东, 深圳, 20
		// and 挖掘机 give 广东深圳20吨挖掘机机手求职.
		holder.title.setText(pojo.getProvice() + pojo.getCity() + pojo.getTonnage() + "吨" + pojo.getType() + "机手求职");
		holder.address.setText(pojo.getAddress());
		// Every job row shows the same merchant label.
		holder.merchant.setText("个人");
		// Formats createdate through DateUtils with a year年month月day日 pattern.
		holder.createdate.setText(DateUtils.getStringByFormat(pojo.getCreatedate(), "yyyy年MM月dd日"));
		return view;
	}

	class ViewHolder {
		ImageView type;
		TextView title;
		ImageView carimg;
		TextView address;
		TextView merchant;
		TextView createdate;
		TextView state;
	}

}
