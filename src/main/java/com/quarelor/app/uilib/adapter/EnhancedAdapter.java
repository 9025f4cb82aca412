/*
 * Keeps items in a list and creates a row through newView only when no recycled view is offered.
 * Every row, new or recycled, is then filled through bindView.
 */
package com.quarelor.app.uilib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: newView建视图, bindView填数据
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * addAll appends and refreshes; nothing here removes items.
     */
    protected List<T> dataList = new ArrayList<T>();

    public EnhancedAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<T> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so it changes when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(context, position, parent);
        }
        // Runs for recycled views too, so bindView must set every field or stale data shows.
        bindView(view, context, position);
        return view;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, Context context, int position);
}
