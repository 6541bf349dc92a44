/*
 * Binds CarBean rows into item_owner_car views showing a car title, driver name and a new-item
 * marker, and lets the user delete a car from the row's right area. A tap opens a DialogPrompt;
 * confirming it posts the car_id to the delete endpoint. A status of "1" in the reply makes the
 * owning OwnerCarsActivity reload its list through onPullDownToRefresh. The context is typed as
 * OwnerCarsActivity because the delete callbacks call it for the refresh and for toasts.
 */
package com.torvovio.platform.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.CarBean;
import com.torvovio.platform.constants.constants;
import com.torvovio.platform.ui.mine.owner.OwnerCarsActivity;
import com.torvovio.platform.utils.HttpUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.dialog.DialogPrompt;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车辆控件分配器
 */
public class OwnerCarsAdapter extends BaseAdapter {

	private OwnerCarsActivity context;
	/**
	 * Created on the first inflate and kept for later rows.
	 */
	private LayoutInflater mInflater;
	private List<CarBean> list;

	public OwnerCarsAdapter(OwnerCarsActivity context, List<CarBean> list) {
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
		CarBean bean = list.get(position);//获取bean
		ViewHolder holder;
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_owner_car, parent, false);
			holder = new ViewHolder();
			holder.carname = (TextView) convertView.findViewById(R.id.carname);
			holder.userName = (TextView) convertView.findViewById(R.id.name);
			holder.rightlay = (LinearLayout) convertView.findViewById(R.id.rightlay);
			holder.hasnew = (ImageView) convertView.findViewById(R.id.hasnew);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" turns a null title into the text "null".
		holder.carname.setText(bean.getTitle() + "");
		// An empty username shows 暂无信息 instead of the labelled name.
		if (Utils.isEmpty(bean.getUsername())) {
			holder.userName.setText("暂无信息");
		} else {
			holder.userName.setText("机手姓名 : " + bean.getUsername());
		}
		// A new listener is made on every bind, so a recycled row deletes the car it now shows.
		holder.rightlay.setOnClickListener(new DelListen(bean));
		if (Utils.isEmpty(bean.getHasnew())) {
			// INVISIBLE keeps the marker's space in the layout, unlike GONE.
			holder.hasnew.setVisibility(View.INVISIBLE);
		} else {
			holder.hasnew.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class DelListen implements View.OnClickListener {

		CarBean bean = null;

		public DelListen(CarBean bean) {
			super();
			this.bean = bean;
		}

		@Override
		public void onClick(View v) {
			DialogPrompt dialog = new DialogPrompt(context);
			dialog.show();
			dialog.setTitle("确定删除该信息吗?");
			dialog.setListener(new DialogPrompt.OnPromptDialogListener() {
				@Override
				public void backPromptDialog(int position) {
					delRequest();
				}
			});
		}

		private void delRequest() {
			RequestParams params = new RequestParams();
			params.put("car_id", bean.getCar_id());
			HttpUtil.post(constants.MINE_CARLIST_DEL, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// Only status "1" refreshes the list; any other status shows nothing. A
						// reply without status throws JSONException, which shows 删除失败.
						if ("1".equals(response.getString("status"))) {
							context.onPullDownToRefresh(null);
						}
					} catch (JSONException e) {
						context.showToast("删除失败");
						e.printStackTrace();
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A network or HTTP failure shows the same 删除失败 toast as an unreadable reply.
					context.showToast("删除失败");
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
	}

	private final class ViewHolder
	{
		LinearLayout rightlay;
		TextView carname;
		TextView userName;
		ImageView hasnew;
	}
}
