/*
 * Role selection screen reached with a user id in its arguments. Tapping the doctor image
 * highlights it, hands userId to AuthenticateFragment on a new SubPageActivity page, then closes
 * this activity. Tapping the other image highlights that choice and logs in again with the mobile
 * and password kept in SharedPreUtils. On success the returned profile is stored and MainActivity
 * opens; on failure the server message is shown.
 */
package com.beldarel.eyesapp.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.MainActivity;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户选择 选择是否是正规的 步骤
 */
public class UserSelectFragment extends BaseFragment {

    @ViewInject(R.id.select_doctor_iv)
    private ImageView doctor;
    @ViewInject(R.id.select_doctor_tv)
    private TextView doctor_tv;
    @ViewInject(R.id.select_other_iv)
    private ImageView other;
    @ViewInject(R.id.select_other_tv)
    private TextView other_tv;

    private boolean isDoctor = false;
    private boolean isOther = false;
    /**
     * Taken from the "userId" argument in initData. It stays null when there are no arguments or
     * no such key, and is forwarded unchanged to the authentication page.
     */
    private String userId;

    @Override
    protected int setLayout() {
        return R.layout.fragment_user_select;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("角色选择");
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if(bundle != null){
            userId = bundle.getString("userId");
        }
    }

    @OnClick(R.id.select_doctor_iv)
    private void onClickDoctor(View v) {
        // The highlight swap runs only while isDoctor is false; the navigation below runs on every
        // tap.
        if(!isDoctor){
            doctor.setImageResource(R.drawable.yisheng);
            doctor_tv.setTextColor(getResources().getColor(R.color.text_blue));
            other.setImageResource(R.drawable.qita);
            other_tv.setTextColor(getResources().getColor(R.color.actionbar_title));
            isDoctor = !isDoctor;
            isOther = !isOther;
        }
        // The new page receives the AuthenticateFragment class name, the user id, and isFirst as
        // the string "true" rather than a boolean.
        Bundle bundle = new Bundle();
        bundle.putString("className", AuthenticateFragment.class.getName());
        bundle.putString("userId",userId);
        bundle.putString("isFirst","true");
        SubPageActivity.launch(mActivity, bundle);
        // Finishing removes the role screen from the back stack, so pressing back on the new page
        // does not return to it.
        mActivity.finish();
    }

    @OnClick(R.id.select_other_iv)
    private void onClickOther(View v) {
        if (!isOther) {
            other.setImageResource(R.drawable.qitalanse);
            other_tv.setTextColor(getResources().getColor(R.color.text_blue));
            doctor.setImageResource(R.drawable.yishenghuise);
            doctor_tv.setTextColor(getResources().getColor(R.color.actionbar_title));
            isDoctor = !isDoctor;
            isOther = !isOther;
        }

        // The credentials come from stored preferences, not from any field on this screen.
        doPostNetwork_submit(SharedPreUtils.getString("mobile"), SharedPreUtils.getString("password"));
    }

    private void doPostNetwork_submit(String phone, String pass) {
        // Posts username and password as UTF-8 form fields to User/login. The typed callback gets
        // a UserInfoEntity on success, or a DataEntity carrying the message on failure.
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("username", phone);
        params.addBodyParameter("password", pass);

        Network.doPost("User/login", params, new CallBack1<UserInfoEntity>() {
            @Override
            public void doSuccess(UserInfoEntity data) {

                // userId and mobile are written with putStringData and the other profile fields
                // with putString, each under its own key, before the main screen opens.
                SharedPreUtils share = new SharedPreUtils(mActivity);
                share.putStringData("userId", data.getUserid());
                share.putStringData("mobile", data.getMobile());
                share.putString("user_face_url", data.getUserfaceurl());
                share.putString("user_hospital", data.getUnit());
                share.putString("user_title", data.getDuty());
                share.putString("user_name", data.getRealname());
                share.putString("user_auth", data.getAuth());

                WinToast.toast(mActivity, "登陆成功");
                // Reports the sign-in to Umeng analytics under the returned user id.
                MobclickAgent.onProfileSignIn(data.getUserid());
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
                mActivity.finish();
            }

            @Override
            public void doFailure(DataEntity data) {
                WinToast.toast(mActivity, data.getInfo());
                // Dismisses the loading dialog obtained from isLoading(); the highlighted choice
                // is left as it is.
                isLoading().dismiss();
            }
        });
    }
}
