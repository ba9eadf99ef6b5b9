/*
 * Shows the drug categories and opens the drug list of the one that is tapped. A loading dialog is
 * shown, "Tools/drugTypeList" is posted with no parameters, and the dialog is dismissed on both
 * success and failure. The response's newsList is bound directly to the adapter. A tap launches
 * DrugListFragment with the category's id and name.
 */
package com.beldarel.eyesapp.fragment.tools;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.DrugTypeAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DrugTypeEntity;
import com.beldarel.eyesapp.entity.DrugTypeListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.List;

public class DrugTypeListFragment extends BaseFragment {

    @ViewInject(R.id.drug_type_lv)
    private ListView lv;
    /**
     * Log tag built from the runtime class name.
     */
    private String Tag = getClass().getName();
    private DrugTypeAdapter adapter;
    List<DrugTypeEntity> list;

    @Override
    protected void initView() {
        super.initView();
        setTitleText("aaaaaa");
        lv.setVerticalScrollBarEnabled(true);


    }

    @Override
    protected void initData() {
        super.initData();

        // Shown before the request is sent; each callback dismisses it, so the dialog closes
        // whether the request succeeds or fails.
        isLoading().show();
        doPostNetwork();
    }


    @Override
    protected int setLayout() {
        return R.layout.fragment_drug_type;
    }

    private void doPostNetwork() {
        Log.e(Tag, "常用药品");
        RequestParams params = new RequestParams("UTF-8");
        Network.doPost("Tools/drugTypeList", params,
                new CallBack1<DrugTypeListEntity>() {

                    @Override
                    public void doSuccess(final DrugTypeListEntity entity) {
                        // The adapter wraps the response list itself, so a clicked position
                        // indexes that same list.
                        adapter = new DrugTypeAdapter(entity.newsList, mActivity);
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("className", DrugListFragment.class.getName());

                                // DrugListFragment sends this id as the "type" of its own request.
                                bundle.putString("id", entity.newsList.get(position).getId());
                                // The category name travels under "title" alongside the id.
                                bundle.putString("title", entity.newsList.get(position).getSpecialname());
                                SubPageActivity.launch(mActivity, bundle);
                            }
                        });
                        isLoading().dismiss();
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        WinToast.toast(mActivity, entity.getInfo());
                        // Dismissed after the toast, so a failed request does not leave the dialog
                        // open.
                        isLoading().dismiss();
                    }
                });
    }

}
