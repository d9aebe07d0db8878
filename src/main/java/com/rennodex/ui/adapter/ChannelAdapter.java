/*
 * Feeds an adapter-backed list with one row per HotFocusItem: each row shows the item's picture,
 * loaded through the shared ImageLoader, and the item's name as its title.
 */
package com.rennodex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodex.R;
import com.rennodex.ui.http.json.HotFocusItem;

import java.util.List;

public class ChannelAdapter extends BaseAdapter{
    private List<HotFocusItem> mHotFocusList;
    private Context mContext;

    public  ChannelAdapter(Context context, List<HotFocusItem> hotFocusList){
        mContext = context;
        mHotFocusList = hotFocusList;
    }

    @Override
    public int getCount() {
        return mHotFocusList.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item object here; rows read their data by position straight from
        // mHotFocusList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_square_channel, null);
        ImageView cover = (ImageView)view.findViewById(R.id.square_channel_image);
        ImageLoader.getInstance().displayImage(mHotFocusList.get(position).getHotFocusPicture(), cover);
        TextView channelName = (TextView)view.findViewById(R.id.square_channel_title);
        channelName.setText(mHotFocusList.get(position).getHotFocusName());
        return view;
    }
}
