/*
 * Runs the launch screen. It starts an update check, then signs in with a stored or newly
 * authorised WeChat account and hands off to the main screen. onCreate registers for event-bus
 * messages and starts CHECK_UPDATE. Its result either offers an APK download or continues to
 * autoLogin. autoLogin logs in with the stored WeChat user, or shows a login overlay after a
 * delay. Tapping the overlay asks WeChat for authorisation. The resulting event exchanges the code
 * for a WeChat profile, which is saved and then used to log in. A 4001 login answer triggers
 * registration. Any success saves the user, opens the main or notification main activity, and
 * finishes this one.
 */
package com.rennodex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rennodex.ui.event.WXOAuthEvent;
import com.rennodex.ui.http.json.CheckUpdateJsonObject;
import com.rennodex.ui.http.json.LoginJSONObject;
import com.rennodex.ui.http.json.RegistJSONObject;
import com.rennodex.ui.http.json.User;
import com.rennodex.ui.http.json.WXUser;
import com.rennodex.ui.task.TaskCallback;
import com.rennodex.ui.task.TaskFactory;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.LoadingGlSurfaceView;
import com.rennodex.umeng.UmengAPI;
import com.rennodex.wxapi.WXAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*
 * 1. 验证微信是否安装。
 * 2. 检查更新
 * 3. 自动登录
 */
public class LoadingActivity extends AppCompatActivity implements TaskCallback {

    /**
     * This field is public so that ShowButtonRunnable can reach the activity's views. The surface
     * view is paused and resumed together with the activity.
     */
    public LoadingGlSurfaceView glSurfaceView;
    //强制登录显示与隐藏
    public View loginOverlay;
    /**
     * Together with showButtonRunnable, this delays showing the login overlay when no stored
     * WeChat user exists.
     */
    public Handler handler;
    public Runnable showButtonRunnable;
    /**
     * Set by loginWithWechat and onWechatUserResult, and read by registerWithWechat after a 4001
     * login answer.
     */
    private WXUser wxUser;
    private ProgressDialog2 progressDialog;
    /**
     * Replaced in onNewIntent, so enterMain checks the intent that most recently reached this
     * activity.
     */
    private Intent intent;

    TextView progressText;
    ProgressBar progressBar;
    View downloadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示全屏
        super.onCreate(savedInstanceState);//调用父类的onCreate方法。
        setContentView(R.layout.activity_loading);//加载布局

        intent = getIntent();
        UmengAPI.getInstance().init(this);
        UmengAPI.getInstance().getRegistrationId();

        handler = new Handler();
        showButtonRunnable = new ShowButtonRunnable(this);
        glSurfaceView = (LoadingGlSurfaceView) findViewById(R.id.glsurfaceView);
        loginOverlay = findViewById(R.id.login_overlay);

        progressDialog = new ProgressDialog2(this);
        progressDialog.setCancelable(false);

        downloadLayout = findViewById(R.id.download_layout);
        progressText = (TextView) findViewById(R.id.download_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.download_progresss);//进度条
        // The maximum of 100 matches the percentage computed in onLoading.
        progressBar.setMax(100);
        progressBar.setProgress(0);


        // Needed for onEventMainThread to receive WXOAuthEvent. It is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);//把自己注册为一个订阅者
        // Every login path starts only after this task answers, through onCheckUpdateResult or
        // onError.
        checkUpdate();

