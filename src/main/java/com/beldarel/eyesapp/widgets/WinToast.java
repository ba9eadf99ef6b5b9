/*
 * Static helpers that show short toasts using the app's ui_toast layout instead of the platform
 * default view. toast hands the text to makeText and shows the result at once. toastWithCat builds
 * its own copy of the same view and centers it on screen. The resource-id overloads first resolve
 * the text through the context.
 */
package com.beldarel.eyesapp.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarel.eyesapp.R;

/**
 * Toast统一管理类
 * 
 */
public class WinToast {
	public static void toast(Context context, int msgId) {
		// msgId must be a string resource id; getText keeps any styling defined in that resource.
		makeText(context, context.getResources().getText(msgId)).show();
	}

	public static void toast(Context context, CharSequence msg) {
		makeText(context, msg).show();
	}

	public static void toastWithCat(Context context, int msgId, boolean need) {
		toastWithCat(context, context.getResources().getText(msgId), need);
	}

	/**
	 * Builds the view the same way makeText does, adds centered gravity, and shows the toast here
	 * instead of returning it.
	 */
	public static void toastWithCat(Context context, CharSequence msg, boolean need) {
		Toast toast = new Toast(context);
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 由layout文件创建一个View对象
		View layout = inflater.inflate(R.layout.ui_toast, null);

		// 设置layout到Toast中
		toast.setView(layout);

		// 然后在布局中引入仍旧用TextView,注意ID是系统默认就有的
		TextView tv1 = (TextView) layout.findViewById(android.R.id.message);
		tv1.setText(msg);
		// 居中显示
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * The returned toast is not yet shown, so callers must call show(). No gravity is set, so it
	 * appears at the platform's default position.
	 */
	public static Toast makeText(Context context, CharSequence msg) {
		Toast toast = new Toast(context);
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 由layout文件创建一个View对象
		View layout = inflater.inflate(R.layout.ui_toast, null);

		// 设置layout到Toast中
		toast.setView(layout);

		// 然后在布局中引入仍旧用TextView,注意ID是系统默认就有的
		TextView tv1 = (TextView) layout.findViewById(android.R.id.message);
		tv1.setText(msg);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
