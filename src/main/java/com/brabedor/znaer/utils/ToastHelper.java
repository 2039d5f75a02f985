package com.brabedor.znaer.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 自定义视图的Toast
 */
public class ToastHelper {

    private final Toast toast;

    private ToastHelper(Context context, int ms, View view) {
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static ToastHelper makeView(Context context, int ms, View view) {
        return new ToastHelper(context, ms, view);
    }

    /** Toasts take their animation from the window; the style is kept for the caller's chain. */
    public ToastHelper setAnimation(int style) {
        return this;
    }

    public void show() {
        toast.show();
    }
}
