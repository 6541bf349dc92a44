/*
 * Fills item_order_list rows from OrderBean items, each showing the order title, the unloading
 * address and the construction type. A ViewHolder kept in the row's tag carries the three
 * TextViews between recycles.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.OrderBean;
import com.torvovio.platform.utils.Utils;

import java.util.List;

/**
 * 订单列表：订单名称（为空时显示订单号）、卸货地址和施工类型。
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> list;

	public OrderAdapter(Context context, List<OrderBean> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and searched; a recycled one brings its holder with it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_list, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.order_item_title);
			viewHolder.address = (TextView) convertView.findViewById(R.id.order_item_address);
			viewHolder.projecttype = (TextView) convertView.findViewById(R.id.order_item_projecttype);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OrderBean pojo = list.get(position);
		// The title falls back to the order number when Utils.isEmpty reports the name empty; for
		// example, an empty ordername with orderno "A001" shows A001.
		viewHolder.title.setText(Utils.isEmpty(pojo.getOrdername()) ? pojo.getOrderno() : pojo.getOrdername());
		viewHolder.address.setText(pojo.getEndaddress());
		// The address and type are set on every bind even when null, since setText(null) clears
		// the view, so a recycled row never keeps the previous order's text.
		viewHolder.projecttype.setText(pojo.getEngcategory());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView address;
		TextView projecttype;
	}
}
