/*
 * Turns a rightward swipe that starts at the left edge into a Back press.
 */
package com.brabedor.znaer.activity;

import android.view.MotionEvent;

/**
 * 可右滑返回的界面：从左边缘向右滑过屏幕宽度的三分之一即返回
 */
public class MySwipeBackActivity extends BaseActivity {

    private float downX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int width = getWindow().getDecorView().getWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch in the left tenth arms the gesture. For example, on a 1080-pixel
                // window x must be under 108, and the up point must then be more than 360 pixels
                // further right.
                downX = event.getX() < width / 10f ? event.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downX >= 0 && event.getX() - downX > width / 3f) {
                    downX = -1;
                    onBackPressed();
                    // The up event is consumed, so views below never receive it.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
