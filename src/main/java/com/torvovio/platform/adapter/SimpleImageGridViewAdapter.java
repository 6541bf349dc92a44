/*
 * Shows a grid of image paths with an optional upper limit on their count, in one of three modes.
 * In SHOW mode, tapping an image opens ShowImageDetailActivity. In ADD mode, the sentinel
 * "default" entry sits last as an add tile that opens a DialogMutiChooseImage, and a long press
 * deletes an image. Chosen paths come back through onDialogChooseImageBack. checkCount trims the
 * list to maxNumber and restores the add tile; it runs from getCount and from each setter, so the
 * caller's list is changed in place while the grid draws.
 */
package com.torvovio.platform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.common.ShowImageDetailActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageGridViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Mode values for setCurrentStates. DELETE gets no click handling of its own and no add tile.
	 */
	public final static int STATES_SHOW=0;
	public final static int STATES_ADD=1;
	public final static int STATES_DELETE=-1;
	private int currentStates=STATES_SHOW;
	
	/**
	 * Static, so it points at the adapter whose picker dialog was opened last, across all
	 * instances.
	 */
	public static SimpleImageGridViewAdapter currentAdapter;
	private DialogMutiChooseImage dialogChooseImage;
	
	public SimpleImageGridViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	private List<String> list;
	private Context context;
	private int choose_pos;
	private int maxNumber=0;
	private DisplayImageOptions options;
	private int i=0;
	/**
	 * Sentinel list entry that stands for the add tile rather than a real image path.
	 */
	private String defaultString="default";
 
	/**
	 * A maxNumber of 0 turns off both the limit and the add tile. Example with maxNumber 2:
	 * [a,b,c,d] ends as [a,b]. In ADD mode, [a] becomes [a,default] and an empty list becomes
	 * [default].
	 */
	private void checkCount() {
 		if(maxNumber==0||list==null){
			return;
		}
		// Removes the element at index maxNumber and recurses until the size fits, so the first
		// maxNumber entries are kept.
		if (list.size() > maxNumber) {
			list.remove(maxNumber);
			checkCount();
		} else if(list.size() < maxNumber&&list.size()>0) {
			if(currentStates==STATES_ADD){//add
				if(!defaultString.equalsIgnoreCase(list.get(list.size()-1))){
					list.add(defaultString);
				}
			}
 		}else if( list.size() == 0&&currentStates==STATES_ADD){//add
			list.add(defaultString);
 		}
	}

	@Override
	public int getCount() {
		// Counting mutates the list, so the add tile appears or disappears whenever the grid asks
		// for the count.
		checkCount();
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
	
	class ViewHolder {
		ImageView image;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			Log.d("position", position+"");
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image, null);
			vh.image = (ImageView) convertView.findViewById(R.id.image);
			vh.image.setOnClickListener(this);
			vh.image.setOnLongClickListener(this);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		String path = list.get(position);
		if (path != null) {
			if (path.contains("http://") || path.contains("https://")) {// 地址是链接
				loadImage(path, vh.image);
			} else {
				if(path.equalsIgnoreCase(defaultString)){
					// The image task for this recycled view is cancelled before the add icon is
					// set, so a load started for an earlier path does not land over the icon.
					ImageOpera.getInstance(context).cancelImageTask(vh.image);
					vh.image.setImageResource(R.drawable.selector_image_add_click);
				}else{
					loadImage("file://" + path, vh.image);
				}
			}
		}
		vh.image.setTag(R.id.TAG_FIRST, position);
		return convertView;
	}
	
	private void loadImage(String uri,ImageView imageView){
		// Display options are built on first use and reused for all later loads. Every image is
		// requested at 200 by 200.
		if(options==null){
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).considerExifParams(true)
			.showImageOnLoading(R.drawable.img_image_default).showImageForEmptyUri(R.drawable.img_image_default)
			.showImageOnFail(R.drawable.img_image_default).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		ImageOpera.getInstance(context).loadImage(uri, imageView, 200, 200, options);
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag(R.id.TAG_FIRST);
 		if (currentStates==STATES_SHOW) {//显示状态
			// The detail screen takes an ArrayList extra, so a list of any other type opens
			// nothing.
			if (list instanceof ArrayList<?>) {
				showImageDetail(pos, (ArrayList<String>) list);
			}
		} else if (currentStates==STATES_ADD) {//添加状态
			choose_pos = pos;
			// Only the add tile opens the picker. Tapping a real image in ADD mode just records
			// its position.
			if (defaultString.equals(list.get(pos))) {
				dialogChooseImage = new DialogMutiChooseImage(context);
				if(maxNumber!=0){
					// The add tile counts in size, hence the plus one. With maxNumber 9 and four
					// images plus the tile, the picker allows 9 - 5 + 1 = 5 more.
					dialogChooseImage.setMaxNumber(maxNumber-list.size()+1);
				}
 				dialogChooseImage.show();
				currentAdapter = this;
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		int pos = (Integer) v.getTag(R.id.TAG_FIRST);
		if (currentStates==STATES_ADD) {//添加状态
			// The add tile cannot be deleted. After an image is removed, checkCount puts the tile
			// back if the list has dropped below the limit.
			if(!defaultString.equalsIgnoreCase(list.get(pos))){
				list.remove(pos);
				checkCount();
				notifyDataSetChanged();
			}
 		}
		// Returning true consumes the long press, so no click is delivered after it.
		return true;
 	}
	
	/**
	 * 供Dialog Camera 取用
	 */
	public Uri getPhotoUri(){
		// Returns null until the picker has been opened at least once.
		return dialogChooseImage == null ? null : dialogChooseImage.getPhotoUri();
	}
	
	/**
	 * 供Dialog Multi回调
	 */
	public void onDialogChooseImageBack(ArrayList<String> pathList){
		updateImages(pathList);
 	}
	
	private void updateImages(ArrayList<String> pathList){
		if(pathList==null||pathList.size()==0){
			return;
 		}
		for (String picPath : pathList) {
 			 if(!Utils.isEmpty(picPath)){
				// Each path is inserted before the last entry, the add tile, so the tile stays at
				// the end. With maxNumber 3 and [a,default], adding b gives [a,b,default]. Adding
				// c then gives [a,b,c,default], size 4, so the last entry is dropped and [a,b,c]
				// remains.
				list.add(list.size()-1, picPath);
				if(list.size()>maxNumber){
					list.remove(list.size()-1);
				}
  			} else {
				// An empty path is not added; the user sees a short toast instead and the loop
				// goes on with the next path.
				Toast.makeText(context, "图片路径异常", Toast.LENGTH_SHORT).show();
			}
 		}
		notifyDataSetChanged();
	}

	public int getCurrentStates() {
		return currentStates;
	}

	public void setCurrentStates(int currentStates) {
		this.currentStates = currentStates;
		// Leaving ADD mode drops a trailing add tile before the limit is checked again.
		if(currentStates!=STATES_ADD&&list!=null&&!list.isEmpty()&&defaultString.equalsIgnoreCase(list.get(list.size()-1))){
			list.remove(list.size()-1);
		}
		checkCount();
 	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(int maxNumber) {
		// Lowering the limit trims the list at once through checkCount.
		this.maxNumber = maxNumber;
		checkCount();
	}
 	
	public void showImageDetail(int pos, ArrayList<String> imageUris) {
		if (imageUris == null || imageUris.size() == 0) {
			return;
		}
		// Out-of-range positions are ignored rather than passed to the detail screen.
		if (pos < 0 || pos > imageUris.size() - 1) {
			return;
		}
		Intent intent = new Intent(context, ShowImageDetailActivity.class);
		intent.putExtra("position", pos);
		intent.putExtra("imagelist", imageUris);
		// Starting the screen needs an Activity context; with any other context nothing happens.
		if (context instanceof Activity) {
			((Activity) context).startActivity(intent);
		}
	}
}
