/*
 * Lets the signed-in user change the password in two steps on one screen. The step field decides
 * which of two input panels initView shows. The confirm button either sends a hash of the old
 * password to "User/checkPass" or a hash of the new one to "User/updatePass", each together with
 * the stored user id. A successful check sets step to 2 and reruns initView to swap the panels,
 * and a successful update closes the host activity. Two eye icons switch each password field
 * between plain and masked text, each with its own flag.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

/**
 * 修改密码
 */

public class ModifyPasswordFragment extends BaseFragment {
    @ViewInject(R.id.password_old)
    private EditText psw_old;
    @ViewInject(R.id.password_new)
    private EditText psw_new;
    @ViewInject(R.id.modify_step_one)
    private LinearLayout step_one;
    @ViewInject(R.id.modify_step_two)
    private LinearLayout step_two;
    @ViewInject(R.id.login_visibility)
    private ImageView showPsw;
    @ViewInject(R.id.login_visibility_new)
    private ImageView showPswNew;
    /**
     * Stays 1 until the server accepts the old password, then becomes 2; initView and
     * onClickConfirm both branch on it.
     */
    private int step = 1;
    /**
     * For each flag, a tap while it is true masks the field and sets it to false, and a tap while
     * it is false shows plain text and sets it to true, so the first tap on either icon masks its
     * field.
     */
    private boolean isShowPswNew=true;//判断输入密码状态：显示/隐藏
    private boolean isShwoPsw=true;//判断输入密码状态：显示/隐藏
    @Override
    protected int setLayout() {
        return R.layout.fragment_modify_password;
    }



    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        setTitleText("修改密码");
        super.initView();
        // Only the values 1 and 2 change visibility; any other value leaves both panels as the
        // layout set them.
        if (step == 1) {
            step_one.setVisibility(View.VISIBLE);
            step_two.setVisibility(View.GONE);
        } else if (step == 2) {
            step_two.setVisibility(View.VISIBLE);
            step_one.setVisibility(View.GONE);
        }
    }

    /**
     * Reads both fields on every tap but validates only the one for the current step; blank input,
     * as Utils.isBlank judges it, shows a toast and sends no request.
     */
    @OnClick(R.id.modify_confirm)
    private void onClickConfirm(View v) {
        String oldPsw = psw_old.getText().toString();
        String newPsw = psw_new.getText().toString();
        if (step == 1) {
            if (Utils.isBlank(oldPsw)) {
                WinToast.toast(mActivity, "请填写您的原密码");
                return;
            }
            doNetworkStepOne(oldPsw);
        } else {
            if (Utils.isBlank(newPsw)) {
                WinToast.toast(mActivity, "请填写您的新密码");
                return;
            }
            doNetworkStepTwo(newPsw);
        }
    }

    /**
     * Sends the MD5Util hash of the typed old password, never the raw text. On success it moves to
     * step 2 by calling initView again, which also sets the title again and repeats
     * super.initView; on failure it shows the server's info and stays on step 1.
     */
    private void doNetworkStepOne(String password) {
        String userId = SharedPreUtils.getString("userId", "");
        String mobile = SharedPreUtils.getString("mobile", "");
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("password", MD5Util.getMD5String(password));
        params.addBodyParameter("userid", userId);
        Network.doPost("User/checkPass", params, new CallBack1<DataEntity>() {
            @Override
            public void doSuccess(DataEntity entity) {
                WinToast.toast(mActivity, "原密码正确");
                step = 2;
                initView();
            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.info);
            }
        });
    }

    /**
     * Sends the hashed new password with the same user id. Success shows a toast and finishes
     * mActivity, which ends the flow; failure shows the server's info and leaves step 2 open for
     * another try.
     */
    private void doNetworkStepTwo(String password) {
        String userId = SharedPreUtils.getString("userId", "");
        String mobile = SharedPreUtils.getString("mobile", "");
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("password", MD5Util.getMD5String(password));
        params.addBodyParameter("userid", userId);
        Network.doPost("User/updatePass", params, new CallBack1<DataEntity>() {
            @Override
            public void doSuccess(DataEntity entity) {
                WinToast.toast(mActivity, "修改成功");
                mActivity.finish();
            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.info);
            }
        });
    }

    //------------------显示/隐藏密码----------------------
    @OnClick(R.id.login_visibility)
    private void clickShowPsw(View view) {
        // A false flag means the field is masked now, so this branch reveals it with
        // HideReturnsTransformationMethod and the open-eye icon.
        if (!isShwoPsw) {
            showPsw.setImageResource(R.drawable.zhengyan);
            psw_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPsw.setImageResource(R.drawable.biyan);
            //隐藏密码
            psw_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isShwoPsw = !isShwoPsw;
        // Requests a redraw so the new transformation appears at once.
        psw_old.postInvalidate();
        //切换后光标跟随在文本的末尾
        CharSequence charSequence = psw_old.getText();
        // The instanceof check guards the cast; with the text "abc" the cursor is set to index 3,
        // after the last character.
        if(charSequence instanceof Spannable){
            Spannable spanText = (Spannable)charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }
    @OnClick(R.id.login_visibility_new)
    private void clickShowPswNew(View view) {
        // Mirrors clickShowPsw for the new-password field, using its own flag and icon, so
        // switching one field never affects the other.
        if (!isShowPswNew) {
            showPswNew.setImageResource(R.drawable.zhengyan);
            psw_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            showPswNew.setImageResource(R.drawable.biyan);
            //隐藏密码
            psw_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        isShowPswNew = !isShowPswNew;
        psw_new.postInvalidate();
        //切换后光标跟随在文本的末尾
        CharSequence charSequence = psw_new.getText();
        if(charSequence instanceof Spannable){
            Spannable spanText = (Spannable)charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
    }
}
