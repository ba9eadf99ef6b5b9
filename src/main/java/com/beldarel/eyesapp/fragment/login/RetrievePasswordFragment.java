/*
 * Resets a forgotten password with a verification code: the send button asks the server for a code
 * for the typed mobile number, and confirm submits the number, the MD5 digest of the new password
 * and the code. Unlike registration, the send button is disabled only after the server reports the
 * code sent, and the 60-second timer then re-enables it. A successful reset shows a toast and
 * finishes the hosting activity; failures only show a toast.
 */
package com.beldarel.eyesapp.fragment.login;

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
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

/**
 * 找回密码
 * 
 */
public class RetrievePasswordFragment extends BaseFragment {

	@ViewInject(R.id.send_code)
	private TextView send;
	@ViewInject(R.id.found_confirm)
	private TextView confirm;
	@ViewInject(R.id.found_num)
	private EditText num_et;
	@ViewInject(R.id.found_password)
	private EditText password_et;
	@ViewInject(R.id.found_code)
	private EditText code_et;
	@ViewInject(R.id.login_visibility)
	private ImageView showPsw;
	/**
	 * Holds the last number read from the input; getCode and onClickConfirm each overwrite it
	 * before use.
	 */
	String phoneNum;
	/**
	 * 密码显示或隐藏
	 */
	private boolean isShwoPsw = true;

	@Override
	protected int setLayout() {
		return R.layout.fragment_retrieve_password;
	}

	@Override
	protected void initView() {
		super.initView();
		 setTitleText("找回密码");
	}

	/**
	 * 点击密码显示
	 * 
	 * @param view
	 */
	@OnClick(R.id.login_visibility)
	private void clickShowPsw(View view) {
		// isShwoPsw starts true, so the first tap masks the password with the closed-eye icon;
		// each tap flips the flag after choosing the icon and transformation.
		if (!isShwoPsw) {
			// 显示密码
			showPsw.setImageResource(R.drawable.zhengyan);
			password_et.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			// 隐藏密码
			showPsw.setImageResource(R.drawable.biyan);
			password_et.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		isShwoPsw = !isShwoPsw;
		password_et.postInvalidate();
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = password_et.getText();
		// The cast is guarded because Selection.setSelection needs a Spannable; the cursor is
		// placed after the last character.
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		// Each one-second tick shows the remaining whole seconds, e.g. 45000 ms gives "45秒".
		public void onTick(long millisUntilFinished) {
			send.setText(millisUntilFinished / 1000 + "秒");
			send.setBackgroundResource(R.color.register_btn_gray);
		}

		// End of the 60-second countdown and the only place in this screen that re-enables the
		// send button.
		public void onFinish() {
			send.setEnabled(true);
			send.setText("重新获取");
			send.setBackgroundResource(R.color.register_btn_blue);
		}
	};

	@Override
	protected void initData() {
		super.initData();
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	@OnClick(R.id.send_code)
	private void getCode(View view) {
		phoneNum = num_et.getText().toString();
		// An empty number and an invalid one get different prompts; either way no request is made.
		if (phoneNum.equals("")) {
			WinToast.makeText(mActivity, "手机号不能为空").show();
			return;
		} else {
			if (!Utils.isMobileNO(phoneNum)) {
				WinToast.makeText(mActivity, "请输入正确的手机号").show();
				return;
			}
		}

		// The button stays enabled while this request is pending; it is disabled only in the
		// success callback.
		doPostNetwork(phoneNum);
	}

	/**
	 * 确认
	 * 
	 * @param view
	 */
	@OnClick(R.id.found_confirm)
	private void onClickConfirm(View view) {
		phoneNum = num_et.getText().toString();
		String codeNum = code_et.getText().toString();
		String password = password_et.getText().toString();
		// Only blankness is checked here, as decided by Utils.isBlank; no number or password
		// format check is made before submitting.
		if (Utils.isBlank(phoneNum) || Utils.isBlank(codeNum)||Utils.isBlank(password)) {
			WinToast.toast(mActivity, "请您将表格填写完整");
			return;
		}
		doPostNetwork_submit(phoneNum, password, codeNum);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 */
	private void doPostNetwork(String mobile) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("mobile", mobile);
		// Recovery sends type "2"; registration sends "1" to the same endpoint.
		params.addBodyParameter("type", "2");
		Network.doPost("User/getCode", params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity entity) {
				// The timer is started and the button disabled together, so the 60-second lock
				// begins only once the server confirms.
				timer.start();
				 send.setEnabled(false);
				WinToast.toast(mActivity, "验证码已发送");
			}

			@Override
			public void doFailure(DataEntity entity) {
				 // Shows a fixed message rather than the server's info and leaves the button
				 // enabled for another try.
				 WinToast.toast(mActivity, "验证码获取失败");
			}

		});
	}
	
	/**
	 * 确认找回密码
	 * 
	 * @param mobile
	 */
	private void doPostNetwork_submit(String mobile,String password,String verifyCode) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("mobile", mobile);
		// The new password is sent only as its MD5 digest, matching what registration submits.
		params.addBodyParameter("password", MD5Util.getMD5String(password));
		params.addBodyParameter("verifycode", verifyCode);
		
		Network.doPost("User/findPassword", params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity entity) {
				WinToast.toast(mActivity, "密码修改成功");
				// Finishing returns to the screen that opened this one.
				mActivity.finish();
			}

			@Override
			public void doFailure(DataEntity entity) {
				// The form keeps its contents so the user can correct it and confirm again.
				WinToast.toast(mActivity, entity.getInfo());
			}

		});

	}
}
