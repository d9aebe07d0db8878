/*
 * Backs a RecyclerView of channel rows, each a LiveItemView showing a HotFocusItem's name and
 * cover. Positions whose video is ready are recorded through setVideoReady and read back on each
 * bind. Taps are passed on by position to the optional ChannelItemClick listener.
 */
package com.rennodex.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rennodex.ui.http.json.HotFocusItem;
import com.rennodex.ui.view.ChannelList;
import com.rennodex.ui.view.ChannelListViewHolder;
import com.rennodex.ui.view.LiveItemView;

import java.util.ArrayList;
import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter {

    private List<HotFocusItem> hotFocusList;

    private Context mContext;
    ChannelList.ChannelItemClick itemClickListener;

    /**
     * Positions reported ready; the list may hold the same position twice, and lookups scan it
     * from the start.
     */
    private List<Integer> readyPositions;

    public void setItemClickListener(ChannelList.ChannelItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ChannelListAdapter(List<HotFocusItem> list, Context mContext) {
        this.hotFocusList = list;
        this.mContext = mContext;
        init();
    }

    private void init() {
        readyPositions = new ArrayList<>();
    }

    /**
     * Refreshing only this row makes onBindViewHolder run for it again and pass the new ready flag
     * to its view.
     */
    public void setVideoReady(int position) {
        readyPositions.add(position);
        notifyItemChanged(position);
    }

    public boolean isVideoReady(int position) {
        return readyPositions.contains(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LiveItemView view = new LiveItemView(mContext);
        return new ChannelListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChannelListViewHolder viewHolder = (ChannelListViewHolder) holder;
        viewHolder.liveItemView.setHotName(hotFocusList.get(position).getHotFocusName());
        viewHolder.liveItemView.loadCover(hotFocusList.get(position).getHotFocusPicture());
        // Set on every bind, so a recycled row does not keep another item's ready state.
        viewHolder.liveItemView.setVideoReady(isVideoReady(position));
        // The listener keeps the position from bind time, so a click reports that index even if
        // the data moved after binding.
        viewHolder.liveItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotFocusList.size();
    }
}
