/*
 * Shows the user's stories in a RecyclerView and reports row long-clicks, taps and delete taps
 * through OnStoryHandle. At bind time each row's position is stored in the tags of its clickable
 * views, and the single adapter-wide listener reads that tag to find the story. Entries are
 * matched by story id in updateStory and removeStory. setStoryList takes a reference to the
 * caller's list rather than a copy, so later removals and appends change that list.
 */
package com.rennodex.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodex.R;
import com.rennodex.ui.holder.LocationHolder;
import com.rennodex.ui.http.json.StoryItem;
import com.rennodex.ui.view.MyStoryItemView;
import com.rennodex.ui.view.MyStoryItemViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyStoryAdapter extends RecycleViewAdapter<StoryItem> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;

    /**
     * Long-clicks report the story id, while delete taps and item taps report the adapter
     * position.
     */
    public interface OnStoryHandle {
        void onStoryLongClick(int storyId);
        void onStoryDeleteClick(int position);
        void onStoryItemClick(int position);
    }

    private OnStoryHandle storyHandle;


    /**
     * Hands out the live backing list, not a copy.
     */
    public List<StoryItem> getStoryList() {
        return list;
    }

    /**
     * 按位置删除
     * @param position
     */
    public void removeStoryAt(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 设置删除
     * @param storyItem
     */
    public void removeStory(StoryItem storyItem) {
        // The loop stops at the first matching id; with no match it ends with i equal to the size,
        // and nothing is removed.
        int i;
        for (i=0; i<list.size(); i++) {
            if (storyItem.getStoryId() == list.get(i).getStoryId()) {
                break;
            }
        }
        if (i < list.size()) {
            list.remove(i);
            notifyDataSetChanged();
        }
    }

    public void setStoryHandle(OnStoryHandle storyHandle) {
        this.storyHandle = storyHandle;
    }

    public MyStoryAdapter(Context context) {
        super(context);
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        MyStoryItemView myStoryItemView = (MyStoryItemView) LayoutInflater.from(context).inflate(R.layout.item_my_story,null);
        MyStoryItemViewHolder myStoryItemViewHolder = new MyStoryItemViewHolder(myStoryItemView);
        // One adapter instance listens to every row, so it tells rows apart by the position tag
        // set in onBindItemViewHolder.
        myStoryItemViewHolder.relativeLayout.setOnLongClickListener(this);
        myStoryItemViewHolder.relativeLayout.setOnClickListener(this);
        myStoryItemViewHolder.bottomView.setOnClickListener(this);
        return myStoryItemViewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyStoryItemViewHolder myStoryItemViewHolder = (MyStoryItemViewHolder) viewHolder;
        // Positions past the end of the list leave the holder unchanged.
        if (position < list.size()) {
            StoryItem item = list.get(position);
            Date time = item.getTime();
            Resources r = context.getResources();
            // The localized month and day words follow the month and day fields, and the time
            // follows in 24-hour form.
            String formatStr = "MM" + r.getString(R.string.month) + "dd" + r.getString(R.string.day) + " HH:mm";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
            String timeStr = simpleDateFormat.format(time);
            myStoryItemViewHolder.titleView.setText(timeStr);
            // Every row shows the same current city from LocationHolder, not a place stored on the
            // story.
            myStoryItemViewHolder.countView.setText(LocationHolder.getInstance().getCity());
            myStoryItemViewHolder.subtitleView.setText(String.valueOf(item.getViewCount()));
            ImageLoader.getInstance().displayImage(item.getThumbnailurl(),myStoryItemViewHolder.imageView);
            myStoryItemViewHolder.relativeLayout.setTag(position);
            myStoryItemViewHolder.bottomView.setTag(position);
            myStoryItemViewHolder.storyView.setChannelTag(item.getHotFocus().getHotFocusName());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag holds the position from the last bind. A removal followed by
        // notifyDataSetChanged rebinds the rows, which refreshes their tags.
        int pos = (int) v.getTag();
        StoryItem storyItem = list.get(pos);
        int storyId = storyItem.getStoryId();
        if (storyHandle !=null) {
            storyHandle.onStoryLongClick(storyId);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks delete or open. Clicks from views with any other id are
        // ignored.
        if (v.getId() == R.id.story_item_background_with_transparent) {
            if (storyHandle !=null) {
                storyHandle.onStoryDeleteClick((Integer) v.getTag());
            }
        } else if (v.getId() == R.id.story_item_background_wrapper) {
            if (storyHandle !=null) {
                storyHandle.onStoryItemClick((Integer) v.getTag());
            }
        }
    }

    /**
     * 更新我的故事
     * @param storyItem
     */
    public void updateStory(StoryItem storyItem) {
        // Found entries are swapped in place and only that row is refreshed. An unknown id changes
        // nothing.
        int i;
        for (i=0; i < list.size(); i++) {
            if (storyItem.getStoryId() == list.get(i).getStoryId()) {
                break;
            }
        }
        if (i<list.size()) {
            list.remove(i);
            list.add(i, storyItem);
            notifyItemChanged(i);
        }
    }

    /**
     * The insert or refresh is announced before the field is reassigned. An empty list announces a
     * range insert, and a non-empty one a full refresh.
     */
    public void setStoryList(List<StoryItem> storyItemList) {
        if (null != storyItemList && storyItemList.size() > 0) {
            if (list.size() == 0) {
                notifyItemRangeInserted(0,storyItemList.size());
            } else {
                notifyDataSetChanged();
            }
            list = storyItemList;
        } else {
            // With null or empty input, all current rows are announced as removed, then the
            // current list is cleared in place.
            notifyItemRangeRemoved(0,list.size());
            list.clear();
        }
    }

    public void appendStories(List<StoryItem> storyItems) {
        // The old size is where the new rows start: 10 stories plus 5 appended announce rows 10
        // through 14.
        int start = list.size();
        list.addAll(storyItems);
        notifyItemRangeInserted(start, storyItems.size());
    }
}
