/*
 * Finds a child view by id once per item view and caches it in a SparseArray kept as that view's
 * tag.
 */
package com.brabedor.imobile.client.common.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用ViewHolder：子视图缓存在item视图的tag里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The item view's tag must be unset or this cache; any other tag object fails this cast.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
