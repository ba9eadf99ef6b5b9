/*
 * Shows a paged list of meetings filtered by the year and specialId arguments. initData and every
 * pull post the filter and mPage to Meeting/meetingList, and the callback stops the pull
 * indicators before passing the response to hadleData. hadleData clears the rows on page 1 and
 * appends later pages. It moves mPage on only after a full page of 10, which also turns
 * pull-to-load on. Pull-to-refresh sets mPage back to 1 and then reuses the load-more request.
 */
package com.beldarel.eyesapp.fragment.meeting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MeetingListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MeetingItemData;
import com.beldarel.eyesapp.entity.MeetingListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

public class MeetingSearchResultFragment extends BaseFragment
{
	
	@ViewInject(R.id.metting_lv)
	private XListView lv;
	
	private MeetingListAdapter adapter;
	
	/**
	 * Empty unless initData finds them in the arguments, and sent as they are in every request.
	 */
	private String year = "";
	private String specialId = "";
	
	/**
	 * The next page to request, counted from 1.
	 */
	private int mPage=1;
	
	@Override
	protected int setLayout()
	{
		return R.layout.fragment_metting;
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		setTitleText("会议现场");
		setTitleRightBtnText("筛选", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SubPageActivity.launch(mActivity, MeetingSearchFragment.class.getName());
				// Finishing the host activity lets the filter page take this page's place rather
				// than open above it.
				getActivity().finish();
			}
		});
		// Load-more stays off until hadleData sees a full page.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(new XListView.IXListViewListener()
		{
			
			@Override
			public void onRefresh()
			{
				mPage=1;
				// Refresh shares the load-more request; with mPage at 1, hadleData replaces the
				// old rows instead of appending.
				onLoadMore();
			}
			
			@Override
			public void onLoadMore()
			{
				doNetWork("Meeting/meetingList", year, mPage, specialId);
			}
		});
	}
	
	@Override
	protected void initData()
	{
		super.initData();
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			year = bundle.getString("year", "");
			specialId = bundle.getString("specialId", "");
		}
		adapter = new MeetingListAdapter(mActivity);
		// The adapter is built first because hadleData uses it when the response arrives.
		doNetWork("Meeting/meetingList", year, mPage, specialId);
	}
	
	private void doNetWork(String networkUrl, String year,int page,String specialId)
	{
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("year", year);
		params.addBodyParameter("specialId", specialId);
		params.addBodyParameter("page", page+"");
		Network.doPost(networkUrl, params, new CallBack1<MeetingListEntity>()
		{
			@Override
			public void doSuccess(MeetingListEntity entity)
			{
				onCompleted();
				hadleData(entity);
			}
			
			@Override
			public void doFailure(DataEntity entity)
			{
				// Every failure stops the pull indicators. Only error code 100 also turns off
				// pull-to-load and shows the server message.
				onCompleted();
				if (entity.getError_code() == 100)
				{
					lv.setPullLoadEnable(false);
					WinToast.makeText(mActivity, entity.getInfo()).show();
				}
			}
		});
	}
	
	private void onCompleted()
	{
		lv.stopRefresh();
		lv.stopLoadMore();
	}
	
	private void hadleData(MeetingListEntity entity)
	{
		// Only page 1 replaces the rows.
		if(mPage==1){
			adapter.clearData();
		}
		adapter.addList(entity.getList());
		int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
		// Exactly 10 rows means more may follow. Page 1 with 10 rows sets mPage to 2 and enables
		// load-more, while 7 rows leaves mPage at 1 and turns load-more off.
		if(entity.list != null && entity.list.size() == 10){
			mPage++;
			lv.setPullLoadEnable(true);
		}else{
			lv.setPullLoadEnable(false);
		}
		lv.setAdapter(adapter);
		// Keeps the first row of the newest page in view, full or short: row 10 after a second
		// page.
		lv.setSelection(start);
		// Each load sets the listener again, replacing the previous one.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putString("className", InternationalConferenceFragment.class.getName());
				bundle.putString("id", ((MeetingItemData) parent.getAdapter().getItem(position)).getId());
				bundle.putString("year", ((MeetingItemData) parent.getAdapter().getItem(position)).getYear());
				bundle.putString("name", ((MeetingItemData) parent.getAdapter().getItem(position)).getName());
				SubPageActivity.launch(mActivity, bundle);
			}
		});
		isLoading().dismiss();
	}
}
