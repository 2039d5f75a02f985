/*
 * Callback that fills an empty SwipeMenu with items for each new row.
 */
package com.brabedor.znaer.widget.swipemenulistview;

/**
 * 为每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
