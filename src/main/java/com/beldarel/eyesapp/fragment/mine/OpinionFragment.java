/*
 * Sends the user's feedback text to the server. A click on the commit view reads the text; blank
 * input only shows a prompt, otherwise the text goes with the stored user id to "Feedback/add".
 * Success thanks the user and closes the hosting activity, while failure shows the server's
 * message and keeps the screen open.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;

/**
 * 意见反馈
 *
 */

public class OpinionFragment extends BaseFragment {

    @ViewInject(R.id.opinion_et)
    private EditText opinion;
    @ViewInject(R.id.opinion_commit)
    private TextView commit;

    @Override
    protected void initView() {
        super.initView();
        setTitleText("意见反馈");
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Bound to the commit view through the xUtils annotation, so no listener is set in initView.
     */
    @OnClick(R.id.opinion_commit)
    private void commit(View view) {
        String content = opinion.getText().toString();
        if (!Utils.isBlank(content)) {
            doPostNetwork_submit(content);
        } else {
            WinToast.makeText(mActivity, "请输入您的宝贵意见！").show();
        }
    }

    private void doPostNetwork_submit(String content) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
        params.addBodyParameter("content", content);
        // The response body is never read on success; a successful callback is what triggers the
        // thanks and the close.
        Network.doPost("Feedback/add", params, new CallBack1<UserInfoEntity>() {
            @Override
            public void doSuccess(UserInfoEntity entity) {
                WinToast.toast(mActivity, "感谢您的提出的宝贵意见！");
                mActivity.finish();
            }

            @Override
            public void doFailure(DataEntity entity) {
                // The typed text stays in the field, so the user can submit it again.
                WinToast.toast(mActivity, entity.getInfo());
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_opinion;
    }
}
