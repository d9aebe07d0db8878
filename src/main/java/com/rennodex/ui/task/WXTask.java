/*
 * Signs a user in with WeChat using two GETs. The first trades the authorization code from param
 * for an access token and openid at the OAuth endpoint. The second fetches the user's profile with
 * them. The profile is parsed into the class named by jsonClass, which the cast requires to be
 * WXUser, and it gets the access token before exec returns it for AsyncTask to post.
 */
package com.rennodex.ui.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodex.ui.http.json.WXUser;
import com.rennodex.ui.throwable.InnerException;
import com.rennodex.ui.util.HttpUtil;

import java.io.Serializable;
import java.util.Map;

public class WXTask extends AsyncTask {

    public WXTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param,
                  TaskCallback callback) {
        super(taskId, param, callback);
    }

    @Override
    public Serializable exec() throws InnerException {
        StringBuilder sb = new StringBuilder();
        // A null map or a missing WECHAT_CODE throws NullPointerException, which AsyncTask.execute
        // does not catch.
        String code = param.get(TaskParamKey.WECHAT_CODE).toString();
        String targetUrl = sb.append("https://api.weixin.qq.com/sns/oauth2/access_token?")
                .append("appid=").append("YOUR_WECHAT_APP_ID")
                .append("&secret=").append("YOUR_WECHAT_APP_SECRET")
                .append("&code=").append(code)
                .append("&grant_type=").append("authorization_code")
                .toString();
        String response = HttpUtil.httpGet(targetUrl);
        JSONObject object = JSON.parseObject(response);
        String openID = object.getString("openid");
        String accessToken = object.getString("access_token");
        // A refused code comes back as errcode and errmsg, with no token.
        if (accessToken == null) {
            // The error text becomes the message, paired with ERROR as the code.
            throw new InnerException(ERROR, object.getString("errmsg"));
        }
        // A fresh builder is needed because sb still holds the first URL.
        sb = new StringBuilder();
        targetUrl = sb.append("https://api.weixin.qq.com/sns/userinfo?")
                .append("access_token=").append(accessToken)
                .append("&openid=").append(openID)
                .toString();
        String packageName = com.rennodex.ui.http.json.JSONObject.class.getPackage().getName();
        String clazz = packageName + "." + id.jsonClass;
        try {
            Class<? extends Serializable> jsonClass = Class.forName(clazz).asSubclass(Serializable.class);
            // This cast holds only while GET_WECHAT_USER's jsonClass is "WXUser".
            WXUser user = (WXUser) HttpUtil.getObject(targetUrl, jsonClass);
            // Stores the token from the first call on the returned user.
            user.setAccessToken(accessToken);
            return user;
        } catch (ClassNotFoundException e) {
            throw new InnerException(ERROR, "json ClassNotFoundException", e.getCause());
        }
    }
}
