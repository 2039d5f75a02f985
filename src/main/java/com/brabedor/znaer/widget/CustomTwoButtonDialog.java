/*
 * Provides a dialog with two buttons, assembled by a nested Builder. Setters on the Builder store
 * a message, the back-key and outside-touch cancel flags, a choice between a read-only TextView
 * and an editable EditText, and a text and listener for each button. create() inflates the layout,
 * applies those stored values to a new dialog and returns it without showing it. Button clicks are
 * forwarded to the stored listeners with the dialog and the matching DialogInterface button
 * constant.
 */
package com.brabedor.znaer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabedor.znaerpub.R;

public class CustomTwoButtonDialog extends Dialog {

	public CustomTwoButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomTwoButtonDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter returns the same Builder so calls can be chained; nothing touches a view until
	 * create() runs.
	 */
	public static class Builder {
		private Context context;
		private String message;
		/** 默认显示模式(true:textview;false:editText) */
		private boolean textOrEdit = true;
		/** 设置dialog可以按返回键取消 */
		private boolean cancelable = true;
		/** 设置dialog可以点击外部取消 */
		private boolean cancelOutside = true;
		/**
		 * The button-1 fields feed the positive button, and the button-2 fields below feed the
		 * negative one.
		 */
		private DialogInterface.OnClickListener button1ClickListener;
		private String button1Text;
		private DialogInterface.OnClickListener button2ClickListener;
		private String button2Text;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String str) {
			this.message = str;
			return this;
		}

		/**
		 * 设置dialog可以按返回键取消
		 * 
		 * @param cancelable
		 */
		public Builder setCanCancel(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * 设置dialog可以点击外部取消
		 * 
		 * @param cancelOutside
		 */
		public Builder setCanceledOnTouchOutside(boolean cancelOutside) {
			this.cancelOutside = cancelOutside;
			return this;
		}

		/**
		 * 选择显示模式
		 * 
		 * @param textOrEdit
		 *            true显示textview，false显示edittext
		 * @return
		 */
		public Builder setTextOrEdit(boolean textOrEdit) {
			this.textOrEdit = textOrEdit;
			return this;
		}

		public Builder setPositiveButton(String btText,
				DialogInterface.OnClickListener listener) {
			this.button1ClickListener = listener;
			this.button1Text = btText;
			return this;
		}

		public Builder setNegativeButton(String btText, DialogInterface.OnClickListener listener) {
			this.button2ClickListener = listener;
			this.button2Text = btText;
			return this;
		}

		public CustomTwoButtonDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 加载dialog布局
			View layout = inflater.inflate(R.layout.two_button_dialog, null);

			// 创建dialog并设置宽度
			final CustomTwoButtonDialog dialog = new CustomTwoButtonDialog(
					context, R.style.Theme_Dialog);
			// The view is added here with full width and wrapped height, then set again by
			// setContentView at the end of create().
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(cancelable);// 设置点击返回键的可取消性
			dialog.setCanceledOnTouchOutside(cancelOutside);// 设置点击屏幕其他区域的取消性

			final TextView msg1 = (TextView) layout.findViewById(R.id.msg1);
			RelativeLayout edit_layout = (RelativeLayout) layout
					.findViewById(R.id.edit_layout);
			final EditText msg2 = (EditText) layout.findViewById(R.id.msg2);

			// An empty message hides both views, but the textOrEdit block below runs next and
			// makes one of them visible again, with empty text.
			if (TextUtils.isEmpty(message)) {
				msg1.setVisibility(View.GONE);
				edit_layout.setVisibility(View.GONE);
			} else {
				msg1.setText(message);
				msg2.setText(message);
				// Places the cursor after the last character, so editing continues at the end of
				// the prefilled text.
				msg2.setSelection(message.length());
			}
			// Exactly one of the two message views stays visible, chosen by textOrEdit.
			if (textOrEdit) {
				msg1.setVisibility(View.VISIBLE);
				edit_layout.setVisibility(View.GONE);
			} else {
				msg1.setVisibility(View.GONE);
				edit_layout.setVisibility(View.VISIBLE);
			}
			// With a null listener, the button keeps its text from the layout and gets no click
			// handler.
			if (button1ClickListener != null) {
				TextView button1 = (TextView) layout
						.findViewById(R.id.button_1);
				button1.setText(button1Text);
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click does not dismiss the dialog; the listener has to call
						// dismiss() itself if the dialog should close.
						button1ClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (button2ClickListener != null) {
				TextView button2 = (TextView) layout
						.findViewById(R.id.button_2);
				button2.setText(button2Text);
				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						button2ClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
