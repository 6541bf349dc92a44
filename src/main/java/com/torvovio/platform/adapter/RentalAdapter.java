/*
 * Binds RentalBean items to a ListView using the item_rentinlist row layout, reusing rows through
 * a ViewHolder stored as each row's tag. Each bind clears the state icon, then chooses the icon
 * and state color from rentalstate. It loads the car picture or a bundled placeholder, picks which
 * name to show as merchant, and formats the creation date. Every non-null state ends with an icon
 * and color; only a null state leaves the icon empty.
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
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

public class RentalAdapter extends BaseAdapter {

	private Context context;

	private List<RentalBean> list;

	public RentalAdapter(Context context, List<RentalBean> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a new row, so the layout is inflated once and the child lookups
		// are cached in the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rentinlist, null);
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
		RentalBean pojo = list.get(position);
		// A null state clears the state text and icon left from the row's previous use.
		viewHolder.state.setText(pojo.getRentalstate());
		viewHolder.type.setImageDrawable(null);
		// States match by exact string, and 施工 and 施工中 both give the construction look. Any other
		// non-null state, such as an empty string, falls back to the lease icon and color.
		if (pojo.getRentalstate() != null) {
			if ("待租".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.lease,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.lease));
			} else if ("施工".equals(pojo.getRentalstate())
					|| "施工中".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.construction,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.construction));
			} else if ("即将下线".equals(pojo.getRentalstate())) {
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.offline,
								viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.offline));
			}else {
				ImageOpera
				.getInstance(context)
				.loadImage(
						"drawable://" + R.drawable.lease,
						viewHolder.type);
				viewHolder.state.setTextColor(context.getResources().getColor(
						R.color.lease));
			}
		}
		viewHolder.title.setText(pojo.getTitle());
		// Both branches load into the image view, so a recycled row's picture is always replaced.
		// When Utils.isEmpty judges the image value empty, the bundled share_test drawable is
		// loaded instead.
		if(Utils.isEmpty(pojo.getImgcar())){
			ImageOpera
			.getInstance(context)
			.loadImage(
					"drawable://" + R.drawable.share_test,
					viewHolder.carimg);
		}else{
			ImageOpera.getInstance(context).loadImage(pojo.getImgcar(),
					viewHolder.carimg);
		}
		viewHolder.address.setText(pojo.getAddress());
		// The merchar value is shown only when it equals 个人 exactly. Any other value, null
		// included, shows the company name instead.
		if("个人".equals(pojo.getMerchar())){
			viewHolder.merchant.setText(pojo.getMerchar());
		}else{
			viewHolder.merchant.setText(pojo.getCompany());
		}
		// The pattern string puts 年, 月 and 日 after the year, month and day.
		viewHolder.createdate.setText(DateUtils.getStringByFormat(
				pojo.getCreatedate(), "yyyy年MM月dd日"));
		return convertView;
	}

	/**
	 * The fields are filled once per inflated row from the matching rental_ ids.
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
