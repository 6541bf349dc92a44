/*
 * Shows a titled-less input dialog with one text field and one button. Pressing the button passes
 * the field's text to an OnCustomDialogListener and then dismisses the dialog. The listener comes
 * from the two-argument constructor or from setCustomDialogListener. With the one-argument
 * constructor, the setter must be called before the button is pressed, because the click handler
 * calls the listener without a null check.
 */
package com.torvovio.platform.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.torvovio.platform.R;

/**
 * 租入输入弹出框
 */
public class DialogRentIn extends Dialog {
    /**
     * Assigned in onCreate, so it stays null until the dialog has been shown.
     */
    EditText etName;


    // 实例化自定义对话框的接口
    private OnCustomDialogListener customDialogListener;

    public DialogRentIn(Context context, OnCustomDialogListener customDialogListener) {
        // 使用自己定义的主题
        super(context, R.style.CustomDialog);
        this.customDialogListener = customDialogListener;
    }

    /**
     * 当用这个构造函数初始化的时候,要调用方法参数设置回调数据
     *
     * @param context
     */
    public DialogRentIn(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or the window refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去title
        setContentView(R.layout.dialog_rental_rentin);// 设置dialog布局
        setCancelable(true);// 按回退键是否消失
        setCanceledOnTouchOutside(true);// 点击空白处是否消失
        etName = (EditText) findViewById(R.id.dialog_rental_rentin_edittext);
        Button clickBtn = (Button) findViewById(R.id.dialog_rental_rentin_buttom);
        clickBtn.setOnClickListener(clickListener);
    }

    public void setCustomDialogListener(
            OnCustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    /**
     * back receives the text exactly as typed, untrimmed, so an empty or whitespace-only entry is
     * delivered as is.
     */
    public interface OnCustomDialogListener {
        public void back(String name);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // String.valueOf turns the Editable into its current text before the listener sees it.
            customDialogListener.back(String.valueOf(etName.getText()));
            dismiss();
        }
    };

}
