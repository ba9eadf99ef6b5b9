/*
 * Lists the drugs of one category and opens a detail page for the one that is tapped. The "id"
 * argument is posted as the "type" parameter to "Tools/drugList". The full name, short name and
 * company of each entry in the response are copied into list for the adapter. A tap launches
 * DrugDetailsFragment through SubPageActivity with type 1 and the tapped entry's id, so the detail
 * page uses its drug-detail request.
 */
package com.beldarel.eyesapp.fragment.tools;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.DurgListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DrugListEntity;
import com.beldarel.eyesapp.entity.DrugListItemEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

public class DrugListFragment extends BaseFragment {
    @ViewInject(R.id.usual_lv)
    private ListView lv;
    private DurgListAdapter adapter;
    /**
     * Filled in the same order as the response's newsList, starting empty, so a list position is
     * also an index into newsList.
     */
    private List<DrugListItemEntity> list;
    private String title;

    @Override
    protected void initData() {
        super.initData();
        list = new ArrayList<DrugListItemEntity>();
        Bundle bundle = getArguments();
        // The arguments must be present; the category id set by DrugTypeListFragment becomes the
        // request's type.
        doPostNetwork(bundle.getString("id"));

    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_usual_mecicines;
    }

    private void doPostNetwork(String type) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("type", type);
        Network.doPost("Tools/drugList", params,
                new CallBack1<DrugListEntity>() {

                    @Override
                    public void doSuccess(final DrugListEntity entity) {
                        // Only three fields are copied; the id is not, which is why the click
                        // handler reads the id from the response instead of from list.
                        for (int i = 0; i < entity.getNewsList().size(); i++) {

                            DrugListItemEntity itementity = new DrugListItemEntity();
                            itementity.setFull_name(entity.getNewsList().get(i)
                                    .getFull_name());
                            itementity.setShort_name(entity.getNewsList().get(i)
                                    .getShort_name());
                            itementity.setCompany(entity.getNewsList().get(i)
                                    .getCompany());
                            list.add(itementity);
                        }
                        // A new adapter is bound on every success, so the ListView always shows
                        // exactly the copied entries.
                        adapter = new DurgListAdapter(mActivity, list);
                        lv.setAdapter(adapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int pos, long id) {

                                Bundle bundle = new Bundle();
                                bundle.putString("className", DrugDetailsFragment.class
                                        .getName());
                                // Type 1 makes DrugDetailsFragment fetch from "Tools/drugDetail"
                                // instead of the lecture endpoint.
                                bundle.putInt("type", 1);
                                // pos indexes the response list directly; this matches the row
                                // shown because list was built from it in order.
                                bundle.putString("id", entity.getNewsList().get(pos)
                                        .getId());
                                SubPageActivity.launch(mActivity, bundle);
                            }

                        });
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        // On failure the list stays empty and the server's info text is shown.
                        WinToast.toast(mActivity, entity.getInfo());
                    }
                });

    }
}
