/*
 * Draws ruled underlines beneath the text of an EditText. onDraw fills the background with
 * paperColor, draws the rules, then draws the text on top.
 */
package com.torvovio.platform.view.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torvovio.platform.R;

/**
 * 带有下划线的EditText
 */
public class UnderLineEditText extends EditText {
    private Paint linePaint = new Paint();
    private int paperColor;

    public UnderLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(getResources().getColor(R.color.edit_underline_blue));
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawColor(paperColor); // 纸张颜色
        int lineCount = getLineCount(); // 当前视图包含的文本行数
        int height = getHeight(); // 视图高度
        int lineHeight = getLineHeight(); // 行高
        // Draws enough rules to fill the view or to cover every text line, whichever is more. A
        // 300 px view with 40 px lines gives 300/40+1 = 8, so 3 lines of text still get 8 rules.
        int count = height / lineHeight + 1; // 计算视图能容纳的行数
        int count1 = lineCount < count ? count : lineCount;  //获取要绘制的行数
        int baseline = getCompoundPaddingTop(); // 顶部内边距
        // Each rule sits this far above the bottom of its line: line height minus text size, minus
        // 3 px. With lineHeight 40 and textSize 32 it is 5, so rules fall at padding+35,
        // padding+75, and so on.
        int distance_with_btm = (int) (getLineHeight() - getTextSize()) - 3;     //控制下划线和文本之间的距离
        for (int i = 0; i < count1; i++) {
            baseline = baseline + lineHeight - distance_with_btm;
            canvas.drawLine(0f, baseline, getRight(), baseline, linePaint);
            canvas.save();
            baseline += distance_with_btm;
        }

        super.onDraw(canvas);
        canvas.restore();
    }

}
