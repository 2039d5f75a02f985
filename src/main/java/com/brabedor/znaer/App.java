/*
 * Application subclass that holds app-wide static state: the preferences file "znaer", the
 * location and city fields, the current address, and a list of open activities.
 */
package com.brabedor.znaer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brabedor.imobile.SGApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：全局的偏好设置、当前位置与打开的界面
 */
public class App extends SGApplication {

    /**
     * Null until onCreate runs.
     */
    public static SharedPreferences mSharedPreferences;
    public static double LAT;
    public static double LON;
    public static String CURRENT_CITY;
    private static String currentAddress;
    /**
     * An activity added twice stays listed twice, and popActivity removes one entry.
     */
    private static List<Activity> appActivity = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = getSharedPreferences("znaer", Context.MODE_PRIVATE);
    }

    public static String getCurrentAddress() {
        return currentAddress;
    }

    public static void setCurrentAddress(String address) {
        currentAddress = address;
    }

    public static void addActivity(Activity activity) {
        appActivity.add(activity);
    }

    public static void popActivity(Activity activity) {
        appActivity.remove(activity);
    }

    /**
     * Returns the live list, so callers that finish activities while looping should iterate over a
     * copy.
     */
    public static List<Activity> getAppActivity() {
        return appActivity;
    }
}
