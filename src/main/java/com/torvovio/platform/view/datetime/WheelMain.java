/*
 * Drives a date and time picker built from five numeric wheels and limited by a start and an end
 * time. The type string doubles as the output pattern, and its letters choose which wheels are
 * visible. initDateTimePicker parses the bounds and the default, then select sets each wheel's
 * range and value from year down to minute, narrowing a lower wheel only while every higher wheel
 * sits on the matching bound. Each wheel change re-runs select, and the updating flag makes the
 * listener ignore changes that select itself causes.
 */
package com.torvovio.platform.view.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.content.Context;
import android.view.View;

import com.torvovio.platform.R;

/**
 * 时间选择器：年、月、日、时、分五个滚轮，类型决定显示哪几个。
 * 可选范围由开始、结束时间限定，各滚轮的范围随上一级的选择而变，日数随年月而变。
 */
public class WheelMain {

	/** 年月日，结果如"2015-03-15" */
	public static final String TYPE_YYMMDD = "yyyy-MM-dd";
	/** 月日时，结果如"03-15 08" */
	public static final String TYPE_MMDDHH = "MM-dd HH";
	/** 时分，结果如"08:30" */
	public static final String TYPE_HHmm = "HH:mm";

	/** 开始、结束、默认时间的格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/** 没有开始时间时，可选到结束时间之前多少年 */
	private static final int YEARS_BEFORE_END = 100;

