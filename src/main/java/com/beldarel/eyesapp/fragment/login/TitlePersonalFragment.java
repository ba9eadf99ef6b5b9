/*
 * Shows the job-title list fetched from the server in a non-paging XListView and returns the
 * tapped title's name to the screen that opened it. initData reads "selected" and "class" from the
 * arguments and posts "selected" to the server. The success callback creates the adapter and
 * installs the click handler, so taps do nothing before the list arrives. A tap passes the name to
 * AuthenticateFragment when "class" is "authenticate", otherwise to PersonalCenterFragment, and
 * finishes the activity.
 */
package com.beldarel.eyesapp.fragment.login;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.MeetingSearchSpecialAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.SpecialEntity;
import com.beldarel.eyesapp.entity.SpecialListentity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalCenterFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

import java.util.List;

/**
 * 用户注册：职称选择
 */
public class TitlePersonalFragment extends BaseFragment {


	/**
	 * 列表数据
	 */
	List<SpecialEntity> typeList;
	/**
	 * listView适配器
	 */
	private MeetingSearchSpecialAdapter adapter;

	@ViewInject(R.id.information_lv)
	private XListView lv;
	/**
	 * Both stay "" without arguments; Bundle.getString returns null for a missing key, so either
	 * can become null when the arguments lack it.
	 */
	private String selected = "";
	private String className = "";

	@Override
	protected int setLayout() {
		return R.layout.fragment_information;
	}

	@Override
	protected void initData() {
		super.initData();

		Bundle bundle = getArguments();
		if (bundle != null) {
			selected = bundle.getString("selected");
			className = bundle.getString("class");
		}

		doListPost(selected);
	}

	@Override
	protected void initView() {
		setTitleText("职称");
		super.initView();
		// Pull-to-refresh and load-more are both turned off because the list is loaded once.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
	}

	// 职称的数据
	private void doListPost(String selected) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("selected", selected);
		Network.doPost("Meeting/dutyList", params,
				new CallBack1<SpecialListentity>() {

					@Override
					public void doSuccess(SpecialListentity entity) {
						// 设置职称数据
						adapter = new MeetingSearchSpecialAdapter(entity
								.getList(), mActivity, 2);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A null className falls through to PersonalCenterFragment; the
								// tapped item is read through parent.getAdapter() and cast to
								// SpecialEntity.
								if(TitlePersonalFragment.this.className!=null&& TitlePersonalFragment.this.className.equals("authenticate")){
									AuthenticateFragment.SetTitleData(((SpecialEntity) parent.getAdapter().getItem(position)).getName());
								}else
								PersonalCenterFragment.SetTitleData(((SpecialEntity) parent.getAdapter().getItem(position)).getName());
								// Finishing closes the picker after a single choice.
								mActivity.finish();

							}
						});

					}

					@Override
					public void doFailure(DataEntity entity) {
						// Only a toast is shown; no adapter or click handler is installed, so the
						// list stays empty.
						WinToast.toast(mActivity, entity.getInfo());						
						
					}
				});
	}
}
