/*
 * Paged article list filtered by lm, year and special id, created through newInstance rather than
 * arguments. The first load and each pull post to Article/articleList, and hadleData replaces or
 * extends the rows ten at a time, moving mPage on after a full page. The empty view shows a
 * loading text, which changes to a no-data text when the server answers with error code 100. A tap
 * routes on the item's type: 1, 2, 6 and 7 open NewsDetailFragment in SubPageActivity, while 3, 4
 * and 5 start LectureDetailsFragment with a type-specific detail endpoint.
 */
package com.beldarel.eyesapp.fragment.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.xListView.XListView;

/**
 * 会议现场文章列表
 */
public class MeetingPlaceFragment extends BaseFragment {

    @ViewInject(R.id.meeting_place_lv)
    private XListView lv;
    private String lm;
    /**
     * id and year default to empty strings, and newInstance keeps those defaults when given null,
     * so they post as empty values. lm has no default.
     */
    private String id = "";
    private String year = "";
    private int mPage = 1;
    private HotListAdapter hotListAdapter;
    @ViewInject(R.id.noData)
    private TextView myEmpty;

    /**
     * The fields are set directly on the new instance, not through a Bundle.
     */
    public static MeetingPlaceFragment newInstance(String lm, String id, String year) {
        MeetingPlaceFragment fragment = new MeetingPlaceFragment();
        fragment.lm = lm;
        if (id != null) {
            fragment.id = id;
        }
        if (year != null) {
            fragment.year = year;
        }
        return fragment;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_meeting_place;
    }

    @Override
    protected void initView() {
        super.initView();

        // Load-more stays off until a full page of ten rows has arrived.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page and reuses the load-more request, so hadleData clears
                // the old rows.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                doNetWork("Article/articleList", lm, year, mPage, id);

            }
        });


    }

    @Override
    protected void initData() {
        super.initData();
        hotListAdapter = new HotListAdapter(mActivity);
        // The placeholder shows while the first request runs; doFailure may replace its text.
        myEmpty.setText("正在加载...");
        lv.setEmptyView(myEmpty);
        doNetWork("Article/articleList", lm, year, mPage, id);
    }

    /**
     * The parameters hide the fields of the same names; specialid is posted under the key
     * specialId.
     */
    private void doNetWork(String busType, String lm, String year, int mPage, String specialid) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("lm", lm);
        params.addBodyParameter("year", year);
        params.addBodyParameter("page", mPage + "");
        params.addBodyParameter("specialId", specialid);
        Network.doPost(busType, params, new CallBack1<XWSDListEntity>() {
            @Override
            public void doSuccess(XWSDListEntity bean) {
                onCompleted();
                hadleData(bean);
            }

            @Override
            public void doFailure(DataEntity data) {
                onCompleted();
                isLoading().dismiss();
                // Only error code 100 switches the empty text to no-data; any other failure leaves
                // the loading text in place.
                if (data.getError_code() == 100) {
                    myEmpty.setText("暂无数据");
                    lv.setEmptyView(myEmpty);
                }
            }
        });
    }

    private void onCompleted() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    private void hadleData(XWSDListEntity bean) {
        // 第一页时清空原有数据
        if (mPage == 1) {
            hotListAdapter.clearData();
        }
        hotListAdapter.addList(bean.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Ten rows means more may exist. From page 1 with 10 rows, start is 0, mPage becomes 2 and
        // load-more turns on. With 4 rows, mPage stays 1 and load-more turns off.
        if (bean.getNewsList() != null && bean.getNewsList().size() == 10) {
            mPage++;
            lv.setPullLoadEnable(true);
        } else {
            lv.setPullLoadEnable(false);
        }
        // Reattaching the adapter resets scrolling, so setSelection moves back to the first row of
        // the page just loaded.
        lv.setAdapter(hotListAdapter);
        lv.setSelection(start); // 停留在原位置

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Type and id come from the clicked item, and type is compared as a string.
                String type = ((XWSDEntity) parent.getAdapter().getItem(position)).getType();
                String newsId = ((XWSDEntity) parent.getAdapter().getItem(position)).getId();
                // Types 1, 2, 6 and 7 open the news detail page and also pass the type along under
                // the key class.
                if (type.equals("1") || type.equals("2") || type.equals("6") || type.equals("7") ) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", NewsDetailFragment.class.getName());
                    bundle.putString("id", newsId);
                    bundle.putString("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
                    bundle.putString("class", type);
                    SubPageActivity.launch(mActivity, bundle);

                } else {
                    // The other types share one Intent carrying the picture URL and title; the
                    // switch adds the id and the endpoint.
                    Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                    intent.putExtra("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
                    intent.putExtra("title", ((XWSDEntity) parent.getAdapter().getItem(position)).getTitle());

                    // Type 3 uses Operation/detail, 4 uses Lecture/detail and 5 uses
                    // Article/articleDetail. Any other type builds the Intent but starts nothing.
                    switch (type) {
                        case "3":
                            intent.putExtra("id", newsId);
                            intent.putExtra("networkUrl", "Operation/detail");
                            startActivity(intent);
                            break;
                        case "4":
                            intent.putExtra("id", newsId);
                            intent.putExtra("networkUrl", "Lecture/detail");
                            startActivity(intent);
                            break;
                        case "5":
                            intent.putExtra("id", newsId);
                            intent.putExtra("networkUrl", "Article/articleDetail");
                            startActivity(intent);

                            break;

                    }
                }
            }
        });
        // Dismisses the loading dialog once the list and its click handler are set.
        isLoading().dismiss();
    }


}
