/*
 * A custom View that shows five rows of an adapter's items around the selected index and changes
 * the selection by vertical drags. onTouchEvent turns finger travel into whole-row steps and
 * passes them to setCurrentItem. setCurrentItem wraps or clamps the index, tells change listeners
 * and redraws. onDraw then renders the selected row in the middle, with neighbouring rows above
 * and below. Scroll listeners hear when a touch goes down and when any non-move action follows.
 */
package com.roomorama.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直拖动换选项，当前项居中显示，前后各显示两项
 */
public class WheelView extends View {

    /**
     * Rows drawn at once; onDraw and the drag math use VISIBLE_ITEMS / 2 = 2 rows on each side of
     * the selection, and onMeasure asks for five row heights.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Row height in dp; itemHeight() scales it by display density, e.g. 36 × 2.0 = 72 px.
     */
    private static final int ITEM_DP = 36;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    /**
     * Y of the previous touch event, so each move adds only its own delta to dragged.
     */
    private float lastY;
    /**
     * Upward travel in px not yet turned into a whole step; it keeps the remainder, so slow drags
     * still add up to a step.
     */
    private float dragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
    }

    private int itemHeight() {
        return (int) (ITEM_DP * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap when cyclic and clamp otherwise, e.g. with 24 items -1 becomes 23
     * when cyclic and 0 when not. Listeners get the old and new index, but only when the result
     * differs from currentItem; since currentItem starts at 0, setting 0 first reports nothing.
     * With no adapter or an empty one the call does nothing.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Adding count before the second modulo undoes Java's negative remainder: -1 % 24 is
            // -1, and (-1 + 24) % 24 is 23.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast applies to measureText alone, so the digit width is truncated before
        // multiplying; the view asks for three digit widths beyond the longest item, e.g. five for
        // two-character items.
        int width = adapter == null ? 0 : (int) paint.measureText("0") * (adapter.getMaximumLength() + 3);
        // resolveSize lets the parent's measure spec cap or replace these desired sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        int h = itemHeight();
        int count = adapter.getItemsCount();
        // d is the row's offset from the selection, -2 to 2; the middle row (d == 0) gets black
        // text and the label.
        for (int d = -VISIBLE_ITEMS / 2; d <= VISIBLE_ITEMS / 2; d++) {
            int index = currentItem + d;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                // Without wrapping, slots past either end of the list stay blank instead of
                // repeating items.
                continue;
            }
            paint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
            String text = adapter.getItem(index) + (d == 0 && label != null ? label : "");
            // Rows sit one itemHeight apart around the view's vertical centre; adding a third of
            // the text size lowers the baseline so the glyphs sit roughly centred on each row
            // position.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + d * h + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up makes lastY - y positive, which advances to later items.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The int cast truncates toward zero in both directions, e.g. with 72 px rows 150
                // px up gives 2 steps and leaves 6 px, while 80 px down gives -1 step and leaves
                // -8 px.
                int steps = (int) (dragged / itemHeight());
                if (steps != 0) {
                    dragged -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            // Any action other than down and move, such as up or cancel, ends the gesture;
            // returning true in every branch keeps this view receiving the rest of the gesture.
            default:
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                return true;
        }
    }
}
