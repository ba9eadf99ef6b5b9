/*
 * Login screen: it checks the agreement box, then the password format, then that the phone is not
 * empty. It then disables the confirm button, shows a loading indicator and posts the phone with
 * an MD5 hash of the password. On success it stores the profile fields in shared preferences and
 * records an analytics sign-in. It then either prompts for profile completion (auth "-1" or "-2"),
 * opens PersonalFragment when the toPersonal argument is set, or opens MainActivity. Failure and
 * network errors re-enable the button and hide the loading indicator. Other handlers toggle
 * password visibility, open the two agreement pages, move to registration or password retrieval,
 * and show a guest dialog.
 */
package com.beldarel.eyesapp.fragment.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.MainActivity;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.WebViewActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.CustomDialog;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 *
 */
public class LoginFragment extends BaseFragment {

	/**
	 * isShwoPsw tracks whether the password is visible, isShowBar comes from newInstance,
	 * toPersonal from the arguments, and isAgree mirrors the agreement radio button.
	 */
	private boolean isShwoPsw, isShowBar, toPersonal, isAgree;
	
	@ViewInject(R.id.login_phone)
	private EditText phoneNum;
	@ViewInject(R.id.login_password)
	private EditText password;

	@ViewInject(R.id.login_confirm)
	private TextView confirm;
	@ViewInject(R.id.login_register)
	private TextView register;
	@ViewInject(R.id.login_forget)
	private TextView forget;

	@ViewInject(R.id.login_visibility)
	private ImageView showPsw;

	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;
	
	@ViewInject(R.id.login_agree)
	private RadioButton radioButton;


	@ViewInject(R.id.login_agree_1)
	private TextView agree1;
	@ViewInject(R.id.login_agree_2)
	private TextView agree2;
	
	/**
	 * The flag is set on the instance itself; initView makes the action bar visible only when it
	 * is true and otherwise leaves the layout's visibility unchanged.
	 */
	public static LoginFragment newInstance(boolean isShowBar) {
		LoginFragment fragment = new LoginFragment();
		fragment.isShowBar = isShowBar;
		return fragment;
	}

