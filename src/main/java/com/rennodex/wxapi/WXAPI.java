/*
 * Lazily created singleton around the WeChat SDK handle. init creates and registers it, and the
 * other methods pass login, install checks, incoming intents and webpage shares through it, so
 * init must come first.
 */
package com.rennodex.wxapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAPI {
	private static WXAPI instance;
	private IWXAPI api;
	private Context context;

	private WXAPI() {
	}

	public static WXAPI getInstance() {
		if (instance == null) {
			instance = new WXAPI();
		}
		return instance;
	}

	public void init(Context context) {
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
				true);
		api.registerApp("YOUR_WECHAT_APP_ID");
		this.context = context;
	}

	public void handleIntent(Intent intent, IWXAPIEventHandler eventHandler) {
		api.handleIntent(intent, eventHandler);
	}

	/**
	 * Starts a WeChat login with the user-info scope; the answer comes back later through
	 * handleIntent as a SendAuth.Resp.
	 */
	public void sendAuthRequest() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	public boolean isWeChatInstalled() {
		return api.isWXAppInstalled();
	}

	/**
	 * A target of 0 shares to a single chat; any other value posts to the timeline.
	 */
	public void shareWebpage(int target) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://203.0.113.10";
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = "有咖，精彩停不下来";
		msg.description = "短视频聚合流";

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id, so responses
		// can be matched to it.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = target == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		api.sendReq(req);
	}
}
