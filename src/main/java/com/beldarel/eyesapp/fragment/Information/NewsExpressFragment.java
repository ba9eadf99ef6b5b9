/*
 * Lists short news items of one column, keyed by lm, ten per page from Article/shortList in a
 * pull-to-refresh XListView. initData and the refresh and load-more listeners all call doNetWork
 * with the field mPage. One shared callback feeds both fresh and cached answers into hadleData,
 * which appends rows and advances mPage only after a full page. It also routes a tap on a row to a
 * detail screen chosen by the row's type.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

/**
 * 新闻速递
 */

public class NewsExpressFragment extends BaseFragment {

    @ViewInject(R.id.information_lv)
    private XListView Lv;
    private String Tag = getClass().getName();
    private HotListAdapter hotListAdapter;
    private String itemId;
    /**
     * Column sent with every request; it is "xwsd" unless newInstance sets another.
     */
    private String lm = "xwsd";
    /**
     * Next page to request, starting at 1. Refresh and initData reset it; hadleData advances it.
     */
    private int mPage = 1;

    public static NewsExpressFragment newInstance(String lm) {
        NewsExpressFragment fragment = new NewsExpressFragment();
        fragment.lm = lm;
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_information;
    }

    @Override
    protected void initData() {
        super.initData();
        hotListAdapter = new HotListAdapter(mActivity);
        isLoading().show();
        mPage = 1;
        doNetWork("Article/shortList", lm, mPage);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("新闻速递");
        Lv.setPullLoadEnable(false);
        Lv.setPullRefreshEnable(true);
        Lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses onLoadMore after resetting the page, so hadleData sees mPage 1
                // and clears the old rows.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("Article/shortList", lm, mPage);
            }
        });
    }

    /**
     * The lm and mPage parameters hide the fields of the same names; the values passed in are the
     * ones sent, as text.
     */
    private void doNetWork(String ifname, String lm, int mPage) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("lm", lm);
        params.addBodyParameter("page", "" + mPage);
        Log.e("page", "" + mPage);
        Network.doPost(ifname, params, callBack);
    }

    private CallBack1 callBack = new CallBack1<XWSDListEntity>() {
        @Override
        public void doSuccess(XWSDListEntity entity) {
            onCompleted();
            hadleData(entity);
        }

        @Override
        public void doFailure(DataEntity entity) {
            WinToast.toast(mActivity, entity.getInfo());
            onCompleted();
            isLoading().dismiss();
        }

        // A cached answer is handled exactly like a fresh one.
        @Override
        public void doCache(XWSDListEntity entity) {
            doSuccess(entity);
        }
    };

    private void onCompleted() {
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    private void hadleData(XWSDListEntity entity) {
        // Only page 1 clears the adapter; later pages append to it.
        if (mPage == 1) {
            hotListAdapter.clearData();
        }
        hotListAdapter.addList(entity.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // A page counts as full only with exactly 10 rows. A null or shorter list turns load-more
        // off; for example, 7 rows ends paging at the current page.
        if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {
            mPage++;
            Lv.setPullLoadEnable(true);
        } else {
            Lv.setPullLoadEnable(false);
        }
        Lv.setAdapter(hotListAdapter);
        // The list scrolls to the first row of the page just loaded, full or short: row 10 after
        // the second page, row 0 after the first.
        Lv.setSelection(start);

        // The listener is replaced on each load; it reads the tapped row from the adapter by
        // position.
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String className_;
                className_ = ((XWSDEntity) parent.getAdapter().getItem(position)).getType();
                String mId = ((XWSDEntity) parent.getAdapter().getItem(position)).getId();
                // Types "1", "2", "6" and "7" open NewsDetailFragment with the row's id and image.
                // The type is passed as "class" so it picks the matching endpoint.
                if(className_.equals("1")||className_.equals("2")||className_.equals("6")||className_.equals("7")){
                    Bundle bundle = new Bundle();
                    bundle.putString("className", NewsDetailFragment.class.getName());
                    bundle.putString("id", mId);
                    bundle.putString("img", ((XWSDEntity)parent.getAdapter().getItem(position)).getPicurl());
                    bundle.putString("class",className_);
                    SubPageActivity.launch(mActivity, bundle);
                }else{
                    Intent intent = new Intent(mActivity,LectureDetailsFragment.class);
                    intent.putExtra("img", ((XWSDEntity)parent.getAdapter().getItem(position)).getPicurl());
                    intent.putExtra("title", ((XWSDEntity)parent.getAdapter().getItem(position)).getTitle());
                    // Types "3", "4" and "5" add the id and a detail endpoint to the intent and
                    // start it; any other type matches no case, so the tap opens nothing.
                    switch (className_){
                        case "3":
                            intent.putExtra("id",mId);
                            intent.putExtra("networkUrl", "Operation/detail");
                            startActivity(intent);
                            break;
                        case "4":
                            intent.putExtra("id",mId);
                            intent.putExtra("networkUrl", "Lecture/detail");
                            startActivity(intent);
                            break;
                        case "5":
                            intent.putExtra("id",mId);
                            intent.putExtra("networkUrl", "Article/articleDetail");
                            startActivity(intent);
                            break;
                    }
                }

            }
        });
        // The loading indicator shown in initData is dismissed once rows are in place.
        isLoading().dismiss();
    }
}