	@Override
	protected int setLayout() {
		return R.layout.fragement_login;
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("账号登录");
		if (isShowBar) {
			actionBar.setVisibility(View.VISIBLE);
		}
		
		
		// clickConfirm refuses to submit until this listener has set isAgree to true.
		radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}
		});
		
	}

	@Override
	protected void initData() {
		super.initData();
		// 获得Bundle对象
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key reads as false, so by default a successful login goes to MainActivity.
			toPersonal = bundle.getBoolean("toPersonal");
		}
	}

	@OnClick(R.id.login_visibility)
	private void clickShowPsw(View view) {

		// The branch reads the state before the toggle: when the password is hidden it becomes
		// plain text and the open-eye image is shown.
		if (!isShwoPsw) { // 当前为不显式密码，点击之后变成显式密码
			showPsw.setImageResource(R.drawable.zhengyan);
			password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			showPsw.setImageResource(R.drawable.biyan);
			password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// Flipped only after the new transformation is applied, so the flag always describes what
		// is shown now.
		isShwoPsw = !isShwoPsw;
		password.postInvalidate();
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = password.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	@OnClick(R.id.login_experience)
	private void clickExperience(View view){
		
		showExperienceDlg();
		
	}
	
	@OnClick(R.id.login_agree_1)
	private void clickAgree1(View view){
		
		// Opens the first agreement page in WebViewActivity, which reads the address from the
		// "url" extra.
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		intent.putExtra("url", "http://app.example/eye_yszc");
		startActivity(intent);
		
	}
	
	@OnClick(R.id.login_agree_2)
	private void clickAgree2(View view){
		
		// Same as clickAgree1, but for the second agreement page.
		Intent intent = new Intent(getContext(), WebViewActivity.class);
		intent.putExtra("url", "http://app.example/eye_ysqx");
		startActivity(intent);
		
	}
	
	
	
	@OnClick(R.id.login_confirm)
	private void clickConfirm(View view) {
		
		// Agreement is checked first, so no input errors appear until the box is ticked.
		if(isAgree==false){
			WinToast.makeText(mActivity, "请您同意用户协议和隐私协议").show();
			return;
		}
		String phone = phoneNum.getText().toString();
		String pwd = password.getText().toString();
		
		// Password is checked before the phone, and the phone check only rejects empty input; an
		// empty phone with a valid password gets the phone message.
		if (!Utils.isPasswordNO(pwd)) {
			WinToast.makeText(mActivity, "请输入6-20位的密码（字母数字）").show();
			return;
		}

		if (phone.equals("")) {
			WinToast.makeText(mActivity, "请输入正确的手机号").show();
			return;
		}

		// Disabled to stop double submission; doFailure and onNetError enable it again, while
		// success finishes the activity.
		confirm.setClickable(false);
		
		isLoading().show();

		doPostNetwork_submit(phone, pwd);

	}

	@OnClick(R.id.login_forget)
	private void clickForget(View view) {
		SubPageActivity.launch(mActivity, RetrievePasswordFragment.class.getName());
	}

	@OnClick(R.id.login_register)
	private void clickRegister(View view) {
		SubPageActivity.launch(mActivity, RegisterFragment.class.getName());
		// Registration closes the login activity, but password retrieval does not, so back returns
		// here only from retrieval.
		mActivity.finish();
	}
	

	/**
	 * 提交服务器，核实用户信息
	 */
	private void doPostNetwork_submit(String phone, String pwd) {

		RequestParams params = new RequestParams("UTF-8");

		params.addBodyParameter("username", phone);
		// Only the MD5 hash of the password goes into the request.
		params.addBodyParameter("password", MD5Util.getMD5String(pwd));

		Network.doPost("User/login", params, new CallBack1<UserInfoEntity>() {

			@Override
			public void doSuccess(UserInfoEntity entity) {

				// 将用户的信息存储起来

				SharedPreUtils preUtils = new SharedPreUtils(mActivity);

				preUtils.putStringData("userId", entity.getUserid());
				preUtils.putStringData("mobile", entity.getMobile());
				preUtils.putString("user_face_url", entity.getUserfaceurl());
				preUtils.putString("user_hospital", entity.getUnit());
				preUtils.putString("user_title", entity.getDuty());
				preUtils.putString("user_name", entity.getRealname());
				preUtils.putString("user_auth", entity.getAuth());

				WinToast.toast(mActivity, "登陆成功");

				MobclickAgent.onProfileSignIn(entity.getUserid());

				// For auth "-1" or "-2" the loading indicator stays up until the dialog's "知道了"
				// button dismisses it.
				if (entity.getAuth().equals("-1") || entity.getAuth().equals("-2")) {
					showDlg();
				} else {
					if (toPersonal) {
						SubPageActivity.launch(mActivity, PersonalFragment.class.getName());
						mActivity.finish();
						// The loading indicator is dismissed after finish() is requested, while
						// the fragment can still reach it.
						isLoading().dismiss();

					} else {
						Intent intent = new Intent(mActivity, MainActivity.class);
						startActivity(intent);
						mActivity.finish();
						isLoading().dismiss();
					}
				}
			}

			@Override
			public void doFailure(DataEntity entity) {

				WinToast.toast(mActivity, entity.getInfo());
				confirm.setClickable(true);
				isLoading().dismiss();
			}

			@Override
			public void onNetError() {
				// The superclass handles the default net-error response first, then the button and
				// loading state are restored as in doFailure.
				super.onNetError();
				confirm.setClickable(true);
				isLoading().dismiss();
			}
		});

	}

	/**
	 * Profile-completion prompt: "马上完善" opens AuthenticateFragment and closes the login activity,
	 * and "知道了" goes straight to MainActivity.
	 */
	private void showDlg() {
		final CustomDialog.Builder build = new CustomDialog.Builder(mActivity);
		build.setMessage("为了保证四万眼科医师交流的纯洁性，请先完善个人信息");
		build.setTitle("温馨提示");
		build.setPositiveButton("马上完善", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				SubPageActivity.launch(mActivity, AuthenticateFragment.class.getName());
				dialog.dismiss();
				mActivity.finish();
			}
		});
		build.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
				mActivity.finish();
				isLoading().dismiss();
				dialog.dismiss();
			}
		});
		build.create().show();
	}

	/**
	 * Guest prompt: "马上注册" opens registration, and "知道了" enters MainActivity without signing in.
	 */
	private void showExperienceDlg() {
		final CustomDialog.Builder build = new CustomDialog.Builder(mActivity);
		build.setMessage("国际眼科时讯是专业的眼科医师社区，未注册用户无法享受免费浏览所有资源的权限哦！马上去注册吧！");
		build.setTitle("温馨提示");
		build.setPositiveButton("马上注册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				SubPageActivity.launch(mActivity, RegisterFragment.class.getName());
				dialog.dismiss();
				mActivity.finish();
			}
		});
		build.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mActivity, MainActivity.class);
				startActivity(intent);
				mActivity.finish();
				isLoading().dismiss();
				dialog.dismiss();
			}
		});
		build.create().show();
	}
}
