/*
 * Drives LoadingActivity from a fresh launch through sign-in against the StubServer that AppCase
 * holds, and checks three things: the activity the app starts next, the server's user list, and
 * the users Util saves. Tests that need the update prompt call offerUpdate before launch. It
 * restarts the server so it reports another version and points HttpUtil at the new instance. A
 * WeChat answer is delivered by building WXEntryActivity directly with an intent. The result of
 * each step is then read through nextActivity, toasts or dialogs, waiting on a condition rather
 * than a fixed delay.
 */
package com.rennodex.ui;

import static com.rennodex.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.rennodex.AppCase;
import com.rennodex.stub.StubServer;
import com.rennodex.ui.http.json.WXUser;
import com.rennodex.ui.util.HttpUtil;
import com.rennodex.ui.util.Util;
import com.rennodex.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in from LoadingActivity's start, against the stub server and the WeChat stand-in. */
public class SignInTest extends AppCase {

    /** The server restarted with a version other than the app's. */
    private void offerUpdate() throws Exception {
        // Set before the restart so the new server can pick it up; a system property stays set for
        // the rest of the JVM run.
        System.setProperty("stub.version", "2.0");
        server.stop();
        // Reassigns the shared field, so later assertions on server.users read the new instance
        // and not the stopped one.
        server = StubServer.start(0, 443);
        // HttpUtil keeps its base URL in a static field, so without this the app would keep
        // calling the stopped server.
        HttpUtil.baseUrl = server.baseUrl;
    }

    private LoadingActivity launch() {
        // Uses the launcher intent the package manager gives for the app's own package, so
        // LoadingActivity starts as it would from the home screen.
        return start(LoadingActivity.class, app.getPackageManager().getLaunchIntentForPackage("com.rennodex")).get();
    }

    @Test
    public void newUserSignsInWithWechatThenLaunchSignsInByItself() throws Exception {
        final LoadingActivity activity = launch();
        // With no user saved, launch ends at the sign-in overlay; the tap waits until the overlay
        // is fully opaque.
        waitFor(() -> activity.loginOverlay.getAlpha() == 1f);
        activity.loginOverlay.performClick();

        // The intent the tap started is handed to WXEntryActivity as if WeChat had answered with
        // it.
        Intent wechat = nextActivity();
        Robolectric.buildActivity(WXEntryActivity.class, wechat).create();
        Intent main = nextActivity();

        assertEquals(ActivityType.MAIN_ACTIVITY.action, main.getAction());
        // The count rises to 2, so the WeChat sign-in registered one new user on top of the
        // account the server already had.
        assertEquals(2, server.users.size());
        assertEquals("wechat-user", Util.getUser().getNickName());
        assertEquals("o-wechat-user", Util.getWXUser().getOpenid());

        // A second launch with the saved WeChat user goes straight to MainActivity, and the
        // unchanged count shows it signed in rather than registering again.
        launch();
        assertEquals(ActivityType.MAIN_ACTIVITY.action, nextActivity().getAction());
        assertEquals(2, server.users.size());
    }

    @Test
    public void refusedWechatAnswerToastsAuthFailed() throws Exception {
        launch();
        // An answer carrying an error code and no auth code; the refusal must leave no user saved.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_err_code", -4)).create();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.wechat_auth_failed), ShadowToast.getTextOfLatestToast());
        assertNull(Util.getUser());

        // an answer whose code WeChat no longer takes
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_err_code", 0).putExtra("wx_code", "used")).create();
        // This answer carries an auth code the stub server rejects, and the server's error text
        // appears verbatim as the toast.
        waitFor(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must not leave a WeChat user saved either.
        assertNull(Util.getWXUser());
    }

    @Test
    public void newVersionDownloadsApkAndOpensInstaller() throws Exception {
        offerUpdate();
        launch();
        // The version mismatch makes launch show an update dialog instead of signing in.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive button downloads the APK, and once it is done the app starts an ACTION_VIEW
        // intent for the package installer.
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is written under the app's own directory as apks/rennodex.apk.
        assertTrue(install.getData().getPath().endsWith("/com.rennodex/apks/rennodex.apk"));
    }

    @Test
    public void failedDownloadOffersRetry() throws Exception {
        offerUpdate();
        final LoadingActivity activity = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // Stopping the server after the dialog is up but before the tap makes the download itself
        // fail.
        server.stop();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits for the dialog to change, because the failure replaces the update dialog with the
        // fragment tagged downFailed.
        waitFor(() -> ShadowDialog.getLatestDialog() != update);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("downFailed"));
        // The download progress layout must be hidden again after the failure.
        assertEquals(View.GONE, activity.downloadLayout.getVisibility());
    }

    @Test
    public void cancelledUpdateSignsInSavedUser() throws Exception {
        offerUpdate();
        // A WeChat user with the seed account's openid is saved before launch, so cancelling the
        // update falls through to the automatic sign-in.
        WXUser saved = new WXUser();
        saved.setOpenid("o-seed-anna");
        Util.saveWXUser(saved);
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(ActivityType.MAIN_ACTIVITY.action, nextActivity().getAction());
        // The token belongs to the server's seed account, showing the saved openid was exchanged
        // for that user.
        assertEquals("seed-token-anna", Util.getUser().getToken());
    }

    @Test
    public void refusedLoginToastsAndShowsButtonAgain() throws Exception {
        // Marks the first user in the server's list, the seed account, as disabled, so its
        // automatic sign-in is refused.
        server.users.get(0).put("disabled", true);
        WXUser saved = new WXUser();
        saved.setOpenid("o-seed-anna");
        Util.saveWXUser(saved);
        final LoadingActivity activity = launch();

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // The overlay is back at full alpha so the user can sign in by hand.
        assertEquals(1f, activity.loginOverlay.getAlpha(), 0f);
        assertNull(Util.getUser());
    }
}
