/*
 * Shows a list of ResumeBean entries as checkbox rows and lets at most one be chosen. Each box
 * carries its bean in its tag, and onCheckedChanged keeps checklist as the chosen bean, or empty
 * after unchecking, while unchecking every other box collected in boxlist. A tap on the row's
 * outer layout toggles the box, which goes through the same listener.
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
import com.torvovio.platform.bean.ResumeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 简历列表
 * 
 * 
 */
public class DialogResumeAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private Context context;
	private List<ResumeBean> list;
	/**
	 * Holds the chosen bean; it is cleared before each add, so it never has more than one entry.
	 */
	private ArrayList<ResumeBean> checklist;
	/**
	 * Gets one box for each inflated row and is never trimmed, so onCheckedChanged can reach every
	 * box on screen.
	 */
	private List<CheckBox> boxlist;

	public DialogResumeAdapter(Context context, List<ResumeBean> list) {
		super();
		this.context = context;
		this.list = list;
		checklist = new ArrayList<ResumeBean>();
		boxlist = new ArrayList<CheckBox>();
		// Writes "未选中" into the title of every bean in the caller's list.
		for (ResumeBean bean : list) {
			bean.setTitle("未选中");
		}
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

	/**
	 * Returns the live list, so the caller sees later changes to the choice.
	 */
	public ArrayList<ResumeBean> getCheckList() {
		return checklist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_choice_resume, null);
			viewHolder.resume_title = (TextView) convertView
					.findViewById(R.id.resume_title);
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
			viewHolder.outside_linear = (LinearLayout) convertView
					.findViewById(R.id.outside_linear);
			boxlist.add(viewHolder.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The tag tells onCheckedChanged which bean this box now stands for after reuse.
		viewHolder.checkbox.setTag(list.get(position));
		// A reused box still has the listener; showing the saved choice must not fire it.
		viewHolder.checkbox.setOnCheckedChangeListener(null);
		// Membership is checked with the bean's equals, which decides whether the row shows as
		// chosen.
		viewHolder.checkbox.setChecked(checklist.contains(list.get(position)));
		viewHolder.resume_title.setText("简历" + list.get(position).getCreatedate());
		viewHolder.checkbox.setOnCheckedChangeListener(this);
		viewHolder.outside_linear.setOnClickListener(new LinListener(viewHolder.checkbox));
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Single choice: checking one box replaces checklist and unchecks the others, with the
		// listener off so that the new choice stays. Unchecking a box by hand removes its bean
		// from checklist.
		if (isChecked) {
			if (buttonView.getTag() != null
					&& buttonView.getTag() instanceof ResumeBean) {
				ResumeBean checkbean = (ResumeBean) buttonView.getTag();
				checklist.clear();
				checklist.add(checkbean);
			}
			for (CheckBox box : boxlist) {
				// Compares by equals, which for a CheckBox is identity, so only the clicked box
				// stays checked.
				if (!buttonView.equals(box)) {
					box.setOnCheckedChangeListener(null);
					box.setChecked(false);
					box.setOnCheckedChangeListener(this);
				}
			}
		} else if (buttonView.getTag() instanceof ResumeBean) {
			checklist.remove(buttonView.getTag());
		}
	}

	class ViewHolder {
		TextView resume_title;
		CheckBox checkbox;
		LinearLayout outside_linear;
	}

	/**
	 * Flips its box, and the change then reaches onCheckedChanged because getView sets the adapter
	 * as listener.
	 */
	class LinListener implements View.OnClickListener {

		CheckBox box;

		public LinListener(CheckBox box) {
			super();
			this.box = box;
		}

		@Override
		public void onClick(View v) {
			if (box.isChecked()) {
				box.setChecked(false);
			} else {
				box.setChecked(true);
			}
		}
	}
}
