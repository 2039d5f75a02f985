/*
 * Installs itself as the process-wide default handler for uncaught exceptions once init is called,
 * keeping the handler it replaces. For a non-null throwable it starts a helper thread that gives
 * itself a Looper so it can show a toast, logs the throwable and finishes every tracked activity.
 * Meanwhile the crashing thread waits four seconds and then kills the process.
 */
package com.brabedor.imobile;

import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.brabedor.imobile.framework.exception.ExceptionUtil;
import com.brabedor.imobile.framework.exception.SGException;

/**
 * 捕获全局异常，结束APP
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = ExceptionHandler.class.getSimpleName();
	
	/** 系统默认未捕获异常的处理 */
	private Thread.UncaughtExceptionHandler mDefaultHandler; 
	private static final ExceptionHandler INSTANCE = new ExceptionHandler();
	
	private SGApplication mContext;

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}
	
	/**
	 * 初始化
	 * @param application 系统全局变量，程序入口
	 */
	public void init(SGApplication application) {
		// The helper thread uses this as the toast context and to finish activities, so init must
		// run before any crash reaches uncaughtException.
		mContext = application;
		//获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable. That case goes to the saved
		// handler when one exists; otherwise it falls through to the kill path.
		if (!handleException(ex) && mDefaultHandler != null) {
			//如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the helper thread time to show the toast and finish activities
				// before the process is killed.
				Thread.sleep(4 * 1000);
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
			//杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			return false;
		}
		new Thread() {
			public void run() {
				// Toast needs a thread with a Looper. Looper.loop keeps this thread alive so the
				// toast can display until the process ends.
				Looper.prepare();
				Toast.makeText(mContext, "系统错误，即将退出...", Toast.LENGTH_LONG).show();
				ExceptionUtil eu = new ExceptionUtil();
				eu.e(ex);
				mContext.finishAllActivity();
				Log.e(TAG, SGException.getExceptionMsg(ex));
				Looper.loop();
			}
		}.start();
		return true;
	}
}
