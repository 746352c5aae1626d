package com.solvelin.appsupport.adapter.recyclable;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/** A RecyclerView adapter over a list of items, readable by position like a BaseAdapter. */
public abstract class RecyclableBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> items;

    public RecyclableBaseAdapter(List<T> items) { this.items = items; }

    public T getItem(int position) { return items.get(position); }

    @Override
    public int getItemCount() { return items.size(); }
}