	private Context context;
	private View view;
	private String wheelType;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	/** 可选范围，精确到分 */
	private Calendar start;
	private Calendar end;
	/** 正在由程序调整各滚轮，不响应滚轮的改变 */
	private boolean updating = false;

	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Re-running the cascade after a change keeps the lower wheels within the bounds, e.g.
			// moving the year off the start year widens the month wheel to 1..12.
			if (!updating) {
				select(getValue(wv_year), getValue(wv_month), getValue(wv_day),
						getValue(wv_hours), getValue(wv_mins));
			}
		}
	};

	/**
	 * @param context
	 * @param timepickerview 含五个滚轮的布局
	 * @param wheelType TYPE_YYMMDD、TYPE_MMDDHH 或 TYPE_HHmm；为空时五个滚轮都显示
	 */
	public WheelMain(Context context, View timepickerview, String wheelType) {
		this.context = context;
		this.view = timepickerview;
		this.wheelType = wheelType;
		wv_year = (WheelView) view.findViewById(R.id.szzc_select_tiem_year);
		wv_month = (WheelView) view.findViewById(R.id.szzc_select_tiem_month);
		wv_day = (WheelView) view.findViewById(R.id.szzc_select_tiem_day);
		wv_hours = (WheelView) view.findViewById(R.id.szzc_select_tiem_hour);
		wv_mins = (WheelView) view.findViewById(R.id.szzc_select_tiem_min);
		wv_year.setLabel("年");
		wv_month.setLabel("月");
		wv_day.setLabel("日");
		wv_hours.setLabel("时");
		wv_mins.setLabel("分");
		// 类型就是结果的格式，格式里有的字段才显示对应的滚轮
		String type = wheelType == null ? DATE_FORMAT : wheelType;
		// e.g. "HH:mm" shows only hours and minutes, while "MM-dd HH" shows month, day and hour;
		// the test is case-sensitive, so 'M' means month and 'm' means minute.
		wv_year.setVisibility(type.indexOf('y') >= 0 ? View.VISIBLE : View.GONE);
		wv_month.setVisibility(type.indexOf('M') >= 0 ? View.VISIBLE : View.GONE);
		wv_day.setVisibility(type.indexOf('d') >= 0 ? View.VISIBLE : View.GONE);
		wv_hours.setVisibility(type.indexOf('H') >= 0 ? View.VISIBLE : View.GONE);
		wv_mins.setVisibility(type.indexOf('m') >= 0 ? View.VISIBLE : View.GONE);
		WheelView[] wheels = { wv_year, wv_month, wv_day, wv_hours, wv_mins };
		for (WheelView wheel : wheels) {
			wheel.addChangingListener(changedListener);
		}
	}

	public View getView() {
		return view;
	}

	/**
	 * 设置滚轮文字大小(px)
	 */
	public void setTextsize(int textSize) {
		// Applied to all five wheels, hidden ones included.
		wv_year.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_day.TEXT_SIZE = textSize;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
	}

	/**
	 * 初始化时间选择器，时间格式均为"yyyy-MM-dd HH:mm:ss"
	 * 
	 * @param starttime 最早可选时间，为空时不限(结束时间前100年起)
	 * @param endtime 最晚可选时间，为空时为现在
	 * @param defaulttime 初始选中的时间，为空时为现在；超出范围时取最近的一端
	 */
	public void initDateTimePicker(String starttime, String endtime, String defaulttime) {
		// Seconds and milliseconds are cleared so that comparisons with the minute-precision
		// bounds ignore the current second.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		end = parse(endtime, now);
		start = parse(starttime, null);
		// Without a start, the range opens at 00:00 on the first day of the year 100 years before
		// the end's year; a start after the end collapses the range to that one moment.
		if (start == null) {
			start = Calendar.getInstance();
			start.clear();
			start.set(end.get(Calendar.YEAR) - YEARS_BEFORE_END, Calendar.JANUARY, 1, 0, 0, 0);
		}
		if (start.after(end)) {
			end = (Calendar) start.clone();
		}
		// The default is clamped into the range before selecting, and the month is passed 1-based
		// because Calendar months start at 0.
		Calendar def = parse(defaulttime, now);
		if (def.before(start)) {
			def = (Calendar) start.clone();
		} else if (def.after(end)) {
			def = (Calendar) end.clone();
		}
		select(def.get(Calendar.YEAR), def.get(Calendar.MONTH) + 1, def.get(Calendar.DAY_OF_MONTH),
				def.get(Calendar.HOUR_OF_DAY), def.get(Calendar.MINUTE));
	}

	/**
	 * 按所选类型返回所选时间，如 TYPE_YYMMDD 得"2015-03-15"
	 */
	public String getTime(String type) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The values of hidden wheels are used too, and seconds are always 0.
		c.set(getValue(wv_year), getValue(wv_month) - 1, getValue(wv_day), getValue(wv_hours),
				getValue(wv_mins), 0);
		return new SimpleDateFormat(type == null ? DATE_FORMAT : type, Locale.US).format(c.getTime());
	}

	/**
	 * 依次设置各滚轮的范围与选中值；上一级选在范围的起点(终点)时，下一级从开始(到结束)时间的对应字段起(止)
	 */
	private void select(int year, int month, int day, int hour, int minute) {
		updating = true;
		year = setRange(wv_year, start.get(Calendar.YEAR), end.get(Calendar.YEAR), year, "%d");
		boolean atStart = year == start.get(Calendar.YEAR);
		boolean atEnd = year == end.get(Calendar.YEAR);
		// Example: with a start on day 20 at 10:30 and the start's year and month chosen, the day
		// wheel runs from 20 to the month's end; choosing day 20 limits hours to 10..23, and hour
		// 10 limits minutes to 30..59.
		month = setRange(wv_month, atStart ? start.get(Calendar.MONTH) + 1 : 1,
				atEnd ? end.get(Calendar.MONTH) + 1 : 12, month, "%02d");
		atStart = atStart && month == start.get(Calendar.MONTH) + 1;
		atEnd = atEnd && month == end.get(Calendar.MONTH) + 1;
		Calendar monthCal = Calendar.getInstance();
		monthCal.clear();
		monthCal.set(year, month - 1, 1);
		// The day count follows the chosen year and month, e.g. 29 for February in a leap year,
		// and the clamp lowers a day of 31 when the month is shorter.
		int days = monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		day = setRange(wv_day, atStart ? start.get(Calendar.DAY_OF_MONTH) : 1,
				atEnd ? end.get(Calendar.DAY_OF_MONTH) : days, day, "%02d");
		atStart = atStart && day == start.get(Calendar.DAY_OF_MONTH);
		atEnd = atEnd && day == end.get(Calendar.DAY_OF_MONTH);
		hour = setRange(wv_hours, atStart ? start.get(Calendar.HOUR_OF_DAY) : 0,
				atEnd ? end.get(Calendar.HOUR_OF_DAY) : 23, hour, "%02d");
		atStart = atStart && hour == start.get(Calendar.HOUR_OF_DAY);
		atEnd = atEnd && hour == end.get(Calendar.HOUR_OF_DAY);
		setRange(wv_mins, atStart ? start.get(Calendar.MINUTE) : 0,
				atEnd ? end.get(Calendar.MINUTE) : 59, minute, "%02d");
		updating = false;
	}

	/**
	 * 范围变了才换适配器；选中值落到范围内并返回
	 */
	private int setRange(WheelView wheel, int min, int max, int value, String format) {
		NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getAdapter();
		// The adapter is replaced only when the bounds differ, and the value is clamped, e.g.
		// bounds 5..12 with value 3 select item 0 and return 5; the cast requires each wheel to
		// hold a NumericWheelAdapter.
		if (adapter == null || adapter.getMinValue() != min || adapter.getMaxValue() != max) {
			wheel.setAdapter(new NumericWheelAdapter(min, max, format));
		}
		value = Math.max(min, Math.min(value, max));
		wheel.setCurrentItem(value - min);
		return value;
	}

	private int getValue(WheelView wheel) {
		NumericWheelAdapter adapter = (NumericWheelAdapter) wheel.getAdapter();
		// The value is the adapter's minimum plus the item index; a wheel without an adapter reads
		// as 0.
		return adapter == null ? 0 : adapter.getMinValue() + wheel.getCurrentItem();
	}

	/**
	 * 解析时间，空或格式不符时返回 fallback 的副本(fallback 为空则返回 null)；秒舍去
	 */
	private static Calendar parse(String time, Calendar fallback) {
		if (time != null && time.trim().length() > 0) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over, and a failure falls through to the fallback.
				format.setLenient(false);
				Calendar c = Calendar.getInstance();
				c.setTime(format.parse(time.trim()));
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				return c;
			} catch (ParseException e) {
				// 格式不符，按没有给出处理
			}
		}
		// A clone is returned, so callers can change the result without altering fallback.
		return fallback == null ? null : (Calendar) fallback.clone();
	}
}
