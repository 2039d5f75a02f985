/*
 * Returns the shared DownloadManager after starting this service on the application context, so
 * downloads run alongside a started service; clients cannot bind to it because onBind returns
 * null.
 */
package com.brabedor.znaer.serv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brabedor.imobile.framework.download.DownloadManager;

/**
 * 下载服务：持有应用的下载管理
 */
public class DownloadZnaerService extends Service {

    public static DownloadManager getDownloadManager(Context context) {
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, DownloadZnaerService.class));
        return DownloadManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
