/*
 * Sends error-level messages to the Android log, but only while Config.IS_LOG_OUT is true.
 */
package com.brabedor.imobile.framework.util.log;

import android.util.Log;

import com.brabedor.imobile.client.Config;

/**
 * 日志工具：按配置输出
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        if (Config.IS_LOG_OUT) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