        bindClickListener();

    }

    private void bindClickListener() {
        loginOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXUser user = Util.getWXUser();
                if (user == null) {
                    WXAPI wxapi = WXAPI.getInstance();
                    if (wxapi.isWeChatInstalled()) {
                        wxapi.sendAuthRequest();
                        // The dialog is non-cancelable and stays up until the auth event, a task
                        // result or an error dismisses it.
                        showProgressDialog(R.string.dialog_title_get_wechat_user);//微信 请求认证
                    } else {
                        showMessageRes(R.string.not_install_wechat);
                    }
                } else {
                    loginWithWechat(user);
                }

            }
        });
    }

    public void showLoginButton() {
        // The overlay is shown and hidden through alpha, not visibility, so clickability is
        // toggled as well to keep a hidden overlay from taking taps.
        loginOverlay.setAlpha(1);//显示登录按钮
        loginOverlay.setClickable(true); //可接受点击事件
    }

    public void hideLoginButton() {
        loginOverlay.setAlpha(0);//隐藏登录按钮
        loginOverlay.setClickable(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        glSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    final void showProgressDialog(int id) {
        progressDialog.setTitle(id);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void checkUpdate() {
        TaskFactory.createTask(TaskIdEnum.CHECK_UPDATE, this).execute();
    }

    /**
     * An error code of 0 exchanges the returned code for a WeChat user. Any other code shows a
     * toast and closes the dialog, leaving the overlay as it was.
     */
    public void onEventMainThread(WXOAuthEvent event) {//ui线程显示消息
        if (event.getErrorCode() == 0) {
            Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
            params.put(TaskParamKey.WECHAT_CODE, event.getCode());
            TaskFactory.createTask(TaskIdEnum.GET_WECHAT_USER, params, this).execute();
            // Hidden so that a second tap cannot start another authorisation while the exchange
            // runs. onError or a failed login shows it again.
            hideLoginButton();
        } else {
            Toast.makeText(this, R.string.wechat_auth_failed, Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //解注册
    }

    private void loginWithWechat(WXUser user) {
        // remembered so that a 4001 answer can register this user
        wxUser = user;
        Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
        params.put(TaskParamKey.WECHAT_ID, user.getOpenid());
        TaskFactory.createTask(TaskIdEnum.USER_LOGIN, params, this).execute();
    }

    private void registerWithWechat(WXUser user) {//微信的 openid 和昵称 ....
        Map<TaskParamKey, Object> params = new HashMap<TaskParamKey, Object>();
        params.put(TaskParamKey.WECHAT_ID, user.getOpenid());
        params.put(TaskParamKey.WECHAT_NICKNAME, user.getNickname());
        params.put(TaskParamKey.WECHAT_TOKEN, user.getAccessToken());
        params.put(TaskParamKey.WECHAT_PICTURE, user.getHeadimgurl());
        TaskFactory.createTask(TaskIdEnum.USER_REGIST, params, this).execute();

    }

    @Override
    public void onSuccess(TaskIdEnum taskId, Serializable result) {
        // Each task id matches at most one of these checks, so only one handler runs per result.
        if (taskId == TaskIdEnum.GET_WECHAT_USER) {
            onWechatUserResult(result);
        }
        if (taskId == TaskIdEnum.USER_LOGIN) {
            onLoginResult(result);
        }
        if (taskId == TaskIdEnum.USER_REGIST) {
            onRegistResult(result);
        }
        if (taskId == TaskIdEnum.CHECK_UPDATE) {
            onCheckUpdateResult(result);
        }

    }

    private void onWechatUserResult(Serializable result) {
        // Saving the profile lets autoLogin skip authorisation on later launches.
        wxUser = (WXUser) result;

        saveWxUser(wxUser);
        loginWithWechat(wxUser);

    }

    private void onLoginResult(Serializable result) {
        LoginJSONObject jsonObject = (LoginJSONObject) result;//解析json
        if (!jsonObject.isSuccess()) {
            if (jsonObject.getResultCode() == 4001) {
                // Any failure code other than 4001 is treated as a final login failure and resets
                // the UI to the login button.
                registerWithWechat(wxUser);
            } else {
                showMessageRes(R.string.login_failed);
                dismissProgressDialog();
                showLoginButton();
            }
        } else {
            saveUser(jsonObject.getResult().getUser());
            dismissProgressDialog();
            enterMain();
        }
    }

    private void onCheckUpdateResult(Serializable result) {
        CheckUpdateJsonObject jsonObject = (CheckUpdateJsonObject) result;
        if (jsonObject.isSuccess()) {
            // Any difference in the version string triggers the dialog, not only a newer one. For
            // example, a server answer of "1.2" with an installed "1.3" still prompts. A failed
            // check falls through to autoLogin.
            if (!jsonObject.getVersion().equals(Util.getAppVersionName())) {
                showUpdateDialog("updateVersion", R.string.new_version, R.string.update_info
                        , jsonObject.getApkurl());
            } else {
                autoLogin();
            }
        } else {
            autoLogin();
        }
    }

    /**
     * Used both for the first update offer and after a failed download. OK starts the download
     * from apkUrl, Cancel continues to autoLogin, and the dialog is not cancelable, so one of the
     * two must be chosen.
     */
    final void showUpdateDialog(String tag, int title, int info, final String apkUrl) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTag(tag).setActivity(this).setTitleRes(title).setMessageRes(info)
                .setOnClickOKListener(new AlertDialogFragment.OnClickOKListener() {
                    @Override
                    public void onClickOK(AlertDialogFragment dialog) {
                        downloadApk(apkUrl);
                    }
                })
                .setOnClickCancleListener(new AlertDialogFragment.OnClickCancleListener() {

                    @Override
                    public void onClickCancel(AlertDialogFragment dialog) {
                        autoLogin();
                    }
                }).setCancelable(false);
        dialog.show();
    }

    private void onRegistResult(Serializable result) {
        RegistJSONObject jsonObject = (RegistJSONObject) result;
        if (jsonObject.isSuccess()) {
            saveUser(jsonObject.getResult().getUser());
            dismissProgressDialog();
            enterMain();
        } else {
            dismissProgressDialog();
            showLoginButton();
            showMessageRes(R.string.login_failed);
        }

    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showMessageRes(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onError(TaskIdEnum taskId, int code, String message) {
        // Every error shows its message and closes the dialog. The checks below then decide
        // recovery: an update-check error continues to autoLogin, and WeChat or login errors show
        // the login button again.
        showMessage(message);
        dismissProgressDialog();
        if (taskId == TaskIdEnum.CHECK_UPDATE) {
            autoLogin();
        }
        if (taskId == TaskIdEnum.USER_LOGIN) {
            showLoginButton();
        }
        if (taskId == TaskIdEnum.USER_REGIST) {
            showLoginButton();
        }
        if (taskId == TaskIdEnum.GET_WECHAT_USER) {
            showLoginButton();
        }

    }

    //判断拼装切换到通知MainActivity 还是 MainActivity
    private void enterMain() {
        // Notification launches go to the notification variant of the main activity, and all other
        // launches go to the normal one.
        if (isNotificationIntent(intent)) {
            ActivityLauncher.launch(this, ActivityType.NOTIFICATION_MAIN_ACTIVITY);
        } else {
            ActivityLauncher.launch(this, ActivityType.MAIN_ACTIVITY);
        }
        // Finished so that Back from the main screen does not return here.
        finish();
    }

    private boolean isNotificationIntent(Intent intent) {
        // The constant's action is compared first, so an intent with a null action gives false
        // rather than an exception.
        return ActivityType.NOTIFICATION_LOADING_ACTIVITY.action.equals(intent.getAction());
        //判断是否相等
    }

    private void saveUser(User user) {
        Util.saveUser(user);
    }

    public void saveWxUser(WXUser wxUser) {
        Util.saveWXUser(wxUser);
    }

    final void autoLogin() {
        WXUser user = Util.getWXUser();
        if (user != null) {
            loginWithWechat(user);
        } else {
            // With no stored WeChat user, ShowButtonRunnable reveals and fades in the login
            // overlay after 1500 ms.
            handler.postDelayed(showButtonRunnable, 1500L);//1.5秒之后执行
        }
    }

    private void installApk(File apkfile) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The APK MIME type hands the downloaded file to the system package installer.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        startActivity(i);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent keeps the original intent, so the field is updated by hand for enterMain.
        this.intent = intent;
    }

    public void downloadApk(final String apkUrl) {
        downloadLayout.setVisibility(View.VISIBLE);
        HttpUtils http = new HttpUtils();

        // The apks folder under the app root is created if it is missing, and the file is always
        // saved as rennodex.apk inside it.
        String filePath = Util.getAppRootDir() + "/apks";//新APK的目录
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath += "/rennodex.apk";
        http.download(apkUrl, filePath,
                true,
                true, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {//开始下载
                        progressText.setText("conn...");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        progressText.setText(current + "/" + total);
                        progressText.setVisibility(View.VISIBLE);
                        // The multiplication happens in long arithmetic before the cast, which
                        // requires a nonzero total. For example, current 512000 and total 2048000
                        // give 25.
                        int percent = (int) (100 * current / total);
                        progressText.setText("下载进度：" + percent + "%");
                        progressBar.setProgress(percent);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        downloadLayout.setVisibility(View.GONE);
                        File apkFile = responseInfo.result;
                        installApk(apkFile);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        downloadLayout.setVisibility(View.GONE);
                        // A failed download offers the same URL again, so OK retries it and Cancel
                        // goes on to autoLogin.
                        showUpdateDialog("downFailed", R.string.update_info_dialog_title
                                , R.string.update_info_err_info, apkUrl);
                    }
                });
    }


}
