/*
 * Shows a paged list of the users followed by the user in object_id, falling back to the stored
 * userId. initData shows the loading dialog and posts page 1 to /User/myFocus; pull-to-refresh
 * resets mPage to 1, and pull-to-load posts the current mPage. hadleData adds or removes the vHead
 * header according to the response type, clears the rows on page 1, appends new rows, and advances
 * mPage only after a full page of 10. Clicking a user opens their personal page when auth is "0"
 * and shows a toast otherwise.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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

public class FollowFragment extends BaseFragment {
    @ViewInject(R.id.follow_lv)
    private XListView Lv;
    private RecommendListAdapter adapter;
    private String objectId;
    @Override
    protected int setLayout() {
        return R.layout.fragment_follow;
    }

    @Override
    protected void initData() {
        // The stored userId is used only when the arguments lack object_id; the arguments
        // themselves must be set.
        objectId = getArguments().getString("object_id", SharedPreUtils.getString("userId"));
        adapter = new RecommendListAdapter(mActivity, FollowFragment.this);
        // Dismissed at the end of hadleData or in doFailure.
        isLoading().show();
        mPage = 1;
        doNetWork("/User/myFocus", mPage);
        super.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private int mPage = 1;
    /**
     * Inflated in initView, which must run before the first response reaches hadleData.
     */
    View vHead;

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的关注");
        vHead = View.inflate(mActivity, R.layout.head_follow, null);
        // Load-more stays off until a full page arrives.
        Lv.setPullLoadEnable(false);
        Lv.setPullRefreshEnable(true);
        Lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("/User/myFocus", mPage);
            }
        });
    }


    private void doNetWork(String networkUrl, int page) {
        RequestParams params = new RequestParams("UTF-8");
        // uid is always the stored user; object_id is the user whose follows are listed.
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        params.addBodyParameter("object_id", objectId);
        params.addBodyParameter("page", page + "");

        Network.doPost(networkUrl, params, callBack);
    }

    private CallBack1<PersonalListEntity> callBack = new CallBack1<PersonalListEntity>() {
        @Override
        public void doSuccess(PersonalListEntity entity) {
            onCompleted();
            hadleData(entity);
        }

        @Override
        public void doFailure(DataEntity entity) {
            // Rows already shown stay as they are.
            WinToast.toast(mActivity, entity.getInfo());
            onCompleted();
            isLoading().dismiss();
        }
    };

    private void onCompleted() {
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    private void hadleData(PersonalListEntity entity) {
        // Adds vHead only while the list has exactly one header. The first type "2" response takes
        // the count from 1 to 2, so later ones skip this step.
        if (entity.getType().equals("2") && Lv.getHeaderViewsCount() == 1) {
            Lv.addHeaderView(vHead);
        }

        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(entity.getNewsList());

        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {
            mPage++;
            Lv.setPullLoadEnable(true);
        } else {
            Lv.setPullLoadEnable(false);
        }

        Lv.setAdapter(adapter);
        // Scrolls to the first row of the newest page, full or short: row 10 after page 2.
        Lv.setSelection(start);

        if (entity.getType().equals("1")) {
            // Type "1" takes vHead off again, and the adapter is then told to redraw.
            Lv.removeHeaderView(vHead);
            adapter.notifyDataSetChanged();
        }

        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows have no user.
                if (parent.getAdapter().getItem(position) == null) {
                    return;
                }
                // Only users with auth "0" have a page to open.
                if (((PersonalDataEntity) parent.getAdapter().getItem(position)).getAuth().equals("0")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", PersonalDataFragment.class.getName());
                    // The clicked user's uid becomes object_id for the personal page.
                    bundle.putString("object_id", ((PersonalDataEntity) parent.getAdapter().getItem(position)).getUid());
                    SubPageActivity.launch(mActivity, bundle);
                } else {
                    WinToast.toast(mActivity, "此用户暂未开通个人主页！");
                }
            }
        });

        isLoading().dismiss();
    }


}
