/*
 * Gives one interface over either a BaseAdapter or a RecyclableBaseAdapter, forwarding count, item
 * lookup and change notices to whichever one was passed in. Each constructor sets exactly one
 * field and leaves the other null, and every method checks baseAdapter first.
 */
package com.solvelin.appsupport.adapter.recyclable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;

public class AdapterWrapper {

    public AdapterWrapper(@NonNull BaseAdapter baseAdapter) {
        // Null input throws Error rather than an exception, so the @NonNull contract is enforced
        // when the wrapper is built.
        if (baseAdapter == null) throw new Error("Invalid baseAdapter=" + baseAdapter);
        this.baseAdapter = baseAdapter;
    }

    public AdapterWrapper(RecyclableBaseAdapter<?, ?> recyclerAdapter) {
        if (recyclerAdapter == null) throw new Error("Invalid recyclerAdapter=" + recyclerAdapter);
        this.recyclerAdapter = recyclerAdapter;
    }

    BaseAdapter baseAdapter;
    RecyclableBaseAdapter<?, ?> recyclerAdapter;

    public int getCount() {
        // Returns 0 when neither field is set; the constructors reject that case, so it arises
        // only if the fields are changed later.
        return baseAdapter != null ? baseAdapter.getCount() : recyclerAdapter != null ? recyclerAdapter.getItemCount() : 0;
    }

    public Object getItem(int position) {
        return baseAdapter != null ? baseAdapter.getItem(position) : recyclerAdapter != null ? recyclerAdapter.getItem(position) : null;
    }

    public void notifyDataSetChanged() {
        if (baseAdapter != null) baseAdapter.notifyDataSetChanged();
        else if (recyclerAdapter != null) recyclerAdapter.notifyDataSetChanged();
    }

    public BaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Returned as RecyclerView.Adapter, which compiles only because RecyclableBaseAdapter extends
     * that type.
     */
    public RecyclerView.Adapter<?> getRecyclerAdapter() {
        return recyclerAdapter;
    }

    public Object getAdapter() {
        return baseAdapter != null ? baseAdapter : recyclerAdapter != null ? recyclerAdapter : null;
    }
}
