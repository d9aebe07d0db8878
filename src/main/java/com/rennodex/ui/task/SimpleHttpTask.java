/*
 * Performs one request for any task id. HttpUtil.buildUrl builds the URL from the id and the
 * parameters, and the reply is parsed into the class named by jsonClass. The parsed object becomes
 * exec's return value, which AsyncTask posts to the callback.
 */
package com.rennodex.ui.task;

import com.rennodex.ui.http.json.JSONObject;
import com.rennodex.ui.throwable.InnerException;
import com.rennodex.ui.util.HttpUtil;

import java.io.Serializable;
import java.util.Map;

public class SimpleHttpTask extends AsyncTask {

	public SimpleHttpTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param,
			TaskCallback callback) {
		super(taskId, param, callback);
	}

	@Override
	public Serializable exec() throws InnerException {

		String url = HttpUtil.buildUrl(id, param);
		String packageName = JSONObject.class.getPackage().getName();
		String clazz = packageName + "." + id.jsonClass;

		try {
			// For example, USER_LOGIN resolves to com.rennodex.ui.http.json.LoginJSONObject.
			// asSubclass throws ClassCastException if that class is not Serializable.
			Class<? extends Serializable> jsonClass = Class.forName(clazz).asSubclass(Serializable.class);
			return HttpUtil.getObject(url, jsonClass);
		} catch (ClassNotFoundException e) {
			throw new InnerException(ERROR, "json ClassNotFoundException", e.getCause());
		}
	}
}
