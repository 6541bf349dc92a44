/*
 * Shows a grid of one folder's images for picking. The folder's ImageBean list arrives in the
 * "list" argument. Checkbox taps add or remove beans in the host activity's shared selectMap, up
 * to a limit, and the done button returns the selected paths. Tapping a thumbnail opens a detail
 * view over all paths of this folder. The back button pops this fragment to return to the folder
 * list.
 */
package com.torvovio.platform.ui.common.photochoose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * 文件夹中图片选择
 */
public class ImageChooseFragment extends BaseFragment implements
		View.OnClickListener {

	private TextView title, title_right;
	private LinearLayout layleft, layright;
	private GridView mGridView;

	private PictureChooseActivity activity;
	private PictureChooseAdapter mPictureChooseAdapter;

	private ArrayList<ImageBean> imageBeanList;
	private ArrayList<String> imagePathList;

	private int maxChooseNum = 3;// 最大选择数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image_choose, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setlistener();
	}

	private void initView() {
		title = (TextView) getView().findViewById(R.id.title);
		title_right = (TextView) getView().findViewById(R.id.title_right);
		layleft = (LinearLayout) getView().findViewById(R.id.titlelay_left);
		layright = (LinearLayout) getView().findViewById(R.id.titlelay_right);
		mGridView = (GridView) getView().findViewById(R.id.image_choose_gridview);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		title.setText("图片选择");
		title_right.setText("完成");
		activity = (PictureChooseActivity) getActivity();
		// The limit comes from the activity's intent extra "maxNumber", default 3.
		maxChooseNum = getActivity().getIntent().getIntExtra("maxNumber", 3);
		imageBeanList = (ArrayList<ImageBean>) getArguments()
				.getSerializable("list");
		if (imageBeanList == null) {
			imageBeanList = new ArrayList<ImageBean>();
		}
		// 路径列表随当前文件夹重新生成
		imagePathList = null;
		mPictureChooseAdapter = new PictureChooseAdapter(getActivity(),
				imageBeanList);
		mPictureChooseAdapter.setListener(this);
		mGridView.setAdapter(mPictureChooseAdapter);
	}

	private void setlistener() {
		layleft.setOnClickListener(this);
		layright.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_item_image:
			onImageClick(v);
			break;
		case R.id.pic_item_checkBox:
			setCheckedState(v);
			break;
		case R.id.titlelay_left:
			getFragmentManager().popBackStack();
			break;
		case R.id.titlelay_right:
			// Sets RESULT_OK with "pathlist" only when at least one image is selected; otherwise
			// the activity just finishes with no result set.
			if(activity.selectMap.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("pathlist", activity.getSelectedList());
				getActivity().setResult(Activity.RESULT_OK, intent);
			}
			activity.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看单张图片
	 */
	private void onImageClick(View v) {
		// The adapter must tag the view with its Integer position; a missing tag fails on
		// unboxing.
		int pos = (Integer) v.getTag();
		// Built lazily once per folder, in the same order as imageBeanList, so pos indexes it
		// directly.
		if (imagePathList == null) {
			imagePathList = new ArrayList<String>();
			for (ImageBean bean : imageBeanList) {
				imagePathList.add(bean.getPath());
			}
		}
		showImageDetail(pos, imagePathList);
	}

	/**
	 * 图片选择状态
	 */
	private void setCheckedState(View v) {
		CheckBox checkBox = (CheckBox) v;
		int pos = (Integer) v.getTag();
		ImageBean bean = imageBeanList.get(pos);
		// 已达上限时只允许取消选择
		if (!bean.isCheckstatus() && activity.selectMap.size() == maxChooseNum) {
			showToast("最多选择" + maxChooseNum + "张图片");
			checkBox.setChecked(false);
		} else {
			if (bean.isCheckstatus()) {
				checkBox.setChecked(false);
				bean.setCheckstatus(false);
				// The key is the scan row index, which is unique across folders, so the same image
				// is never counted twice.
				if(activity.selectMap.containsKey(bean.getPosition())) {
					activity.selectMap.remove(bean.getPosition());
				}
			} else {
				checkBox.setChecked(true);
				bean.setCheckstatus(true);
				activity.selectMap.put(bean.getPosition(), bean);
			}
			// The title shows the running total; two picks with a limit of 3 show "(2/3)" after
			// the label.
			title_right.setText("完成(" + activity.selectMap.size() + "/" + maxChooseNum + ")");
		}
	}

}
