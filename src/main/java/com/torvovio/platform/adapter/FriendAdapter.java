/*
 * Binds FriendBean rows into item_friend views, reusing child views through a ViewHolder kept in
 * each row's tag. Each bind attaches onClickLis listeners that hold the row's bean. The left area
 * opens the profile; the right area opens chat when a friend relation id exists and the profile
 * otherwise. The SectionIndexer methods map positions to the first letter of each bean's
 * sortLetters, and getAlpha derives such a letter from a name.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.FriendBean;
import com.torvovio.platform.ui.circle.ChatActivity;
import com.torvovio.platform.ui.circle.PersonalActivity;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * 朋友列表
 * 
 */
public class FriendAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<FriendBean> list;

	public FriendAdapter(Context context, List<FriendBean> list) {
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
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		// Child views are looked up only on a fresh inflate; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_friend, null);
			holder.friend_left = (RelativeLayout) view.findViewById(R.id.friend_left);
			holder.friend_right = (RelativeLayout) view.findViewById(R.id.friend_right);
			holder.circle_header = (ImageView) view.findViewById(R.id.circle_header);
			holder.hasnew = (ImageView) view.findViewById(R.id.hasnew);
			holder.friendname = (TextView) view.findViewById(R.id.friendname);
			holder.friendmsg = (TextView) view.findViewById(R.id.friendmsg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		FriendBean bean = list.get(position);
		// New listeners are made on every bind, so a recycled row acts on the bean it now shows,
		// not the one bound there before.
		holder.friend_left.setOnClickListener(new onClickLis(bean));
		holder.friend_right.setOnClickListener(new onClickLis(bean));
		ImageOpera.getInstance(context).loadImage(bean.getImghead(), holder.circle_header);
		holder.friendname.setText(bean.getUsername());
		holder.friendmsg.setText(bean.getContent());
		// A msgstate that is non-empty and not "0" counts as new; e.g. "2" picks VISIBLE, while ""
		// or "0" picks GONE.
		if (!Utils.isEmpty(bean.getMsgstate()) && !"0".equals(bean.getMsgstate())) {
			holder.hasnew.setVisibility(View.VISIBLE);//有最新信息
		} else {
			holder.hasnew.setVisibility(View.GONE);
		}
		// This runs after the branch above for every row, so the dot ends up GONE whatever
		// msgstate holds.
		holder.hasnew.setVisibility(View.GONE);//隐藏小红点
		return view;
	}

	class onClickLis implements View.OnClickListener {

		private FriendBean bean;

		public onClickLis(FriendBean bean) {
			this.bean = bean;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.friend_left://进入个人主页
				Intent intent = new Intent(context, PersonalActivity.class);
				intent.putExtra("friendid", bean.getFriendid());
				intent.putExtra("username", bean.getUsername());
				intent.putExtra("imghead", bean.getImghead());
				// The attention extra is "1" when the bean has a friend relation id and "0" when
				// it has none.
				if (Utils.isEmpty(bean.getFriendrec_id())) {
					intent.putExtra("attention", "0");
				} else {
					intent.putExtra("attention", "1");
				}
				context.startActivity(intent);
				break;
			case R.id.friend_right:
				if (Utils.isEmpty(bean.getFriendrec_id())) {//朋友关系的id为空,这跳转到资料页
					intent = new Intent(context, PersonalActivity.class);
					intent.putExtra("friendid", bean.getFriendid());
					intent.putExtra("username", bean.getUsername());
					intent.putExtra("imghead", bean.getImghead());
					intent.putExtra("attention", "0");//传递一个没关注的参数
					context.startActivity(intent);
				} else {//跳转到聊天页
					intent = new Intent(context, ChatActivity.class);
					intent.putExtra("friendid", bean.getFriendid());
					context.startActivity(intent);
				}
				break;
			}
		}
	}

	class ViewHolder {
		RelativeLayout friend_left;
		RelativeLayout friend_right;
		ImageView circle_header;
		ImageView hasnew;
		TextView friendname;
		TextView friendmsg;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows in order and returns the first whose upper-cased sort letter equals the
		// section as a char code; e.g. section 66 ('B') matches a row sorted under "b". It returns
		// -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char of sortLetters as its int code, e.g. "B" gives 66; an empty
		// sortLetters makes charAt throw.
		return list.get(position).getSortLetters().charAt(0);
	}

	public String getAlpha(String str) {
		// Trims, keeps one char and upper-cases it; e.g. " zhang" gives "Z" and "3d" gives "#". A
		// string that is empty after trimming makes substring throw.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
}
