package com.beldarel.eyesapp.fragment.mine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.ReleaseAdapter;
import com.beldarel.eyesapp.entity.CollectionListEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.ReleaseListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.swiperefresh.RefreshLayout;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenu;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuCreator;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuItem;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuListView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已发布的新闻
 *
 */

public class MyReleaseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    @ViewInject(R.id.swipe_container)
    private RefreshLayout swipeLayout;
    @ViewInject(R.id.listView)
    private SwipeMenuListView listView;
    @ViewInject(R.id.noData)
    private TextView myEmpty;
    private ReleaseAdapter adapter;
    /**
     * Next page to request, starting at 1. It advances only after a full page of 10 arrives, and
     * a pull-down refresh or a delete resets it to 1.
     */
    private int mPage = 1;

    //加个list 方便删除
    private List<ReleaseListEntity.ReleaseEntity> list = new ArrayList<ReleaseListEntity.ReleaseEntity>();

    @Override
    protected int setLayout() {
        return R.layout.fragment_my_release;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的发布");
        setListener();

    }

    @Override
    protected void initData() {
        super.initData();
        //显示加载提示
        myEmpty.setText("正在加载……");
        listView.setEmptyView(myEmpty);

        doNetWork();

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes list, which holds the entries of every page shown. The menu
                // index is ignored because the menu has a single item.
                deleteNetWork(list.get(position).getId(), position);
            }
        });

    }

    /**
     * 删除操作
     *
     * @param caseId   caseId
     * @param position position
     */
    private void deleteNetWork(String caseId, final int position) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("case_id", caseId);
        // On success the list is requested again from the first page, then the existing adapter
        // is notified.
        Network.doPost("Case/delete", params, new CallBack1<CollectionListEntity>() {
            @Override
            public void doSuccess(CollectionListEntity entity) {
                mPage = 1;
                doNetWork();
                WinToast.toast(mActivity, "删除成功");
                refresh();
            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.getInfo());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setListener() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
    }

    /**
     * 上拉加载数据的回调
     */
    @Override
    public void onLoad() {
        doNetWork();
    }

    /**
     * 下拉刷新的回调
     */
    @Override
    public void onRefresh() {
        // The indicators are cleared as soon as the request is sent, not when it returns. The list
        // is requested again from the first page.
        mPage = 1;
        doNetWork();
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoading(false);
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * dp to px
     */
    private int dp2px(int dp) {
        // Example: 90 dp at density 2.0 gives 180 px, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * 发送请求获取数据
     */
    private void doNetWork() {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("page", "" + mPage);
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        Network.doPost("Case/myCase", params, new CallBack1<ReleaseListEntity>() {
            @Override
            public void doSuccess(ReleaseListEntity entity) {
                onCompleted();
                hadleData(entity);
            }

            @Override
            public void doFailure(DataEntity entity) {
                // The "无数据" message or error code 100 counts as an empty result. It is shown as
                // empty-view text instead of a toast.
                if (entity.getInfo().equals("无数据") || entity.getError_code() == 100) {
                    //没有数据的时候提示用户
                    Log.e("------------", "::" + entity.getError_code());
                    myEmpty.setText("暂无数据");
                    listView.setEmptyView(myEmpty);
                    // A later page without data leaves the rows already shown.
                    if (mPage == 1) {
                        listView.setAdapter(new ReleaseAdapter(mActivity));
                    }
                } else {
                    WinToast.toast(mActivity, entity.getInfo());
                    onCompleted();
                }
            }
        });

    }

    /**
     * 数据处理
     *
     * @param entity Entity
     */

    private void hadleData(ReleaseListEntity entity) {
        // A new adapter is set on every response, over list: clearData empties it only for page 1,
        // and each later page is added to the rows already loaded.
        //加list 为了删除的时候方便定位
        adapter = new ReleaseAdapter(mActivity, list);
        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(entity.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Exactly 10 entries means more may follow, so mPage advances and pull-up loading stays
        // enabled. Fewer entries, or null, ends loading.
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {
            mPage++;
            swipeLayout.setLoading(true);
        } else {
            swipeLayout.setLoading(false);
        }

        listView.setAdapter(adapter);
        // Scrolls to the first row of the page just loaded, full or short: row 0 after the first
        // page, row 10 after the second.
        listView.setSelection(start);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("status", ((ReleaseListEntity.ReleaseEntity) parent.getAdapter().getItem(position)).getStatus());
                //状态为2时跳到病例Fragment
                if (((ReleaseListEntity.ReleaseEntity) parent.getAdapter().getItem(position)).getStatus().equals("2")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", BasicInformationFragment.class.getName());
                    SubPageActivity.launch(mActivity, bundle);
                    mActivity.finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", NewsDetailFragment.class.getName());
                    bundle.putString("id", ((ReleaseListEntity.ReleaseEntity) parent.getAdapter().getItem(position)).getId());
                    bundle.putString("class", "7");
                    SubPageActivity.launch(mActivity, bundle);
                }


            }
        });
    }

    private void onCompleted() {
        // Only the pull-down indicator is cleared; the loading state is set in hadleData.
        swipeLayout.setRefreshing(false);
    }
}
