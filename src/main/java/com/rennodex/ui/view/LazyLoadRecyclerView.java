/*
 * Extends RecyclerView to request more items from an OnLoadMore listener: once after the first
 * layout, and from LazyLoadScrollListener while scrolling until mAllLoaded is set. It relies on a
 * MyStoryAdapter, cast in setAdapter, and on a LinearLayoutManager, cast in both visibility
 * checks. setLoadComplete and setLoadAllComplete report back to the adapter when a load ends or
 * nothing is left to load.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.rennodex.ui.adapter.MyStoryAdapter;

public class LazyLoadRecyclerView extends RecyclerView {
    protected boolean mAllLoaded = false;
    protected boolean mFirstLayout = true;
    protected OnLoadMore mLoadMoreListener;
    /**
     * Created at field initialization, before either constructor body registers it.
     */
    protected OnScrollListener mScrollListener = new LazyLoadScrollListener(this);

    protected MyStoryAdapter mStoryAdapter;

    public LazyLoadRecyclerView(Context context) {
        super(context);
        addOnScrollListener(mScrollListener);
    }

    public LazyLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(mScrollListener);
    }

    public void setOnStoryHandle(MyStoryAdapter.OnStoryHandle listener) {
        // mStoryAdapter is set only in setAdapter, so that call must come first.
        mStoryAdapter.setStoryHandle(listener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mStoryAdapter = (MyStoryAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setOnLoadMore(OnLoadMore listener) {
        mLoadMoreListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout asks for data once, so an empty list loads without any scroll.
        if (mFirstLayout)
            notifyLoadMore();
        mFirstLayout = false;
    }

    /**
     * Returns true when the last item is not laid out, or when its bottom reaches the view's
     * bottom or goes beyond it, and false when there is one item or none; with a height of 1000, a
     * last bottom at 1200 gives true and one at 800 gives false.
     */
    protected boolean isLastItemVisible() {
        if (mStoryAdapter.getItemCount() <= 1)
            return false;
        int pos = mStoryAdapter.getItemCount() - 1;
        LayoutManager mgr = getLayoutManager();
        View view = ((LinearLayoutManager) mgr).findViewByPosition(pos);

        if (view != null) {
            float y = view.getY() + view.getHeight();
            return y >= getHeight();
        }
        return true;
    }

    protected boolean isLastVisibleItemAtEdge() {
        LinearLayoutManager mgr = (LinearLayoutManager) getLayoutManager();
        int pos = mgr.findLastVisibleItemPosition();
        // Only positions above 0 count; a first item, or no visible item (-1), gives false.
        if (pos > 0) {
            View view = mgr.findViewByPosition(pos);
            float y = view.getY() + view.getHeight();
            return y <= getHeight();
        }
        return false;
    }

    public void setLoadComplete(boolean isAll) {
        // Only true clears the adapter's loading state; false changes nothing.
        if (isAll)
            mStoryAdapter.setLoading(false);
    }

    public void setLoadAllComplete(boolean isAll) {
        mAllLoaded = isAll;
        if (isAll) {
            mStoryAdapter.onAllLoaded();
        }
    }


    final void notifyLoadMore() {
        if (mLoadMoreListener != null)
            mLoadMoreListener.onLoadMore();
    }

    public interface OnLoadMore {

        void onLoadMore();
    }
}
