/*
 * Static helpers for camera orientation and sizes, dip-to-pixel conversion, paths under the app's
 * external-storage folder, raw-resource and stream copying, and stored user and setting values.
 * Methods that use the stored Context (user and setting access, getAppVersionName,
 * newVideoFilePath) need init to have run first.
 */
package com.rennodex.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.rennodex.ui.http.json.User;
import com.rennodex.ui.http.json.WXUser;
import com.rennodex.umeng.UmengAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;

public class Util {
	
	/**
	 * Set only by init; each SharedPreferenceUtil built below without an explicit Context uses it.
	 */
	private static Context context;
	public static void init(Context context) {
		Util.context = context;
	}
	
	/**
	 * Returns the clockwise degrees that make the preview upright. Front camera, sensor 270,
	 * display 0: (270+0)%360 = 270, then (360-270)%360 = 90 to undo the mirroring. Back camera,
	 * sensor 90, display 90: (90-90+360)%360 = 0.
	 */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		int degrees = getDisplayRotation(activity);

		int result;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (cameraInfo.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (cameraInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}
	
	/**
	 * Any rotation value other than the four constants is treated as 0.
	 */
	public static int getDisplayRotation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
        }
        return rotation;
    }
	
	public static List<Size> getPreviewSizes(Camera camera) {
		List<Size> previewSizeList = null;
		Camera.Parameters cameraParameters = camera.getParameters();
		previewSizeList = cameraParameters.getSupportedPreviewSizes();
		return previewSizeList;
	}

	public static List<Size> getPictureSizes(Camera camera) {
		List<Size> pictureSizes = null;
		Camera.Parameters cameraParameters = camera.getParameters();
		pictureSizes = cameraParameters.getSupportedPictureSizes();
		return pictureSizes;
	}
	
	public static int dipToPx(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dip * density + 0.5f);
	}
	
	public static String newVideoFilePath() {
		String videoRecorderPath = getVideoRecorderDir();
		Long tsLong = System.currentTimeMillis();
		// Needs a stored user. The id and millisecond time are joined with no separator, so user
		// 42 at time 1000 gives "urk_421000.mp4".
		int uid= Util.getUser().getUserId();
		return videoRecorderPath + File.separator + "urk_"+ uid + tsLong + ".mp4";
	}
	
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

	/**
	 * Creates the recorder directory on first use, so callers can write into the returned path
	 * directly.
	 */
	public static String getVideoRecorderDir() {
		String ret = getExternalStoragePath() + "/com.rennodex/videoRecorder";
		File file = new File(ret);
		if (!file.exists()) {
			file.mkdirs();
		}
		return ret;
	}
	
	public static String getAppRootDir() {
		return getExternalStoragePath() + "/com.rennodex";
	}
	
	/**
	 * Copies only when both streams opened; IO failures are logged, not thrown, so the caller gets
	 * no sign of a missing or partial copy.
	 */
	public static void copyRawToFile(Context context, int raw, File file) {
		InputStream inputStream = context.getResources().openRawResource(raw);
		OutputStream outputStream = createFileOutputStream(file);
		if (inputStream != null && outputStream != null) {
			copyStream(inputStream, outputStream);
			try {
				inputStream.close();
				outputStream.close();
			} catch (IOException e) {
				Log.e("Util", "Failed to close streams!", e);
			}
		}
	}
	
	/**
	 * Returns null instead of throwing when the file cannot be opened.
	 */
	public static OutputStream createFileOutputStream(File file) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Log.e("Util", "file not found !", e);
		}
		return outputStream;
	}
	
	/**
	 * Neither stream is closed here; the caller owns both. A read or write error is logged and
	 * ends the copy, keeping what was already written.
	 */
	public static void copyStream(InputStream inputStream,
			OutputStream outputStream) {
		byte[] buffer = new byte[32256];
		int len;
		try {
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e("Util", "Error writing stream.", e);
		}
	}
	
	/**
	 * Takes its Context explicitly, so it works before init; getUser calls it with the stored
	 * Context.
	 */
	public static User loadUser(Context ctx) {
		return new SharedPreferenceUtil(ctx).getUser();
	}
	public static void saveUser(User user){
		new SharedPreferenceUtil(context).saveUser(user);
	}
	public static void saveWXUser(WXUser wxUser) {
		new SharedPreferenceUtil(context).saveWXUser(wxUser);
	}
	public static User getUser(){
		return loadUser(context);
	}
	public static WXUser getWXUser() {
		return new SharedPreferenceUtil(context).getWXUser();
	}
	public static boolean isAutoPlay(){
		return new SharedPreferenceUtil(context).isVoiceControlEnabled();
	}
	public static boolean isPushMsgEnabled(){
		return new SharedPreferenceUtil(context).isPushMsgEnabled();
	}
	public static void setAutoPlay(boolean play){
		new SharedPreferenceUtil(context).setVoiceControl(play);
	}
	/**
	 * Stores the setting, then applies it to the Umeng push service so both agree.
	 */
	public static void setPushMsgEnabled(boolean enabled){
		new SharedPreferenceUtil(context).setPushMsg(enabled);
		UmengAPI.getInstance().setPushEnabled(enabled);
	}
	public static void clearUserData() {
		SharedPreferenceUtil util = new SharedPreferenceUtil(context);
		util.clearUser();
		util.clearWXUser();
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getAppVersionName() {
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo  packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionName;
	}
	
	/**
	 * Sorts ascending by height, then width: for 1280x720 against 640x720 the heights tie,
	 * 1280-640 = 640 is positive, so 1280x720 comes after. As a raw Comparator it casts both
	 * arguments to Camera.Size.
	 */
	public static class ResolutionComparator implements Comparator {
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareSize((Camera.Size) lhs, (Camera.Size) rhs);
		}
		
		public int compareSize(Camera.Size lhs, Camera.Size rhs) {
			int result = 0;

			//compare height, if both heights are equal, compare width
			if (lhs.height != rhs.height) {
				result = lhs.height - rhs.height;
			} else {
				result = lhs.width - rhs.width;
			}

			return result;
		}
	}
	
}
