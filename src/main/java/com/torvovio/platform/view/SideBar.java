/*
 * Draws the labels of letters stacked in equal cells down the view and turns touches into a
 * selected index. dispatchTouchEvent maps the touch's y to a label. When the label changes, it
 * tells the listener, shows the letter in the optional overlay TextView and redraws; onDraw then
 * highlights the label at choose. Lifting or cancelling the touch clears choose, hides the overlay
 * and removes the shaded background.
 */
package com.torvovio.platform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧的字母索引条：竖排 A-Z 和 #，手指按下或滑过某个字母时回调，并在浮层 TextView 中显示该字母
 */
public class SideBar extends View {

	/** 触摸字母改变的监听 */
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/** 26个字母和# */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	/** 当前选中的字母，-1 为没有 */
	private int choose = -1;
	/**
	 * One Paint is reused for every label. It is reset for each label so the colour and bold face
	 * of the chosen one do not carry over.
	 */
	private Paint paint = new Paint();
	/** 显示当前字母的浮层 */
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置显示当前字母的浮层
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		// 每个字母占的高度
		float singleHeight = height / (float) letters.length;
		// Text is 80% of a cell, capped at 14sp. A 1350 px tall bar with 27 labels has 50 px cells
		// and so 40 px text, unless 14sp is smaller.
		float textSize = Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		for (int i = 0; i < letters.length; i++) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#666666"));
			}
			// 水平居中，竖直方向放在各自格子的中间
			float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
			// Baseline is the cell centre minus half of (ascent + descent). Ascent is negative, so
			// this moves the baseline down and centres the glyphs in their cell.
			float yPos = singleHeight * i + singleHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
			canvas.drawText(letters[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final float y = event.getY();
		final int oldChoose = choose;
		// 点击y坐标所占总高度的比例*letters数组的长度就等于点击letters中的个数
		final int c = getHeight() > 0 ? (int) (y / getHeight() * letters.length) : -1;

		// c is y's share of the height times the label count. For y 500 on a 1350 px bar, 500 /
		// 1350 * 27 = 10.0, which picks "K". A height of 0 gives -1, and indexes outside the array
		// are ignored below.
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundDrawable(new ColorDrawable(0x33000000));
			// The callback fires only when the index changes, so sliding within one label does not
			// repeat it.
			if (oldChoose != c && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Always returns true, so the view keeps receiving the moves and the final up of any
		// gesture that starts on it.
		return true;
	}

	/**
	 * 向外公开的方法
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	/**
	 * 接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
