/*
 * Shows a paged list of articles for one fixed column code, with pull-to-refresh and load-more.
 * The first load and both gestures go through doNetWork with the current page in mPage. hadleData
 * clears the adapter on page 1 and appends the rows. It advances mPage only when a full page of 10
 * arrives, and that same check decides whether load-more stays enabled. Tapping a row opens one of
 * two detail screens depending on the row's type.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.DialogueAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

public class DialogueFragment extends BaseFragment{
	@ViewInject(R.id.information_lv)
	private XListView Lv;
	private DialogueAdapter adapter;
	/**
	 * The next page to request, starting at 1; once a full page arrives it already points past the
	 * last loaded page.
	 */
	private int mPage = 1;
	/**
	 * Sent as the lm body parameter on every request.
	 */
	private String lm = "dfdh";
	@Override
	protected void initView() {
		super.initView();
		setTitleText("巅峰对话");
		Lv.setDividerHeight(0);
		// Load-more starts disabled and is only turned on by hadleData after a full page.
		Lv.setPullLoadEnable(false);
		Lv.setPullRefreshEnable(true);
		Lv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh resets to page 1 and reuses the load-more path, so hadleData clears the
				// old rows before adding new ones.
				mPage = 1;
				onLoadMore();
			}
			
			@Override
			public void onLoadMore() {
				doNetWork("Article/shortList",lm,mPage);
			}
		});
	}	
	@Override
	protected void initData() {
		super.initData();
		// The loading dialog is dismissed in hadleData on success or in doFailure.
		isLoading().show();
		// Created once here and reused; a refresh clears it instead of replacing it.
		adapter = new DialogueAdapter(mActivity);
		doNetWork("Article/shortList",lm,mPage);
	}
	private void doNetWork(String networkUrl, String lm, int page) {
		RequestParams p = new RequestParams("UTF-8");
		p.addBodyParameter("lm", lm);
		p.addBodyParameter("page", page+"");
		Network.doPost(networkUrl, p, new CallBack1<XWSDListEntity>() {

			@Override
			public void doSuccess(XWSDListEntity t) {
				// Both outcomes stop the header and footer spinners first.
				onCompleted();
				hadleData(t);
			}

			@Override
			public void doFailure(DataEntity d) {
				onCompleted();
				WinToast.toast(mActivity, d.getInfo());
				isLoading().dismiss();
			}
		});
	}
	private void onCompleted() {
		Lv.stopRefresh();
		Lv.stopLoadMore();
	}
	private void hadleData(XWSDListEntity t) {
		// Example: a refresh sets mPage to 1, so the old rows are dropped before the new first
		// page is appended.
		if(mPage ==1)
			adapter.clearData();
		adapter.addList(t.getNewsList());
		
		int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
		// A page of exactly 10 rows means more may follow; a short or null list ends paging. With
		// 10 rows on page 1, mPage becomes 2 and the next load-more asks for page 2.
		if(t.getNewsList()!=null&&t.getNewsList().size()==10){
			mPage++;
			Lv.setPullLoadEnable(true);
		}else{
			Lv.setPullLoadEnable(false);
		}
		Lv.setAdapter(adapter);
		// setAdapter resets the scroll position, and this line restores it to the first row of the
		// page just loaded, full or short: row 0 after the first page, row 10 after the second.
		Lv.setSelection(start);
		// The listener is set again after every load and reads the row from the adapter, so it
		// always matches what is displayed.
		Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows of type "5" start an Intent carrying the id, picture url and an
				// article-detail endpoint; every other type opens NewsDetailFragment inside
				// SubPageActivity with the id and picture url.
				if (((XWSDEntity) parent.getAdapter().getItem(position)).getType().equals("5")) {
					Intent intent=new Intent(mActivity, LectureDetailsFragment.class);
					intent.putExtra("id", ((XWSDEntity) parent.getAdapter().getItem(position)).getId());
					intent.putExtra("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
					intent.putExtra("networkUrl", "Article/articleDetail");
					startActivity(intent);
				} else {
					Bundle extras = new Bundle();
					extras.putString("className", NewsDetailFragment.class.getName());
					extras.putString("id", ((XWSDEntity) parent.getAdapter().getItem(position)).getId());
					extras.putString("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
					SubPageActivity.launch(mActivity, extras);
				}
			}
		});
		isLoading().dismiss();
	}
	@Override
	protected int setLayout() {
		return R.layout.fragment_information;
	}

}
