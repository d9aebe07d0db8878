/*
 * Row holder for a RecyclerView footer that shows a progress bar while more items load; it looks
 * the bar up by id once so an adapter can reach it directly.
 */
package com.rennodex.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.rennodex.R;

public class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

    public ProgressBar progressBar ;

    public LoadingMoreViewHolder(View view){
        super(view) ;

        progressBar = (ProgressBar)view.findViewById(R.id.loading_more_view_progressbar);

    }
}
