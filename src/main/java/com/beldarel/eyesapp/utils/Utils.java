package com.beldarel.eyesapp.utils;

import android.content.Context;

import com.beldarel.eyesapp.EYESApplication;

import java.util.regex.Pattern;

public class Utils {

    /**
     * True for null or "". Whitespace is not blank: "  " counts as text.
     */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isMobileNO(String mobile) {
        return RegExpUtil.isPhoneNo(mobile);
    }

    /**
     * 6 to 20 letters or digits.
     */
    public static boolean isPasswordNO(String password) {
        return Pattern.compile("^[a-zA-Z0-9]{6,20}$").matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return RegExpUtil.isEmail(email);
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The app's versionName from its package info.
     */
    public static String getVersionName() {
        return SystemInfo.getVerName(EYESApplication.getInstance());
    }
}
