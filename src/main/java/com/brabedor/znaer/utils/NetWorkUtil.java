/*
 * Answers whether a network is available by passing the caller's context straight to the
 * framework's SystemManage check.
 */
package com.brabedor.znaer.utils;

import android.content.Context;

import com.brabedor.imobile.framework.util.SystemManage;

/**
 * 网络状态
 */
public class NetWorkUtil {

    public static boolean isAvailableNetWork(Context context) {
        return SystemManage.isNetworkAvailable(context);
    }
}
