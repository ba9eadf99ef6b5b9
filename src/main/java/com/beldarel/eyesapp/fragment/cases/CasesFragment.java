/*
 * Shows a paged list of cases posted from "Case/caseList", filtered by a category id and a field
 * name that two drop-down popups let the user pick. initData restores the saved filters from
 * SelectEntity, requests page 1, and separately fetches the filter options from
 * "Meeting/caseGroup". The shared callback fills HotListAdapter and advances mPage only when a
 * full page of 10 arrives, so pull-to-load-more asks for the next page and pull-to-refresh starts
 * again at page 1. Picking a filter stores it in SelectEntity and in get_category/get_field, then
 * reloads from page 1. The action-bar and release buttons route to search, login, personal or
 * profile pages depending on login state and the stored "user_auth" value, and a guide overlay
 * covers the window until it is tapped once.
 */
package com.beldarel.eyesapp.fragment.cases;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.adapter.MeetingSearchSpecialAdapter;
import com.beldarel.eyesapp.entity.CaseGroupEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.entity.SelectEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.ScreenUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CasesFragment extends BaseFragment {

	@ViewInject(R.id.case_lv)
	private XListView Lv;

	@ViewInject(R.id.category_icon)
	private ImageView category_iv;

	@ViewInject(R.id.desease_icon)
	private ImageView desease_iv;

	@ViewInject(R.id.personal_face)
	private CircleImageView mFace;

	@ViewInject(R.id.cases_category)
	private LinearLayout category;

	@ViewInject(R.id.cases_desease)
	private LinearLayout desease;

	@ViewInject(R.id.category_text)
	private TextView category_tv;

	@ViewInject(R.id.desease_text)
	private TextView desease_tv;

	@ViewInject(R.id.category_arrow)
	private ImageView category_arrow;

	@ViewInject(R.id.desease_arrow)
	private ImageView desease_arrow;

	@ViewInject(R.id.cases_desease)
	private LinearLayout case_screen;
	@ViewInject(R.id.actionBar)
	ActionBar actionBar;
	private PopupWindow mPopupWindow;
	private String Tag = getClass().getName();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private MeetingSearchSpecialAdapter adapter;

	/**
	 * Category options; stays null until the category request succeeds, which is why showPop
	 * checks it for null before use.
	 */
	List<MeetingSearchItemEntity> typeList;

	/**
	 * Field options; the category request appends to this list on each success without clearing
	 * it.
	 */
	List<MeetingSearchItemEntity> fieldList = new ArrayList<MeetingSearchItemEntity>();

	private HotListAdapter hotListAdapter;
	List<XWSDEntity> list = new ArrayList<XWSDEntity>();

	/**
	 * Number of the next page to request: 1 after init, refresh or a new filter, raised by
	 * hadleData only after a full page.
	 */
	private int mPage = 1;

	/**
	 * Shared by every case-list request; doNetWork sets its cache key to "Cases" before each post.
	 */
	private CallBack1 callback = new CallBack1<XWSDListEntity>() {
		@Override
		public void doSuccess(XWSDListEntity entity) {

			// The refresh and load-more indicators are stopped before the data is handled, on
			// success and failure alike.
			onCompleted();

			hadleData(entity);

		};

		@Override
		public void doFailure(DataEntity entity) {
			onCompleted();
			// A failed first page empties the list and shows the noData view with load-more off; a
			// failed later page keeps the pages loaded. Pull-refresh stays on, so the list can be
			// refreshed again.
			if (mPage == 1) {
				hotListAdapter.clearData();
				Lv.setEmptyView(myEmpty);
				Lv.setPullLoadEnable(false);
			}
			Lv.setPullRefreshEnable(true);
			isLoading().dismiss();
		};

		@Override
		public void doCache(XWSDListEntity entity) {
			// Cached data only fills an empty list, so it never overwrites pages already loaded;
			// load-more stays off for cached rows.
			if (hotListAdapter.getCount() == 0) {
				hotListAdapter.addList(entity.getNewsList());
				Lv.setPullLoadEnable(false);
				Lv.setAdapter(hotListAdapter);
			}
		}
	};

	@Override
	protected int setLayout() {
		return R.layout.fragment_cases;
	}

	@ViewInject(R.id.noData)
	private TextView myEmpty;

	@Override
	protected void initData() {
		super.initData();
		mPage = 1;
		hotListAdapter = new HotListAdapter(mActivity);
		// Filters picked earlier in SelectEntity are requested again; get_category is an int
		// turned into the "type" string by concatenation.
		get_category = SelectEntity.getCategory_cases();
		get_field = SelectEntity.getField_cases();

		doNetWork("Case/caseList", "" + get_category, get_field, mPage);
		doCategoryNetwork("Meeting/caseGroup");
		// When the fragment is not visible yet, the guide is left to lazyLoad, which adds it once
		// the fragment becomes visible.
		if (getUserVisibleHint()) {
			addGuideImage();
		}
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		if (!isVisible) {
			return;
		}
		isLoading().dismiss();
		addGuideImage();
	}

	@Override
	protected void initView() {
		super.initView();
		actionBar.setTitle("病例");
		String faceUrl = SharedPreUtils.getString("user_face_url");
		// The loader is initialised with the default configuration before the face image is
		// displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		// An empty stored face URL shows the default icon on the left button; otherwise the URL is
		// loaded into mFace.
		if (faceUrl.equals("")) {
			actionBar.SetBtnLImg(R.drawable.personal);
		} else {
			imageLoader.displayImage(faceUrl, mFace);
		}
		actionBar.SetBtnRImg(R.drawable.serach_title);
		actionBar.setBtnRListener("  ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubPageActivity.launch(mActivity, SearchFragment.class.getName());
			}
		});
		actionBar.setBtnLListener("  ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					SubPageActivity.launch(mActivity, PersonalFragment.class.getName());
				} else {
					// 如果没有登录
					SubPageActivity.launch(mActivity, LoginFragment.class.getName());
				}
			}
		});

		// Load-more starts off; hadleData turns it on only after a full page of 10 rows.
		Lv.setPullLoadEnable(false);
		Lv.setPullRefreshEnable(true);
		Lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh resets to page 1 and reuses the load-more request, so hadleData clears
				// the adapter before adding the new rows.
				mPage = 1;
				onLoadMore();
			}

			@Override
			public void onLoadMore() {
				doNetWork("Case/caseList", "" + get_category, get_field, mPage);
			}
		});

	}

	@OnClick(R.id.cases_category)
	private void clickCategory(View v){
		// popupwindow中的特有效果
		category_arrow.setImageResource(R.drawable.screen_up);
		category_iv.setImageResource(R.drawable.category_light);
		category_tv.setTextColor(getResources().getColor(R.color.text_blue));
		// type records which popup was opened; showPop gets it as a parameter, so its listeners
		// keep the value from when they were created.
		type = 1;
		showPop(type);
	}

	@OnClick(R.id.cases_desease)
	private void clickDesease(View v){
		// popupwindow中的特有效果
		desease_arrow.setImageResource(R.drawable.screen_up);
		desease_iv.setImageResource(R.drawable.desease_light);
		desease_tv.setTextColor(getResources().getColor(R.color.text_blue));
		type = 2;
		showPop(type);
	}

	@OnClick(R.id.release)
	private void clickRelease(View v){
		if (!isLogin()) {
			// 如果没有登录
			SubPageActivity.launch(mActivity, LoginFragment.class.getName());
		} else {
			// A stored "user_auth" of "0" goes straight to BasicInformationFragment; any other
			// value is checked again on the server through getAuthData, whose callback picks the
			// page.
			if (SharedPreUtils.getString("user_auth").equals("0")) {
				Bundle b = new Bundle();
				b.putString("className", BasicInformationFragment.class.getName());
				SubPageActivity.launch(mActivity, b);
			} else {
				getAuthData(SharedPreUtils.getString("userId"));
			}
		}
	}

	int type;

	/**
	 * 显示弹出窗口
	 */
	private void showPop(final int type) {
		// A popup is built only when none is showing, so a second tap on a tab while the popup is
		// open does nothing.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			final LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.case_screen_item, null);
			ListView screen_LV = (ListView) popupView.findViewById(R.id.case_screen_lv);
			View close = popupView.findViewById(R.id.pop_close);
			if (type == 1) {
				if (typeList != null && typeList.size() > 0) {
					adapter = new MeetingSearchSpecialAdapter(2, typeList, mActivity, 1);
				}
			} else {
				if (fieldList.size() > 0) {
					adapter = new MeetingSearchSpecialAdapter(2, fieldList, mActivity, 2);
				}
			}

			screen_LV.setAdapter(adapter);
			mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT, true);
			// 显示在指定控件的下方
			mPopupWindow.showAsDropDown(mainLayout.findViewById(R.id.case_screen));
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePopupWindow();
				}
			});
			// On dismiss, the tab that opened the popup gets its normal arrow, icon and text
			// colour back, undoing clickCategory or clickDesease.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// popupwindow中的特有效果
					if (type == 1) {
						category_arrow.setImageResource(R.drawable.screen_down);
						category_iv.setImageResource(R.drawable.category);
						category_tv.setTextColor(getResources().getColor(R.color.tab_text_normal));
					} else if (type == 2) {
						desease_arrow.setImageResource(R.drawable.screen_down);
						desease_iv.setImageResource(R.drawable.desease);
						desease_tv.setTextColor(getResources().getColor(R.color.tab_text_normal));
					}
				}
			});

			// A transparent background together with outside-touchable lets a tap outside the
			// popup dismiss it.
			ColorDrawable cd = new ColorDrawable(0x00000000);
			mPopupWindow.setBackgroundDrawable(cd);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.showAsDropDown(popupView);
			mPopupWindow.setTouchable(true);

			// Any touch on the popup view closes it; returning false lets the event carry on to
			// other handlers.
			popupView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					closePopupWindow();
					return false;
				}
			});
			screen_LV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A new filter restarts at page 1, so hadleData replaces the list instead of
					// appending to it.
					mPage = 1;
					String field_string = "";
					if (type == 1) {
						// The request below sends this category id. Integer.parseInt throws on a
						// non-numeric id.
						String categoryId = typeList.get(position).getId();
						SelectEntity.setCategory_cases(Integer.parseInt(categoryId));
						get_category = Integer.parseInt(categoryId);
						field_string = typeList.get(position).getSpecialname();
						category_tv.setText(field_string);
						doNetWork("Case/caseList", "" + categoryId, get_field, mPage);
					} else if (type == 2) {
						// The field filter is sent as the option's name text, not its id, and is
						// saved in SelectEntity for later visits.
						field_string = fieldList.get(position).getSpecialname();
						SelectEntity.setField_cases(field_string);
						get_field = field_string;
						desease_tv.setText(field_string);
						doNetWork("Case/caseList", "" + get_category, field_string, mPage);
					}
					closePopupWindow();
				}

			});
		}
	}

	/**
	 * Clearing the field lets showPop build a fresh popup on the next tab tap.
	 */
	private void closePopupWindow() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	int get_category;
	String get_field;

	/**
	 * Posts the filters and the page number. Example: category 3, field null, page 1 sends type=3,
	 * field=不限, page=1.
	 */
	private void doNetWork(String url, String type, String field, int page) {
		RequestParams params = new RequestParams("UTF-8");
		Log.e("---------type--------", "type:" + type + "      field:" + field);
		params.addBodyParameter("type", type);
		if (field != null) {
			params.addBodyParameter("field", field);
		} else {
			params.addBodyParameter("field", "不限");
		}

		params.addBodyParameter("page", page + "");
		callback.setCacheKey("Cases");
		Network.doPost(url, params, callback);
	}

	private void onCompleted() {
		Lv.stopRefresh();
		Lv.stopLoadMore();
	}

	private void hadleData(XWSDListEntity entity) {
		// The first row of the page just loaded, read before mPage moves on.
		int start = (mPage - 1) * 10;
		if (mPage == 1) {
			hotListAdapter.clearData();
		}
		hotListAdapter.addList(entity.getNewsList());
		// Exactly 10 rows count as a full page. For example, 10 rows on page 1 move mPage to 2 and
		// turn load-more on; 4 rows on page 2 turn it off and leave mPage at 2. A null list also
		// turns load-more off.
		if (entity.getNewsList() != null && entity.getNewsList().size() == 10) {
			mPage++;
			Lv.setPullLoadEnable(true);
		} else {
			Lv.setPullLoadEnable(false);
		}
		// The adapter is set again on every load, which jumps the list to its top, so setSelection
		// then moves it to the first new row.
		Lv.setAdapter(hotListAdapter);
		// Scrolls to the first row of the page just loaded: row 10 after page 2, full or not.
		Lv.setSelection(start);
		Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isLogin()) {
					Bundle b = new Bundle();
					b.putString("className", NewsDetailFragment.class.getName());
					// Rows are read through parent.getAdapter(), the adapter the list itself uses,
					// so the clicked position matches the row that was tapped.
					b.putString("id", ((XWSDEntity) parent.getAdapter().getItem(position)).getId());
					b.putString("class", ((XWSDEntity) parent.getAdapter().getItem(position)).getType());
					SubPageActivity.launch(mActivity, b);
				} else {
					// 如果没有登录
					SubPageActivity.launch(mActivity, LoginFragment.class.getName());
				}
			}
		});
		isLoading().dismiss();
	}

	private void doCategoryNetwork(String url) {
		RequestParams params = new RequestParams("UTF-8");
		Network.doPost(url, params, new CallBack1<CaseGroupEntity>() {
			@Override
			public void doSuccess(CaseGroupEntity entity) {
				// An error_code of 0 means success; any other code shows the server's info text in
				// a toast.
				if (entity.getError_code() == 0) {

					// typeList is rebuilt on each success by copying the id and name of every type
					// entry into a MeetingSearchItemEntity.
					typeList = new ArrayList<MeetingSearchItemEntity>();
					for (int i = 0; i < entity.getTypeList().size(); i++) {
						MeetingSearchItemEntity dataTypeEntity = new MeetingSearchItemEntity();
						dataTypeEntity.setId(entity.getTypeList().get(i).getId());
						dataTypeEntity.setSpecialname(entity.getTypeList().get(i).getSpecialname());
						typeList.add(dataTypeEntity);
					}
					for (int i = 0; i < entity.getFieldList().size(); i++) {
						MeetingSearchItemEntity dataTypeEntity = new MeetingSearchItemEntity();
						dataTypeEntity.setId(entity.getFieldList().get(i).getId());
						dataTypeEntity.setSpecialname(entity.getFieldList().get(i).getSpecialname());
						fieldList.add(dataTypeEntity);
					}
				} else {
					WinToast.toast(mActivity, entity.getInfo());
				}
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
			}
		});
	}

	// 添加引导图片
	public void addGuideImage() {
		// The guide shows only until "casesViewIsShow" holds "true", which the tap on the image
		// stores.
		if (SharedPreUtils.getString("casesViewIsShow").equals("true")) {
			return;
		}
		windowManager = getActivity().getWindowManager();
		img = new ImageView(mActivity);
		img.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT));

		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setImageResource(R.drawable.yindaocaozuo1);
		// The overlay is placed at the top-left corner and sized to the full screen width and
		// height from ScreenUtils.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = ScreenUtils.getScreenWidth(mActivity);
		params.height = ScreenUtils.getScreenHeight(mActivity);
		windowManager.addView(img, params);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the view and storing the flag make later calls return at once.
				windowManager.removeView(img);
				SharedPreUtils.putString("casesViewIsShow", "true");
			}
		});
	}

	private WindowManager windowManager;
	private ImageView img;
	private boolean isAuth;

	/**
	 * Stores the auth value the server returns; "0" or "1" opens BasicInformationFragment, and any
	 * other value opens AuthenticateFragment.
	 */
	class getAuthCallBack extends CallBack1<PersonalDataEntity> {
		@Override
		public void doSuccess(PersonalDataEntity entity) {
			SharedPreUtils.putString("user_auth", entity.getAuth());
			if (entity.getAuth().equals("0") || entity.getAuth().equals("1")) {
				Bundle b = new Bundle();
				b.putString("className", BasicInformationFragment.class.getName());
				SubPageActivity.launch(mActivity, b);
			} else {
				Bundle b = new Bundle();
				b.putString("className", AuthenticateFragment.class.getName());
				SubPageActivity.launch(mActivity, b);
			}
		};

		@Override
		public void doFailure(DataEntity entity) {
			WinToast.toast(mActivity, entity.getInfo());
		};
	}

	/*
	 * 获取用户信息接口
	 */
	private void getAuthData(String userId) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("userid", userId);
		Network.doPost("User/getUserInfo", params, new getAuthCallBack());
	}
}
