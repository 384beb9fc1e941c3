/*
 * Base for ListView adapters that hold a caller-supplied list and leave layout choice and binding
 * to subclasses. getView asks getViewHolder for a holder built from getDefaultLayoutID, hands it
 * with the item to convert, and returns the holder's view. The first request for each item view
 * type runs with changeLayout raised, and that flag is passed to ViewHolder.getHolder; later
 * requests for that type run with it lowered.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 通用ListView适配器
 */
public abstract class ComAdapter<T> extends BaseAdapter {

    protected String tag;
    /**
     * 数据填充器
     */
    protected LayoutInflater layoutInflater;
    /**
     * 上下文环境
     */
    protected Context context;
    /**
     * 数据对象集合
     */
    protected List<T> dataList;
    /**
     * 是否切换布局
     */
    private boolean changeLayout;
    /**
     * Keyed by item view type; only whether an entry exists is checked, to tell if a type has been
     * seen before.
     */
    private HashMap<Integer, ViewHolder> holderMap;

    public ComAdapter(Context context, List<T> list) {
        tag = getClass().getSimpleName();
        holderMap = new HashMap<>();
        // 填充器
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = list;
    }

    protected void setNormalLayout() {
        changeLayout = false;
    }

    protected void setChangeLayout() {
        changeLayout = true;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // A null list reads as empty until refurbishData supplies one.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (holderMap.get(getItemViewType(position)) == null) {
            // Raised only around this one call and lowered right after, so every other
            // getViewHolder call sees false.
            setChangeLayout();
            viewHolder = getViewHolder(position, convertView, parent);
            holderMap.put(getItemViewType(position), viewHolder);
            setNormalLayout();
        } else {
            viewHolder = getViewHolder(position, convertView, parent);
        }
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * 获取当前Item控件视图
     */
    public ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.getHolder(context, getDefaultLayoutID(position), convertView, parent, changeLayout);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 获取视图布局id
     */
    public abstract int getDefaultLayoutID(int position);

    /**
     * 适配器中具体方法
     *
     * @param position   当前位置
     */
    public abstract void convert(ViewHolder viewHolder, T item, int position);

    /**
     * A null list is ignored and the old data kept; otherwise the reference is stored as given and
     * the view redraws.
     */
    public void refurbishData(List<T> list) {
        if (list == null) {
            return;
        }
        this.dataList = list;
        notifyDataSetChanged();
    }

}
