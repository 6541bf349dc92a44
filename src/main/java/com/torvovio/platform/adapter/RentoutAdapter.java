/*
 * Binds RentoutBean items to a ListView using the item_rentallist row layout, caching each row's
 * child views in a ViewHolder stored as its tag. Each bind sets the state text, icon and color
 * from rentalstate. It then sets the title, address, a merchant name and the formatted creation
 * date.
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
import com.torvovio.platform.bean.RentoutBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

public class RentoutAdapter extends BaseAdapter {

	private Context context;

	private List<RentoutBean> list;

	public RentoutAdapter(Context context, List<RentoutBean> list) {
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
		RentoutBean pojo = list.get(position);
		// Three exact state strings pick the lease, construction or offline icon and color. Any
		// other non-null state sets only the text.
		if (pojo.getRentalstate() != null) {
			viewHolder.state.setText(pojo.getRentalstate());
			if ("求租".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.lease,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.lease));
			} else if ("已成交".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.construction,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.construction));
			} else if ("已失效".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.offline,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.offline));
			}
		} else {
			// A null state shows empty text with the lease icon and color, the same look as 求租.
			viewHolder.state.setText(pojo.getRentalstate());
			ImageOpera
					.getInstance(context).loadImage(
							"drawable://" + R.drawable.lease, viewHolder.type);
			viewHolder.state.setTextColor(
					context.getResources().getColor(R.color.lease));
		}
		viewHolder.title.setText(pojo.getTitle());
		viewHolder.address.setText(pojo.getAddress());
		// getMerchant is shown only when it equals 个人 exactly. Any other value, null included,
		// shows the company name.
		if("个人".equals(pojo.getMerchant())){
			viewHolder.merchant.setText(pojo.getMerchant());
		}else{
			viewHolder.merchant.setText(pojo.getCompany());
		}
		// Formatting goes through DateUtils with the same year-month-day pattern the other
		// adapters use.
		viewHolder.createdate.setText(DateUtils.getStringByFormat(
				pojo.getCreatedate(), "yyyy年MM月dd日"));
		return convertView;
	}

	/**
	 * This is filled once per inflated row, and getView reads it back from the tag on reuse.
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
