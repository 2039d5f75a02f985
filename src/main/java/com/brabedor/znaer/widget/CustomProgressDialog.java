package com.brabedor.znaer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabedor.znaerpub.R;

/**
 * Dialog with an animated loading image and a message line, both taken from
 * R.layout.loading_dialog.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		this(context, R.style.dialog);

		View view = LayoutInflater.from(context).inflate(
				R.layout.loading_dialog, null);
		ImageView loading = (ImageView) view.findViewById(R.id.loading);
		// 加载动画
		AnimationDrawable loadingAnim = (AnimationDrawable) loading
				.getBackground();
		// The animation starts here, before the dialog is shown.
		loadingAnim.start();

		// 提示内容
		mMessageView = (TextView) view.findViewById(R.id.loading_txt);

		// mMessageView must be assigned before any setMessage call. Only this constructor assigns
		// it.
		setContentView(view);
	}

	private ProgressBar mProgress;
	private TextView mMessageView;

	/**
	 * The theme is always R.style.dialog, whatever value is passed.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, R.style.dialog);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	/**
	 * Display the ProgressDialog
	 * 
	 * @param context
	 *            parent Context
	 * @param cancelable
	 *            flag to indicate whether the ProgressDialog is cancelable
	 * @return the ProgressDialog instance
	 */
	public static CustomProgressDialog show(Context context, boolean cancelable) {
		return show(context, cancelable, null, null);
	}

	/**
	 * 
	 * Display the ProgressDialog
	 * 
	 * @param context
	 *            parent Context
	 * @param cancelable
	 *            flag to indicate whether the ProgressDialog is cancelable
	 * @param message
	 *            a message describing the action
	 * @param cancelListener
	 *            DialogInterface.OnCancelListener to be invoked if user action
	 *            is to cancel the Dialog
	 * @return the ProgressDialog instance
	 */
	public static CustomProgressDialog show(Context context, boolean cancelable,
			CharSequence message, DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// The two-argument show passes a null message, which leaves the text view empty but
		// visible.
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		dialog.show();

		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Set message of ProgressDialog
	 * 
	 * @param message
	 *            the message
	 */
	public void setMessage(CharSequence message) {
		// The message view becomes visible even when the new message is null or empty.
		if (mMessageView.getVisibility() == View.GONE) {
			mMessageView.setVisibility(View.VISIBLE);
		}
		mMessageView.setText(message);
	}

	public void setMessageDrawable(Drawable drawable) {
	}

	public void resetMessage(CharSequence message) {
	}
}
