/*
 * Shows a prompt with a text and OK and No buttons. showDialogPromptHasNO stores the text and the
 * listener in fields before show(), and onCreate, which runs during the first show, builds the
 * views from those fields. setTitle keeps the field and the TextView in step, so the text can
 * change on either side of creation. Only OK reaches the listener, after the dialog is dismissed;
 * No and Back cancel with no callback.
 */
package com.torvovio.platform.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvovio.platform.R;
import com.torvovio.platform.utils.AndroidUtil;

/**
 * 提示框：一段提示文字，确定和取消两个按钮。监听只在点确定时回调，取消只关闭对话框。
 */
public class DialogPrompt extends Dialog {

	/** The value handed to backPromptDialog when OK is tapped. */
	private static final int PROMPT_OK = 1;

	private String content;
	private OnPromptDialogListener listener;
	private TextView contentView;

	public DialogPrompt(Context context) {
		super(context, R.style.PromptDialog);
	}

	/**
	 * Shows a prompt with OK and No; listener (may be null) is called on OK only.
	 */
	public static DialogPrompt showDialogPromptHasNO(Context context, String content,
			OnPromptDialogListener listener) {
		DialogPrompt dialog = new DialogPrompt(context);
		// At this point contentView is still null, so setTitle only stores the text; onCreate puts
		// it into the view later.
		dialog.setTitle(content);
		dialog.setListener(listener);
		dialog.show();
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 除去title
		setContentView(R.layout.dialog_prompt);
		setCancelable(true);// 按回退键消失
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		// The width is four fifths of the display width: a 1080 px wide screen gives 864 px. The
		// height stays as the window attributes had it.
		p.width = AndroidUtil.getDisplayW(getContext()) * 4 / 5;
		window.setAttributes(p);

		contentView = (TextView) findViewById(R.id.dialog_prompt_content);
		contentView.setText(content);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first, so a listener that opens another dialog does so
				// after this one is gone.
				dismiss();
				if (listener != null) {
					listener.backPromptDialog(PROMPT_OK);
				}
			}
		});
		findViewById(R.id.dialog_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * Sets the prompt text; may be called before or after show().
	 */
	public void setTitle(String content) {
		this.content = content;
		if (contentView != null) {
			contentView.setText(content);
		}
	}

	public void setListener(OnPromptDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * 确定的回调
	 */
	public interface OnPromptDialogListener {
		void backPromptDialog(int index);
	}
}
