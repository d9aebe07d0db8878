/*
 * Builds the user-center screen, which shows the logged-in user's nickname and avatar and opens
 * full-screen, bottom-anchored dialogs for sharing, about, feedback and cache settings. Clicks on
 * the screen go through onClick to one show…Dialog method, which inflates a layout and wires small
 * static listener classes that keep a reference back to this fragment. Feedback is sent as a
 * background task, and its outcome comes back through onSuccess or onError, since this fragment is
 * the task callback. All four dialogs share the closeImage field and overwrite it each time one
 * opens. Logging out starts from the cache dialog and passes through a confirmation alert.
 */
package com.rennodex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodex.ui.http.json.JSONObject;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.CacheDataManager;
import com.rennodex.ui.util.Util;
import com.rennodex.wxapi.WXAPI;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance plays three roles: click listener for its own views, change listener for the cache
 * dialog's switches, and callback for the feedback task.
 */
public class UserCenterFragment extends Fragment implements
        View.OnClickListener, SwitchButton.OnChangeListener, TaskCallback {

    /**
     * Root of the inflated user_center layout, set in onCreateView and returned to the framework.
     */
    public View view;
    public ImageView backImage;
    /**
     * Every dialog opener reassigns this to its own close button, so it only refers to the close
     * image of the most recently opened dialog.
     */
    public ImageView closeImage;
    public ImageView avatarImage;
    public TextView shareText;
    public TextView aboutText;
    public TextView feedbackText;
    public TextView clearCacheText;
    public TextView nickNameText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the layout is not attached here; the framework attaches
        // the returned view.
        view = inflater.inflate(R.layout.user_center, null);

        backImage = (ImageView) view.findViewById(R.id.userCenterBackImage);
        shareText = (TextView) view.findViewById(R.id.userCenterShareText);
        aboutText = (TextView) view.findViewById(R.id.userCenterAboutText);
        feedbackText = (TextView) view.findViewById(R.id.userCenterFeedbackText);
        clearCacheText = (TextView) view.findViewById(R.id.userCenterClearCacheText);
        nickNameText = (TextView) view.findViewById(R.id.userCenterNicknameText);
        avatarImage = (ImageView) view.findViewById(R.id.userCenterAvatarImage);

        // Only these five views get this fragment as click listener; the avatar and nickname are
        // display-only.
        backImage.setOnClickListener(this);
        shareText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);

        // Fills the header from the stored user; ImageLoader fetches the picture URL
        // asynchronously into the avatar view.
        User loginUser = Util.loadUser(getActivity());
        String nickNameStr = loginUser.getNickName();
        String pictureUrl = loginUser.getPicture();
        nickNameText.setText(nickNameStr);
        ImageLoader.getInstance().displayImage(pictureUrl, avatarImage);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The same animation is loaded on every click and played on whichever text row was tapped;
        // the back image is not animated.
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.click_big_anim);
        switch (v.getId()) {
            case R.id.userCenterBackImage:
                MainActivity activity = (MainActivity) getActivity();
                // The cast requires the host activity to be MainActivity; the back button asks it
                // to switch to page 1.
                activity.setCurrentPageSafely(1);
                break;
            case R.id.userCenterShareText:
                shareText.startAnimation(animation);
                showShareDialog();
                break;
            case R.id.userCenterAboutText:
                aboutText.startAnimation(animation);
                showAboutDialog();
                break;
            case R.id.userCenterFeedbackText:
                feedbackText.startAnimation(animation);
                showFeedbackDialog();
                break;
            // The default branch catches any id not listed above, so clearCacheText, the only
            // remaining registered view, lands here and opens the cache dialog.
            default:
                clearCacheText.startAnimation(animation);
                showCacheDialog();
                break;
        }
    }

    /**
     * Called from ShareToSessionListener; passes 0 to shareWebpage.
     */
    final void shareToSession() {
        WXAPI.getInstance().shareWebpage(0);
    }

    /**
     * Called from ShareToTimelineListener; passes 1 to shareWebpage.
     */
    final void shareToTimeline() {
        WXAPI.getInstance().shareWebpage(1);
    }

    /**
     * The window is sized to the full display width and height, anchored to the bottom with the
     * dialog_anim window animations, and then shown; the cache, feedback and about dialogs repeat
     * this setup with a different layout.
     */
    public void showShareDialog() {
        Context context = getActivity();

        final View view = LayoutInflater.from(context).inflate(R.layout.share,
                null);
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        final Dialog share = new Dialog(context, R.style.share_dialog);
        final Window window = share.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = manager.getDefaultDisplay().getWidth();
        params.height = manager.getDefaultDisplay().getHeight();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        // Writes the edited params back so the window actually takes the full-display size.
        window.setAttributes(params);
        share.setContentView(view, new ViewGroup.LayoutParams(manager
                .getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.FILL_PARENT));

        share.show();
        // Child views are looked up in the inflated layout after show; each share row gets a
        // listener that shares and then dismisses this dialog.
        closeImage = (ImageView) view.findViewById(R.id.shareCloseImage);
        closeImage.setOnClickListener(new CloseDialogListener(share));
        final View shareToSessionView = view.findViewById(R.id.shareToSessionLayout);
        final View shareToTimelineView = view.findViewById(R.id.shareToTimelineLayout);
        shareToSessionView.setOnClickListener(new ShareToSessionListener(this, share));
        shareToTimelineView.setOnClickListener(new ShareToTimelineListener(this, share));
    }

    /**
     * Builds the settings dialog: a push switch and an autoplay switch, the cache size readout, a
     * clear button, and the logout entry.
     */
    public void showCacheDialog() {
        Context context = getActivity();

        final View view = LayoutInflater.from(context).inflate(R.layout.cache,
                null);
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        final Dialog cache = new Dialog(context, R.style.share_dialog);
        final Window window = cache.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = manager.getDefaultDisplay().getWidth();
        params.height = manager.getDefaultDisplay().getHeight();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setAttributes(params);
        cache.setContentView(view, new ViewGroup.LayoutParams(manager
                .getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.FILL_PARENT));

        cache.show();
        closeImage = (ImageView) view.findViewById(R.id.shareCloseImage);
        closeImage.setOnClickListener(new CloseDialogListener(cache));
        SwitchButton pushSwitch = (SwitchButton) view
                .findViewById(R.id.autoClearSwitchButton);
        SwitchButton autoplaySwitch = (SwitchButton) view
                .findViewById(R.id.AutoPlaySwitchButton);
        TextView cacheSizeText = (TextView) view.findViewById(R.id.cacheSizeText);
        View clearCacheButton = view.findViewById(R.id.clearCacheButton);
        String appDir = Util.getAppRootDir();

        // The switches start from the saved settings; after that this fragment becomes their
        // listener and onCheckedChanged saves each toggle at once.
        pushSwitch.setState(Util.isPushMsgEnabled());
        autoplaySwitch.setState(Util.isAutoPlay());
        pushSwitch.setOnChangeListener(this);
        autoplaySwitch.setOnChangeListener(this);

        // Starts at 0, so if measuring the folder throws, the readout shows "0M"; a 12 MB folder
        // shows "12M".
        int sizeMb = 0;
        try {
            sizeMb = CacheDataManager.getFolderSizeMb(appDir);
        } catch (Exception e) {
        }
        cacheSizeText.setText(sizeMb + "M");

        // The clear button gets the same directory and text view, so it can empty the folder and
        // reset this readout.
        clearCacheButton.setOnClickListener(new ClearCacheListener(this, appDir, cacheSizeText));

        // 退出登录按钮的点击事件
        View logoutButton = view.findViewById(R.id.userCenterLogoutText);
        logoutButton.setOnClickListener(new LogoutListener(this));
    }

    /**
     * Asks for confirmation before logging out; only the OK button acts, through
     * LogoutConfirmListener.
     */
    final void showLogoutDialog() {
        // Setters chain on the alert fragment under the tag "logout"; no listener is set for the
        // cancel button here.
        AlertDialogFragment alertFragment = new AlertDialogFragment();
        alertFragment.setTag("logout").setActivity(getActivity())
                .setNegativeButtonText(R.string.cancelButton).setPositiveButtonText(R.string.okButton)
                .setOnClickOKListener(new LogoutConfirmListener(this));
        alertFragment.show();
    }

    /**
     * Feedback dialog: closing it throws away the typed text, and sending is handled by
     * SendFeedbackListener.
     */
    public void showFeedbackDialog() {
        Context context = getActivity();

        final View view = LayoutInflater.from(context).inflate(
                R.layout.feedback, null);
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        final Dialog feedback = new Dialog(context, R.style.share_dialog);
        final Window window = feedback.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = manager.getDefaultDisplay().getWidth();
        params.height = manager.getDefaultDisplay().getHeight();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setAttributes(params);
        feedback.setContentView(view, new ViewGroup.LayoutParams(manager
                .getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.FILL_PARENT));

        feedback.show();
        closeImage = (ImageView) view.findViewById(R.id.shareCloseImage);
        final EditText feedbackEdit = (EditText) view.findViewById(R.id.userFeedbackEdit);
        closeImage.setOnClickListener(new CloseDialogListener(feedback));
        View sendButton = view.findViewById(R.id.sendFeedbackButton);
        // The listener gets the edit field and the dialog so it can read the text and dismiss only
        // after a valid send.
        sendButton.setOnClickListener(new SendFeedbackListener(this, feedbackEdit, feedback));
    }

    /**
     * Accepts 1 to 70 characters inclusive, for example a 70-character message passes and a
     * 71-character one fails; callers pass trimmed text, so input of only spaces becomes "" and is
     * rejected.
     */
    final boolean isValidContent(String content) {
        return content.length() <= 70 && (!content.equals(""));
    }

    /**
     * About dialog: the only interactive view is the close button, and the version line is the
     * aboutVersionText string followed directly by the app version name, with no separator added
     * here.
     */
    public void showAboutDialog() {
        Context context = getActivity();

        final View view = LayoutInflater.from(context).inflate(R.layout.about,
                null);
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        final Dialog about = new Dialog(context, R.style.share_dialog);
        final Window window = about.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = manager.getDefaultDisplay().getWidth();
        params.height = manager.getDefaultDisplay().getHeight();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim);
        window.setAttributes(params);
        about.setContentView(view, new ViewGroup.LayoutParams(manager
                .getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.FILL_PARENT));

        about.show();
        closeImage = (ImageView) view.findViewById(R.id.shareCloseImage);
        TextView nowVersion = (TextView) view.findViewById(R.id.userAboutVersionText);
        nowVersion.setText(getString(R.string.aboutVersionText) + Util.getAppVersionName());
        closeImage.setOnClickListener(new CloseDialogListener(about));
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean checkState) {
        // The switch with id autoClearSwitchButton drives the push setting, matching how
        // showCacheDialog sets it from isPushMsgEnabled.
        switch (view.getId()) {
            case R.id.AutoPlaySwitchButton:
                Util.setAutoPlay(checkState);
                break;
            case R.id.autoClearSwitchButton:
                Util.setPushMsgEnabled(checkState);
                break;
            // Switches with any other id are ignored.
            default:
                break;
        }
    }

    @Override
    public void onSuccess(TaskIdEnum taskId, Serializable taskResult) {
        // Only the feedback task is handled; results for any other task id are dropped without
        // feedback to the user.
        if (taskId == TaskIdEnum.SEND_FEEDBACK) {
            // Assumes the feedback task delivers this JSONObject type; any other result type would
            // fail the cast.
            JSONObject jsonObject = (JSONObject) taskResult;
            boolean isSuccess = jsonObject.isSuccess();
            if (isSuccess) {
                Toast.makeText(getActivity(), R.string.sentFeedbackToast,
                        Toast.LENGTH_SHORT).show();
            } else {
                // On failure the toast shows the result message carried in the response instead of
                // a fixed string.
                String resultMessage = jsonObject.getResultMessage();

                Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onError(TaskIdEnum taskId, int errorId, String message) {
        // Every task error is shown the same way, as a toast with the message, whatever the task
        // id or errorId.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Close button of the share, cache, feedback and about dialogs; it only dismisses the dialog.
     * Switch changes in the cache dialog were already saved when toggled, and typed feedback is
     * dropped.
     */
    static class CloseDialogListener implements View.OnClickListener {
        final Dialog dialog;

        CloseDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Shares first, then closes the dialog only if it is still showing; the null check lets it run
     * without a dialog.
     */
    static class ShareToSessionListener implements View.OnClickListener {
        final UserCenterFragment fragment;
        final Dialog dialog;

        ShareToSessionListener(UserCenterFragment fragment, Dialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            fragment.shareToSession();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Same flow as ShareToSessionListener, but for the timeline share.
     */
    static class ShareToTimelineListener implements View.OnClickListener {
        final UserCenterFragment fragment;
        final Dialog dialog;

        ShareToTimelineListener(UserCenterFragment fragment, Dialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            fragment.shareToTimeline();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Clears the cache folder chosen when the cache dialog opened and updates that dialog's size
     * readout.
     */
    static class ClearCacheListener implements View.OnClickListener {
        final UserCenterFragment fragment;
        final String cachePath;
        final TextView cacheSizeText;

        ClearCacheListener(UserCenterFragment fragment, String cachePath, TextView cacheSizeText) {
            this.fragment = fragment;
            this.cachePath = cachePath;
            this.cacheSizeText = cacheSizeText;
        }

        @Override
        public void onClick(View view) {
            CacheDataManager.clearDirectory(cachePath);
            // Sets "0M" directly instead of measuring the folder again.
            cacheSizeText.setText("0M");
        }
    }

    /**
     * Only opens the confirmation alert; no user data is touched until OK is pressed.
     */
    static class LogoutListener implements View.OnClickListener {
        final UserCenterFragment fragment;

        LogoutListener(UserCenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showLogoutDialog();
        }
    }

    static class LogoutConfirmListener implements AlertDialogFragment.OnClickOKListener {
        final UserCenterFragment fragment;

        LogoutConfirmListener(UserCenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClickOK(AlertDialogFragment dialogFragment) {
            // Order matters: stored user data is cleared first, then the loading activity is
            // launched, and the host activity is finished last, so back navigation cannot return
            // to this screen.
            Util.clearUserData();
            ActivityLauncher.launch(fragment.getActivity(), ActivityType.LOADING_ACTIVITY);
            fragment.getActivity().finish();
        }
    }

    static class SendFeedbackListener implements View.OnClickListener {
        final UserCenterFragment fragment;
        final EditText feedbackEdit;
        final Dialog dialog;

        SendFeedbackListener(UserCenterFragment fragment, EditText text, Dialog dialog) {
            this.fragment = fragment;
            this.feedbackEdit = text;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Trimming before validation means leading and trailing spaces do not count toward the
            // 70-character limit.
            String content = feedbackEdit.getText().toString().trim();
            if (fragment.isValidContent(content)) {
                // The token comes from Util.getUser, not the loadUser call that filled the header.
                User user = Util.getUser();
                String token = user.getToken();

                Map<TaskParamKey, Object> taskParams = new HashMap<TaskParamKey, Object>();
                taskParams.put(TaskParamKey.USER_TOKEN, token);
                taskParams.put(TaskParamKey.CONTENT, content);

                // The fragment is passed as the callback, so the result arrives later in onSuccess
                // or onError.
                TaskFactory.createTask(TaskIdEnum.SEND_FEEDBACK, taskParams, fragment)
                        .execute();

                // The dialog closes right after the task starts, without waiting for the result;
                // the outcome toast appears later.
                dialog.dismiss();
            } else {
                // Invalid content leaves the dialog open with its text, so the user can edit and
                // send again.
                Toast.makeText(fragment.getActivity(), R.string.invalidFeedbackToast, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
