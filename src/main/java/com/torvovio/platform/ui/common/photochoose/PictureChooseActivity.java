/*
 * Hosts the picker. It scans JPEG and PNG images from external media storage on a background
 * thread, groups them by parent folder in mGroupMap, and hands folder summaries to the group
 * fragment. Picking a folder pushes the choose fragment with that folder's list. Both fragments
 * record picks in the shared selectMap, keyed by scan row, and getSelectedList turns that
 * selection into a path list for the result.
 */
package com.torvovio.platform.ui.common.photochoose;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseFragmentActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 图片选择
 */
public class PictureChooseActivity extends BaseFragmentActivity {

	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	public HashMap<String, List<ImageBean>> mGroupMap = new HashMap<String, List<ImageBean>>();// 图片分组

	/**
	 * Keyed by cursor row index, so each image appears at most once across folders.
	 */
	public Map<Integer, ImageBean> selectMap = new HashMap<Integer, ImageBean>();// 图片选择集合

	private FragmentManager fragmentManager;
	ImageGroupFragment imageGroupFragment;
	ImageChooseFragment imageChooseFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_choose);
		initViews();
		initdatas();
		ImageOpera.getInstance(this).getLoader().stop();
		ImageOpera.getInstance(this).clearMemoryCache();
	}

	private void initViews() {

	}

	private void initdatas() {
		fragmentManager = getSupportFragmentManager();
		imageGroupFragment = new ImageGroupFragment();
		imageChooseFragment = new ImageChooseFragment();
		// Created on the main thread before getImages runs, so the posted scan results run on the
		// UI thread.
		mHandler = new Handler();
		fragmentManager.beginTransaction()
				.add(R.id.picture_choose_fragment, imageGroupFragment).commit();
		getImages();
	}

	/**
	 * 选择相册
	 */
	public void showGroupDetail(String name) {
		// Ignores unknown or empty names. Otherwise it passes the folder's list as a Serializable
		// argument and adds the grid on top with a back stack entry, so back returns to the folder
		// list.
		if (!Utils.isEmpty(name) && mGroupMap.containsKey(name)) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("list",
					(ArrayList<ImageBean>) mGroupMap.get(name));
			imageChooseFragment.setArguments(bundle);
			fragmentManager.beginTransaction()
					.add(R.id.picture_choose_fragment, imageChooseFragment)
					.addToBackStack(null).commit();
		}
	}

	/**
	 * 显示相册
	 */
	private void showGroup() {
		if (imageGroupFragment != null) {
			imageGroupFragment.updateListdata(getGroupOfImageBean(mGroupMap));
		}
	}

	/**
	 * 将图片分组转换为相册列表
	 */
	private List<ImageGroupBean> getGroupOfImageBean(
			HashMap<String, List<ImageBean>> mGruopMap) {
		List<ImageGroupBean> list;
		// An empty map yields null, which updateListdata treats as an empty list.
		if (mGruopMap.size() == 0) {
			list = null;
		} else {
			list = new ArrayList<ImageGroupBean>();
			Iterator<Map.Entry<String, List<ImageBean>>> it = mGruopMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<ImageBean>> entry = it.next();
				ImageGroupBean mImageGroupBean = new ImageGroupBean();
				mImageGroupBean.setFolderName(entry.getKey());
				mImageGroupBean.setImageCounts(entry.getValue().size());
				// Each group list is created holding one bean, so get(0) never fails; it is the
				// first image added for that folder.
				mImageGroupBean.setTopImagePath(entry.getValue().get(0)
						.getPath());
				list.add(mImageGroupBean);
			}

		}
		return list;
	}

	/**
	 * 异步加载图片
	 */
	private void getImages() {
		showLoadDialog("正在加载...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = PictureChooseActivity.this
						.getContentResolver();
				// Rows are ordered by modification date, ascending.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// A null cursor ends the scan with a toast. A cursor with no rows instead shows an
				// empty folder list.
				if (mCursor == null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							closeLoadDialog();
							Toast.makeText(PictureChooseActivity.this,
									"没有找到图片", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					int id = mCursor
							.getColumnIndex(MediaStore.Images.ImageColumns._ID);
					// Walks the rows from last to first, so within each folder the newest image is
					// added first and becomes the cover. Each bean keeps its row index, so newer
					// images have larger positions.
					if (mCursor.moveToLast()) {
						do {
							String path = mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
							String parentName = new File(path).getParentFile()
									.getName();
							ImageBean imageBean = new ImageBean(path, parentName,
									mCursor.getPosition());
							if (!mGroupMap.containsKey(parentName)) {
								List<ImageBean> chileList = new ArrayList<ImageBean>();
								chileList.add(imageBean);
								mGroupMap.put(parentName, chileList);
							} else {
								mGroupMap.get(parentName).add(imageBean);
							}
						} while (mCursor.moveToPrevious());
					}
					mCursor.close();
					// Posts the UI work back, since the dialog and fragment are touched on the
					// main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							closeLoadDialog();
							showGroup();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 获取图片地址列表
	 */
	public ArrayList<String> getSelectedList() {
		ArrayList<String> pathList = new ArrayList<String>();
		List<Map.Entry<Integer, ImageBean>> checkedList = new ArrayList<Map.Entry<Integer, ImageBean>>(
				selectMap.entrySet());
		// 统一按照position降序排序
		Collections.sort(checkedList,
				new Comparator<Map.Entry<Integer, ImageBean>>() {
			@Override
			public int compare(Map.Entry<Integer, ImageBean> o1,
					Map.Entry<Integer, ImageBean> o2) {
				// Sorts keys in descending order, so 2, 7, 5 become 7, 5, 2, putting the newest
				// image first regardless of the order of selection. Row indexes are non-negative,
				// so the subtraction cannot overflow.
				return o2.getKey() - o1.getKey();
			}
		});
		for (Map.Entry<Integer, ImageBean> entry : checkedList) {
			pathList.add(entry.getValue().getPath());
		}
		return pathList;
	}
}
