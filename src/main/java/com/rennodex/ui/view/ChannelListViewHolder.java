/*
 * Holds a list row as a LiveItemView; the constructor casts, so the item view passed in must be
 * one.
 */
package com.rennodex.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChannelListViewHolder extends RecyclerView.ViewHolder {
    public LiveItemView liveItemView;

    public ChannelListViewHolder(View itemView) {
        super(itemView);
        liveItemView = (LiveItemView)itemView;
    }
}
