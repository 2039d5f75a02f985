/*
 * Shows a plain text toast at once and returns it; any duration above Toast.LENGTH_LONG, such as
 * 3000, falls back to Toast.LENGTH_SHORT.
 */
package com.brabedor.znaer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 显示Toast并返回它
 */
public class ToastUtil {

    public static Toast makeText(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration > Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : duration);
        toast.show();
        return toast;
    }
}
