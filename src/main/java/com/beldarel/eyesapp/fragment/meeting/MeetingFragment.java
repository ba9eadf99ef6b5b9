/*
 * Meeting list screen with an image banner as a list header and rows loaded ten per page. initView
 * inflates the header, adds a filter button that opens MeetingSearchFragment, and wires
 * pull-to-refresh and load-more to the same request. initData creates the adapter and asks for
 * page 1. Every response goes through hadleData, which rebuilds the banner, replaces or extends
 * the rows, moves mPage on after a full page and reattaches the adapter. Tapping a row opens
 * InternationalConferenceFragment with that meeting's id and name.
 */
package com.beldarel.eyesapp.fragment.meeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.ImagePagerAdapter;
import com.beldarel.eyesapp.adapter.MeetingListAdapter;
import com.beldarel.eyesapp.entity.BannerEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MeetingItemData;
import com.beldarel.eyesapp.entity.MeetingListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议
 */
public class MeetingFragment extends BaseFragment {

    @ViewInject(R.id.metting_lv)
    private XListView lv;

    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh, and advances only after a
     * page of exactly ten rows.
     */
    private int mPage = 1;
    private ViewFlow banner;
    private LinearLayout hearderViewLayout;
    private MeetingListAdapter adapter;
    List<BannerEntity> bannerList = new ArrayList<>();
    /**
     * Banner picture URLs appended by initBanner; onResume checks whether any exist before
     * restarting the banner timer.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();
    private List<String> linkUrlArray = new ArrayList<String>();

    @Override
    protected int setLayout() {
        return R.layout.fragment_metting;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new MeetingListAdapter(mActivity);
        isLoading().show();
        doNetWork("Meeting/index", mPage);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("会议现场");
        hearderViewLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.viewflow_layout, null);
        banner = (ViewFlow) hearderViewLayout.findViewById(R.id.viewflow);
        // Added as a list header, so the banner scrolls with the rows instead of staying fixed.
        lv.addHeaderView(hearderViewLayout);

        setTitleRightBtnText("筛选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubPageActivity.launch(mActivity, MeetingSearchFragment.class.getName());
            }
        });
        // Load-more stays off until a full page arrives; hadleData turns it on or off after each
        // response.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page and reuses onLoadMore's request, so hadleData sees mPage
                // == 1 and clears the old rows.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("Meeting/index", mPage);
            }
        });
    }


    /**
     * The mPage parameter hides the field of the same name; the page number is posted as a string
     * form field.
     */
    private void doNetWork(String busType, int mPage) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("page", mPage + "");
        Network.doPost(busType, params, new CallBack1<MeetingListEntity>() {

            @Override
            public void doSuccess(MeetingListEntity bean) {
                // Pull indicators are stopped on both success and failure, so the list does not
                // stay in its refreshing state.
                onCompleted();
                hadleData(bean);
            }

            @Override
            public void doFailure(DataEntity data) {
                onCompleted();
                WinToast.toast(mActivity, data.getInfo());
                isLoading().dismiss();
            }
        });

    }

    private void onCompleted() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer restarts only once a banner has been loaded at least once.
        if (imgUrls.size() > 0 ){
            banner.startAutoFlowTimer();
        }
    }

    private void hadleData(MeetingListEntity bean) {
        // The banner is rebuilt from every response, later pages included.
        initBanner(bean.getBanner());
        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(bean.getList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // A page of exactly 10 rows means more may follow. From page 2 with 10 rows, start is 10,
        // mPage becomes 3 and load-more turns on. With 7 rows, mPage stays 2 and load-more turns
        // off.
        if (bean.getList() != null && bean.getList().size() == 10) {
            mPage++;
            lv.setPullLoadEnable(true);
        } else {
            lv.setPullLoadEnable(false);
        }
        // Setting the adapter again resets the scroll position, which is why setSelection jumps
        // back to start right after.
        lv.setAdapter(adapter);
        lv.setSelection(start); // 停留在原位置
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("className", InternationalConferenceFragment.class.getName());
                // Id and name are passed on as strings, read from the item at the clicked position
                // of the list's adapter.
                bundle.putString("id", ((MeetingItemData) parent.getAdapter().getItem(position)).getId());
                bundle.putString("name", ((MeetingItemData) parent.getAdapter().getItem(position)).getName());
                SubPageActivity.launch(mActivity, bundle);
            }
        });

        isLoading().dismiss();
    }

    private void initBanner(List<BannerEntity> bannerList) {

        // Each banner entry appends its picture and link to imgUrls and linkUrlArray; these lists
        // are added to, not replaced.
        for (int i = 0; i < bannerList.size(); i++) {
            imgUrls.add(bannerList.get(i).getPic().toString());
            linkUrlArray.add(bannerList.get(i).getUrl().toString());
        }
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, mActivity, bannerList).setInfiniteLoop(true);
        banner.setAdapter(imagePagerAdapter);
        banner.setmSideBuffer(bannerList.size()); // 实际图片张数
        banner.setTimeSpan(3000);
        // The start position is a multiple of the image count, so 4 images give 4000; the side
        // buffer above is set to that same count.
        banner.setSelection(bannerList.size() * 1000); // 设置初始位置
        banner.startAutoFlowTimer(); // 启动自动播放

    }


}
