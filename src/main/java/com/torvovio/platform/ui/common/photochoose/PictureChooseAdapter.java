/*
 * Backs a list or grid of picture thumbnails with a checkbox on each row, built from a list of
 * ImageBean. getView reuses rows through a ViewHolder kept in the row's tag. It cancels any
 * pending load on the reused ImageView, then either shows a built-in placeholder for entries whose
 * path is DEFAULT or loads the local file at 200x200 through ImageOpera. The single listener given
 * to setListener is attached to every image and checkbox, and each of those views carries its row
 * position as a tag so that listener can tell which entry was tapped.
 */
package com.torvovio.platform.ui.common.photochoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvovio.platform.R;
import com.torvovio.platform.utils.imageloader.ImageOpera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PictureChooseAdapter extends BaseAdapter {

    /**
     * Path value for an entry drawn with the pic_default drawable, whose checkbox is hidden.
     */
    public static final String DEFAULT = "default";
    public boolean singleFlag = false;
    private Context context;
    private LayoutInflater mInflater;
    private ImageOpera imageOpera;
    private DisplayImageOptions options;
    private ArrayList<ImageBean> dataList;
    /**
     * Read only when a row is first inflated, so rows inflated before setListener is called keep
     * the value that was current then.
     */
    private View.OnClickListener listener;

    public PictureChooseAdapter(Context context, ArrayList<ImageBean> list) {
        this.context = context;
        this.dataList = list;
        imageOpera = ImageOpera.getInstance(this.context);
        // Building an adapter clears ImageOpera's image cache each time.
        imageOpera.clearImageCache();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_picture_choose, null, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.pic_item_image);
            viewHolder.imageView.setOnClickListener(listener);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.pic_item_checkBox);
            viewHolder.checkBox.setOnClickListener(listener);

            // singleFlag is read at inflation time and when rows are rebound, so it must be set
            // before the first getView call.
            if (!singleFlag) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageBean bean = dataList.get(position);
        // Cancelling first stops a load started for this row's previous position from finishing
        // into the reused ImageView.
        imageOpera.cancelImageTask(viewHolder.imageView);
        if (DEFAULT.equals(bean.getPath())) {
            viewHolder.imageView.setImageResource(R.drawable.pic_default);
            // Hiding the checkbox here is why the other branch has to show it again: a reused row
            // that last held a DEFAULT entry would otherwise stay hidden.
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            if (!singleFlag) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            loadImage("file://" + bean.getPath(), viewHolder.imageView);
        }
        // The checked state is set from the bean on every bind, because a reused checkbox still
        // carries the previous row's state.
        viewHolder.checkBox.setChecked(bean.isCheckstatus());
        // These position tags are what the shared listener reads to map a click back to an index
        // in dataList.
        viewHolder.checkBox.setTag(position);
        viewHolder.imageView.setTag(position);
        return convertView;
    }

    private void loadImage(String uri, ImageView imageView) {
        imageOpera.loadImage(uri, imageView, 200, 200,
                getImageOptions());
    }

    /**
     * Built once on first use and then reused. RGB_565 takes two bytes per pixel against four for
     * ARGB_8888, and decoded images are cached in memory only, not on disk.
     */
    private DisplayImageOptions getImageOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_image_default)
                    .showImageForEmptyUri(R.drawable.img_image_default)
                    .showImageOnFail(R.drawable.img_image_default)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true).cacheOnDisk(false).build();
        }
        return options;
    }

    public boolean isSingleFlag() {
        return singleFlag;
    }

    public void setSingleFlag(boolean singleFlag) {
        this.singleFlag = singleFlag;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 当前视图容器 . <br>
     */
    class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }
}
