/*
 * Registers a new account in two server steps: the send button requests a verification code for
 * the typed mobile number, and the confirm button submits the number, the MD5 digest of the
 * password, the code and the locally stored "fields" value. Each button is disabled while its
 * request is pending and re-enabled on failure or network error. After a code is sent, the
 * 60-second timer keeps the send button disabled until it finishes. A successful registration
 * saves the mobile and hashed password, opens UserSelectFragment with the returned user id and
 * finishes the hosting activity.
 */
package com.beldarel.eyesapp.fragment.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.RegisterEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

/**
 * 注冊
 * 
 */
public class RegisterFragment extends BaseFragment {
	/**
	 * 密码显示或隐藏
	 */
	private boolean isShwoPsw = true;
	@ViewInject(R.id.phone_num)
	private EditText phoneNum;
	@ViewInject(R.id.register_password)
	private EditText passWord;
	@ViewInject(R.id.register_code)
	private EditText code;
	@ViewInject(R.id.register_confirm)
	private TextView comfirm;
	@ViewInject(R.id.register_send)
	private TextView sendCode;
	@ViewInject(R.id.login_visibility)
	private ImageView showPsw;
	@ViewInject(R.id.deal)
	private TextView deal;
	@Override
	protected int setLayout() {
		return R.layout.fragement_register;
	}

	@Override
	protected void initView() {
		setTitleText("注册账号");
		super.initView();
	}



	// 开始倒计时为60秒
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		// Runs every 1000 ms of the 60000 ms countdown; integer division floors the remaining
		// time, so 59999 ms shows as "59秒", and the gray background marks the button as waiting.
		public void onTick(long millisUntilFinished) {
			sendCode.setText(millisUntilFinished / 1000 + "秒");
			sendCode.setBackgroundResource(R.color.register_btn_gray);
		}

		// After a successful send, this is the only place the send button is re-enabled; it is
		// relabelled for a repeat request and turned blue again.
		public void onFinish() {
			sendCode.setEnabled(true);
			sendCode.setText("重新获取");
			sendCode.setBackgroundResource(R.color.register_btn_blue);
		}
	};

	@Override
	protected void initData() {
		super.initData();
	}

	/**
	 * 点击密码显示
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_visibility)
	private void clickShowPsw(View view) {
		// isShwoPsw starts true, so the first tap takes the else branch and masks the password
		// with the closed-eye icon; the flag then flips, and the next tap reveals the text.
		if (!isShwoPsw) {
			// 显示密码
			showPsw.setImageResource(R.drawable.zhengyan);
			passWord.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			// 隐藏密码
			showPsw.setImageResource(R.drawable.biyan);
			passWord.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		isShwoPsw = !isShwoPsw;
		passWord.postInvalidate();
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = passWord.getText();
		// The cast is guarded because Selection.setSelection needs a Spannable; the cursor goes to
		// the text length, i.e. after the last character.
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	/**
	 * 注册协议
	 * 
	 * @param view
	 */
	@OnClick(R.id.deal)
	private void clickDeal(View view){
		Bundle bundle=new Bundle();
		// Opens the agreement page in DrugDetailsFragment inside SubPageActivity, passing the page
		// address under the "url" key.
		bundle.putString("url", "http://service.example//Feedback/deal");
		bundle.putString("className", DrugDetailsFragment.class.getName());
		SubPageActivity.launch(mActivity, bundle);		
	}
	/**
	 * 点击注册
	 * 
	 * @param voew
	 */
	@OnClick(R.id.register_confirm)
	private void clickConfirm(View voew) {
		// Only the password is checked before submitting; the phone number and code are sent as
		// typed, and any server error comes back through doFailure.
		if (!Utils.isPasswordNO(passWord.getText().toString())) {
			WinToast.makeText(mActivity, "请输入6-20位的密码（字母数字）").show();
			return;
		}
		// Blocks repeat submissions until the failure or network-error callback makes it clickable
		// again; on success the activity finishes instead.
		comfirm.setClickable(false);
		doPostNetwork_submit(phoneNum.getText().toString(), passWord.getText()
				.toString(), code.getText().toString());
	}

	/**
	 * 获取验证码
	 * 
	 * @param voew
	 */
	@OnClick(R.id.register_send)
	private void getCode(View voew) {
		String mobile = phoneNum.getText().toString();
		// An empty number and one rejected by Utils.isMobileNO show the same prompt, and both
		// return before the button is disabled.
		if (mobile.equals("")) {
			WinToast.makeText(mActivity, "请输入正确的手机号").show();
			return;
		} else {
			if (!Utils.isMobileNO(mobile)) {
				WinToast.makeText(mActivity, "请输入正确的手机号").show();
				return;
			}
		}
		// Disabled before the request so repeated taps do not send several code requests;
		// doFailure, onNetError or the timer's onFinish re-enables it.
		sendCode.setEnabled(false);
		doPostNetwork(mobile);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 */
	private void doPostNetwork(String mobile) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("mobile", mobile);
		// Registration sends type "1"; the password-recovery screen sends "2" to the same
		// endpoint.
		params.addBodyParameter("type", "1");
		Network.doPost("User/getCode", params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity entity) {
				// The countdown starts only after the server confirms, so the 60 seconds are
				// counted from a code that was actually sent.
				timer.start();
				WinToast.toast(mActivity, "验证码已发送");
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
				sendCode.setEnabled(true);
			}

			@Override
			public void onNetError() {
				// super.onNetError() keeps CallBack1's default network-error handling before the
				// button is restored.
				super.onNetError();
				sendCode.setEnabled(true);
			}

		});
	}
	
	/**
	 * 点击注册
	 * 
	 * @param num
	 */
	private void doPostNetwork_submit(final String num,
			final String password, String verifyCode) {
		RequestParams params = new RequestParams("UTF-8");
		// Only the MD5 digest of the password is sent, and the same digest is what gets saved
		// locally on success.
		final String mdpw = MD5Util.getMD5String(password);
		params.addBodyParameter("mobile", num);
		params.addBodyParameter("password", mdpw);
		params.addBodyParameter("verifycode", verifyCode);
		// Sends the stored "fields" value, or an empty string when none has been saved.
		params.addBodyParameter("fields", SharedPreUtils.getString("fields", "")); // 提交专业领域
		Network.doPost("User/register", params, new CallBack1<RegisterEntity>() {

			@Override
			public void doSuccess(RegisterEntity entity) {
				// Stores the hashed password, not the plain text, next to the mobile number.
				SharedPreUtils.putString("mobile", num);
				SharedPreUtils.putString("password", mdpw);
				WinToast.toast(mActivity, "注册成功");
				Bundle bundle = new Bundle();
				// UserSelectFragment receives the server-assigned user id through the bundle;
				// finishing the activity afterwards closes the register screen behind it.
				bundle.putString("className", UserSelectFragment.class.getName());
				bundle.putString("userId", entity.getUserid());
				SubPageActivity.launch(mActivity, bundle);
				mActivity.finish();
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
				// Lets the user correct the form and submit again.
				comfirm.setClickable(true);
			}

			@Override
			public void onNetError() {
				super.onNetError();
				comfirm.setClickable(true);
			}
		});

	}
	


}
