/*
 * Binds a list of ChatBean messages to chat rows, placing each on the current user's side or the
 * other side by comparing its sender ID with the user ID given to the constructor. getItemViewType
 * picks the side, and getView uses that same choice both to inflate and to fill the row, so the
 * two must agree. getViewTypeCount reports two types, so the list only recycles a row into a row
 * of the same side.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.ChatBean;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * 私信记录：自己发的消息用 item_chat_mine，对方发的用 item_chat_other。
 * 两边的头像都交给 setListener 传入的监听；对方头像的 tag 为行号（Integer），ChatActivity 据此取出对方的信息。
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * These must stay 0 and 1, because view types run from zero to one less than getViewTypeCount.
	 */
	private static final int TYPE_MINE = 0;
	private static final int TYPE_OTHER = 1;

	private Context context;
	private List<ChatBean> list;
	private String userid;// 当前用户ID
	/**
	 * This field is read at each bind, so a listener set after rows are shown reaches them only
	 * when they are bound again.
	 */
	private View.OnClickListener listener;

	public ChatAdapter(Context context, List<ChatBean> list, String userid) {
		super();
		this.context = context;
		this.list = list;
		this.userid = userid;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A message whose sender is the current user is drawn on the "mine" side.
		String fromuserid = list.get(position).getFromuserid();
		// A null sender or a null userid puts the row on the other side; for example, userid "42"
		// with sender "42" gives TYPE_MINE.
		if (fromuserid != null && fromuserid.equals(userid)) {
			return TYPE_MINE;
		}
		return TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		boolean mine = getItemViewType(position) == TYPE_MINE;
		// The two layouts use different view IDs, so the holder is filled from the IDs of
		// whichever side this row is on.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (mine) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_mine, null);
				viewHolder.date = (TextView) convertView.findViewById(R.id.id_to_msg_date);
				viewHolder.header = (ImageView) convertView.findViewById(R.id.id_to_header);
				viewHolder.name = (TextView) convertView.findViewById(R.id.id_to_msg_name);
				viewHolder.content = (TextView) convertView.findViewById(R.id.id_to_msg_content);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_other, null);
				viewHolder.date = (TextView) convertView.findViewById(R.id.id_form_msg_date);
				viewHolder.header = (ImageView) convertView.findViewById(R.id.id_form_header);
				viewHolder.name = (TextView) convertView.findViewById(R.id.id_form_msg_name);
				viewHolder.content = (TextView) convertView.findViewById(R.id.id_from_msg_content);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ChatBean pojo = list.get(position);
		viewHolder.date.setText(DateUtils.formatDateStr2Desc(pojo.getCreatedate()));
		viewHolder.name.setText(pojo.getFromusername());
		viewHolder.content.setText(pojo.getContent());
		// With no image URL the pending load is cancelled first, so a load started for this
		// recycled view's earlier row cannot replace the default head.
		if (Utils.isEmpty(pojo.getFromuserimg())) {
			ImageOpera.getInstance(context).cancelImageTask(viewHolder.header);
			viewHolder.header.setImageResource(R.drawable.icon_default_head);
		} else {
			ImageOpera.getInstance(context).loadImage(pojo.getFromuserimg(), viewHolder.header);
		}
		viewHolder.header.setOnClickListener(listener);
		// Only other-side avatars carry the row number as their tag; the holder sits in the row
		// view's tag, not the avatar's, so the two don't collide.
		if (!mine) {
			viewHolder.header.setTag(Integer.valueOf(position));
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		ImageView header;
		TextView name;
		TextView content;
	}
}
