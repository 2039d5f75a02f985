/*
 * Loads a properties stream into static fields once at startup and serves typed lookups from it
 * afterwards. Every lookup lowercases the key with the default locale and trims the value. By
 * default a lookup throws IllegalArgumentException when the key is absent. The boolean and int
 * forms fall back to their default only when the value is empty. init must run before any getter,
 * since all of them read PROPERTIES.
 */
package com.brabedor.imobile.client;

import com.brabedor.imobile.framework.util.StringUtil;
import com.brabedor.imobile.framework.util.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * APP的配置信息---Config.properties
 */
public class Config {

    private static final String               TAG = "Config";

    public static String                      URL, UPGRADE_URL;
    public static boolean                     IS_LOG_OUT,IS_EXCEPTION_LOG_OUT, isDemo, IS_LOG_XUTILS_DEBUG;
    public static final String POST = "post",
                                              GET = "get",
                                              GET_WITH_CACHE = "get_with_cache";
    public static Properties                  PROPERTIES;
    public static boolean                     isEncryptUserData = false;
    

    public static void init(InputStream in) {
        // A fresh Properties replaces any earlier one, so calling init again drops the keys from
        // the previous stream.
        PROPERTIES = new Properties();
        try {
            // An IOException here leaves later fields at their old values. A missing key instead
            // throws IllegalArgumentException from checkException. This catch does not handle that
            // exception, but the finally block still closes the stream.
            PROPERTIES.load(in);
            // Each call uses the checking overload, so all seven keys must be present in the file.
            URL = getProperty("url");
            UPGRADE_URL = getProperty("upgrade_url");
            isDemo = getPropertyBoolean("isdemo");
            IS_LOG_OUT = getPropertyBoolean("is_log_out");
            IS_EXCEPTION_LOG_OUT = getPropertyBoolean("is_exception_log_out");
            isEncryptUserData = getPropertyBoolean("is_encrypt_user_data");
            IS_LOG_XUTILS_DEBUG = getPropertyBoolean("is_log_xutils_debug");
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString());
            }
        }
    }

    public static boolean containsKey(String key) {
        return PROPERTIES.containsKey(key);
    }

    /**
     * 获取配置文件中的值
     * @param key key
     */
    public static String getProperty(String key) {
        return getProperty(key, true);
    }

    /**
     * 获取配置文件中的值
     * @param key key
     * @param isNotNull 是否检查异常
     */
    public static String getProperty(String key, boolean isNotNull) {
        return getProperty(key, "", isNotNull);
    }

    /**
     * 获取配置文件中的值，空时返回指定值
     * @param key key
     * @param isNotNull 是否检查异常
     * @param defaultValue 返回指定值
     */
    public static String getProperty(String key, String defaultValue,
            boolean isNotNull) {
        // Keys in the file must be lower case to be found. For example, getProperty("URL") looks
        // up "url".
        String lowCaseKey = key.toLowerCase(Locale.getDefault());
        checkException(lowCaseKey, isNotNull);
        // With the check off and the key missing, the default is returned after trimming; the
        // two-argument overload passes "" as that default.
        return PROPERTIES.getProperty(lowCaseKey, defaultValue).trim();
    }

    /**
     * 获取boolean型值
     * @param key key
     */
    public static boolean getPropertyBoolean(String key) {
        return getPropertyBoolean(key, true);
    }

    /**
     * 获取boolean型值
     * @param key key
     * @param isNotNull 是否检查异常
     */
    public static boolean getPropertyBoolean(String key, boolean isNotNull) {
        return getPropertyBoolean(key, false, isNotNull);
    }

    /**
     * 空时返回指定值
     * @param key key
     * @param isNotNull 是否检查异常
     * @param defaultValue boolean指定值
     */
    public static boolean getPropertyBoolean(String key, boolean defaultValue,
            boolean isNotNull) {
        String value = getProperty(key, isNotNull);
        // parseBoolean is true only for "true" in any case. So "TRUE" gives true, "yes" gives
        // false, and "" gives defaultValue.
        return !StringUtil.isEmpty(value) ? Boolean.parseBoolean(value) : defaultValue;
    }

    /**
     * 获取int值
     * @param key key
     */
    public static int getPropertyInt(String key) {
        return getPropertyInt(key, true);
    }

    /**
     * 获取int值
     * @param key key
     * @param isNotNull 是否检查异常
     */
    public static int getPropertyInt(String key, boolean isNotNull) {
        return getPropertyInt(key, 0, isNotNull);
    }

    /**
     * 空时返回指定值
     * @param key key
     * @param isNotNull 是否检查异常
     * @param defaultValue int指定值
     */
    public static int getPropertyInt(String key, int defaultValue,
            boolean isNotNull) {
        String value = getProperty(key, isNotNull);
        // Only an empty value falls back to defaultValue. Text such as "12a" makes parseInt throw
        // NumberFormatException.
        return !StringUtil.isEmpty(value) ? Integer.parseInt(value) : defaultValue;
    }

    private static void checkException(String key, boolean isNotNull) {
        // Passing isNotNull as false skips this check, leaving missing keys to the default value.
        if (isNotNull && !PROPERTIES.containsKey(key)) {
            throw new IllegalArgumentException("请在Config.properties配置文件中设置属性："
                    + key);
        }
    }
}
