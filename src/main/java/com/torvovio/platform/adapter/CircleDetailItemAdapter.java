/*
 * Lists the replies under one comment. Each row shows the replier's name and content, and when a
 * reply names the user being answered, also shows a hint label and that name.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.CommentBean;
import com.torvovio.platform.utils.Utils;

import java.util.List;

public class CircleDetailItemAdapter extends BaseAdapter {
    private Context context;
    private List<CommentBean> list;

    public CircleDetailItemAdapter(Context context, List<CommentBean> list) {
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_detail_item, null);
            viewHolder.circle_name_from = (TextView) convertView.findViewById(R.id.circle_name_from);
            viewHolder.circle_hint = (TextView) convertView.findViewById(R.id.circle_hint);
            viewHolder.circle_name_to = (TextView) convertView.findViewById(R.id.circle_name_to);
            viewHolder.circle_content = (TextView) convertView.findViewById(R.id.circle_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentBean bean = list.get(position);
        viewHolder.circle_name_from.setText(bean.getReplayusername());
        // Both branches set visibility, because a recycled row may still show the hint and name
        // from an earlier reply. An empty or null target name hides both views and removes their
        // space.
        if (!Utils.isEmpty(bean.getBereplayusername())) {
            viewHolder.circle_hint.setVisibility(View.VISIBLE);
            viewHolder.circle_name_to.setVisibility(View.VISIBLE);
            viewHolder.circle_name_to.setText(bean.getBereplayusername());
        } else {
            viewHolder.circle_hint.setVisibility(View.GONE);
            viewHolder.circle_name_to.setVisibility(View.GONE);
        }
        viewHolder.circle_content.setText(bean.getCommentcontent());
        return convertView;
    }

    class ViewHolder {
        // 回复人用户名
        TextView circle_name_from;
        // 回复给XXX文字
        TextView circle_hint;
        // 被回复人用户名
        TextView circle_name_to;
        // 回复内容
        TextView circle_content;
    }
}
