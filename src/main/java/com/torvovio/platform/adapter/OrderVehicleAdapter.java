/*
 * Binds VehicleBean rows into item_order_addvehicle views showing plate, type, brand, tonnage and
 * merchant, with a delete button on each row. All delete buttons share one listener set through
 * setOnClickListener. Each button carries its row position in a tag so that listener can tell
 * which vehicle was tapped.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.utils.Utils;

import java.util.List;

public class OrderVehicleAdapter extends BaseAdapter {
	private Context context;
	private List<VehicleBean> list;
	/**
	 * One listener for every row's delete button; it stays null until setOnClickListener is
	 * called.
	 */
	private View.OnClickListener onClickListener;

	public OrderVehicleAdapter(Context context, List<VehicleBean> list) {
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
		ViewHolder holder = null;
		// Child views are found only on inflate; a recycled row reuses the holder in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_order_addvehicle, null);
			holder.carnumber = (TextView) view.findViewById(R.id.item_ordervehicle_carnumber);//车牌照
			holder.type = (TextView) view.findViewById(R.id.item_ordervehicle_type);//车型
			holder.brand = (TextView) view.findViewById(R.id.item_ordervehicle_brand);//品牌
			holder.tonnage = (TextView) view.findViewById(R.id.item_ordervehicle_tonnage);//吨位
			holder.merchant = (TextView) view.findViewById(R.id.item_ordervehicle_merchant);//承租方
			holder.deleteButton = (Button) view.findViewById(R.id.item_ordervehicle_delete);//删除按钮
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// An empty field clears its text view, so a recycled row keeps nothing of the
		// row shown there before.
		VehicleBean pojo = list.get(position);
		//车牌照
		holder.carnumber.setText(Utils.isEmpty(pojo.getCarnumber()) ? "" : pojo.getCarnumber());
		//品牌
		holder.brand.setText(Utils.isEmpty(pojo.getBrand()) ? "" : pojo.getBrand());
		//吨位
		holder.tonnage.setText(Utils.isEmpty(pojo.getTonnage()) ? "" : pojo.getTonnage());
		//车型
		holder.type.setText(Utils.isEmpty(pojo.getType()) ? "" : pojo.getType());
		//承租方
		holder.merchant.setText(Utils.isEmpty(pojo.getMerchant()) ? "" : pojo.getMerchant());
		// The listener is attached only at bind time, so rows bound before setOnClickListener get
		// it the next time they are bound.
		if (onClickListener != null) {
			holder.deleteButton.setOnClickListener(onClickListener);//删除事件
		}
		// This is set on every bind, recycled rows included, so the tag under TAG_FIRST holds the
		// position now shown; a listener reads it with getTag(R.id.TAG_FIRST).
		holder.deleteButton.setTag(R.id.TAG_FIRST, position);
		return view;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Takes effect for rows bound after this call; see getView.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	class ViewHolder {
		TextView carnumber;
		TextView brand;
		TextView tonnage;
		TextView type;
		TextView merchant;
		Button deleteButton;//删除按钮控件
	}

}
