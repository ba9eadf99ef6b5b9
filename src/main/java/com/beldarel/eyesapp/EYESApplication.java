package com.beldarel.eyesapp;

import android.app.Application;
import android.content.Context;

import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: gives the app context to the static helpers, keeps the login state and sets up
 * the image loader that the adapters use.
 */
public class EYESApplication extends Application {

    /** The user's own keys; flags such as guide pages seen stay after logout. */
    private static final String[] USER_KEYS = {SharedPreUtils.USER_ID, SharedPreUtils.USER_AUTH,
            SharedPreUtils.USER_NAME, SharedPreUtils.USER_FACE_URL, SharedPreUtils.USER_TITLE,
            SharedPreUtils.USER_HOSPITAL, SharedPreUtils.USER_SPECIAL, SharedPreUtils.USER_FIELDS,
            SharedPreUtils.USER_MOBILE, SharedPreUtils.USER_ZS_URL, SharedPreUtils.USER_PASSWORD,
            SharedPreUtils.PHPSESSID, SharedPreUtils.ACCESSTOKEN, "personalCenter", "information"};

    private static EYESApplication instance;

    public static EYESApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * @return true when a user is logged in; otherwise tells the user to log in first
     */
    public boolean authLoginForToast(Context context) {
        if (Utils.isNotBlank(SharedPreUtils.getString(SharedPreUtils.USER_ID))) {
            return true;
        }
        WinToast.toast(context, "请先登录");
        return false;
    }

    public void logout() {
        for (String key : USER_KEYS) {
            SharedPreUtils.putString(key, "");
        }
    }
}
