/*
 * Lazily created singleton around the push agent; init must run first, because the other methods
 * use the agent and context it stores. It applies the saved push preference, starts the agent and
 * routes incoming messages to MyPushIntentService.
 */
package com.rennodex.umeng;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.rennodex.ui.util.Util;

public class UmengAPI {

	private static UmengAPI instance;
	private PushAgent pushAgent;
	private Context context;

	private UmengAPI() {
	}

	public static UmengAPI getInstance() {
		if (instance == null) {
			instance = new UmengAPI();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		pushAgent = PushAgent.getInstance(this.context);
		setPushEnabled(Util.isPushMsgEnabled());
		pushAgent.onAppStart();
		pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(this.context);
	}

	/**
	 * Called before init, this throws because pushAgent is still null.
	 */
	public void setPushEnabled(boolean enabled) {
		if (enabled) {
			pushAgent.enable();
		} else {
			pushAgent.disable();
		}
	}
}
