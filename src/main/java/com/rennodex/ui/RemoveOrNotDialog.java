/*
 * Asks the user to confirm deleting a video. Confirming calls deleteStory on the host activity,
 * and cancelling only closes the dialog. The cast throws if the host does not implement
 * StoryModifyInterface.
 */
package com.rennodex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class RemoveOrNotDialog extends DialogFragment {

	private int position = -1;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("删除视频")
			   .setMessage("视频删除不可恢复，确定删除？")
			   .setNegativeButton(R.string.cancel, null)
			   .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((StoryModifyInterface)getActivity()).deleteStory();
			}
		});
		return builder.create();
	}
}
