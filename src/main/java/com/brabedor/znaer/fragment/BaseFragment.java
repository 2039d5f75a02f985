/*
 * Shared base for the app's fragments: toast shortcuts, a lazily filled screen DisplayMetrics
 * cache, a status bar height lookup, dp-to-pixel conversion and one reusable progress dialog.
 * Whichever showProgressDialog overload runs first creates the dialog. Later calls reuse it and
 * only change its message, dismissProgressDialog hides it, and onDestroy releases it. onResume and
 * onPause report page start and end to the analytics agent under one fixed page name for every
 * subclass that calls super.
 */
package com.brabedor.znaer.fragment;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import com.brabedor.znaer.utils.ToastUtil;
import com.brabedor.znaer.widget.CustomProgressDialog;
import com.brabedor.znaerpub.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {

	private DisplayMetrics mDisplayMetrics;
	/**
	 * One dialog per fragment, shared by all three showProgressDialog overloads; null until the
	 * first of them runs and again after onDestroy.
	 */
	private CustomProgressDialog mProgressDialog = null;

	public void showShortToast(String msg) {
		ToastUtil.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showLongToast(String msg) {
		ToastUtil.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its fragment; nulling it lets a
		// later show build a fresh one.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取屏幕的DisplayMetrics
	 */
	public DisplayMetrics getmDisplayMetrics() {
		// Filled once on the first call and returned unchanged afterwards; the fragment must be
		// attached because getActivity() is dereferenced.
		if (mDisplayMetrics == null) {
			mDisplayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(mDisplayMetrics);
		}
		return mDisplayMetrics;
	}

	/**
	 * 获取手机的状态栏高度
	 */
	public int getStatusHeight() {
		/**
		 * 获取状态栏高度——方法1
		 * */
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// Before the window is laid out the visible frame can still have a top of 0, which is what
		// sends the code to the fallback below.
		int statusBarHeight = frame.top;
		if (statusBarHeight == 0) {
			/**
			 * 获取状态栏高度——方法2
			 * */
			Class<?> c = null;
			try {
				// The fallback reads a platform dimension resource id by reflection and resolves
				// it to pixels; any failure is only logged and the method returns 0.
				c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = getActivity().getResources()
						.getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(getActivity());
			// Not cancelable, so the back key cannot close it; only dismissProgressDialog or
			// onDestroy hide it.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(getString(R.string.downloaddata));
		mProgressDialog.show();
	}

	public void showProgressDialog(int resMsgId) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(getString(resMsgId));
		mProgressDialog.show();
	}

	public void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public int dp2px(int dp) {
		// At density 2.0, dp2px(10) returns 20; the float result is truncated toward zero by the
		// cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	public final void dismissProgressDialog() {
		// Does nothing when no dialog was ever created or it is already hidden; the dialog object
		// is kept for the next show.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
