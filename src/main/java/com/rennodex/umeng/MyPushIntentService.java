/*
 * Turns each incoming push message into a tappable notification. onMessage parses the JSON body
 * into a UMessage, reads its custom field as a HotFocusItem whose name fills the text, and posts
 * the notification. Any exception along the way is only logged, so no notification appears.
 */
package com.rennodex.umeng;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennodex.R;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.rennodex.ui.ActivityLauncher;
import com.rennodex.ui.ActivityType;
import com.rennodex.ui.http.json.HotFocusItem;
import com.rennodex.ui.util.HttpUtil;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent
					.getStringExtra("body");
			// A null or non-JSON "body" extra throws here and skips everything below.
			UMessage msg = new UMessage(new JSONObject(message));
			UTrack.getInstance(context).trackMsgClick(msg);

			Log.d(TAG, "message=" + message);
			Log.d(TAG, "custom=" + msg.custom);
			Log.d(TAG, "title=" + msg.title);
			Log.d(TAG, "text=" + msg.text);

			Intent targetIntent = ActivityLauncher
					.createIntent(ActivityType.NOTIFICATION_MAIN_ACTIVITY);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					targetIntent, 0);

			// The custom field must be JSON for a HotFocusItem; if this yields null,
			// getHotFocusName below throws into the catch.
			HotFocusItem item = (HotFocusItem) HttpUtil.parseJson(msg.custom,
					HotFocusItem.class);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.mipmap.logo3)
					.setTicker("您有新短消息，请注意查收！")
					.setContentTitle("urtka有新的热点啦")
					.setContentText("新热点：" + item.getHotFocusName())
					.setContentIntent(pendingIntent).setNumber(1).build();

			// Auto-cancel clears the notification when it is tapped, and assigning defaults
			// enables only the default sound.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			// The fixed id 1 makes each new push replace the previous notification instead of
			// adding another one.
			nm.notify(1, notification);

			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("PushService", "PushService onCreate...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("PushService", "PushService onDestroy...");
		Log.i("PushService", "PushService unregisterReceiver...");
	}
}
