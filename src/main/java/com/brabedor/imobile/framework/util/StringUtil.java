/*
 * Provides blank checks and request serial numbers that differ on every call.
 */
package com.brabedor.imobile.framework.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 字符串工具类
 */
public class StringUtil {

    private static final AtomicLong SERIAL = new AtomicLong();

    public static boolean isEmpty(String str) {
        // Whitespace-only strings such as "  " count as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 生成请求的流水号，每次调用都不同
     */
    public static String getSerialNumber() {
        // The atomic counter makes two calls in the same millisecond differ, for example ..._1
        // then ..._2; it never resets while the process runs.
        return System.currentTimeMillis() + "_" + SERIAL.incrementAndGet();
    }
}
