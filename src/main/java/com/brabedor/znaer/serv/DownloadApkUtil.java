/*
 * Downloads an updated apk to a fixed file under ConstantHelper.APK_PATH and then opens
 * DownLoadApkActivity. downloadApk posts a Runnable that creates the folder, deletes any old apk
 * and removes its download record. The Runnable then queues message 0 with the URL, so the handler
 * sees the URL only after that preparation has finished. The handler starts a download through
 * DownloadZnaerService's manager only when no database row matches the label and absolute save
 * path. It opens the activity in every case. The handler is built with Handler(), so it is tied to
 * the Looper of the thread that creates this object.
 */
package com.brabedor.znaer.serv;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brabedor.imobile.framework.database.XutilsDB;
import com.brabedor.imobile.framework.download.DownloadInfo;
import com.brabedor.imobile.framework.util.log.LogUtil;
import com.brabedor.znaer.activity.DownLoadApkActivity;
import com.brabedor.znaer.constant.ConstantHelper;
import com.brabedor.znaer.utils.Util;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Deletes any old apk and its record, starts a download unless a matching record exists, and
 * then always opens DownLoadApkActivity.
 */
public class DownloadApkUtil {
	/**
	 * Serves as the file name, the download label and the group id, and is the key used for record
	 * lookup and removal.
	 */
	private static final String APK_FILE_LABEL = "ZnaerPub.apk";
	private static final String APK_FILE_PATH = ConstantHelper.APK_PATH + File.separator + APK_FILE_LABEL; // 本地存放apk文件路径
	private Context context;

	public DownloadApkUtil(Context context) {
		this.context = context;
	}

	private void prepareDownload() {
		// 准备文件目录
		File file=new File(ConstantHelper.APK_PATH);
		// 如果文件夹不存在则自动建一个
		if(!file.exists()) {
				file.mkdirs();
		}
		//如果原来存在同名的apk,先删除
		File apkFile=new File(APK_FILE_PATH);
		// 删除已存在的apk，取消数据库的下载信息，并重新下载
		if (apkFile.exists()) { 
			Util.deleteFile(APK_FILE_PATH);
			Log.e("删除了原来的apk","删除了原来的apk");
		}
		// The record goes even when the file is absent, so a leftover one never skips the download.
		DownloadZnaerService.getDownloadManager(context).removeDownload(APK_FILE_LABEL);

	}	
	
	/**
	 * Returns at once; all of the work runs later on the handler's thread.
	 */
	public  void downloadApk(final String apkUrl) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				prepareDownload();
				// obtainMessage(0, apkUrl) sets what to 0, which is the only case handleMessage
				// acts on, and puts the URL in obj.
				Message msg = handler.obtainMessage(0, apkUrl);
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Created when the instance is constructed, so the constructing thread must have a Looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("downloadApkUtil-","apk新版本下载地址:"+msg.obj.toString());
				// The lookup uses the same label and path that prepareDownload cleared, so a row
				// is found only if one still exists after removeDownload.
				DownloadInfo dbDownloadInfo =getDbDownloadInfo(APK_FILE_LABEL, APK_FILE_PATH);
				if(dbDownloadInfo==null){//如果之前没下载过，则重新下载
					try {
						DownloadZnaerService.getDownloadManager(context)
						.startDownload(getCustomDownloadInfo(APK_FILE_LABEL,
								msg.obj.toString(), APK_FILE_PATH), null);
					} catch (DbException e1) {
						LogUtil.e("DownloadApkUtil-startDownload异常：", e1.toString());
					}
				}
				// Opens whether or not a download was started.
				Intent intent = new Intent(context, DownLoadApkActivity.class);
				context.startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 从数据库中获取下载应用信息，返回null说明之前没下载过
	 * @param label 下载文件的标签名字
	 * @param filePath 下载文件的保存路径
	 */
	private DownloadInfo getDbDownloadInfo(String label,String  filePath){
		DownloadInfo dbDownloadInfo=null;
		// Opens the xUtils database named "download", version 1, anew on each lookup.
		XutilsDB xutilsDB=new XutilsDB("download", 1);
		DbManager db = xutilsDB.getDbManager();
		// The absolute path is used so that it compares equal to the stored fileSavePath string.
		String fileSavePath=new File(filePath).getAbsolutePath();
		try {
			// findFirst returns null when no row matches, and the method returns that null. A
			// DbException also leaves null.
			dbDownloadInfo = db.selector(DownloadInfo.class).where("label", "=",label).and("fileSavePath", "=", fileSavePath).findFirst();
		} catch (DbException e) {
			LogUtil.e("DownloadApkUtil-查找下载数据信息异常：", e.toString());
		}	
		return dbDownloadInfo;
	}
	
	private DownloadInfo getCustomDownloadInfo(String label,String downloadUrl,String filePath){
		DownloadInfo downloadInfo =new DownloadInfo();
		// Builds a fresh record with auto-rename and auto-resume enabled. The label doubles as the
		// group id, and the target is the fixed apk path.
		downloadInfo.setAutoRename(true);
		downloadInfo.setAutoResume(true);
		downloadInfo.setLabel(label);
		downloadInfo.setGroupid(label);
		downloadInfo.setUrl(downloadUrl);
		downloadInfo.setFileSavePath(filePath);
		return downloadInfo;
	}
}
