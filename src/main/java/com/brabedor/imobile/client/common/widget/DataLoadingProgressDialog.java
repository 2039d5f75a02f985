/*
 * A ProgressDialog with its own layout and a message that can be set before or after the dialog's
 * views exist. The text passed in is stored and applied in onCreate; setProgressText writes to
 * both the field and the view once the view exists. When built with isCanback false, key presses
 * are swallowed and a toast asks the user to wait. Touching outside never closes it.
 */
package com.brabedor.imobile.client.common.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brabedor.imobile.R;
import com.brabedor.imobile.framework.util.StringUtil;

/**
 * 进度条
 */
public class DataLoadingProgressDialog extends ProgressDialog {
	private TextView tvProgress;
	private String progressText;
	/**
	 * True unless the three-argument constructor turns it off.
	 */
	private boolean mCanBack = true;

	public DataLoadingProgressDialog(Context context) {
		super(context);
		this.setCanceledOnTouchOutside(false);
	}

	public DataLoadingProgressDialog(Context context, String loadingMsg) {
		super(context);
		progressText = loadingMsg;
		this.setCanceledOnTouchOutside(false);
	}

	public DataLoadingProgressDialog(Context context, String loadingMsg,
			boolean isCanback) {
		super(context);
		progressText = loadingMsg;
		mCanBack = isCanback;
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_progress_dialog);
		tvProgress = (TextView) findViewById(R.id.product_msg);
		// The stored text is applied only when StringUtil.isNotEmpty accepts it; otherwise the
		// layout's own text stays.
		if (StringUtil.isNotEmpty(progressText)) {
			tvProgress.setText(progressText);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While mCanBack is false, every key press is consumed here, not only back.
		if (!mCanBack) {
			CustomToast.shortShow("正在请求，请稍等");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.setOnDismissListener(dismissListener);
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
		// Before onCreate the view is null, so the text is kept for onCreate to apply.
		if (tvProgress != null) {
			tvProgress.setText(progressText);
		}
	}
}
