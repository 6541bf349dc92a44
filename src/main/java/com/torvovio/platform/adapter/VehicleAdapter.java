/*
 * Lists VehicleBean records with an optional checkbox per row and keeps the user's selection in a
 * separate check list. Rows are reused through a ViewHolder. Each bind stores the row's bean in
 * the checkbox tag and ticks the box when that bean's car id is in the check list.
 * onCheckedChanged then adds or removes beans by car id as boxes change. needCheck shows or hides
 * the checkbox area on the next bind, and getCheckList hands out the live list.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.VehicleBean;
import com.torvovio.platform.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VehicleAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
	public VehicleAdapter(Context context, List<VehicleBean> list) {
		this.context = context;
		this.list = list;
		// The selection starts empty and lasts as long as the adapter, independent of the list
		// being shown.
		checklist = new ArrayList<VehicleBean>();
	}

	private boolean needcheck = false;
	private List<VehicleBean> list;
	private Context context;
	private ArrayList<VehicleBean> checklist;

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

	/**
	 * Takes effect only for rows bound afterwards, so visible rows change only after
	 * notifyDataSetChanged.
	 */
	public void needCheck(boolean bool) {
		needcheck = bool;
	}

	/**
	 * Returns the adapter's own list, not a copy, so it changes as boxes are toggled.
	 */
	public ArrayList<VehicleBean> getCheckList() {
		return checklist;
	}

	/**
	 * Matched by car id, not by instance, so a different bean for the same vehicle is not added
	 * twice.
	 */
	private boolean isInCheckList(VehicleBean pojo) {
		for (VehicleBean bean : checklist) {
			if (bean.getCar_id().equals(pojo.getCar_id())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vehicle_list, null);
			vh.title = (TextView) convertView.findViewById(R.id.vehicle_item_title);
			vh.address = (TextView) convertView.findViewById(R.id.vehicle_item_address);
			vh.projecttype = (TextView) convertView.findViewById(R.id.vehicle_item_projecttype);
			vh.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			vh.lear_check = (LinearLayout) convertView.findViewById(R.id.lear_check);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (needcheck) {
			vh.lear_check.setVisibility(View.VISIBLE);
		} else {
			vh.lear_check.setVisibility(View.GONE);
		}
 
		VehicleBean pojo = list.get(position);
		// The tag and the listener are both set before setChecked, so any callback setChecked
		// fires acts on this row's bean. Because the checked value comes from the check list
		// itself, that callback finds nothing to add or remove.
		vh.checkbox.setTag(pojo);
		vh.checkbox.setOnCheckedChangeListener(this);
		vh.checkbox.setChecked(isInCheckList(pojo));

		// Joins the non-empty parts with no separators: brand "A", tonnage "10" and type "B" give
		// "A10吨B".
		StringBuilder title=new StringBuilder();
 		if(!Utils.isEmpty(pojo.getBrand())){
			title.append(pojo.getBrand());
		}
		if(!Utils.isEmpty(pojo.getTonnage())){
			title.append(pojo.getTonnage()+"吨");
		}
 		if(!Utils.isEmpty(pojo.getType())){
			title.append(pojo.getType());
 		}
		vh.title.setText(title);
		if(!Utils.isEmpty(pojo.getCaraddress())){
			vh.address.setText(pojo.getCaraddress());
 		} else {
			// Cleared explicitly so a recycled row does not keep the previous vehicle's address.
			vh.address.setText("");
		}
		if(!Utils.isEmpty(pojo.getProjecttype())){
			vh.projecttype.setText(pojo.getProjecttype());
		} else {
			vh.projecttype.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView address;
		TextView projecttype;
		CheckBox checkbox;
		private LinearLayout lear_check;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The car-id check keeps a second bean for the same vehicle out of the list.
			if (buttonView.getTag() != null && buttonView.getTag() instanceof VehicleBean) {
				VehicleBean checkbean = (VehicleBean) buttonView.getTag();
				if (!isInCheckList(checkbean)) {
					checklist.add(checkbean);
				}
			}
		} else {

			VehicleBean checkbean = (VehicleBean) buttonView.getTag();
			Iterator<VehicleBean> its = checklist.iterator();
			while (its.hasNext()) {
				VehicleBean bean = its.next();
				// Only the first bean with this car id is removed, which is enough because adds
				// never store two beans with the same id. Returning right after the remove stops
				// the iterator from advancing over the changed list.
				if (bean.getCar_id().equals(checkbean.getCar_id())) {
					checklist.remove(bean);
					return;
				}
			}
		}
	}
}
