/*
 * Caches the child views of one story list row for a RecyclerView adapter. The row's root view
 * must itself be a MyStoryItemView, because the constructor casts it. Each child is then looked up
 * by id inside that root once.
 */
package com.rennodex.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodex.R;

public class MyStoryItemViewHolder extends RecyclerView.ViewHolder {
    public MyStoryItemView storyView;
    public ImageView imageView ;
    public LinearLayout linearLayout ;
    public RelativeLayout relativeLayout ;
    public TextView titleView ;
    public TextView subtitleView ;
    public TextView countView ;
    public View bottomView ;

    public MyStoryItemViewHolder (View view) {
        super(view);

        // A root view of any other type makes this cast throw ClassCastException.
        storyView = (MyStoryItemView)view;
        imageView = (ImageView)storyView.findViewById(R.id.story_item_imageview) ;
        linearLayout = (LinearLayout)storyView.findViewById(R.id.story_item_background_with_transparent);
        relativeLayout = (RelativeLayout)storyView.findViewById(R.id.story_item_background_wrapper);
        titleView = (TextView)storyView.findViewById(R.id.story_item_title) ;
        subtitleView = (TextView)storyView.findViewById(R.id.story_item_desc) ;
        countView = (TextView)storyView.findViewById(R.id.story_item_count) ;
        // bottomView and linearLayout are looked up with the same id, so both fields refer to the
        // same child view.
        bottomView = storyView.findViewById(R.id.story_item_background_with_transparent);
    }
}
