/*
 * Shows a post's PostFileBean images in a grid. When one is tapped, it opens
 * ShowImageDetailActivity with the URLs of every image in the list and the index of the tapped
 * one. The adapter is its own click listener: getView stores each image's row in a keyed tag and
 * onClick reads it back.
 */
package com.torvovio.platform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.PostFileBean;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子里的图片九宫格。点击一张图片打开 ShowImageDetailActivity，从这一张开始浏览帖子的全部图片。
 * The click is on the item view itself, because the callers disable the GridView.
 */
public class ImageGridViewAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<PostFileBean> list;

	public ImageGridViewAdapter(Context context, List<PostFileBean> list) {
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
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			// The listener is attached once, at inflation; it takes the row from the tag at click
			// time, so recycled views need no new listener.
			vh.image.setOnClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ImageOpera.getInstance(context).loadImage(list.get(position).getFileUrl(), vh.image, 200, 200, null);
		// This is set on every bind so a recycled view points at its current row; the keyed tag is
		// kept apart from the holder stored on the row view.
		vh.image.setTag(R.id.TAG_FIRST, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag(R.id.TAG_FIRST);
		ArrayList<String> imageUris = new ArrayList<String>();
		for (PostFileBean bean : list) {
			imageUris.add(bean.getFileUrl());
		}
		Intent intent = new Intent(context, ShowImageDetailActivity.class);
		intent.putExtra("position", pos);
		intent.putExtra("imagelist", imageUris);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	class ViewHolder {
		ImageView image;
	}
}
