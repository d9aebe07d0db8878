/*
 * Stores session and settings data in three SharedPreferences files: "user" holds the logged-in
 * account, "WXUser" holds an openid, and "config" holds two on/off switches. Every method reopens
 * its file by name from the stored context, so an instance caches no values and reads always see
 * the last commit. Writes use commit, which writes synchronously and returns a success flag that
 * is ignored here. Only clearUser and clearWXUser are public; the constructor and other methods
 * are reachable only from this package.
 */
package com.rennodex.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennodex.ui.http.json.User;
import com.rennodex.ui.http.json.WXUser;

public class SharedPreferenceUtil {

	private Context context;
	
	SharedPreferenceUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null unless a positive userId and a non-null token are stored; after clearUser,
	 * userId reads back as the default -1, so the result is null.
	 */
	User getUser(){
		User user = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		int userId = sharedPreferences.getInt("userId" , -1);
		String token = sharedPreferences.getString("token" , null);
		String nickname = sharedPreferences.getString("nickname" , "");
		String picture = sharedPreferences.getString("picture" , "");
		if(userId > 0 && token != null){
			user = new User();
			user.setUserId(userId);
			user.setNickName(nickname);
			user.setPicture(picture);
			user.setToken(token);
		}
		return user;
	}
	
	void saveUser(User user){
		SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("userId", user.getUserId());
		editor.putString("nickname", user.getNickName());
		// SharedPreferences treats putString with null as a removal, so saving a user whose token
		// is null makes later getUser calls return null.
		editor.putString("token", user.getToken());
		editor.putString("picture", user.getPicture());
		editor.commit();
	}
	
	
	void saveWXUser(WXUser wxUser){
		SharedPreferences sharedPreferences = context.getSharedPreferences("WXUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("WXUserId", wxUser.getOpenid());
		editor.commit();
	}
	
	WXUser getWXUser(){
		WXUser wxUser = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("WXUser", Context.MODE_PRIVATE);
		String wxUserId = sharedPreferences.getString("WXUserId" , "");
		// An empty openid counts as absent, so saving "" reads back as null.
		if(!"".equals(wxUserId)){
			wxUser = new WXUser();
			wxUser.setOpenid(wxUserId);
		}
		return wxUser;
	}
	
	boolean isVoiceControlEnabled(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Both switches default to true until they are set.
		return sharedPreferences.getBoolean("voiceControl" , true);
	}
	
	boolean isPushMsgEnabled(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("pushMsg" , true);
	}
	
	void setVoiceControl(boolean isEnabled){
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("voiceControl", isEnabled);
		editor.commit();
	}
	
void setPushMsg(boolean isEnabled){
		SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("pushMsg", isEnabled);
		editor.commit();
	}

	public void clearUser() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes every key in the "user" file, not just the four written by saveUser.
		editor.clear();
		editor.commit();
	}

	public void clearWXUser() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("WXUser", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
}
