/*
 * WeChat opens this screen to deliver results. onCreate hands the launching intent to WXAPI, which
 * calls back onReq or onResp. A login response is posted on the default EventBus as a
 * WXOAuthEvent, and every callback then finishes the activity.
 */
package com.rennodex.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.rennodex.ui.event.WXOAuthEvent;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPI.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			// The event is posted on both success and failure, and errCode tells which one
			// happened.
			WXOAuthEvent oauthEvent = new WXOAuthEvent(resp.errCode,
					sendResp.code);
			EventBus.getDefault().post(oauthEvent);
		}
		finish();
	}
}
