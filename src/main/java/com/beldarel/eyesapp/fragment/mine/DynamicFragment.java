/*
 * Lists the activity items of the user whose id arrives as the object_id argument. initData posts
 * page 1 with that id to /User/myDynamic. The shared callback rebuilds the adapter from each live
 * or cached response and shows the no-data text when the list is empty or the request fails. A
 * click routes by the item's type: types 1, 2, 6 and 7 open the news detail page through
 * SubPageActivity, and types 3, 4 and 5 start LectureDetailsFragment with a detail endpoint.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.DynamicAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DynamicEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.views.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的动态
 */

public class DynamicFragment extends BaseFragment {
    private String Tag = getClass().getName();
    @ViewInject(R.id.lv)
    private NoScrollListView Lv;
    private DynamicAdapter adapter;
    /**
     * Read from the arguments in initData and sent with every request.
     */
    private String objectId;

    /**
     * objectId goes into the fragment arguments, so a fragment the system recreates reads it back.
     */
    public static DynamicFragment newInstance(String object_id) {
        DynamicFragment dynamicFragment = new DynamicFragment();
        Bundle args = new Bundle();
        // initData reads this same key back.
        args.putString("object_id", object_id);
        dynamicFragment.setArguments(args);
        return dynamicFragment;
    }

    private int mPage = 1;
    @ViewInject(R.id.noData)
    private TextView myEmpty;

    @Override
    protected int setLayout() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initData() {
        super.initData();
        // Needs arguments, as newInstance sets them; with none, getArguments() returns null and
        // this line throws.
        objectId = getArguments().getString("object_id");
        // mPage is still 1 here, so the first page is requested.
        doNetWork("/User/myDynamic", mPage);
    }

    @Override
    protected void initView() {
        super.initView();

        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read through the clicked list's adapter at the clicked position.
                String type = ((DynamicEntity.Dynamic)parent.getAdapter().getItem(position)).getType();
                String itemId = ((DynamicEntity.Dynamic)parent.getAdapter().getItem(position)).getId();

                // These four types go to the news detail page, which receives the type as "class".
                if (type.equals("1") || type.equals("2") || type.equals("6") || type.equals("7")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", NewsDetailFragment.class.getName());
                    bundle.putString("id", itemId);
                    bundle.putString("img", ((DynamicEntity.Dynamic)parent.getAdapter().getItem(position)).getPicurl());
                    bundle.putString("class", type);
                    SubPageActivity.launch(mActivity, bundle);
                } else {
                    // Types 3, 4 and 5 share this intent and differ only in networkUrl; any other
                    // type builds the intent but starts nothing.
                    Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                    intent.putExtra("img", ((DynamicEntity.Dynamic)parent.getAdapter().getItem(position)).getPicurl());
                    intent.putExtra("title", ((DynamicEntity.Dynamic)parent.getAdapter().getItem(position)).getTitle());

                    switch (type) {
                        case "3":
                            intent.putExtra("id", itemId);
                            intent.putExtra("networkUrl", "Operation/detail");
                            startActivity(intent);
                            break;
                        case "4":
                            intent.putExtra("id", itemId);
                            intent.putExtra("networkUrl", "Lecture/detail");
                            startActivity(intent);
                            break;
                        case "5":
                            intent.putExtra("id", itemId);
                            intent.putExtra("networkUrl", "Article/articleDetail");
                            startActivity(intent);
                            break;
                    }

                }
            }
        });

    }

    private void doNetWork(String networkUrl, int page) {
        RequestParams params = new RequestParams("UTF-8");
        // Sent as a decimal string.
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("object_id",objectId);

        // callBack is a field set at construction, so it exists before initData first calls this
        // method.
        Network.doPost(networkUrl, params, callBack);
    }

    private CallBack1<DynamicEntity> callBack = new CallBack1<DynamicEntity>() {
        @Override
        public void doSuccess(DynamicEntity entity) {
            // Each response builds a new adapter, so rows are replaced rather than appended.
            // A response without a list counts as an empty one.
            List<DynamicEntity.Dynamic> news = entity.getNewsList() == null
                    ? new ArrayList<DynamicEntity.Dynamic>() : entity.getNewsList();
            adapter=new DynamicAdapter(mActivity,news);
            Lv.setAdapter(adapter);

            // An empty list shows the no-data text as the list's empty view.
            if (news.size()==0){
                myEmpty.setText("暂无数据");
                Lv.setEmptyView(myEmpty);
            }

        }

        @Override
        public void doFailure(DataEntity entity) {
            // The no-data text becomes the empty view, which shows only while the list has no
            // rows.
            myEmpty.setText("暂无数据");
            Lv.setEmptyView(myEmpty);
        }

        @Override
        public void doCache(DynamicEntity entity) {
            // A cached response takes the same path as a live one. Each rebuilds the adapter, so
            // the later one is what stays on screen.
            doSuccess(entity);
        }
    };
}
