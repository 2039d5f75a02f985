/*
 * Lets each list row slide left to reveal a row of menu buttons. setAdapter wraps the caller's
 * adapter so every row view sits inside a Row that also holds the menu built by the
 * SwipeMenuCreator. onTouchEvent remembers the row under the finger on down and, once horizontal
 * travel passes the swipe threshold, opens that row while closing any other open one, or closes
 * it. A menu button click closes its row and reports the row position, menu and button index.
 */
package com.brabedor.znaer.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑出菜单的ListView：一行向左滑开后露出菜单项，点击菜单项回调onMenuItemClick(行, 菜单, 菜单项下标)
 */
public class SwipeMenuListView extends ListView {

    /**
     * Minimum horizontal travel in dp before a drag counts as a swipe; at density 3 this is 60 px.
     */
    private static final int SWIPE_DP = 20;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX;
    /**
     * Holds INVALID_POSITION when the down lands outside any row.
     */
    private int touchPosition = INVALID_POSITION;
    /**
     * At most one row is open at a time; this is the last one opened.
     */
    private Row openRow;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float swipe = SWIPE_DP * getResources().getDisplayMetrics().density;
                // Turns the adapter position into a child index; for INVALID_POSITION the index is
                // negative, getChildAt returns null and the instanceof test fails.
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                if (child instanceof Row && Math.abs(dx) > swipe) {
                    // Leftward travel opens the row and rightward travel closes it.
                    if (dx < 0) {
                        if (openRow != null && openRow != child) {
                            openRow.close();
                        }
                        openRow = (Row) child;
                        openRow.open();
                    } else {
                        ((Row) child).close();
                    }
                    // After a swipe the list gets a cancel in place of the release, so the touched
                    // row is not also reported as an item click.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 一行：内容在左，菜单在内容右侧，滑开时整行左移菜单的宽度 */
    private class Row extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        /**
         * Adapter position the row currently shows, set in every getView so a recycled row reports
         * the right position.
         */
        int position;

        Row(Context context, View content, final SwipeMenu menu) {
            super(context);
            this.content = content;
            menuView = new LinearLayout(context);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(context);
                tv.setText(item.getTitle());
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    tv.setTextSize(item.getTitleSize());
                }
                tv.setBackgroundDrawable(item.getBackground());
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row closes before the listener runs, whatever the listener does.
                        close();
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int w = right - left;
            // FrameLayout first places the menu at the left edge; it is then moved just past the
            // right edge, out of sight until the row scrolls.
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), bottom - top);
        }

        void open() {
            // Scrolling by the menu's width shifts the content left and brings the menu fully into
            // view; an empty menu has width 0, so nothing moves.
            scrollTo(menuView.getMeasuredWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }
    }

    /**
     * Forwards count, items and ids to the wrapped adapter and relays its change notifications so
     * the list refreshes when the caller's data changes.
     */
    private class MenuAdapter extends android.widget.BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row;
            // A recycled Row is kept only when the wrapped adapter hands back its content view;
            // any other view gets a new Row with a freshly created menu.
            if (convertView instanceof Row) {
                row = (Row) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row = newRow(content, position);
                }
                // Resets the scroll so a reused row never appears already open.
                row.close();
            } else {
                row = newRow(adapter.getView(position, null, parent), position);
            }
            row.position = position;
            return row;
        }

        private Row newRow(View content, int position) {
            SwipeMenu menu = new SwipeMenu(getContext());
            // Without a creator the menu stays empty and the row cannot visibly open.
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            return new Row(getContext(), content, menu);
        }
    }
}
