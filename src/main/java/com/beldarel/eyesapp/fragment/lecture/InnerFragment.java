/*
 * Shows the lecture items of one type. The typeid and title come from the fragment arguments, and
 * Lecture/innerList is posted once with an empty page. The response is copied into XWSDEntity rows
 * for a DialogueAdapter. Tapping a row opens DrugDetailsFragment through SubPageActivity with the
 * row's id and type 2. No paging or refresh listener is set here, so the list comes from that
 * single request.
 */
package com.beldarel.eyesapp.fragment.lecture;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.DialogueAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

public class InnerFragment extends BaseFragment {
	@ViewInject(R.id.metting_lv)
	private XListView Lv;

	@ViewInject(R.id.metting_title)
	private ImageView title;

	/**
	 * Both stay empty when no arguments were given, so the title is blank and typeid is posted
	 * empty.
	 */
	private String id = "";
	private String titleName = "";

	private DialogueAdapter adapter;


	@Override
	protected int setLayout() {
		return R.layout.fragment_metting;
	}
    @Override
    protected void initView() {
        super.initView();
        // The image header of the shared layout is hidden; the title text set in initData is shown
        // instead.
        title.setVisibility(View.GONE);
    }
	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getString("typeid");
			titleName = bundle.getString("titleName");
		}
		setTitleText(titleName);
		doPostNetwork_submit(id);
	}

	/**
	 * 采访记录
	 */
	private void doPostNetwork_submit(final String id) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("page", "");
		params.addBodyParameter("typeid", id);
		Network.doPost("Lecture/innerList", params, new CallBack1<XWSDListEntity> () {
					@Override
					public void doSuccess(final XWSDListEntity entity) {

						List<XWSDEntity> list = new ArrayList<XWSDEntity>();
						// A new adapter is built on each success, on the empty list that the loop
						// below fills before the adapter is set on the list view.
						adapter = new DialogueAdapter(
								list, mActivity);

						// Every item is copied into a new XWSDEntity in the same order.
						for (int i = 0; i < entity.getNewsList()            .size(); i++) {
							XWSDEntity FDEntity = new XWSDEntity();
							// Hits is already text on both sides; the concatenation only turns a missing value
							// into "null".
							FDEntity.setHits(entity.getNewsList().get(i).getHits()
									+ "");
							FDEntity.setTime(entity.getNewsList().get(i).getTime());
							FDEntity.setTitle(entity.getNewsList().get(i).getTitle());
							FDEntity.setId(entity.getNewsList().get(i).getId());
							FDEntity.setPicurl(entity.getNewsList().get(i).getPicurl());
							list.add(FDEntity);
						}
						Lv.setAdapter(adapter);
						// Called after setAdapter, so the list already holds this response's rows.
						setListViewHeightBasedOnChildren(Lv);
						Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								Bundle mBundle = new Bundle();
								mBundle.putString("className",DrugDetailsFragment.class.getName());
								// The id is read from the adapter item at the tapped position and
								// sent with type 2 and the detail page's class name.
								mBundle.putString("id",((XWSDEntity) parent.getAdapter().getItem(position)).getId());
								mBundle.putInt("type", 2);
								SubPageActivity.launch(mActivity, mBundle);
							}
						});
					}

					@Override
					public void doFailure(DataEntity entity) {
						WinToast.toast(mActivity, entity.getInfo());
					}
				});
	}
}
