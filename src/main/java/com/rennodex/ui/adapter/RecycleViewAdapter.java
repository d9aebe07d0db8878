/*
 * Subclasses supply the item view holders and binding; the base adds one footer row after the list
 * while loading is true. getItemCount, getItemViewType and setLoading all use list.size() as the
 * footer's position, so list must be set before any of them runs.
 */
package com.rennodex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rennodex.R;
import com.rennodex.ui.view.LoadingMoreViewHolder;

import java.util.List;

/**
 * Adapter over list whose last row is a loading footer while more items are being fetched.
 */
public abstract class RecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    protected List<T> list;
    /**
     * Stored for subclasses; the base class never reads it.
     */
    protected boolean editMode;
    private final Context context;
    private boolean loading;

    public RecycleViewAdapter(Context context) {
        this.context = context;
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position);

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setLoading(boolean loading) {
        // Notifies only on a change, so repeated calls never insert or remove the footer twice;
        // with 5 items, the footer goes in or out at position 5.
        if (this.loading != loading) {
            this.loading = loading;
            if (loading) {
                notifyItemInserted(list.size());
            } else {
                notifyItemRemoved(list.size());
            }
        }
    }

    public void onAllLoaded() {
        setLoading(false);
    }

    @Override
    public int getItemCount() {
        return list.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < list.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.loading_more_view, parent, false));
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row binds nothing; only item rows reach the subclass.
        if (getItemViewType(position) == TYPE_ITEM) {
            onBindItemViewHolder(holder, position);
        }
    }
}
