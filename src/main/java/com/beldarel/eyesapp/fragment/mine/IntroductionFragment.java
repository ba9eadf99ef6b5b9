/*
 * Shows the profile of the user given as the object_id argument: name, sex, bio and a list of that
 * user's items. initData posts the stored userId and object_id to /User/homePage. On success the
 * text views are filled, the list field is swapped for the response's list, a new HotListAdapter
 * shows it, and an empty list brings up the no-data text. A click routes by the item's type the
 * same way as in DynamicFragment: types 1, 2, 6 and 7 open the news detail page, and types 3, 4
 * and 5 start LectureDetailsFragment with a detail endpoint. A failed request leaves the page as
 * it was.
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
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.IntroductionEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class IntroductionFragment extends BaseFragment {
    @ViewInject(R.id.userbio)
    private TextView userbio;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.sex)
    private TextView sex;
    @ViewInject(R.id.lv)
    protected NoScrollListView lv;
    private HotListAdapter hotListAdapter;

    /**
     * Starts empty and is replaced, not filled, by each successful response.
     */
    private List<XWSDEntity> list = new ArrayList<>();

    /**
     * Returns the field itself, so callers see whichever list the last response set.
     */
    public List<XWSDEntity> getList() {
        return list;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_introduction;
    }

    private String objectId;

    /**
     * objectId goes into the arguments, so a fragment the system recreates reads it back.
     */
    public static IntroductionFragment newInstance(String object_id){
        IntroductionFragment introductionFragment = new IntroductionFragment();
        Bundle args = new Bundle();
        // initData reads this same key back.
        args.putString("object_id", object_id);
        introductionFragment.setArguments(args);
        return introductionFragment;
    }
    @Override
    protected void initData() {
        super.initData();
        // Needs arguments, as newInstance sets them.
        objectId = getArguments().getString("object_id");
        doNetwork();
    }

    @ViewInject(R.id.noData)
    private TextView myEmpty;
    private void doNetwork() {
        RequestParams requestParams = new RequestParams("UTF-8");
        // uid is the stored user; object_id is the user whose page is shown.
        requestParams.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        requestParams.addBodyParameter("object_id",objectId);
        Network.doPost("/User/homePage", requestParams, new CallBack1<IntroductionEntity>() {

            @Override
            public void doSuccess(final IntroductionEntity entity) {
                name.setText(entity.getRealname());
                sex.setText(entity.getUsersex());
                userbio.setText(entity.getUserbio());
                // The field now points at the response's list, or an empty one when the response
                // has none.
                list = entity.getNewsList() == null ? new ArrayList<XWSDEntity>() : entity.getNewsList();
                // A new adapter is built each time, so a second response replaces the rows rather
                // than adding to them.
                hotListAdapter = new HotListAdapter(mActivity, list);
                lv.setAdapter(hotListAdapter);

                // The no-data text is the list's empty view, shown only while the list has no
                // rows.
                if (list.size() == 0) {
                    myEmpty.setText("暂无数据");
                    lv.setEmptyView(myEmpty);
                }

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows are read from the response list by position, the same list the
                        // adapter holds when it is non-null. When it is null, the adapter gets an
                        // empty list and no row can be clicked.
                        String type = entity.getNewsList().get(position).getType();
                        String itemId = entity.getNewsList().get(position).getId();
                        String imgPic = entity.getNewsList().get(position).getPicurl();
                        String title = entity.getNewsList().get(position).getTitle();

                        // These four types go to the news detail page, which receives the type as
                        // "class".
                        if (type.equals("1") || type.equals("2") || type.equals("6") || type.equals("7")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("className", NewsDetailFragment.class.getName());
                            bundle.putString("id", itemId);
                            bundle.putString("img", imgPic);
                            bundle.putString("class", type);
                            SubPageActivity.launch(mActivity, bundle);
                        } else {
                            // Types 3, 4 and 5 share this intent and differ only in networkUrl;
                            // any other type starts nothing.
                            Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                            intent.putExtra("img", imgPic);
                            intent.putExtra("title", title);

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

            @Override
            public void doFailure(DataEntity entity) {

            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

    }
}
