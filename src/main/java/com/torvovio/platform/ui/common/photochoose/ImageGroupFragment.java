/*
 * Lists photo folders, one row each with a cover thumbnail, the folder name and its image count.
 * The list starts empty, and the host activity fills it through updateListdata once its media scan
 * finishes. Tapping a row asks the activity to open that folder's image grid by name, and the back
 * button finishes the activity.
 */
package com.torvovio.platform.ui.common.photochoose;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseFragment;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片分组
 */
public class ImageGroupFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleText;
	private LinearLayout layleft;
	private ListView listView;

	private List<ImageGroupBean> imageGroupList;
	private ImageGroupAdapter adapter;
	private PictureChooseActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_group, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setlistener();
	}

	private void initView() {
		titleText = (TextView) getView().findViewById(R.id.title);
		layleft = (LinearLayout) getView().findViewById(R.id.titlelay_left);
		listView = (ListView) getView().findViewById(R.id.image_group_listview);
	}

	private void initData() {
		titleText.setText("相册");
		activity = (PictureChooseActivity) getActivity();
		// The adapter holds this same list object, so updateListdata can refill it in place.
		imageGroupList = new ArrayList<ImageGroupBean>();
		adapter = new ImageGroupAdapter(getActivity(), imageGroupList);
		listView.setAdapter(adapter);
	}

	private void setlistener() {
		layleft.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void updateListdata(List<ImageGroupBean> newList) {
		// Cleared first so a repeated update never leaves stale rows; a null list simply shows an
		// empty view.
		imageGroupList.clear();
		if (newList != null) {
			imageGroupList.addAll(newList);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The folder name is the key into the activity's group map.
		activity.showGroupDetail(imageGroupList.get(position).getFolderName());
	}


	class ImageGroupAdapter extends BaseAdapter {

		private Context context;
		private List<ImageGroupBean> list;

		public ImageGroupAdapter(Context context, List<ImageGroupBean> list) {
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
			// Reuses row views: a new row is inflated only when none is offered, and its child
			// views are cached in the tag so later rows skip findViewById.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_image_group, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.group_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.group_name);
				viewHolder.number = (TextView) convertView.findViewById(R.id.group_number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ImageGroupBean bean = list.get(position);
			viewHolder.name.setText(bean.getFolderName());
			// Appending "" turns the count into text; an int passed to setText would be taken as a
			// resource id.
			viewHolder.number.setText(bean.getImageCounts() + "");
			// The cover is a plain file path, so the file scheme is added for the loader.
			ImageOpera.getInstance(getActivity()).loadImage("file://" + bean.getTopImagePath(), viewHolder.image);
			return convertView;
		}

		private final class ViewHolder {
			ImageView image;
			TextView name;
			TextView number;
		}
	}

}
