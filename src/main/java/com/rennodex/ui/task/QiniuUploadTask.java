/*
 * Uploads a user's video through HttpUtil.uploadFile and reports the outcome from the upload's
 * completion handler, not from exec's return value. exec only reads three parameters, starts the
 * upload and returns null. The handler parses the JSON reply into the class named by the id's
 * jsonClass and posts it with sendMessage. If that class is not found, or there is no JSON reply,
 * it posts an InnerException with sendErrorMessage instead.
 */
package com.rennodex.ui.task;

import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.rennodex.ui.throwable.InnerException;
import com.rennodex.ui.util.HttpUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class QiniuUploadTask extends AsyncTask {

    public QiniuUploadTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param,
                           TaskCallback callback) {
        super(taskId, param, callback);
    }

    @Override
    public Serializable exec() throws InnerException {

        // The map must hold USER_ID, QINIU_VIDEO_PATH and QINIU_CONTEXT. A null map or a missing
        // key throws NullPointerException, which execute's catch does not handle.
        String userId = param.get(TaskParamKey.USER_ID).toString();
        String videoPath = param.get(TaskParamKey.QINIU_VIDEO_PATH).toString();
        String context = param.get(TaskParamKey.QINIU_CONTEXT).toString();

        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                if (jsonData != null) {
                    // For QINIU_UPLOAD this resolves to
                    // com.rennodex.ui.http.json.StoryOprationJSONObject.
                    String packageName = com.rennodex.ui.http.json.JSONObject.class.getPackage().getName();
                    String clazz = packageName + "." + id.jsonClass;
                    try {
                        Class<? extends Serializable> jsonClass = Class.forName(clazz).asSubclass(Serializable.class);
                        Serializable reply = HttpUtil.parseJson(jsonData.toString(), jsonClass);
                        sendMessage(reply);
                    } catch (ClassNotFoundException e) {
                        InnerException ex = new InnerException(ERROR, "json ClassNotFoundException", e.getCause());
                        sendErrorMessage(ex);
                    }
                } else {
                    // A null jsonData ends in an error with a fixed message.
                    InnerException ex = new InnerException(ERROR, "视频上传失败");
                    sendErrorMessage(ex);
                }
            }
        };
        HttpUtil.uploadFile(userId, 2, videoPath, handler, context);

        // The reply arrives later through the completion handler, so there is no result to return
        // here.
        return null;
    }

    /**
     * Overridden so the null from exec is never reported as success. An InnerException thrown
     * before the upload starts is reported as an error.
     */
    public void execute() {
        Runnable exec = new Runnable() {

            @Override
            public void run() {
                try {
                    // The null return is discarded, so the only success message is the one the
                    // completion handler posts.
                    exec();
                } catch (InnerException e) {
                    Log.e(TAG, "execute async task failed!", e);
                    sendErrorMessage(e);
                }
            }
        };

        new Thread(exec, "AsyncTask-" + id.taskClass).start();
    }
}
