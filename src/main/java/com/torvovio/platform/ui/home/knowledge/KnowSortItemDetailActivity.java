/*
 * Shows the files attached to one record and lets the user save an image from the list to the
 * device gallery. initData sends the "performance_id" extra as "performancerec_id". onSuccess
 * checks the reply for status "1" and passes the data to parseData through the handler as what 1.
 * Long presses come back from the adapter to onLongClick, which asks for confirmation and calls
 * saveImage. saveImage copies the image loader's disk-cache file into an image folder under the
 * cache path on a worker thread. Back on the handler, it registers the file with MediaStore and
 * the media scanner.
 */
package com.torvovio.platform.ui.home.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.adapter.KnowSortDetailImageAdapter;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.task.HttpThreadTask;
import com.torvovio.platform.task.ResponseListener;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class KnowSortItemDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ResponseListener,View.OnLongClickListener{

	private TextView titleText;
	private LinearLayout layleft;

	private ListView listview;
	private KnowSortDetailImageAdapter adapter;
	private List<KnowFileBean> list;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData(msg.obj);
				break;
			default:
				if(msg.obj!=null){
					showToast(msg.obj.toString());
				}
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_sort_detail_detail);
		initView();
		initData();
		setListener();
	}

	
	
	private void initView() {
		titleText = (TextView)findViewById(R.id.title);
		layleft = (LinearLayout)findViewById(R.id.titlelay_left);
		listview = (ListView) findViewById(R.id.listView);
	}
	
	
	private void initData() {
		titleText.setText("详情");
		list  = new ArrayList<KnowFileBean>();
		adapter = new KnowSortDetailImageAdapter(this, list);
		// Long presses on rows come back to onLongClick, which reads the row position from the
		// pressed view's tag.
		adapter.setLongClickListener(this);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);
		HashMap<String, String> map=new HashMap<String, String>();
		// The key names differ: the extra is read as "performance_id" but sent as
		// "performancerec_id", the id the list screens put there.
		map.put("performancerec_id", getIntent().getStringExtra("performance_id"));
		new HttpThreadTask(constants.KNOW_SORT_DETAIL_FILE_DETAIL, map, this).start();
	}

	private void setListener() {
		layleft.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelay_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
	}

	@Override
	public void onSuccess(String responseData) {
		JSONObject json;
		try {
			json = new JSONObject(responseData);
			if("1".equals(json.getString("status")))
			{
				Message msg = new Message();
				msg.what = 1;
				msg.obj = json.getString("data");
				handler.sendMessage(msg);
			}else{
				// A non-"1" status shows the server's msg text, and bad JSON shows a fixed
				// message, both through what 0.
				onFailure(json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("服务器数据异常");
		}
	}


	@Override
	public void onFailure(String responseData) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = responseData;
		handler.sendMessage(msg);
	}
	
	protected void parseData(Object obj) {
		Gson gson = new Gson();
		TypeToken<List<KnowFileBean>> type = new TypeToken<List<KnowFileBean>>() {};
		List<KnowFileBean> newlist = gson.fromJson(obj.toString(), type.getType());
		// Rows are appended and never replaced; the list loads once per activity.
		if(newlist!=null){
			list.addAll(newlist);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives the anonymous Runnable in saveImage the activity, because this inside it refers to the
	 * Runnable.
	 */
	private KnowSortItemDetailActivity _this = this;
	@Override
	public boolean onLongClick(View v) {
		  if(list==null||list.size()==0){
          	return false;
          }
		  // The tag must be an Integer row position within list, or this cast or the get below
		  // throws.
		  int pos = (Integer) v.getTag();
	      final KnowFileBean bean = list.get(pos);
	      // An imgstate of 0 marks a row with nothing to save. Returning false leaves the press
	      // unconsumed and shows no dialog.
	      if (bean.getImgstate() == 0) {
	          return false;  
	      }
	      if (bean == null || Utils.isEmpty(bean.getFileurl()))  
	          return false;  
	      DialogPrompt.showDialogPromptHasNO(this, "是否保存图片?", new DialogPrompt.OnPromptDialogListener() {
			@Override
			public void backPromptDialog(int code) {
				saveImage(bean.getFileurl());
			}
		});  
	      // Returning true consumes the long press.
	      return true;  
	}



	/** 
     * save image 
     * @param url image url 
     */  
    private void saveImage(final String url)  
    {  
        // make dirs  
        File fileDir = new File(ImageOpera.getCachePath() + "/image");  
        // mkdirs also creates missing parents. Its result is not checked, so a failure only shows
        // up when createNewFile throws below.
        if (!fileDir.exists())  
            fileDir.mkdirs();  
          
        // The name is the current millis plus the URL's extension from the last ".", e.g. 1234 and
        // ".../a.jpg" give "1234.jpg". A last path segment without "." gives no extension.
        final String lastSegment = url.substring(url.lastIndexOf("/") + 1);
        final String fileName = System.currentTimeMillis() + (lastSegment.lastIndexOf(".") >= 0 ? lastSegment.substring(lastSegment.lastIndexOf(".")) : "");  
        final String fileAbsolutePath =  ImageOpera.getCachePath() + "/image/" + fileName;  
        final File target = new File(fileAbsolutePath);  
        if (!target.exists()) 
        {  
            try 
            {  
                // The empty target is created before the loading dialog, so a failure is reported
                // and stops the save before any background work starts.
                target.createNewFile();  
            } catch (IOException e) 
            {  
                showToast("保存失败,无法创建新文件");
                e.printStackTrace();  
                return;
                
            }  
        }  
        showLoadDialog("正在保存...");  
        new Thread(new Runnable() {  
            @Override  
            public void run() {  
                // Looks the URL up in the image loader's disk cache instead of downloading the
                // image again.
                File sourcesFile = ImageOpera.getInstance(_this).getLoader().getDiskCache().get(url);  
                ImageOpera.getInstance(_this).copyFile(sourcesFile,target);  
                // The handler was created together with the activity, so posting to it brings
                // closing the dialog, the toasts and the content-resolver call back onto the
                // activity's thread.
                handler.post(new Runnable() {  
  
                    @Override  
                    public void run() {  
                        closeLoadDialog();  
                        
                        try 
                        {  
                            // insertImage adds the image to the system gallery with fileName as
                            // its title. The broadcast then asks the media scanner to index the
                            // copied file at its own path.
                            MediaStore.Images.Media.insertImage(getContentResolver(), fileAbsolutePath, fileName, null);  
                            sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileAbsolutePath)));  
                            showToast("保存成功");
  
                        } catch (FileNotFoundException e) 
                        {  
                            e.printStackTrace(); 
                            showToast("保存失败");
                        }  
  
                    }  
                });  
            }  
        }).start();  
          
    }  

	
	
	
	
	
	/**
	 * Gson fills this by field name. An imgstate of 0 turns saving off for the row, and fileurl is
	 * the key looked up in the image loader's disk cache.
	 */
	public class KnowFileBean {
		private int imgstate;
		private String filename;
		private String fileurl;
		
		public int getImgstate() {
			return imgstate;
		}
		public void setImgstate(int imgstate) {
			this.imgstate = imgstate;
		}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
		public String getFileurl() {
			return fileurl;
		}
		public void setFileurl(String fileurl) {
			this.fileurl = fileurl;
		}
	}
}
