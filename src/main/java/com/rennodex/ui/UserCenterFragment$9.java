package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rennodex.ui.http.json.User;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Send button of the feedback dialog. It validates the text, then starts the SEND_FEEDBACK task
 * with the fragment as callback.
 */
class UserCenterFragment$9 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final EditText feedbackEdit;
    final Dialog dialog;

    UserCenterFragment$9(UserCenterFragment fragment, EditText text, Dialog dialog) {
        this.fragment = fragment;
        this.feedbackEdit = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The text is trimmed first, so input made only of spaces becomes empty and is rejected.
        String content = feedbackEdit.getText().toString().trim();
        if (fragment.isValidContent(content)) {
            // Util.getUser must return a user with a token here; a null user fails at getToken.
            User user = Util.getUser();
            String token = user.getToken();

            Map<TaskParamKey, Object> taskParams = new HashMap<TaskParamKey, Object>();
            taskParams.put(TaskParamKey.USER_TOKEN, token);
            taskParams.put(TaskParamKey.CONTENT, content);

            // The outcome arrives later in the fragment's onSuccess or onError, not here.
            TaskFactory.createTask(TaskIdEnum.SEND_FEEDBACK, taskParams, fragment)
                    .execute();

            // The dialog closes only after a valid send. Invalid text keeps it open so the user
            // can edit it.
            dialog.dismiss();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.invalidFeedbackToast, Toast.LENGTH_SHORT).show();
        }
    }
}
