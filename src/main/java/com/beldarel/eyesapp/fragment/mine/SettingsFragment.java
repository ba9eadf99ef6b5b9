/*
 * Settings page whose rows open the password change page, show a cache-cleared toast, or log out.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.analytics.MobclickAgent;

public class SettingsFragment extends BaseFragment {
	
	
	@Override
	protected void initView() {
		super.initView();
		setTitleText("设置");
	}
	
	@Override
	protected void initData() {
		super.initData();
		
	}
	
	@OnClick(R.id.modify_pwd_set)
	private void onClickModify(View v) {
		SubPageActivity.launch(mActivity, ModifyPasswordFragment.class.getName());
	}
	
	@OnClick(R.id.clear_set)
	private void onClickClear(View v) {
		WinToast.toast(mActivity, "已清理图片缓存");
	}
	
	@OnClick(R.id.submit)
	private void onClickExit(View v) {
		// Logout runs in order: the application logs out, the analytics profile is signed off, and
		// the activity result is set to 200.
		EYESApplication.getInstance().logout();
		WinToast.toast(mActivity, "已退出");
		MobclickAgent.onProfileSignOff();
		mActivity.setResult(200);
		// Reaches the profile page through the static instance set in PersonalFragment.initData
		// and calls its onDestroy before this activity finishes.
		PersonalFragment.instance.onDestroy();
		mActivity.finish();
	}
	
	@Override
	protected int setLayout() {
		return  R.layout.fragment_settings;
	}

}
