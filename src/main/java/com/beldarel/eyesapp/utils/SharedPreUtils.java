/*
 * Stores string values under the listed key constants in one private preferences file. All methods
 * share a static handle that is opened from EYESApplication on first use, so the instance
 * constructor is not needed to call them.
 */
package com.beldarel.eyesapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldarel.eyesapp.EYESApplication;

public class SharedPreUtils {

	@SuppressWarnings("unused")
	private static Context context;
	private static final String PRE_NAME = "user_info_eyes";

	public static final String USER_AUTH = "user_auth";
	public static final String PHPSESSID = "sid";
	public static final String USER_ID = "userId";
	public static final String ACCESSTOKEN = "accessToken";
	public static final String USER_NAME = "user_name";
	public static final String USER_FACE_URL = "user_face_url";
	public static final String USER_TITLE = "user_title";
	public static final String USER_HOSPITAL = "user_hospital";
	public static final String USER_SPECIAL = "user_special";
	public static final String USER_FIELDS = "fields";
	public static final String USER_MOBILE = "mobile";
	public static final String USER_ZS_URL = "user_zs_url";
	public static final String USER_PASSWORD = "password";
	public static final String IS_MEETING_GUIDE = "meeting_guide";
	public static final String IS_MEETING_NEW= "meeting_new";

	public static final String CITY_NAME = "city_name";
	
	public static final String CITY_ID = "city_id";
	public static final String IS_FIRST_PRIVACY= "first_privacy";

	private static SharedPreferences mPreferences;

	public SharedPreUtils(Context ctx) {
		context = ctx;
	}

	/**
	 * Opens "user_info_eyes" once; every later call reuses the cached handle.
	 */
	private static SharedPreferences getSharedPreferences() {

		if (mPreferences == null)
			mPreferences = EYESApplication.getInstance()
					.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);

		return mPreferences;
	}

	public static void putString(String key, String value) {
		// commit() writes synchronously on the calling thread and its success flag is ignored;
		// putStringData does exactly the same.
		getSharedPreferences().edit().putString(key, value).commit();
	}
	
	public static void putStringData(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}


	/**
	 * Removes every entry in this file, including the guide page version kept by SystemInfo.
	 */
	public static void clear() {
		getSharedPreferences().edit().clear().commit();
	}

	public static String getString(String key) {
		// Returns "" rather than null when the key is missing.
		return getSharedPreferences().getString(key, "");
	}
	
	public static String getString(String key, String devaultvalue) {
		return getSharedPreferences().getString(key, devaultvalue);
	}

}
