/*
 * Binds each item of a list to a row layout by matching view tags to field values. Views inside
 * the layout mark which field they show by carrying that field's name as a plain tag. getView
 * inflates a row once and walks its views into a ViewHolder that keeps three lookups: views with
 * an id, views with a tag, and each tagged image's starting drawable. Every later bind only looks
 * up these maps. Click listeners are fixed at inflation, so they must be registered before rows
 * are first built.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.ui.base.BaseActivity;
import com.torvovio.platform.utils.ReflectUtil;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 还可以处理含有照片的bean，给照片赋值加上图片地址即可。 需要显示的控件，包括textview、edittext、imageview，需要加上tag属性，值为需显示的bean属性名
 */
public class BeanAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private int viewLayoutID;
	/**
	 * Maps a view id to a listener object; it is created on the first setIdViewListener call and
	 * read only in setListener.
	 */
	private HashMap<Integer, Object> clickViewMap;
	private View.OnClickListener onClickListener;

	public BeanAdapter(Context context, List<T> list, int viewLayoutID) {
		this.context = context;
		this.list = list;
		this.viewLayoutID = viewLayoutID;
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder and its listeners are built only when a row is first inflated; recycled rows
		// reuse the holder stored in the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(viewLayoutID,
					null);
			viewHolder = getNeedViews(convertView);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();
		// 获取数据
		T pojo = list.get(position);
		// Each entry of this map is matched to the tagged view whose tag string equals the entry's
		// key; keys with no tagged view are ignored.
		Map<String, String> datasMap = ReflectUtil.getFieldByObj(pojo);
		// 解析每个View的tag值，和map的属性匹配，相同的显示出来
		Iterator<Entry<String, View>> tagIterator = viewHolder.tagViewsMap
				.entrySet().iterator();
		while (tagIterator.hasNext()) {
			Entry<String, View> entry = tagIterator.next();
			// Only fields that exist and are non-empty are written; other tagged views are cleared,
			// an image back to the one its layout shows.
			if (datasMap.containsKey(entry.getKey())
					&& !Utils.isEmpty(datasMap.get(entry.getKey())))
				setViewContent(entry.getValue(),
						datasMap.get(entry.getKey()));
			else if (entry.getValue() instanceof ImageView) {
				ImageOpera.getInstance(context).cancelImageTask((ImageView) entry.getValue());
				((ImageView) entry.getValue()).setImageDrawable(viewHolder.defaultImages.get(entry.getValue()));
			} else
				setViewContent(entry.getValue(), "");
		}
		// Writing the position under the keyed tag R.id.TAG_FIRST leaves the plain tag used for
		// field matching untouched, so a shared listener can read which row was clicked.
		Iterator<Entry<Integer, View>> it = viewHolder.idViewsMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<Integer, View> entry = it.next();
			// 绑定position，给点击事件使用
			entry.getValue().setTag(R.id.TAG_FIRST, position);
		}
		return convertView;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	private ViewHolder getNeedViews(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.idViewsMap = new HashMap<Integer, View>();
		holder.tagViewsMap = new HashMap<String, View>();
		holder.defaultImages = new HashMap<View, Drawable>();
		List<View> list = BaseActivity.getAllChildViews(convertView);
		for (View view : list) {
			// Only views with a real id are kept and get listeners. Listeners
			// are attached here, once per inflated row, so setOnClickListener and
			// setIdViewListener must be called before the first getView.
			if (view.getId() > View.NO_ID) {
				holder.idViewsMap.put(view.getId(), view);
				setListener(view);
			}
			// The tag's toString() is the key, so if two views carry the same tag, only the one
			// visited last stays in the map.
			if (view.getTag() != null) {
				holder.tagViewsMap.put(view.getTag().toString(), view);
				// The drawable the layout inflated with is stored so getView can restore it when
				// the field is empty on a recycled row.
				if (view instanceof ImageView)
					holder.defaultImages.put(view, ((ImageView) view).getDrawable());
			}
		}
		return holder;
	}

	private void setListener(View view) {
		if (onClickListener != null && view instanceof Button)
			view.setOnClickListener(onClickListener);

		// This runs after the Button check, so a listener set by id replaces the general one on
		// that view. Entries that are not OnClickListener are ignored.
		if (clickViewMap != null && clickViewMap.containsKey(view.getId())
				&& clickViewMap.get(view.getId()) instanceof View.OnClickListener) {
			view.setOnClickListener((View.OnClickListener) clickViewMap.get(view
					.getId()));
		}
	}

	/**
	 * 设置控件点击事件，id唯一
	 */
	public void setIdViewListener(int id, Object listener) {
		if (clickViewMap == null)
			clickViewMap = new HashMap<Integer, Object>();
		clickViewMap.put(id, listener);
	}

	/**
	 * EditText and Button are checked before TextView, so they get the raw string, while any other
	 * TextView parses the content as HTML.
	 */
	public void setViewContent(View view, String content) {
		if (view instanceof ImageView) {
			if (!Utils.isEmpty(content)) {
				try {
					// A numeric string is used as a drawable resource id. Any other text, such as
					// an image URL, throws here and is loaded through ImageOpera instead. Empty
					// content leaves the image as it is.
					int id = Integer.parseInt(content);
					((ImageView) view).setImageResource(id);
				} catch (NumberFormatException e) {
					ImageOpera.getInstance(context).loadImage(content,
							(ImageView) view);
				}
			}
		} else if (view instanceof EditText) {
			((EditText) view).setText(content);
		} else if (view instanceof Button) {
			((Button) view).setText(content);
		} else if (view instanceof TextView) {
			((TextView) view).setText(Html.fromHtml(content));
		} else {
			Log.d("setViewContent", "不支持的视图类型");
		}
	}

	/**
	 * 获取控件里面的数据
	 */
	public static String getViewContent(View view) {
		// Returns null for views that are not text views, so callers must check for it.
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		else if (view instanceof EditText)
			return ((EditText) view).getText().toString();
		else if (view instanceof Button)
			return ((Button) view).getText().toString();
		else {
			Log.d("setViewContent", "不支持的视图类型");
		}
		return null;
	}

	/**
	 * Filled once per inflated row by getNeedViews and stored as that row's tag.
	 */
	class ViewHolder {
		HashMap<Integer, View> idViewsMap;
		HashMap<String, View> tagViewsMap;
		HashMap<View, Drawable> defaultImages;
	}
}
