/*
 * Lets the user pick a doctor from a paged list, then hands the choice back through static setters
 * on BasicInformationFragment and closes the host activity. The first load, and any refresh before
 * a search, posts the field from the arguments to Case/recommend. The keyboard's search action
 * switches to Case/search with the typed keyword. Both requests end in hadleData, which appends
 * rows in pages of ten and advances mPage, so mPage and searchText are shared by the list
 * listeners, the search box and the network callbacks.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.InviteDoctorAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.InvitedDoctorEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;

public class InvitedDoctorFragment extends BaseFragment {
	@ViewInject(R.id.serch_lv)
	private XListView lv;
	@ViewInject(R.id.searchEdit)
	private EditText search;
    @ViewInject(R.id.actionBar)
    ActionBar actionBar;
	/**
	 * Must exist before a search is submitted, because the search action clears it before sending
	 * the request.
	 */
	private InviteDoctorAdapter adapter;
	/**
	 * Next page to request, starting at 1. It only grows after a full page of ten arrives: a first
	 * page of 10 rows makes it 2, so a later load-more asks for page 2.
	 */
	private int mPage =1;
	/**
	 * Stays empty until a search is submitted; while it is empty, paging goes to the recommend
	 * list instead of the search.
	 */
	private String searchText="";
	private String field="";
	@Override
	protected int setLayout() {		
		return R.layout.fragment_search;
	}
	@Override
	protected void initView() {
		super.initView();
		
		// 初始化lv
		lv.setDividerHeight(0);
		// Load-more stays off until hadleData sees a full page.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes hadleData clear the old rows; the reload then goes through
				// onLoadMore, so a refresh requests the list shown: the last keyword's search, or
				// the recommend list for field before any search.
				mPage = 1;
				onLoadMore();
			}

			@Override
			public void onLoadMore() {
				if (searchText.equals("")) {
					doNetWork(field,mPage);
				} else {
					doSearchNetWork(mPage,searchText);
				}
			}
		});
		actionBar.setImgBtnLListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A new keyword restarts paging from the first page and clears the current
					// rows before the request, so rows from the previous list are not mixed into
					// the results.
					mPage =1;
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					//部件对象：v
					searchText = v.getText().toString();
					adapter.clearData();
					doSearchNetWork(mPage,searchText);
					// Returning true consumes the search action; any other editor action falls
					// through to default handling.
					return true;
				}
				return false;
			}
		});
	}
	@Override
	protected void initData() {
		super.initData();
		adapter = new InviteDoctorAdapter(mActivity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			field =bundle.getString("field");
		}
		// The first page shown is always the recommend list for field, before any search.
		doNetWork(field,mPage);
	}
	/**
	 * 推荐模块网络请求
	 * @param field
	 * @param page
	 */
	private void doNetWork(String field, int page) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("field", field);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
		Network.doPost("Case/recommend", params, new CallBack1<InvitedDoctorEntity>() {
                    @Override
                    public void doSuccess(InvitedDoctorEntity t) {
                        onCompleted();
                        hadleData(t);
                    }

                    @Override
                    public void doFailure(DataEntity t) {
						WinToast.toast(mActivity, t.getInfo());
						onCompleted();
						// After a failure mPage is not advanced and load-more is switched off, so
						// a retry goes through pull-to-refresh, which starts again from page 1.
						lv.setPullLoadEnable(false);
                    }
                }
		);
	}
	/**
	 * 模糊搜索网络请求
	 * @param page
	 * @param keyword
	 */
	private void doSearchNetWork(int page, String keyword) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("page", page+"");
		params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
		Network.doPost("Case/search", params, new CallBack1<InvitedDoctorEntity>() {
					@Override
					public void doSuccess(InvitedDoctorEntity t) {
						onCompleted();
						hadleData(t);
					}
					@Override
					public void doFailure(DataEntity t) {
						WinToast.toast(mActivity, t.getInfo());
						onCompleted();
						lv.setPullLoadEnable(false);
					}
				}
		);
	}
	private void hadleData(final InvitedDoctorEntity t) 
	{
		// The first row of the page just loaded, read before mPage moves on.
		int start = (mPage - 1) * 10;
		// 下拉刷新或初次加载时，先清空旧数据
		if (mPage == 1) {
			adapter.clearData();
		}
		adapter.addList(t.getNewslist());
		// Exactly ten rows means more may follow, so mPage moves on and load-more is enabled;
		// fewer rows, or a missing list, end paging.
		if (t.getNewslist() != null && t.getNewslist().size() == 10) 
		{
			mPage++;
			lv.setPullLoadEnable(true);
		}else {
			lv.setPullLoadEnable(false);
		}
		// The adapter is set again after every page, which is why the list is scrolled to the new
		// page's first row just below.
		lv.setAdapter(adapter);
		// The list jumps to the first row of the page just loaded, e.g. row 10 after page 2, full or
		// not.
		lv.setSelection(start);

		// The click handler reads the tapped row from the adapter, passes its real name and user
		// id to BasicInformationFragment, and closes the picker.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BasicInformationFragment.SetInvited(((InvitedDoctorEntity.DoctorEntity)parent.getAdapter().getItem(position)).getRealname());
				BasicInformationFragment.SetInvitedId(((InvitedDoctorEntity.DoctorEntity)parent.getAdapter().getItem(position)).getUserid());
				mActivity.finish();
			}
		});
	}
	/**
	 * Ends both the refresh and the load-more animations, whichever one started the request.
	 */
	private void onCompleted() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}
}
