/*
 * Shows a paged list of rows from the "Case/myInvite" endpoint for the stored user id, in an
 * XListView with pull-to-refresh and load-more. initData and both list callbacks send requests
 * through doNetWork, and one shared callBack passes every result to hadleData. The mPage field is
 * state shared by these paths: a refresh resets it to 1, and hadleData advances it only after a
 * full page of 10 rows arrives. Tapping a row opens NewsDetailFragment through SubPageActivity,
 * passing the row's id and type.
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
import com.beldarel.eyesapp.adapter.ReleaseAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.ReleaseListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

public class InviteMeFragment extends BaseFragment{

    @ViewInject(R.id.information_lv)
    private XListView Lv;
    @ViewInject(R.id.noData)
    private TextView myEmpty;
    private ReleaseAdapter adapter;
    private String lm = "xwsd";
    private String itemId;

    /**
     * Next page to request. It starts at 1, and only hadleData advances it, after a full page, so
     * a short page leaves it pointing at the same page.
     */
    private int mPage = 1;
    @Override
    protected int setLayout() {
        return R.layout.fragment_information;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new ReleaseAdapter(mActivity);
        isLoading().dismiss();
        mPage = 1;
        myEmpty.setText("正在加载……");
        // The empty view shows the loading text until a reply arrives, and doFailure swaps that
        // text when the server reports no data.
        Lv.setEmptyView(myEmpty);
        doNetWork("Case/myInvite", mPage);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("邀请我的");
        // Load-more stays off until hadleData sees a full page of 10 rows.
        Lv.setPullLoadEnable(false);
        Lv.setPullRefreshEnable(true);
        Lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets to page 1 and then reuses the load-more request, so hadleData
                // clears the adapter before it adds the new rows.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("Case/myInvite", mPage);
            }
        });
    }

    private void doNetWork(String url, int page){
        RequestParams params = new RequestParams("UTF-8");
        // The page number is sent as a decimal string, so page 2 is sent as "2".
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        Network.doPost(url, params, callBack);
    }

    private void onCompleted() {
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    /**
     * One callback serves every request, and doCache routes cached results through doSuccess, so
     * cached data and live data follow the same path.
     */
    private CallBack1 callBack = new CallBack1<ReleaseListEntity>() {
        @Override
        public void doSuccess(ReleaseListEntity entity) {
            onCompleted();
            hadleData(entity);
            isLoading().dismiss();
        }

        @Override
        public void doFailure(DataEntity entity) {
            // Only the exact info text 无数据 switches the empty view to its no-data text; any other
            // failure shows the info in a toast and stops the refresh and load-more animations.
            if (entity.getInfo().equals("无数据")) {
                myEmpty.setText("暂无数据");
                Lv.setEmptyView(myEmpty);
                isLoading().dismiss();
            }else {
                WinToast.toast(mActivity,entity.getInfo());
                onCompleted();
                isLoading().dismiss();
            }
        }

        @Override
        public void doCache(ReleaseListEntity entity) {
            doSuccess(entity);
        }
    };

    private void hadleData(ReleaseListEntity entity) {
        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(entity.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Example: on page 2 with 10 rows returned, start is 10, mPage becomes 3 and load-more
        // stays on; with 7 rows, start is still 10, mPage stays 2 and load-more turns off.
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {//读取数据成功，且数据量=10条，才满足累加条件
            mPage++;
            Lv.setPullLoadEnable(true);
        } else {//默认每一页要读取10条数据，否则不能累加
            Lv.setPullLoadEnable(false);
        }
        // The adapter is set again after every page, which resets the scroll position, so
        // setSelection(start) moves the list to the first row of the new page instead of the top.
        Lv.setAdapter(adapter);
        Lv.setSelection(start);
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("className", NewsDetailFragment.class.getName());
                // Rows are read back through the clicked view's own adapter and cast to
                // ReleaseListEntity.ReleaseEntity; their id and type go out as "id" and "class".
                bundle.putString("id", ((ReleaseListEntity.ReleaseEntity)adapterView.getAdapter().getItem(position)).getId());
                bundle.putString("class",((ReleaseListEntity.ReleaseEntity)adapterView.getAdapter().getItem(position)).getType());
                SubPageActivity.launch(mActivity,bundle);
            }
        });
        isLoading().dismiss();
    }
}
