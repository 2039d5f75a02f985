/*
 * Application subclass that exposes itself and its application context through static getters once
 * onCreate runs. At startup it loads Config from a raw resource, installs the crash handler only
 * when a logging flag is on, and initialises xUtils. It also keeps a synchronized list of live
 * activities: BaseActivity adds and removes itself, and the crash handler finishes them all in one
 * sweep.
 */
package com.brabedor.imobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.brabedor.imobile.client.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

/**
 * 全局应用程序类：用于保存和调用全局应用配置。
 * 项目进入的起点
 */
public class SGApplication extends Application {

    private static final String TAG = SGApplication.class.getSimpleName();

    /**
     * Created in the constructor rather than in onCreate, so push and remove work as soon as the
     * object exists.
     */
    private List<Activity> mainActivity;

    private static SGApplication singleton;
    private static Context context;

    public static Context getContext() {
    return context;
    }

    public static SGApplication getInstance() {
        return singleton;
    }

    public SGApplication() {
        super();
        mainActivity = new ArrayList<Activity>();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate() {
        super.onCreate();

        // Both static getters return null until these two assignments run.
        singleton = this;
        context = getApplicationContext();

        // 初始化配置
        initConfig();
        // 初始化咔嚓联盟
        initExceptionHandler();
        // 初始化xUtils
        initXutils();
    }

    /**
     * The resource is looked up by name. When it is absent, resId is 0 and Config is never loaded.
     * Its flags then stay false, so the crash handler is not installed and xUtils debug is off.
     * initConfig must precede the other two init steps because both read these flags.
     */
    private void initConfig() {
        int resId = getResources().getIdentifier("config", "raw", getPackageName());
        if (resId != 0) {
            Config.init(getResources().openRawResource(resId));
        }
    }

    // 初始化咔嚓联盟
    private void initExceptionHandler() {
        // Either flag alone is enough to turn the crash handler on.
        if (Config.IS_LOG_OUT || Config.IS_EXCEPTION_LOG_OUT) {
            ExceptionHandler.getInstance().init(this);
        }
    }

    private void initXutils() {
        x.Ext.init(this);
        x.Ext.setDebug(Config.IS_LOG_XUTILS_DEBUG);
    }

    public synchronized void pushActivity(Activity activity) {
        mainActivity.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // ArrayList.remove drops only the first match, so an activity pushed twice leaves one
        // entry behind.
        if (mainActivity.contains(activity)) {
            mainActivity.remove(activity);
        }
    }

    public synchronized void finishAllActivity() {
        // Finishes each listed activity but does not clear the list. Entries leave only through
        // removeActivity, which BaseActivity calls from onDestroy.
        Iterator<Activity> it = mainActivity.iterator();
        while (it.hasNext()) {
            it.next().finish();
        }
    }
}
