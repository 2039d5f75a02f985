/* Stand-in for Umeng's MobclickAgent (the served package fails JVM verification here): an analytics stand-in that counts the pages and sessions it is told of. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public class MobclickAgent {
    private static final Deque<String> pages = new ArrayDeque<String>();
    private static int sessions;

    public static void onPageStart(String page) {
        pages.push(page);
    }

    public static void onPageEnd(String page) {
        pages.remove(page);
    }

    public static void onResume(Context context) {
        sessions++;
    }

    public static void onPause(Context context) {
        sessions--;
    }
}
