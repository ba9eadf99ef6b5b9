/*
 * Shows a paged list of fans from "/User/myFans", with pull-to-refresh and load-more on an
 * XListView. The target user comes from the "object_id" argument, falling back to the stored user
 * id, and each request carries that target together with the viewer's uid and the page number.
 * Requests pass through doNetWork and one shared callback into hadleData, which advances the
 * shared mPage only after a full page of 10 rows. Tapping a row opens PersonalDataFragment only
 * when the row's auth value is "0"; for any other row a toast appears.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.RecommendListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.entity.PersonalListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

/**
 * 我的粉丝
 */

public class MyFansFragment extends BaseFragment {
    @ViewInject(R.id.follow_lv)
    private XListView Lv;
    @ViewInject(R.id.noData)
    private TextView myEmpty;
    private RecommendListAdapter adapter;
    private String objectId;
    private int mPage = 1;
    @Override
    protected int setLayout() {
        return R.layout.fragment_follow;
    }

    @Override
    protected void initData() {
        // getArguments() must not be null here; Bundle.getString with a default returns the stored
        // user id when "object_id" is missing or null.
        objectId = getArguments().getString("object_id",SharedPreUtils.getString("userId"));
        adapter = new RecommendListAdapter(mActivity, this);
        // The loading indicator shown here is hidden in hadleData or doFailure, whichever ends the
        // request.
        isLoading().show();
        mPage = 1;
        doNetWork("/User/myFans", mPage);
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的粉丝");
        Lv.setPullLoadEnable(false);
        Lv.setPullRefreshEnable(true);
        Lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets to page 1 and then reuses the load-more request, so hadleData
                // clears the adapter first.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("/User/myFans", mPage);
            }
        });
    }

    private void doNetWork(String url, int page){
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        params.addBodyParameter("object_id", objectId);
        params.addBodyParameter("page", page + "");
        Network.doPost(url,params,callBack);
    }

    private void onCompleted() {
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    /**
     * One callback handles the replies to every request.
     */
    private CallBack1 callBack = new CallBack1<PersonalListEntity>() {
        @Override
        public void doSuccess(PersonalListEntity entity) {
            onCompleted();
            hadleData(entity);
        }

        @Override
        public void doFailure(DataEntity entity) {
            // Only error code 100 switches the empty view to its no-data text, and any other
            // failure shows the info in a toast; both branches then stop the refresh animations
            // and hide the loading indicator.
            if (entity.getError_code() == 100) {
                myEmpty.setText("暂无数据");
                Lv.setEmptyView(myEmpty);
            }else {
                WinToast.toast(mActivity,entity.getInfo());
            }
            onCompleted();
            isLoading().dismiss();
        }
    };

    private void hadleData(PersonalListEntity entity) {
        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(entity.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Example: page 1 with 10 rows gives start 0 and moves mPage to 2; page 2 with 4 rows
        // gives start 10, leaves mPage at 2 and turns load-more off, so after that only a refresh
        // loads more data.
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {//读取数据成功，且数据量=10条，才满足累加条件
            mPage++;
            Lv.setPullLoadEnable(true);
        } else {//默认每一页要读取10条数据，否则不能累加
            Lv.setPullLoadEnable(false);
        }
        Lv.setAdapter(adapter);
        Lv.setSelection(start);
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // auth is compared with "0" by calling equals on the row's value, so a row with a
                // null auth throws; for "0" the row's uid is sent on as object_id.
                if (((PersonalDataEntity)adapterView.getAdapter().getItem(position)).getAuth().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", PersonalDataFragment.class.getName());
                    bundle.putString("object_id", ((PersonalDataEntity)adapterView.getAdapter().getItem(position)).getUid());
                    SubPageActivity.launch(mActivity,bundle);
                }else {
                    WinToast.toast(mActivity,"此用户暂未开通个人主页！");
                }
            }
        });
        isLoading().dismiss();
    }
}
