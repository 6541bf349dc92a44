/*
 * Shows a feed of posts, one row per CircleVo, each with the poster's avatar, name, text, relative
 * date, reply count, praise count and an optional grid of attached images. The avatar and the
 * praise label share one click listener supplied through setListener. They carry the row position
 * under R.id.TAG_FIRST so that the listener can find the post. The listener is attached only when
 * a row is inflated, so it must be set before the list first draws.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.torvovio.platform.vo.CircleVo;

import java.util.List;

public class CircleAdapter extends BaseAdapter {
    private Context context;
    private List<CircleVo> list;
    /**
     * Attached to new rows only, so changing it later leaves rows that were already inflated on
     * the old listener.
     */
    private View.OnClickListener listener;

    public CircleAdapter(Context context, List<CircleVo> list) {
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle, null);
            viewHolder.circle_header = (ImageView) convertView.findViewById(R.id.circle_header);
            // Setting the listener here, not on every bind, means a null listener at this point
            // stays null for this row even after it is recycled.
            viewHolder.circle_header.setOnClickListener(listener);
            viewHolder.circle_name = (TextView) convertView.findViewById(R.id.circle_name);
            viewHolder.circle_content = (TextView) convertView.findViewById(R.id.circle_content);
            viewHolder.circle_date = (TextView) convertView.findViewById(R.id.circle_date);
            viewHolder.circle_comment = (TextView) convertView.findViewById(R.id.circle_comment);

            viewHolder.circle_praise = (TextView) convertView.findViewById(R.id.circle_praise);
            viewHolder.circle_praise.setOnClickListener(listener);
            viewHolder.circle_gridview = (GridView) convertView.findViewById(R.id.circle_gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CircleVo bean = list.get(position);
        loadImage(bean.getUserheadimgurl(), viewHolder.circle_header);
        viewHolder.circle_name.setText(bean.getUsername());
        viewHolder.circle_content.setText(bean.getContentl());
        viewHolder.circle_date.setText(DateUtils.formatDateStr2Desc(bean.getCreatedate()));
        viewHolder.circle_comment.setText(bean.getReplaynumber());
        viewHolder.circle_praise.setText(bean.getPraise());
        // Only the exact string "1" shows the praised icon. Null or any other value shows the
        // normal icon, and both branches run so that recycled rows are reset.
        if ("1".equals(bean.getPraisestate())) {
            viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_pass), null, null, null);
        } else {
            viewHolder.circle_praise.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_praise_normal), null, null, null);
        }
        // A fresh ImageGridViewAdapter is built on every bind. Posts with no files, or a null
        // list, hide the grid entirely rather than leaving the previous row's images.
        if (bean.getPostfilelist() != null && bean.getPostfilelist().size() > 0) {
            viewHolder.circle_gridview.setVisibility(View.VISIBLE);
            viewHolder.circle_gridview.setAdapter(new ImageGridViewAdapter(context, bean.getPostfilelist()));
        } else {
            viewHolder.circle_gridview.setVisibility(View.GONE);
        }
        // These calls run on every bind, so the grid never keeps a pressed or enabled state from
        // an earlier row.
        viewHolder.circle_gridview.setClickable(false);
        viewHolder.circle_gridview.setPressed(false);
        viewHolder.circle_gridview.setEnabled(false);
        // Positions are rewritten on each bind because recycled views would otherwise report the
        // row they were first built for.
        viewHolder.circle_header.setTag(R.id.TAG_FIRST, position);
        viewHolder.circle_praise.setTag(R.id.TAG_FIRST, position);
        viewHolder.circle_gridview.setTag(R.id.TAG_FIRST, position);
        return convertView;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        ImageView circle_header;
        TextView circle_name, circle_content, circle_date, circle_comment, circle_praise;
        GridView circle_gridview;
    }

    /**
     * Every avatar goes through the shared ImageOpera instance with the same fixed size arguments.
     */
    private void loadImage(String uri, ImageView imageView) {
        ImageOpera.getInstance(context).loadImage(uri, imageView, 300, 300, null);
    }
}
