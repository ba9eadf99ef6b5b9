/*
 * Lists photography items ten per page from /Photo/shootList in a pull-to-refresh XListView. mPage
 * starts at 1 and refresh resets it; hadleData clears on page 1, appends, and advances mPage only
 * after a full page. A tapped row opens NewsDetailFragment with class "8", which makes it fetch
 * /Photo/shootDetail for the row's id.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.photoAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PhotographyListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

/**
 * 摄影角落
 */

public class PhotoFragment extends BaseFragment {

    @ViewInject(R.id.information_lv)
    private XListView Lv;
    private String Tag = getClass().getName();
    private photoAdapter adapter;
    private String itemId;
    /**
     * Next page to request; initData and refresh reset it to 1, and only hadleData raises it.
     */
    private int mPage = 1;

    @Override
    protected int setLayout() {
        return R.layout.fragment_information;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new photoAdapter(mActivity);
        isLoading().show();
        mPage = 1;
        doNetWork("/Photo/shootList", mPage);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("摄影角落");
        Lv.setPullLoadEnable(false);
        Lv.setPullRefreshEnable(true);
        Lv.setDividerHeight(0);
        Lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting first makes hadleData clear the old rows when the answer arrives.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("/Photo/shootList", mPage);
            }
        });
    }

    private void doNetWork(String ifname,int mPage) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("page", "" + mPage);
        Log.e("page",""+mPage);
        Network.doPost(ifname, params, callBack);
    }

    private CallBack1 callBack = new CallBack1<PhotographyListEntity>() {
        @Override
        public void doSuccess(PhotographyListEntity entity) {
            onCompleted();
            hadleData(entity);
        }

        @Override
        public void doFailure(DataEntity entity) {
            WinToast.toast(mActivity, entity.getInfo());
            onCompleted();
            isLoading().dismiss();
        }

        @Override
        public void doCache(PhotographyListEntity entity) {
            doSuccess(entity);
        }
    };

    private void onCompleted() {
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    private void hadleData(PhotographyListEntity entity) {
        if (mPage == 1) {
            adapter.clearData();
        }
        adapter.addList(entity.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Exactly 10 rows means another page may follow; a null or shorter list turns load-more
        // off.
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {
            mPage++;
            Lv.setPullLoadEnable(true);
        } else {
            Lv.setPullLoadEnable(false);
        }
        Lv.setAdapter(adapter);
        // Scrolls to the first row of the page just added, e.g. row 10 after a second page.
        Lv.setSelection(start);

        // Replaced on each load; the tapped row is read from the adapter by position.
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("className", NewsDetailFragment.class.getName());
                bundle.putString("id", ((PhotographyListEntity.PhotographyEntity) parent.getAdapter().getItem(position)).getId());
                bundle.putString("img",((PhotographyListEntity.PhotographyEntity) parent.getAdapter().getItem(position)).getPicurl());
                // "8" is the class NewsDetailFragment maps to /Photo/shootDetail, and the row's
                // image becomes its share image.
                bundle.putString("class", "8");
                SubPageActivity.launch(mActivity, bundle);
            }
        });
        // Closes the loading indicator opened in initData.
        isLoading().dismiss();
    }
}
