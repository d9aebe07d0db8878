/*
 * Bridges scroll callbacks to the owning LazyLoadRecyclerView, reading its package fields directly
 * to drive the adapter's loading state and the load requests.
 */
package com.rennodex.ui.view;

import android.support.v7.widget.RecyclerView;

class LazyLoadScrollListener extends RecyclerView.OnScrollListener {
    final LazyLoadRecyclerView owner;

    LazyLoadScrollListener(LazyLoadRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // While dragging or settling, loading shows only when not everything is loaded and
        // isLastItemVisible is true.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            if (!owner.mAllLoaded) {
                if (!owner.isLastItemVisible())
                    owner.mStoryAdapter.setLoading(false);
                else
                    owner.mStoryAdapter.setLoading(true);
            } else
                owner.mStoryAdapter.setLoading(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!owner.mAllLoaded) {
            // Runs on every scroll callback, so one gesture can request more several times.
            if (!owner.isLastItemVisible())
                owner.notifyLoadMore();
            else if (owner.isLastVisibleItemAtEdge())
                owner.notifyLoadMore();
        }
    }
}
