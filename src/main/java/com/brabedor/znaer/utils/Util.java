/*
 * Static helpers that check phone numbers, nicknames and passwords, read and compare app versions,
 * format dates as yyyy-MM-dd, tell whether this is the main process and delete files. Each method
 * stands alone, sharing nothing but the compiled patterns.
 */
package com.brabedor.znaer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：输入校验、版本、日期、进程与文件
 */
public class Util {

    /**
     * Eleven digits in all: a 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * One or more CJK ideographs, ASCII letters, digits or underscores; an empty string never
     * matches.
     */
    private static final Pattern NICK_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
    private static final int NICK_MAX = 7;

    /** 是否为11位手机号码 */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /** 昵称只含中文、字母、数字或下划线，且不超过7个字符 */
    public static boolean valiNickName(String name) {
        // Length counts Java chars, so seven Chinese characters pass and eight fail.
        return name != null && name.length() <= NICK_MAX && NICK_CHARS.matcher(name).matches();
    }

    /** 昵称含有特殊字符 */
    public static boolean hasSpecialNickChars(String name) {
        // An empty name matches nothing, so it returns true here while valiNickName returns false
        // for it.
        return name != null && !NICK_CHARS.matcher(name).matches();
    }

    /** 密码为6-16位 */
    public static boolean valiPwd(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    public static String getVersionInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a package the manager cannot find.
            return "";
        }
    }

    /**
     * Compares dotted versions part by part, so "1.10" is above "1.9" and below "2.0". A part
     * counts by its leading digits; a missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // The shorter version is padded with zero parts, so "1.0" and "1" compare equal.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Keeps only the leading digit run, so "0b" counts as 0 and "3rc1" as 3.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** 今天，yyyy-MM-dd */
    public static String getCurrYMD() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static Date getCurrDate() {
        return new Date();
    }

    /** date偏移days天后的日期，yyyy-MM-dd */
    public static String getSearchDate(int days, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over months and years, so -1 day from March 1 gives the last day of
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** 当前进程是否为应用的主进程 */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    // The main process is the one whose name is exactly the package name.
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        // Also returns true when the manager or the process list is missing, or the current pid is
        // not listed.
        return true;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without deleting anything.
        return file.isFile() && file.delete();
    }
}
