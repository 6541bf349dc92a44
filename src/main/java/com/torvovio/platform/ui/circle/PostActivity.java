/*
 * Composes a text post with up to nine local images. The grid's list holds image entries and,
 * while fewer than nine are picked, one trailing "add" tile that opens the image chooser.
 * Publishing first sends only the text through HttpThreadTask. The server's reply carries the new
 * post id, and each picked image is then queued in UploadManage under that id before the screen
 * finishes with RESULT_OK. Long-pressing an image removes it, and the add tile comes back when
 * needed.
 */
package com.torvovio.platform.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.task.UploadManage;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogMutiChooseImage;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布文章
 * */
public class PostActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ResponseListener {

	private EditText content;
	private GridView gridview;
	private Button relbtn;
	private GridAdapter adapter;
	/**
	 * Invariant: image entries first, then at most one add tile, which is always last; 9 images
	 * and no tile at the cap.
	 */
	private List<ImageBean> list = new ArrayList<PostActivity.ImageBean>();
	private DisplayImageOptions options;
	private DialogMutiChooseImage dialogChooseImage;
	/**
	 * Blocks a second publish tap until onSuccess or onFailure clears it.
	 */
	private boolean isSubmit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_post);
		initView();
		initData();
		setListener();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.content);
		gridview = (GridView) findViewById(R.id.gridview);
		relbtn = (Button) findViewById(R.id.release);
	}

	private void initData() {
		((TextView) findViewById(R.id.title)).setText("说吧");
		// Starts with only the add tile, so the grid opens with a single "add" cell.
		ImageBean bean = new ImageBean();
		bean.setAddflag(true);
		list.add(bean);
		adapter = new GridAdapter();
		gridview.setAdapter(adapter);
	}

	private void setListener() {
		findViewById(R.id.titlelay_left).setOnClickListener(this);
		relbtn.setOnClickListener(this);
		gridview.setOnItemClickListener(this);
		gridview.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;

		case R.id.release:// 发布
			if (isSubmit) {
				showToast("正在提交,请稍等...");
			} else {
				// Whitespace-only text counts as empty and is not sent.
				if (Utils.isEmpty(content.getText().toString().trim())) {
					showToast("请输入内容");
				} else {
					isSubmit = true;
					sendPost();
				}
			}
			break;

		case R.id.image:
			int postion = (Integer) v.getTag();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (list.get(position).isAddflag()) {
			dialogChooseImage = new DialogMutiChooseImage(this);
			// The list includes the add tile, so the remaining choices keep the total at nine
			// images: with 3 images plus the tile the size is 4, so 6 more may be chosen.
			dialogChooseImage.setMaxNumber(10 - list.size());
			dialogChooseImage.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (!list.get(position).isAddflag()) {
			// More than 8 entries with the pressed one being an image means either 8 images plus
			// the tile or 9 images with no tile; only in the second case is a tile appended before
			// the removal, so 8 images plus the tile remain.
			if (list.size() > 8) {// 到顶部
				boolean flag = true;
				for (ImageBean bean : list) {// 查找是否有显示
					if (bean.isAddflag()) {
						flag = false;
					}
				}
				if (flag) {
					ImageBean bean = new ImageBean();
					bean.setAddflag(true);
					list.add(bean);
				}
			}
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * 发布
	 * */
	private void sendPost() {
		showLoadDialog("正在发布，请稍候。。。");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", getPersonalInfo().getUserId());
		map.put("content", content.getText().toString().trim());
		// Only the text is sent here; images are uploaded after the server returns the post id.
		new HttpThreadTask(constants.CIRCLE_SENDPOST, map, this).start();
	}

	@Override
	public void onSuccess(String responseData) {
		// Reset before parsing, so a failed parse still allows another publish.
		isSubmit = false;
		closeLoadDialog();
		try {
			JSONObject json = new JSONObject(responseData);
			if ("1".equals(json.getString("status"))) {
				// 1 成功, 0 失败
				Message msg = new Message();
				msg.what = 1;
				// The "data" value is used as the post id for the image uploads.
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			} else {
				onFailure("服务器数据异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}

	@Override
	public void onFailure(String responseData) {
		isSubmit = false;
		closeLoadDialog();
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 发布成功
				// Uploads are queued only when a non-empty post id came back; the activity still
				// returns RESULT_OK and closes either way.
				if (msg.obj != null && !Utils.isEmpty(msg.obj.toString())) {
					showToast("发布成功");
					// 发布图片
					for (ImageBean bean : list) {
						// The add tile has no file and is skipped.
						if (!bean.isAddflag()) {// 需要上传的
							HashMap<String, Object> param = new HashMap<String, Object>();
							param.put("user_id", getPersonalInfo().getUserId());
							param.put("post_id", msg.obj.toString());
							param.put("file", bean.getFileurl());
							UploadManage.getInstance(PostActivity.this).addTask(
									constants.CIRCLE_SAVEFILE, param, handler,
									null);
						}
					}
					// Starts the queued uploads after every image is added; the handler is passed
					// so upload failures come back as UPLOADFAILURE.
					UploadManage.getInstance(PostActivity.this).start();
				}
				setResult(RESULT_OK);
				finish();
				break;

			case UploadManage.UPLOADFAILURE:// 图片上传失败
				showToast("图片上传失败");
				break;

			default:
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ArrayList<String> pathList = null;
			switch (requestCode) {
			case DialogMutiChooseImage.CODE_MUTICHOOSE:// 多选图片
				if (data != null)
					pathList = (ArrayList<String>) data.getSerializableExtra("pathlist");
				break;
			case DialogMutiChooseImage.CODE_PHOTOGRAPH:// 拍照
				// Without the dialog there is no photo Uri, so pathList stays null and
				// updateImages does nothing.
				if (dialogChooseImage == null)
					break;
				String picPath = ImageOpera.getImageAbsolutePath(this,
						dialogChooseImage.getPhotoUri());
				pathList = new ArrayList<String>();
				pathList.add(picPath);
				break;
			}
			/** 将图片全部显示 **/
			updateImages(pathList);
		}
	}

	/**
	 * 更新GridView
	 * */
	private void updateImages(ArrayList<String> pathList) {
		if (pathList != null && pathList.size() != 0) {
			for (String picPath : pathList) {
				if (!Utils.isEmpty(picPath)) {
					ImageBean bean = new ImageBean();
					bean.setAddflag(false);
					bean.setFileurl(picPath);
					// Inserts before the add tile so the tile stays last.
					list.add(list.size() - 1, bean);
					// A size of 10 means 9 images plus the tile, so the tile is dropped at the
					// cap.
					if (list.size() > 9) {// 删除加号图片
						list.remove(list.size() - 1);
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast("图片路径异常");
				}
			}
		}
	}

	/**
	 * 加载图片
	 * */
	private void loadImage(String uri, ImageView imageView) {
		// Built once on first use and reused for every cell.
		if (options == null) {
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.showImageOnLoading(R.drawable.img_image_default)
					.showImageForEmptyUri(R.drawable.img_image_default)
					.showImageOnFail(R.drawable.img_image_default)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		// Loads each thumbnail at 200 by 200 using the shared options.
		ImageOpera.getInstance(this).loadImage(uri, imageView, 200, 200, options);
	}

	class GridAdapter extends BaseAdapter {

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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PostActivity.this).inflate(
						R.layout.item_image, null);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageBean bean = list.get(position);
			// Cancels any load still pending for a recycled cell, so an old image cannot land on a
			// reused view.
			ImageOpera.getInstance(PostActivity.this).cancelImageTask(viewHolder.image);
			if (!bean.isAddflag()) {
				loadImage("file://" + bean.getFileurl(), viewHolder.image);
			} else {
				viewHolder.image.setImageResource(R.drawable.phone_click);
			}
			// The position is kept on the ImageView's tag.
			viewHolder.image.setTag(position);
			return convertView;
		}

		class ViewHolder {
			private ImageView image;
		}
	}

	class ImageBean {
		private String fileurl;// 图片路径
		/**
		 * New entries default to being the add tile, so a real image must set this to false.
		 */
		private boolean addflag = true;// 是否为增加图片

		public String getFileurl() {
			return fileurl;
		}

		public void setFileurl(String fileurl) {
			this.fileurl = fileurl;
		}

		public boolean isAddflag() {
			return addflag;
		}

		public void setAddflag(boolean addflag) {
			this.addflag = addflag;
		}
	}
}
