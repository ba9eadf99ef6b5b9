/*
 * Static helpers for device and build facts, soft keyboard handling, launching and querying
 * packages, version comparison, network state and small persistent flags. Several methods share a
 * private preferences file named "cache" for the stored version code, the shortcut flag and
 * generic key-value helpers. The guide page methods compare a manifest meta-data value read
 * through getMetaData with the last shown value kept through SharedPreUtils. Many lookups catch
 * their exceptions and fall back to null, "", 0 or false instead of throwing.
 */
package com.beldarel.eyesapp.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SystemInfo {
	private static String IMEI;
	/**
	 * Filled from Build.MODEL on the first getDeviceModel call and reused afterwards.
	 */
	private static String MODEL;

	public static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(IMEI)) {
		}
		return IMEI;
	}

	public static String getDeviceModel() {
		if (TextUtils.isEmpty(MODEL)) {
			MODEL = Build.MODEL;
		}
		return MODEL;
	}

	public static String getProductId() {
		return android.os.Build.MODEL;
	}

	public static String getSDKVersion() {
		// SDK_INT as a decimal string.
		return String.format("%d", android.os.Build.VERSION.SDK_INT);
	}

	public static String getSDKLevel() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Buckets by pixel width: up to 320 gives "s", 600 or more gives "l", anything between, such
	 * as 480, gives "m".
	 */
	public static String getScreenType(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		if (width <= 320) {
			return "s";
		} else if (width >= 600) {
			return "l";
		} else {
			return "m";
		}
	}

	/**
	 * True shows the keyboard and resizes the window around it; false keeps it hidden.
	 */
	public static final void setSoftInputMode(Activity activity,
			boolean needsResize) {
		if (needsResize) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	/**
	 * Hides the keyboard attached to the view's window; a null view does nothing.
	 */
	public static final void hideIME(View view) {
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * NEW_TASK lets a non-Activity context start the installer; any failure, such as no activity
	 * handling the intent, is silently ignored.
	 */
	public static void installApk(Context context, String filePath) {
		try {
			Uri localUri = Uri.fromFile(new File(filePath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(localUri,
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e2) {
		}
	}

	/**
	 * Falls back to "1.0" only when the package lookup fails.
	 */
	public static String currentVersion(Context ctx) {
		String result = "1.0";
		String pkName = ctx.getApplicationContext().getPackageName();
		PackageManager pm = ctx.getApplicationContext().getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkName, 0);
			result = pi.versionName;
		} catch (NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Returns the manifest meta-data value under that key, or the default when the package lookup
	 * fails; only NameNotFoundException is caught, so a missing meta-data bundle or key throws out
	 * of this method.
	 */
	public static String currentGID(Context ctx) {
		String result = "androidbaofeng";
		String pkName = ctx.getApplicationContext().getPackageName();
		PackageManager pm = ctx.getApplicationContext().getPackageManager();
		
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(pkName, PackageManager.GET_META_DATA);
			result = appInfo.metaData.get("UMENG_CHANNEL").toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			result = "androidbaofeng";
		}
		return result;
	}
	
	public static String getCurrentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);       
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
		
	}
	

	/**
	 * Starts another app's activity the way a launcher would; pass the class name from
	 * checkPackageIsInstalled, and a null name does nothing.
	 */
	public static void startPackage(Context context, String packageName,
			String activityName) {
		if (activityName == null)
			return;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(packageName, activityName);
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
		context.startActivity(intent);
	}

	/**
	 * Scans launcher activities and returns the class name of the first one in the given package,
	 * or null when none matches.
	 */
	public static String checkPackageIsInstalled(Context context,
			String packageName) {
		String className = null;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo info : list) {
			String pkgName = info.activityInfo.packageName;
			if (pkgName.equals(packageName)) {
				className = info.activityInfo.name;
				break;
			}
		}
		return className;

	}

	/**
	 * Any exception, including an unknown package, yields "".
	 */
	public static String getVersionName(Context context, String packageName) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(packageName,
					0).versionName;

		} catch (Exception e) {
			e.printStackTrace();
			version = "";
		}

		return version;
	}

	/**
	 * This app's uid, or 0 when the lookup fails.
	 */
	public static int getUid(Context context) {
		int uid = 0;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
					ApplicationInfo.FLAG_SYSTEM);
			uid = ai.uid;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return uid;
	}

	/**
	 * Runs chmod as a separate process without waiting for it; Runtime.exec(String) splits on
	 * whitespace, so a path containing spaces becomes several arguments.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares dot-separated numbers left to right: "1.2.3" vs "1.3" is true at the second part,
	 * "2.0" vs "1.9" is false at the first. If all shared parts are equal, "1.2" vs "1.2.1" is
	 * true because the server version is longer.
	 */
	public static boolean needUpdate(String c_version, String s_version) {

		boolean needUpdate = false;
		// Without a server version no update is reported.
		if (s_version == null || s_version.equals("")) {
			return false;
		}

		if (c_version.equals(s_version)) {
			return false;
		}

		String[] c_version_array = c_version.split("\\.");
		String[] s_version_array = s_version.split("\\.");
		// Only as many parts as the shorter version has are compared numerically.
		int size = c_version_array.length < s_version_array.length ? c_version_array.length : s_version_array.length;
		for (int i = 0; i < size; i++) {
			try {

				int a = Integer.valueOf(c_version_array[i]);
				int b = Integer.valueOf(s_version_array[i]);

				if (b > a) {
					needUpdate = true;
					break;
				} else if (b < a) {
					return false;
				}
			} catch (NumberFormatException e) {
				// A non-numeric part is logged and skipped; comparison continues with the next
				// part.
				e.printStackTrace();
			}
		}
		// Reached only when no shared part was larger on either side.
		if (!needUpdate) {
			if (s_version_array.length > c_version_array.length) {
				needUpdate = true;
			}
		}
		return needUpdate;
	}

	/**
	 * Null when the lookup fails.
	 */
	public static String getVerName(Context context) {
		String verName = null;
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			D.debug(e.getMessage());
		}
		D.debug("verName" + verName);

		return verName;
	}

	/**
	 * Returns the named package's version with "-" appended, or "" on any failure.
	 */
	public static String getVerNameByPackageName(Context context,
			String packageName) {
		String verName = null;
		try {
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			String[] vArray = verName.split("\\.");
			if (vArray.length > 2) {
				// Keeps at most four characters after the last dot: "1.2.3456789" becomes
				// "1.2.3456-", while "1.2.3" stays whole since index 8 exceeds its length 5.
				int endIndex = (verName.lastIndexOf(".") + 3 + 2) > verName.length() ? verName.length() : (verName
						.lastIndexOf(".") + 3 + 2);
				verName = verName.substring(0, endIndex);
			}
			verName += "-";
			return verName;
		} catch (NameNotFoundException e) {
			D.debug("msg" + e.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * The int is boxed and formatted as milliseconds since the epoch, shown in Asia/Shanghai time.
	 */
	public static String getTimeShort(int createtime) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss",
				Locale.CHINA);
		TimeZone zone = TimeZone.getTimeZone("Asia/Shanghai");
		format.setTimeZone(zone);
		return format.format(createtime);
	}

	/**
	 * True only when the Wi-Fi network state is CONNECTED.
	 */
	public static boolean isWifiWorkMode(Context c) {
		ConnectivityManager cwjManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null-checked at each step; false unless the mobile network is CONNECTED.
	 */
	public static boolean isMobileNetWork(Context c) {
		boolean isMobileNet = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo gprs = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null != gprs) {
				NetworkInfo.State state = gprs.getState();
				if (state != null && state == NetworkInfo.State.CONNECTED) {
					isMobileNet = true;
				}
			}
		}
		return isMobileNet;
	}

	/**
	 * 0 when the lookup fails.
	 */
	public static int getVersionCode(Context ctx) {
		int versionCode = 0;
		try {
			versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	/**
	 * Returns the code saved by the previous call (0 on first run) and then saves the current one,
	 * so a caller can detect the first launch after an install or upgrade; a second call in the
	 * same version returns the current code.
	 */
	public static int versionCodeInSharedPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		int versionCode = sp.getInt("VersionCode", 0);
		sp.edit().putInt("VersionCode", getVersionCode(context)).commit();
		return versionCode;
	}

	public static boolean IsCanUseSdCard() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uses the application instance instead of a passed context; any exception means false.
	 */
	public static boolean isNetWorkAvailable() {
		try {
			ConnectivityManager conn = (ConnectivityManager) EYESApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != conn) {
				NetworkInfo netInfo = conn.getActiveNetworkInfo();
				if (null != netInfo && netInfo.isConnected() && netInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Runs rm as a separate process without waiting for it to finish.
	 */
	public static void deleteFile(String filePath) {
		try {
			Runtime.getRuntime().exec("rm " + filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Broadcasts the launcher's install-shortcut action with the app name, icon and a launch
	 * intent for the given activity, with "duplicate" set false. The "cache" flag is then set
	 * whether or not a launcher acted on the broadcast.
	 */
	public static void createShortCut(Activity activity, Class<?> principalActivity) {

		Intent shortCutIntent = new Intent();
		shortCutIntent.setClass(activity.getApplicationContext(), principalActivity);
		shortCutIntent.setAction(Intent.ACTION_MAIN);
		shortCutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addShortCutIntent.putExtra("duplicate", false);
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity.getApplicationContext(), R.drawable.ic_launcher));
		addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCutIntent);

		activity.sendBroadcast(addShortCutIntent);

		SaveCreateShortCuted(activity);
	}

	public static Boolean isCreateShortCut(Context context) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return sp.getBoolean("createShortCut", false);
	}

	public static void SaveCreateShortCuted(Context context) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		sp.edit().putBoolean("createShortCut", true).commit();
	}

	/**
	 * These helpers use the same "cache" file as "VersionCode" and "createShortCut", so those key
	 * names would collide; reads default to "" or 0.
	 */
	public static void cacheStrToSharedPreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static String getStrFromSharedPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void cacheIntToSharedPreferences(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}
	
	public static int getIntFromSharedPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
	

	public static void cacheLongToSharedPreferences(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		sp.edit().putLong(key, value).commit();
	}
	
	public static long getLongFromSharedPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
		return sp.getLong(key, 0);
	}
	
	
	/**
	 * Formats a count with a unit suffix: "9999" stays "9999"; "25000" gives nn 2.5, fraction 0.5,
	 * so "2.5" plus the ten-thousand suffix; "10500" gives 1.05, fraction below 0.1, so "1" plus
	 * the suffix. From 100000000 upward the hundred-million suffix is used the same way.
	 * Non-numeric input throws NumberFormatException.
	 */
	public static String getInstallNumStr(String number) {		
		String installcount = "";
		float installNum = Float.valueOf(number);
		if (installNum < 10000) {
			installcount = String.valueOf((int) installNum);
		} else if (installNum < 100000000) {
			float nn = installNum / (float) 10000;
			if ((nn - (int) nn) < 0.10000) {
				installcount = String.format("%d", (int) nn) + "万";
			} else {
				// Truncates rather than rounds to one decimal: 2.58 becomes 2.5.
				nn = (int) (nn * 10) / (float) 10;
				installcount = String.format("%.1f", nn) + "万";
			}

		} else {
			float nn = installNum / (float) 100000000;
			if ((nn - (int) nn) < 0.10000) {
				installcount = String.format("%d", (int) nn) + "亿";
			} else {
				nn = (int) (nn * 10) / (float) 10;
				installcount = String.format("%.1f", nn) + "亿";
			}
		}
		return installcount;
	}
	
	
	   /**
	    * A missing key, a missing meta-data bundle or a failed lookup all leave result as "" or
	    * null, so "" is returned.
	    */
	   public static String getMetaData(Context ctx, String key) {
			Object result = "";
			PackageManager pm = ctx.getApplicationContext().getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				result = appInfo.metaData.get(key);
			} catch (NameNotFoundException e) {
			
			} catch (Exception e) {
				
			}
			if (result != null) {
				return result.toString();
			} else {
				return "";
			}
		}
		
		/**
		 * Used both as the manifest meta-data key and as the SharedPreUtils key.
		 */
		public static final String GUIDE_PAGE_VERSION ="GUIDE_PAGE_VERSION";
		
	   	public static String getCurrentGuidePageVersion(Context ctx){
	   		return getMetaData(ctx, GUIDE_PAGE_VERSION);
	   	}
	   	
	   	public static String getHasShowedGuidePageVersion(){
	   		return SharedPreUtils.getString(GUIDE_PAGE_VERSION);
	   	}
	   	
	   	/**
	   	 * After this, shouldShowGuidepage stays false until the manifest value is raised.
	   	 */
	   	public static void saveShowedGuidePageVersion(Context ctx){
	   		SharedPreUtils.putString(GUIDE_PAGE_VERSION, getCurrentGuidePageVersion(ctx));
	   	}
	   	
	   	/**
	   	 * Manifest 3 with stored 2 shows the page and stored 3 hides it; a stored "" on first run
	   	 * or any non-numeric value makes parseInt throw, which falls through to true.
	   	 */
	   	public static boolean shouldShowGuidepage(Context ctx){
	   		boolean show = true; 
	   		
	   		String currentVersion = getCurrentGuidePageVersion(ctx);
	   		String hasShowedVersion = getHasShowedGuidePageVersion();
	   		try{
		   		if(Integer.parseInt(currentVersion) <= Integer.parseInt(hasShowedVersion) ){
		   			return false;
		   		}
	   		}catch(Exception ex){}
	   		
	   		return show;
	   	}
		
}
