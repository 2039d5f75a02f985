/*
 * Shows the installed version name with a build date read from the APK, and lets the user open the
 * help page, go back, or check for a newer version. The version check posts a request through
 * launchRequest and keeps the returned task id. The inherited callbacks updateSuccess and
 * updateError compare each task id with it before acting. An update dialog appears only when the
 * response names a path ending in ".apk" and the server version compares higher than the installed
 * one; its positive button starts the download.
 */
package com.brabedor.znaer.activity.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.log.LogUtil;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.model.AppVersionInfo;
import com.brabedor.znaer.serv.DownloadApkUtil;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaer.widget.UpDateDialog;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们页面
 * 
 */
public class AboutUsActivity extends MySwipeBackActivity {

	/**
	 * Used as the log tag when reading the APK's build time fails.
	 */
	private static final String TAG = AboutUsActivity.class.getSimpleName(); // 获取类名
	@ViewInject(R.id.activity_title_name)
	private TextView titleView; // 页面标题
	@ViewInject(R.id.version_name)
	private TextView versionName;
	/** 版本更新请求pid */
	private String serialUpdateVersion;

	/**
	 * Formats the millisecond value from getApkUpdateTime as year-month-day only; a failed read
	 * gives 0, which shows as the epoch day in the local time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_zaner_layout);
		// Must run after setContentView so the @ViewInject fields find their views; init reads
		// them straight away.
		x.view().inject(this);
		init();
	}

	/**
	 * 初始化页面
	 * 
	 */
	private void init() {
		titleView.setText(getString(R.string.about_znaer));
		// Shows "V", the version name, a space, then the build date.
		versionName.setText("V"+Util.getVersionInfo(this)
				+" "
				+dateFormat.format(new Date(getApkUpdateTime(this))));
	}

	/**
	 * 页面控件绑定事件
	 * 
	 * @param view
	 *            View对象
	 */
	@Event({ R.id.funcation_introduce, R.id.version_update, R.id.backBtn })
	private void onClick(View view) {

		switch (view.getId()) {
		case R.id.funcation_introduce:
			startActivity(new Intent(this, HelpActivity.class));
			overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			break;
		case R.id.version_update:
			doUpdateVersion();
			break;
		case R.id.backBtn:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void doUpdateVersion() {
		// Both updateSuccess and updateError dismiss this dialog.
		showProgressDialog();
		RequestParams params = new RequestParams("http://api.app-server.example/app/version/YOUR_APP_ID/getVersion.do?");
		params.addBodyParameter("system", "android");
		SGRequestParams requestParams = new SGRequestParams(Config.POST, params);
		// The task id is kept so the callbacks can tell this request's result from any other
		// request's.
		serialUpdateVersion = launchRequest(requestParams, null);
	}

	@Override
	public void updateSuccess(String taskid, Object response) {
		super.updateSuccess(taskid, response);
		// Dismisses for every finished task, not only the version check.
		dismissProgressDialog();
		// 版本更新请求
		if (taskid.equals(serialUpdateVersion)) {
			try {
				// 获取网络请求数据
				JSONObject retJSON = new JSONObject(response.toString());
				// 判读返回结果
				if (retJSON.getString("state").equals("success")) {
					// 没有results字段
					if (!retJSON.has("results")) {
						// A successful reply without "results" means there is nothing newer.
						showShortToast("当前版本已经是最新版本");
					} else {
						String versioninfo = retJSON.getString("results");
						// alibaba.json解析
						AppVersionInfo info = JSON.parseObject(versioninfo, AppVersionInfo.class);
						// 版本升级
						String serVersion = info.getVersion();
						// Strips every "V", so "V1.3.0" becomes "1.3.0" before it is compared with
						// the installed version.
						if (serVersion != null) {
							// 判读版本
							if (serVersion.contains("V")) {
								// 替换之
								serVersion = serVersion.replace("V", "");
							}
						}
						// 版本升级信息
						String description = info.getExplain();
						// 当前版本
						String curVersion = Util.getVersionInfo(this);
						// 有下载路径
						if (info.getApkPath() != null && !info.getApkPath().equals("")) {
							// 判读
							if (!info.getApkPath().endsWith(".apk")) {
								// A download path that is not an APK is treated as no update.
								showShortToast("当前版本已经是最新版本");
							} else {
								// 判读
								if (serVersion != null && curVersion != null) {
									// 逐段比较版本号
									if (Util.compareVersion(curVersion, serVersion) < 0) {
										// Reached only when compareVersion is negative, e.g.
										// installed 1.2 against server 1.3; if either version is
										// null, neither a toast nor a dialog appears.
										String apkUrl = "http://api.app-server.example" + File.separator
												+ "app_apk" + File.separator + info.getApkPath();
										showApkUpdateDialog(apkUrl, description);
									} else {
										showShortToast("当前版本已经是最新版本");
									}
								}
							}
						} else {
							showShortToast("当前版本已经是最新版本");
						}
					}
				} else {
					// Any "state" other than "success" gets this message.
					showShortToast("请求超时，请重试");
				}
			} catch (JSONException e) {
				// Also reached when the body is not JSON or lacks "state", since getString throws
				// for a missing key.
				showShortToast("解析异常(∩_∩),请重试");
				LogUtil.e("版本检测更新接口json解析错误:", e.getMessage());
			}
		}
	}

	@Override
	public void updateError(String taskid, String throwable) {
		// Dismissed before the task id check, as in updateSuccess.
		dismissProgressDialog();
		// 判读请求pid,错误
		if (taskid.equals(serialUpdateVersion)) {
			showShortToast("请求失败，请重试");
		}
	}

	/**
	 * 弹出更新程序框
	 * 
	 * @param appUrl
	 *            下载路径
	 * @param description
	 *            版本描述
	 */
	private void showApkUpdateDialog(final String appUrl, String description) {
		UpDateDialog.Builder builder = new UpDateDialog.Builder(this);
		builder.setMessage(description);
		builder.setTitle("版本更新");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DownloadApkUtil downloadApkUtil = new DownloadApkUtil(AboutUsActivity.this);
				// Gets the full URL built in updateSuccess and this activity as its context.
				downloadApkUtil.downloadApk(appUrl);

			}
		});
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 获取APK更新时间
	 * 
	 * @param context
	 *            Context
	 * @return long类型表示的更新时间
	 */
	public static long getApkUpdateTime(Context context) {
		// Declared outside the try so the finally block can close it after a return or a failure.
		ZipFile zf = null;
		try {
			PackageManager pm = context.getPackageManager();
			// 获取ApplicationInfo类对象
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			// The installed APK is a zip archive; the stored modification time of its
			// META-INF/MANIFEST.MF entry serves as the build time.
			zf = new ZipFile(ai.sourceDir);
			//ZIP条目类
			ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
			//return条目时间
			return ze.getTime();
		} catch (Exception e) {
			// Any failure lands here: a missing package, an unreadable archive, or a missing
			// manifest entry (a null entry throws on getTime). The method then returns 0.
			LogUtil.e(TAG, e.toString());
		} finally {
			// 关闭ZipFile
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					LogUtil.e(TAG, e.toString());
				}
			}
		}
		// 0 signals that the time is unknown.
		return 0;
	}
}
