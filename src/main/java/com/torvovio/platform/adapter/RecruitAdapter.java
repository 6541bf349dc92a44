/*
 * Binds RecruitBean items to a ListView using the item_rentallist row layout. getView inflates a
 * row only when none is offered for reuse, and it keeps the row's child views in a ViewHolder
 * stored as the tag. Each bind clears the state icon and text and sets them from the numeric
 * currentstatus. It then copies the title parts, address, company and formatted creation date from
 * the bean.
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
import com.torvovio.platform.bean.RecruitBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

public class RecruitAdapter extends BaseAdapter {

	private Context context;

	private List<RecruitBean> list;

	public RecruitAdapter(Context context, List<RecruitBean> list) {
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
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflating with a null parent skips the layout parameters declared on the row's root
		// element.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rentallist, null);
			viewHolder.type = (ImageView) convertView
					.findViewById(R.id.rental_type);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.rental_title);
			viewHolder.carimg = (ImageView) convertView
					.findViewById(R.id.rental_carimg);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.rental_address);
			viewHolder.merchant = (TextView) convertView
					.findViewById(R.id.rental_merchant);
			viewHolder.createdate = (TextView) convertView
					.findViewById(R.id.rental_createdate);
			viewHolder.state = (TextView) convertView
					.findViewById(R.id.rental_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RecruitBean pojo = list.get(position);
		// Both resets come before the status check, so a recycled row never shows the previous
		// post's icon or state text.
		viewHolder.type.setImageDrawable(null);
		viewHolder.state.setText("");
		if (pojo.getCurrentstatus() != null) {
			// The status must be a decimal number string, or parseInt throws
			// NumberFormatException. Only 0 and 1 set the state text, icon and color. Other values
			// and null leave the state text and icon cleared.
			switch (Integer.parseInt(pojo.getCurrentstatus())) {
			case 0:
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.lease,
								viewHolder.type);
				viewHolder.state.setText("招聘中");
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.lease));
				break;
			case 1:
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.invalid,
								viewHolder.type);
				viewHolder.state.setText("已失效");
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.offline));
				break;
			default:
				break;
			}
		}
		// This is plain concatenation. A province, a city, tonnage 20 and type X read as
		// province+city+"20吨"+X+"机手招聘", and a null part shows as "null".
		viewHolder.title.setText(pojo.getProvice() + pojo.getCity()
				+ pojo.getTonnage() + "吨" + pojo.getType() + "机手招聘");
		viewHolder.address.setText(pojo.getAddress());
		// The company is shown as given, with no substitute text when it is empty.
		viewHolder.merchant.setText(pojo.getCompany());
		viewHolder.createdate.setText(DateUtils.getStringByFormat(
				pojo.getCreatedate(), "yyyy年MM月dd日"));
		return convertView;
	}

	/**
	 * The fields mirror the row layout's ids and are filled once at inflation.
	 */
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
