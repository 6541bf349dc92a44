/*
 * Binds a list of CustomerBean entries to item_customer_list rows showing the company, the member
 * name, the phone number and the modify date formatted as a year-month-day string. Fields are
 * checked one by one with Utils.isEmpty, and an empty field is shown as blank text.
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
import com.torvovio.platform.bean.CustomerBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * 我的客户列表
 * 
 * 
 */
public class CustomerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stores the caller's list reference, with no copy.
	 */
	private List<CustomerBean> list;

	public CustomerAdapter(Context context, List<CustomerBean> list) {
		super();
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
		// The id is the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The holder is built once per inflated row and kept in the view's tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_list, null);
			viewHolder.carimg = (ImageView) convertView.findViewById(R.id.customer_item_carimg);
			viewHolder.title = (TextView) convertView.findViewById(R.id.customer_item_company);
			viewHolder.membernae = (TextView) convertView.findViewById(R.id.customer_item_membernae);
			viewHolder.tel = (TextView) convertView.findViewById(R.id.customer_item_tel);
			viewHolder.modifydate = (TextView) convertView.findViewById(R.id.customer_item_modifydate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final CustomerBean pojo = list.get(position);
		// Each field is written when non-empty. For an empty value, the field is cleared so a
		// reused row does not keep the text it already shows.
		if (!Utils.isEmpty(pojo.getCompany()))
			viewHolder.title.setText(pojo.getCompany());
		else
			viewHolder.title.setText("");
		if (!Utils.isEmpty(pojo.getMembernae()))
			viewHolder.membernae.setText(pojo.getMembernae());
		else
			viewHolder.membernae.setText("");
		if (!Utils.isEmpty(pojo.getTel()))
			viewHolder.tel.setText(pojo.getTel());
		else
			viewHolder.tel.setText("");
		// modifydate must hold epoch milliseconds as decimal digits, because it is read with
		// Long.parseLong; for example "1000" becomes a Date one second after the epoch. A
		// non-numeric value throws NumberFormatException out of getView.
		if (!Utils.isEmpty(pojo.getModifydate()))
			viewHolder.modifydate.setText(DateUtils.getStringByFormat(new Date(Long.parseLong(pojo.getModifydate())), "yyyy年MM月dd日"));
		else
			viewHolder.modifydate.setText("");
		return convertView;
	}
	
	class ViewHolder {
		ImageView carimg;
		TextView title;
		TextView membernae;
		TextView tel;
		TextView modifydate;
	}
}
