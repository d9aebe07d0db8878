/*
 * Builds request URLs from a task id and parameter map, performs blocking HttpURLConnection
 * requests, and turns JSON responses into objects with fastjson; it also starts file uploads
 * through one shared UploadManager. A typical read goes buildUrl, then getObject or httpGet, then
 * httpRequest, which reads the body through readStream, and finally parseJson. Every failure
 * inside httpRequest is converted into an HttpTaskException with a preset code, so callers deal
 * with one checked exception type. The upload path attaches the user id and the current location
 * from LocationHolder as metadata.
 */
package com.rennodex.ui.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.rennodex.ui.holder.LocationHolder;
import com.rennodex.ui.task.TaskIdEnum;
import com.rennodex.ui.task.TaskParamKey;
import com.rennodex.ui.throwable.HttpTaskException;
import com.rennodex.ui.throwable.HttpTaskException.DefaultExceptionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtil {

	/**
	 * buildUrl appends the task's nameSpace to this with no separator, so it must keep its
	 * trailing slash; being public and mutable, any change affects all later URLs.
	 */
	public static String baseUrl = "http://203.0.113.1/";
	
	private static String TAG = "HttpUtil";

	/**
	 * Created once when the class loads and reused by every uploadFile call.
	 */
	private static UploadManager uploadManager = new UploadManager();

    public static Serializable requestObject(String method, String url,
                                          Class<? extends Serializable> clazz) throws HttpTaskException {
        // Parsing runs after httpRequest has returned, so a fastjson failure is not converted into
        // an HttpTaskException.
        return parseJson(httpRequest(method,url), clazz);
    }

    public static String httpRequest(String method,String url) throws HttpTaskException {
        final String REQUEST_METHOD = method;
        // Timeouts are in milliseconds: 10 s to connect, 5 s to wait for data while reading.
        final int TIME_OUT = 5000;
        final int CONNECT_OUT = 10000;


        String result = null;
        HttpURLConnection urlConnection = null;
        try {

            Log.i(TAG, "Get Msg URL is " + url);
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod(REQUEST_METHOD);
            urlConnection.setConnectTimeout(CONNECT_OUT);
            urlConnection.setReadTimeout(TIME_OUT);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            // Any status other than 200, even 201 or 204, is treated as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "访问失败: responseCode = " + responseCode);
                throw new HttpTaskException(DefaultExceptionInfo.SERVER_RESPONSE_ERROR);
            }

            InputStream inputStream = urlConnection.getInputStream();
            result = readStream(inputStream);

        } catch (HttpTaskException e) {
            throw e;
        } catch (MalformedURLException e) {
            throw new HttpTaskException(DefaultExceptionInfo.URL_ERROR);
        } catch (ProtocolException e) {
            throw new HttpTaskException(DefaultExceptionInfo.CONNECTION_ERROR);
        } catch (UnsupportedEncodingException e) {
            throw new HttpTaskException(DefaultExceptionInfo.ENCODE_ERROR);
        } catch (IOException e) {
            throw new HttpTaskException(DefaultExceptionInfo.IOERROR);
        } catch (Throwable e) {
            throw new HttpTaskException(DefaultExceptionInfo.UNKNOWN);
        } finally {
            // Runs on success and failure alike; on success the body has already been copied into
            // result.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return result;
    }
	
	/**
	 * http get method
	 */
	public static String httpGet(String url) throws HttpTaskException{
    return httpRequest("GET",url);
	}
	
	/**
	 * get method to get json, and parse to object
	 */
	public static Serializable getObject(String url , Class<? extends Serializable> clazz) throws HttpTaskException{
		return requestObject("GET", url, clazz);
	}
	
	/**
	 * Reads in 1 KB chunks until read returns -1, builds a String with the platform default
	 * charset, then URL-decodes it as UTF-8: a body of "a+b%2Cc" becomes "a b,c". A malformed
	 * percent sequence throws an IllegalArgumentException, which httpRequest maps to UNKNOWN.
	 */
	private static String readStream(InputStream inputStream) throws IOException {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len = -1;
		while ((len = inputStream.read(b, 0, b.length)) != -1) {
			outputStream.write(b, 0, len);
		}

		String json = URLDecoder.decode(new String(outputStream.toByteArray()), "UTF-8");
		return json;
	}

	/**
	 * from json to object
	 */
	public static Serializable parseJson(String json , Class<? extends Serializable> clazz){
		Log.d(TAG, "json is : " + json);
		return JSON.parseObject(json, clazz);
	}
	
	/**
	 * build a http request url
	 */
	public static String buildUrl(TaskIdEnum taskId , Map<TaskParamKey, Object> params){
		// Example: nameSpace "user/info" and one key whose value field is "id" mapped to 5 gives
		// baseUrl + "user/info?id=5". Pairs follow the map's key iteration order, null params adds
		// no "?", an empty map leaves a trailing "?", and a null value throws a
		// NullPointerException at toString.
		String getMsgUrl = baseUrl + taskId.nameSpace;
		if(params != null){
			getMsgUrl = getMsgUrl + "?";
			Iterator<TaskParamKey> iterator = params.keySet().iterator();
			while(iterator.hasNext()){

				TaskParamKey key = iterator.next();
				String value = params.get(key).toString();
				try {
					// Values are encoded but keys are not; if encoding fails, the raw value is
					// used.
					value = URLEncoder.encode(value, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				getMsgUrl = getMsgUrl + key.value + "=" + value;
				if(iterator.hasNext()){
					getMsgUrl = getMsgUrl + "&";
				}
				
			}
		}
		return getMsgUrl;
		
	}
	
	/**
	 * 
	 * upload file
	 * 
	 * @param uid 用户id
	 * @param fileType 类型
	 * @param uploadFilePath 本地路径
	 * @param handler 回调
	 * @param con 描述
	 */
	public static void uploadFile(final String uid, final int fileType,
			final String uploadFilePath, final UpCompletionHandler handler,
			final String con) {

		final int UPLOADTYPE_IMAGE = 1;
		final int UPLOADTYPE_VIDEO = 2;

		
		String mimeType = null;
		String flag = null;
		String token = null;
		
		// fileType 1 selects image settings and 2 video settings; any other value throws before
		// any upload work starts.
		if(fileType == UPLOADTYPE_IMAGE){
			mimeType = "image/jpeg";
			flag = "1";
			token = "QINIU_IMAGE_UPLOAD_TOKEN";
		}else if(fileType == UPLOADTYPE_VIDEO){
			mimeType = "video/mp4";
			flag = "2";
			token = "QINIU_VIDEO_UPLOAD_TOKEN";
		}else{
			throw new RuntimeException("error file type");
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:flag", flag);
		params.put("x:uid", uid);
		params.put("con", con);
		// Location is read from the LocationHolder singleton at call time, so each upload carries
		// wherever it was when uploadFile ran.
		params.put("x:address", LocationHolder.getInstance().getCity());
		params.put("x:w", LocationHolder.getInstance().getLatitude());
		params.put("x:n", LocationHolder.getInstance().getLongitude());
		
		
		// 此时每次请求生成的文件名是不一样的，这样才能从回调中确定到底是哪一个
		String histroyKey = "rennodex" + uid + System.currentTimeMillis();
		
		
		UploadOptions options = new UploadOptions(params, mimeType, false,
				null, null);

		// The method returns void, so the outcome reaches the caller only through handler.
		uploadManager.put(uploadFilePath, histroyKey, token, handler, options);
	}
}
