/*
 * Helps screens drop the soft keyboard: one method tests whether a touch lands outside an input
 * field, and the other hides the keyboard for a view's window.
 */
package com.brabedor.znaer.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class SdkUtil {

    /** 触点落在当前输入框之外时应隐藏软键盘 */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = new int[2];
            v.getLocationInWindow(l);
            float x = event.getX(), y = event.getY();
            // The event's x and y are compared directly with window coordinates, so they must be
            // window-relative; a point exactly on the field's edge counts as outside.
            return !(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight());
        }
        // A view that is not an EditText never asks for the keyboard to be hidden.
        return false;
    }

    public static void hideInputMethod(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
