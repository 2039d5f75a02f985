/*
 * A PopupWindow built in code, with Cancel and Confirm buttons above two cyclic number wheels:
 * hours 0–23 and minutes 0–59. The showAtLocation overload that takes a date presets both wheels
 * from it and remembers the target view and that date. Confirm merges the remembered day with the
 * wheel values, dismisses the popup, and hands the target and the time to the listener. Cancel
 * only dismisses.
 */
package com.roomorama.timeselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.roomorama.libs.WheelAdapter;
import com.roomorama.libs.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择弹窗：时、分两个滚轮，确定后把所选时间交给监听器，连同要显示该时间的视图
 */
public class TimePopupWindow extends PopupWindow {

    public enum Type {
        HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(View target, Date date);
    }

    /**
     * The wheels are built once and keep their positions between showings until the next
     * showAtLocation presets them again.
     */
    private final WheelView hours;
    private final WheelView minutes;
    private OnTimeSelectListener listener;
    private View target;
    /**
     * Date given to the last showAtLocation, or the time of that call when none was given; it
     * supplies the year, month and day of the result.
     */
    private Date shown;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        Button submit = new Button(context);
        submit.setText("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        // The wheel row is root's second child, after the button bar; Screens.pickTime finds the
        // wheels by that position.
        LinearLayout wheels = new LinearLayout(context);
        hours = new WheelView(context);
        hours.setAdapter(new NumberAdapter(24));
        hours.setCyclic(true);
        hours.setLabel("时");
        minutes = new WheelView(context);
        minutes.setAdapter(new NumberAdapter(60));
        minutes.setCyclic(true);
        minutes.setLabel("分");
        wheels.addView(hours, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minutes, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: shown at 08:15:42 with the wheels at 21 and 5 gives the same day at
                // 21:05:00.000.
                Calendar c = Calendar.getInstance();
                // Before any showAtLocation with a date, shown is null and the current day is
                // used.
                c.setTime(shown == null ? new Date() : shown);
                c.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
                c.set(Calendar.MINUTE, minutes.getCurrentItem());
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // The popup is dismissed before the listener runs, and the listener call is
                // skipped when none is set.
                dismiss();
                if (listener != null) {
                    listener.onTimeSelect(target, c.getTime());
                }
            }
        });
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** 弹出并预置为date的时、分；确定时target随所选时间交给监听器 */
    public void showAtLocation(View parent, View target, int gravity, int x, int y, Date date) {
        // The target is kept only to be handed back to the listener on Confirm.
        this.target = target;
        shown = date == null ? new Date() : date;
        Calendar c = Calendar.getInstance();
        c.setTime(shown);
        // Hour and minute from Calendar are already in range for these 24- and 60-item wheels, so
        // nothing wraps; change listeners fire only if a wheel actually moves.
        hours.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        minutes.setCurrentItem(c.get(Calendar.MINUTE));
        // Delegates to the inherited four-argument PopupWindow.showAtLocation.
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * Items are the numbers 0 to count - 1, shown as text.
     */
    private static class NumberAdapter implements WheelAdapter {
        private final int count;

        NumberAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        public String getItem(int index) {
            // Pads single digits with a leading zero, e.g. 7 gives "07"; 10 and above print as
            // they are.
            return index < 10 ? "0" + index : String.valueOf(index);
        }

        @Override
        public int getMaximumLength() {
            // Fixed at 2, which WheelView.onMeasure uses for the width; it fits every item up to
            // 99.
            return 2;
        }
    }
}
