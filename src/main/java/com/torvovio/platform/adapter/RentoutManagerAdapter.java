/*
 * Renders RentoutBean records as rows of an Android list, inflating each row once and reusing it
 * through a ViewHolder kept in the row's tag. Each row's state text, type icon, text colour and
 * done-button visibility are chosen from the bean's rental state string. The three row buttons
 * share one click listener. That listener must be set with setOnClickListener before rows are
 * first inflated. Each button carries its row position under R.id.TAG_FIRST so the listener can
 * look up the item.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.RentoutBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

public class RentoutManagerAdapter extends BaseAdapter {
	/**
	 * Keeps the caller's list reference itself, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	public RentoutManagerAdapter(Context context, List<RentoutBean> list) {
		this.context = context;
		this.list = list;
	}

	private List<RentoutBean> list;
	private Context context;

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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_employer_rentoutlist_manager, null);
			vh.type = (ImageView) convertView.findViewById(R.id.rental_type);
			vh.title = (TextView) convertView.findViewById(R.id.rental_title);
			vh.carimg = (ImageView) convertView.findViewById(R.id.rental_carimg);
			vh.address = (TextView) convertView.findViewById(R.id.rental_address);
			vh.merchant = (TextView) convertView.findViewById(R.id.rental_merchant);
			vh.createdate = (TextView) convertView.findViewById(R.id.rental_createdate);
			vh.state = (TextView) convertView.findViewById(R.id.rental_state);
			vh.doneButton = (Button) convertView.findViewById(R.id.rentout_manager_done);
			vh.releaseButton = (Button) convertView.findViewById(R.id.rentout_manager_release);
			vh.deleteButton = (Button) convertView.findViewById(R.id.rentout_manager_delete);
 			// The listener is attached only when a row is first inflated. Rows that already exist
 			// keep whatever listener they got then, even if the listener is set or replaced later.
 			if(onClickListener != null){
				vh.doneButton.setOnClickListener(onClickListener);
				vh.releaseButton.setOnClickListener(onClickListener);
				vh.deleteButton.setOnClickListener(onClickListener);
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		RentoutBean pojo = list.get(position);
		// Each of the three known state strings picks its own icon, colour and text. Only the
		// second one hides the done button, and it uses INVISIBLE so the row keeps the button's
		// space.
		if(pojo.getRentalstate()!=null){
			vh.state.setText(pojo.getRentalstate());
			if("求租".equals(pojo.getRentalstate())){
				vh.state.setText("求租");
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.lease, vh.type);
				vh.state.setTextColor(context.getResources().getColor(R.color.lease));
				vh.doneButton.setVisibility(View.VISIBLE);
			}else if("已成交".equals(pojo.getRentalstate())){
				vh.state.setText("已成交");
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.construction, vh.type);
				vh.state.setTextColor(context.getResources().getColor(R.color.construction));
				vh.doneButton.setVisibility(View.INVISIBLE);
			}else if("已失效".equals(pojo.getRentalstate())){
				vh.state.setText("已失效");
				ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.offline, vh.type);
				vh.state.setTextColor(context.getResources().getColor(R.color.offline));
				vh.doneButton.setVisibility(View.VISIBLE);
			}
		}else{
			vh.state.setText(pojo.getRentalstate());
			ImageOpera.getInstance(context).loadImage("drawable://" + R.drawable.lease, vh.type);
			vh.state.setTextColor(context.getResources().getColor(R.color.lease));
			vh.doneButton.setVisibility(View.VISIBLE);
		}
		
		vh.title.setText(pojo.getTitle());
		vh.address.setText(pojo.getAddress());
		vh.merchant.setText(pojo.getMerchant());
		// Formats the creation date as a year-month-day pattern with Chinese unit characters
		// between the parts.
		vh.createdate.setText(DateUtils.getStringByFormat(pojo.getCreatedate(),"yyyy年MM月dd日"));

		// The position tag is rewritten on every bind because a recycled row's buttons still carry
		// the position of the item they last showed.
		vh.doneButton.setTag(R.id.TAG_FIRST, position);
		vh.releaseButton.setTag(R.id.TAG_FIRST, position);
		vh.deleteButton.setTag(R.id.TAG_FIRST, position);
		return convertView;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private View.OnClickListener onClickListener;

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		ImageView type;
		TextView title;
		ImageView carimg;
		TextView address;
		TextView merchant;
		TextView createdate;
		TextView state;
		Button doneButton;
		Button releaseButton;
		Button deleteButton;
	}

}
