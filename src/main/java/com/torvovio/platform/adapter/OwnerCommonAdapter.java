/*
 * Binds a list of items to a ListView, and the kind of item is fixed at construction by flag
 * (RENTAL, RECRUIT, RESUME or APPLYFOR). getView inflates item_owner_rental only when no row view
 * is offered for reuse, and it keeps the row's child views in a ViewHolder stored as the view's
 * tag. Each bind calls initView, which sets button labels and hides views for the mode. It then
 * calls setData, which fills the row only when the item is an instance of the bean class that mode
 * expects. Button taps are passed to the RefushListener rather than handled here.
 */
package com.torvovio.platform.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.bean.RecruitBean;
import com.torvovio.platform.bean.RentalBean;
import com.torvovio.platform.ui.mine.owner.OwnerApplyforActivity;
import com.torvovio.platform.ui.mine.owner.OwnerResumeActivity;
import com.torvovio.platform.utils.DateUtils;
import com.torvovio.platform.utils.Utils;
import com.torvovio.platform.utils.imageloader.ImageOpera;

import java.util.List;

/**
 * T is not bounded. setData checks each item with instanceof, so an item of the wrong class for
 * the mode is skipped rather than causing a cast error.
 */
public class OwnerCommonAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	/**
	 * The constructor always replaces this RENTAL default. A flag outside 1 to 4 falls to the
	 * default branches of both switches, so rows are inflated but left unfilled.
	 */
	private int flag = RENTAL;
	public final static int RENTAL = 1;
	public final static int RECRUIT = 2;
	public final static int RESUME = 3;
	public final static int APPLYFOR = 4;

	/**
	 * Every button click handler calls this without a null check, so it must be non-null by the
	 * time a row button is tapped.
	 */
	RefushListener refushlis;

	public OwnerCommonAdapter(Context context, List<T> list, int flag,
			RefushListener refushlis) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		this.refushlis = refushlis;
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
		// A null convertView means there is no row to reuse. The layout is inflated with a null
		// parent and each child is looked up once; reused rows get the same holder back from the
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_owner_rental, null);
			viewHolder.rental_type = (ImageView) convertView
					.findViewById(R.id.rental_type);
			viewHolder.rental_title = (TextView) convertView
					.findViewById(R.id.rental_title);
			viewHolder.rental_carimg = (ImageView) convertView
					.findViewById(R.id.rental_carimg);
			viewHolder.textview_bold = (TextView) convertView
					.findViewById(R.id.textview_bold);
			viewHolder.textview_black = (TextView) convertView
					.findViewById(R.id.textview_black);
			viewHolder.textview_gray = (TextView) convertView
					.findViewById(R.id.textview_gray);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status);
			// The layout's original status colors are saved once so RENTAL rows can restore them
			// on every bind. Without this, a recycled row would keep the color of its last state.
			viewHolder.statusColors = viewHolder.status.getTextColors();
			convertView.setTag(viewHolder);
			viewHolder.rightbtn = (Button) convertView
					.findViewById(R.id.rightbtn);
			convertView.setTag(viewHolder);
			viewHolder.midbtn = (Button) convertView.findViewById(R.id.midbtn);
			convertView.setTag(viewHolder);
			viewHolder.leftbtn = (Button) convertView
					.findViewById(R.id.leftbtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(viewHolder);
		final T bean = list.get(position);
		setData(bean, viewHolder);

		return convertView;
	}
	/**
	 * flag never changes after construction, and nothing here sets a view back to VISIBLE, so a
	 * view hidden for the mode stays hidden on every row.
	 */
	private void initView(@SuppressWarnings("rawtypes") ViewHolder viewHolder){
		
		switch (flag) {
		case RENTAL:
			viewHolder.leftbtn.setText("查看详情");
			break;
		case RECRUIT:
			viewHolder.status.setVisibility(View.GONE); 
			viewHolder.leftbtn.setText("简历列表");
			break;
		case RESUME:
			viewHolder.status.setVisibility(View.GONE); 
			viewHolder.midbtn.setVisibility(View.GONE);
			viewHolder.leftbtn.setText("查看简历");
		case APPLYFOR:
			viewHolder.status.setVisibility(View.GONE); 
			viewHolder.midbtn.setVisibility(View.GONE);
			viewHolder.leftbtn.setText("查看简历");
			break;
		default:
			break;
		}
	}

	/**
	 * Each click handler captures the current bean as a final local. A rebind therefore replaces
	 * the handlers, and a tap always reports the item now shown in the row.
	 */
	private void setData(T bean, @SuppressWarnings("rawtypes") ViewHolder viewHolder) {
		switch (flag) {
		case RENTAL:
			if (bean instanceof RentalBean) {
				final RentalBean pojo = (RentalBean) bean;
				// The status text, icon and color are reset first so a recycled row keeps nothing
				// from its previous use.
				viewHolder.status.setText(pojo.getRentalstate());
				viewHolder.status.setTextColor(viewHolder.statusColors);
				viewHolder.rental_type.setImageDrawable(null);
				// Only the three exact state strings set an icon and color. Any other state keeps
				// the cleared icon and the default color restored above.
				if (pojo.getRentalstate() != null) {
					if ("待租".equals(pojo.getRentalstate())) {
						ImageOpera
								.getInstance(context)
								.loadImage(
										"drawable://" + R.drawable.lease,
										viewHolder.rental_type);
						viewHolder.status.setTextColor(context.getResources()
								.getColor(R.color.lease));
					} else if ("施工中".equals(pojo.getRentalstate())
							|| "施工".equals(pojo.getRentalstate())) {
						ImageOpera
								.getInstance(context)
								.loadImage(
										"drawable://" + R.drawable.construction,
										viewHolder.rental_type);
						viewHolder.status.setTextColor(context.getResources()
								.getColor(R.color.construction));
					} else if ("即将下线".equals(pojo.getRentalstate())) {
						ImageOpera
								.getInstance(context)
								.loadImage(
										"drawable://" + R.drawable.offline,
										viewHolder.rental_type);
						viewHolder.status.setTextColor(context.getResources()
								.getColor(R.color.offline));
					}
				
				}

				viewHolder.rental_title.setText(pojo.getTitle() + "");
				ImageOpera.getInstance(context).loadImage(pojo.getImgcar(),
						viewHolder.rental_carimg);
				viewHolder.textview_bold.setText(pojo.getAddress());
				viewHolder.textview_black.setText(pojo.getMerchar());
				viewHolder.textview_gray.setText(DateUtils
						.getStringByFormat(pojo.getCreatedate(),
								"yyyy年MM月dd日"));
				// For RENTAL rows, the right, middle and left buttons call onDelete, onReplay and
				// onDetail with the whole bean.
				viewHolder.rightbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDelete(pojo);
					}
				});
				viewHolder.midbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onReplay(pojo);
					}
				});

				viewHolder.leftbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDetail(pojo);
					}
				});
			}
			break;
		case RECRUIT:
			if (bean instanceof RecruitBean) {
				final RecruitBean recbean = (RecruitBean) bean;
				viewHolder.rental_type.setImageDrawable(null);
				// currentstatus is parsed with Integer.parseInt, so a non-null value must be a
				// decimal integer or binding throws NumberFormatException. For 0 and 1, the raw
				// text is replaced with a label, and an icon and color are set; other numbers keep
				// the raw text.
				if (recbean.getCurrentstatus() != null) {
					viewHolder.status.setText(recbean.getCurrentstatus());
					switch (Integer.parseInt(recbean.getCurrentstatus())) {
					case 0:
						ImageOpera
								.getInstance(context)
								.loadImage(
										"drawable://" + R.drawable.lease,
										viewHolder.rental_type);
						viewHolder.status.setText("招聘中");
						viewHolder.status.setTextColor(context.getResources()
								.getColor(R.color.lease));
						break;
					case 1:
						ImageOpera
								.getInstance(context)
								.loadImage(
										"drawable://" + R.drawable.construction,
										viewHolder.rental_type);
						viewHolder.status.setText("已失效");
						viewHolder.status.setTextColor(context.getResources()
								.getColor(R.color.offline));
						break;
					default:
						break;
					}
				}
				// The title is built by plain concatenation, so a null province, city, tonnage or
				// type shows as "null". For tonnage 20, the middle reads "20吨".
				viewHolder.rental_title.setText(recbean.getProvice()
						+ recbean.getCity() + recbean.getTonnage() + "吨"
						+ recbean.getType() + "机手招聘");
				viewHolder.textview_bold
						.setText(recbean.getType() + "驾驶员");
				// When Utils.isEmpty judges the company empty, the row shows 个人 (individual)
				// instead.
				viewHolder.textview_black
						.setText(Utils.isEmpty(recbean.getCompany()) ? "个人"
								: recbean.getCompany());
				viewHolder.textview_gray.setText(DateUtils
						.getStringByFormat(recbean.getCreatedate(),
								"yyyy年MM月dd日"));
				viewHolder.rightbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDelete(recbean);
					}
				});
				viewHolder.midbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onReplay(recbean);
					}
				});
				viewHolder.leftbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDetail(recbean);
					}
				});
			}
			break;

		case RESUME:
			if (bean instanceof OwnerResumeActivity.ResumeBean) {
				final OwnerResumeActivity.ResumeBean rembean = (OwnerResumeActivity.ResumeBean) bean;
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.construction,
								viewHolder.rental_type);
				viewHolder.rental_title.setText(rembean.getTitle());
				viewHolder.textview_bold.setText("职业 :" + rembean.getJob());
				viewHolder.textview_black.setText("姓名 :" + rembean.getUsername());
				viewHolder.textview_gray
						.setText(DateUtils.getStringByFormat(
								rembean.getCreatedate(), "yyyy年MM月dd日") + "申请");
				// Only the left button stays visible here, and it passes the résumé id rather than
				// the bean to onDetail.
				viewHolder.midbtn.setVisibility(View.GONE);
				viewHolder.rightbtn.setVisibility(View.GONE);
				viewHolder.leftbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDetail(rembean.getResumeid());
					}
				});
			}
			break;

		case APPLYFOR:
			if (bean instanceof OwnerApplyforActivity.ApplyForBean) {
				final OwnerApplyforActivity.ApplyForBean applybean = (OwnerApplyforActivity.ApplyForBean) bean;
				ImageOpera
						.getInstance(context)
						.loadImage(
								"drawable://" + R.drawable.construction,
								viewHolder.rental_type);
				viewHolder.rental_title.setText(applybean.getTitle());
				// Unlike RESUME, the job line is built from the type plus the driver suffix, and
				// the left button passes getResume_id.
				viewHolder.textview_bold.setText("职业 :" + applybean.getType()+"驾驶员");
				viewHolder.textview_black.setText("姓名 :" + applybean.getUsername());
				viewHolder.textview_gray
						.setText(DateUtils.getStringByFormat(
								applybean.getCreatedate(), "yyyy年MM月dd日") + "申请");
				viewHolder.midbtn.setVisibility(View.GONE);
				viewHolder.rightbtn.setVisibility(View.GONE);
				viewHolder.leftbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						refushlis.onDetail(applybean.getResume_id());
					}
				});
			}
			break;
		default:
			break;
		}

	}

	/**
	 * One holder is created per inflated row and stored as its tag. statusColors keeps the status
	 * view's colors as first inflated.
	 */
	class ViewHolder {
		ImageView rental_type;
		TextView rental_title;
		ImageView rental_carimg;
		TextView textview_bold;
		TextView textview_black;
		TextView textview_gray;
		TextView status;
		ColorStateList statusColors;
		Button rightbtn;
		Button midbtn;
		Button leftbtn;
	}

	/**
	 * onDetail receives the bean for RENTAL and RECRUIT rows but a résumé id for RESUME and
	 * APPLYFOR rows, so an implementation cannot assume one argument type.
	 */
	public interface RefushListener {
		/**
		 * 删除
		 */
		abstract void onDelete(Object bean);

		abstract void onReplay(Object bean);

		abstract void onDetail(Object bean);
	}
}
