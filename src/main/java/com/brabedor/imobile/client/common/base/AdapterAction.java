/*
 * Holds the data list, context and a LayoutInflater for a list adapter, so adapters can share item
 * access, bulk changes and row inflation.
 */
package com.brabedor.imobile.client.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 适配器的数据与布局操作
 */
public class AdapterAction<T> {

    private Context context;
    private List<T> list;
    private LayoutInflater inflater;

    public AdapterAction(Context context, List<T> list) {
        this.context = context;
        // The reference is kept, not copied, so addAll and clear change the caller's list too.
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public void addAll(List<T> items) {
        list.addAll(items);
    }

    public void clear() {
        list.clear();
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getCount() {
        // A list replaced with null through setList counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public View inflate(int layout, ViewGroup parent) {
        // Passing false keeps the row detached; the parent only supplies layout params.
        return inflater.inflate(layout, parent, false);
    }
}
