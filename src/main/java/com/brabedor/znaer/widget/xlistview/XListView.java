/*
 * Adds a pull-down refresh header and a tap or drag-up load-more footer to a ListView.
 * onTouchEvent adds up downward travel while the first row is at the top, updates the header text,
 * and on release calls onRefresh once the pull reaches the threshold; releasing after dragging up
 * at the end of the list, or tapping the footer, calls onLoadMore. The refreshing and loading
 * flags block repeat calls until stopRefresh or stopLoadMore clears them.
 */
package com.brabedor.znaer.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（点击）加载更多的ListView。表头占第0个位置，数据从第1个位置开始。
 */
public class XListView extends ListView {

    /** 下拉超过此距离（dp）松手即刷新 */
    private static final int PULL_DP = 60;

    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefresh, pullLoad, refreshing, loading;
    private String refreshTime = "";
    /**
     * A value of -1 marks no gesture in progress; release sets it and a down event replaces it.
     */
    private float lastY = -1, pulled, downY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = makeRow(context);
        footer = makeRow(context);
        // The header is not selectable, so of the two extra rows only the footer takes clicks.
        addHeaderView(header, null, false);
        addFooterView(footer, null, true);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        showHeader("");
        footer.setVisibility(GONE);
    }

    private TextView makeRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        return row;
    }

    private void showHeader(String state) {
        // An empty state hides the header; otherwise the last refresh time, when set, goes on a
        // second line.
        header.setText(state.length() == 0 ? "" : state + (refreshTime.length() > 0 ? "\n最后更新：" + refreshTime : ""));
        header.setVisibility(state.length() == 0 ? GONE : VISIBLE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setText("查看更多");
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time == null ? "" : time;
    }

    public void stopRefresh() {
        refreshing = false;
        showHeader("");
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Example: at density 2 a refresh needs a 120 px pull and a load-more needs 60 px of
        // upward drag.
        float pullPx = PULL_DP * getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = 0;
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 按下落在子控件（查看更多、支付按钮）上时，列表从第一个移动事件起接手
                if (lastY < 0) {
                    lastY = ev.getRawY();
                    downY = lastY;
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0) {
                    // Upward moves subtract from the pull, but the total never drops below 0.
                    pulled = Math.max(0, pulled + dy);
                    if (pulled > 0) {
                        showHeader(pulled >= pullPx ? "松开刷新数据" : "下拉刷新");
                    }
                }
                break;
            default:
                // Covers up, cancel and every other action, each of which ends the gesture.
                lastY = -1;
                if (pullRefresh && !refreshing && pulled >= pullPx && listener != null) {
                    refreshing = true;
                    showHeader("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    showHeader("");
                }
                pulled = 0;
                // 只有在列表末尾向上拖动才加载更多，下拉和点击都不加载
                if (pullLoad && downY - ev.getRawY() >= pullPx / 2 && getLastVisiblePosition() == getCount() - 1
                        && getCount() > 2) {
                    startLoadMore();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
