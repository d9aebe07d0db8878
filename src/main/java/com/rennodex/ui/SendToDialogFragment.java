/*
 * Shows the hot focus channels in a dialog so that a story can be sent to one of them. The caller
 * sets the story id and the channel list before the dialog is created. Tapping a row shows that
 * row's chosen mark and records its position. Confirming passes that channel's hot focus id and
 * the story id to the host activity's updateStoryAt.
 */
package com.rennodex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rennodex.ui.adapter.ChannelAdapter;
import com.rennodex.ui.http.json.HotFocusItem;

import java.util.List;

/**
 * <pre>
 * 发送到
 * </pre>
 * 
 */
public class SendToDialogFragment extends DialogFragment implements
		AdapterView.OnItemClickListener {

	List<HotFocusItem> hotFocusItems;
	private ListView listView;
	/**
	 * -1 means no row is picked; onItemClick keeps this position and the visible mark in step.
	 */
	int selectedPosition = -1;
	/**
	 * Stays -1 unless setStoryId is called before the dialog is confirmed.
	 */
	private int storyId = -1;

	
	public int getStoryId() {
		return storyId;
	}

	public void setStoryId(int storyId) {
		this.storyId = storyId;
	}
	
	/**
	 * Must be called before onCreateDialog, because the adapter is built from this list at that
	 * point.
	 */
	public void setHotFocusItems(List<HotFocusItem> hotFocusItems) {
		this.hotFocusItems = hotFocusItems;
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.Dialog_NoTitle_Alert);
		builder.setMessage(getString(R.string.sendtohottitle))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 未选择频道时不发送
								if (selectedPosition < 0) {
									return;
								}
								((StoryModifyInterface)getActivity()).updateStoryAt(hotFocusItems.get(selectedPosition).getHotFocusId(),getStoryId());
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		// Inflated without a parent; setView below places it in the dialog.
		listView = (ListView) LayoutInflater.from(this.getActivity()).inflate(
				R.layout.channel_list, null);
		ChannelAdapter adapter = new ChannelAdapter(getActivity(),hotFocusItems );
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		builder.setView(listView);
		return builder.create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the old adapter position to a child index by subtracting the first visible
		// position; for example, position 7 with first visible 5 is child 2.
		if(selectedPosition >= 0){
			// Child views cover only the visible rows; a row scrolled out of view is drawn anew.
			View lastSelectedItem = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
			if (lastSelectedItem != null) {
				lastSelectedItem.findViewById(R.id.chosen).setVisibility(View.GONE);
			}
		}
		// Each row's root must be a RelativeLayout that holds a view with id chosen.
		RelativeLayout chosenItem = (RelativeLayout) view;
		selectedPosition = position;
		View chosenView = chosenItem.findViewById(R.id.chosen);
		chosenView.setVisibility(View.VISIBLE);
	}

}
