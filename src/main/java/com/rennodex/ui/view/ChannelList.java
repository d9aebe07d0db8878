/*
 * Extends RecyclerView to pass a position-based item click callback to its ChannelListAdapter and
 * to report every touch as consumed. setChannelItemClick reads the adapter at call time, so it
 * must follow setAdapter; before that, the listener is kept but reaches no adapter. Each
 * constructor registers the view as its own child attach listener, whose callbacks are empty.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennodex.ui.adapter.ChannelListAdapter;

public class ChannelList extends RecyclerView
        implements RecyclerView.OnChildAttachStateChangeListener {

    private Context mContext;
    private ChannelListAdapter mAdapter;
    private ChannelItemClick mItemClickListener;

    public void setChannelItemClick(ChannelItemClick listener) {
        mItemClickListener = listener;
        // The cast throws ClassCastException if an adapter of another type is set.
        mAdapter = (ChannelListAdapter)getAdapter();
        if (null != mAdapter) {
            mAdapter.setItemClickListener(mItemClickListener);
        }
    }

    public ChannelList(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChannelList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChannelList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        addOnChildAttachStateChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Scrolling is still handled by super, but true is returned whatever it decided.
        return true;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }

    public interface ChannelItemClick {

        void onItemClick(int position);
    }
}
