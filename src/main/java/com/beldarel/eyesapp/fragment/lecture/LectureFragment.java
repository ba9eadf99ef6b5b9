/*
 * Shows the lecture tab: a news list whose header is a scrolling banner, loaded by one POST to
 * Lecture/lectureList. initView sets up the action bar buttons and inflates the banner header.
 * initData shows a loading dialog on the first load and starts the request. The shared callback
 * turns the response into list rows and banner pages, and routes each item tap either to a detail
 * screen or to a sub-list. Cached and live responses go through the same path.
 */
package com.beldarel.eyesapp.fragment.lecture;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.ImagePagerAdapter;
import com.beldarel.eyesapp.adapter.OperationAdapter;
import com.beldarel.eyesapp.entity.BannerEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.LectureEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LectureFragment extends BaseFragment{
	
	@ViewInject(R.id.lecture_lv)
	private ListView lv;
	@ViewInject(R.id.actionBar)
	private ActionBar actionBar;
	@ViewInject(R.id.personal_face)
	private CircleImageView mFace;
	private LinearLayout hearderViewLayout;
	@ViewInject(R.id.viewflow)
	private ViewFlow mViewFlow;
	/**
	 * Click links for the banners, filled alongside imgUrls by initBanner; each call appends to
	 * what is already there.
	 */
	private List<String> linkUrlArray = new ArrayList<String>();
	private ArrayList<String> imgUrls = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rows shown by the list; rebuilt on each response, and still null before the first one, which
	 * initData checks.
	 */
	List<XWSDEntity> list;
	private OperationAdapter operationAdapter;
	List<BannerEntity> bannerList;
	
	private CallBack1<LectureEntity>callback=new CallBack1<LectureEntity>() {

		@Override
		public void doSuccess(LectureEntity object) {

			// Each response replaces the rows: every news item is copied into a row entity, with
			// its hit count turned into a string.
			list = new ArrayList<>();
			bannerList=new ArrayList<>();
			for (int i = 0; i < object.getNewsList().size(); i++) {
				XWSDEntity entity = new XWSDEntity();
				entity.setHits(object.getNewsList().get(i).getHits()+"");
				entity.setTime(object.getNewsList().get(i).getTime());
				entity.setTitle(object.getNewsList().get(i).getTitle());
				entity.setPicurl(object.getNewsList().get(i).getPicurl());
				entity.setId(object.getNewsList().get(i).getId());
				entity.setFlag(object.getNewsList().get(i).getFlag());
				entity.setTypeid(object.getNewsList().get(i).getTypeid());
				list.add(entity);
			}
			// The banner is set up only when the response has at least one banner; an empty banner
			// list leaves the header as it was.
			if (object.getBanner().size()>0) {
				initBanner(object.getBanner());
			}
			operationAdapter = new OperationAdapter(mActivity, list, true, true);
			lv.setAdapter(operationAdapter);

			// An empty result still gets an adapter, so the list is cleared, and a toast tells the
			// user there is no data.
			if (list.size() == 0) {
				WinToast.toast(mActivity, "暂无数据");
			}

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					Bundle bundle = new Bundle();
					
					// Flag "0" opens the lecture detail with id, endpoint, image and title as
					// extras; any other flag opens InnerFragment in SubPageActivity, listing that
					// row's type id. Items are read through the parent's adapter, so the header
					// row does not shift the index.
					if (((XWSDEntity) parent.getAdapter().getItem(position)).getFlag().equals("0")) {
						Intent intent = new Intent(mActivity,
								LectureDetailsFragment.class);
						intent.putExtra("id",((XWSDEntity) parent.getAdapter().getItem(position)).getId());
						intent.putExtra("networkUrl", "Lecture/detail");
						intent.putExtra("img", ((XWSDEntity)
								parent.getAdapter().getItem(position)).getPicurl());
						intent.putExtra("title", ((XWSDEntity)
								parent.getAdapter().getItem(position)).getTitle());
						startActivity(intent);
						
					} else {

						bundle.putString("className", InnerFragment.class.getName());
						bundle.putString("typeid", ((XWSDEntity)
								parent.getAdapter().getItem(position)).getTypeid());
						bundle.putString("titleName", ((XWSDEntity)
								parent.getAdapter().getItem(position)).getTitle());
						SubPageActivity.launch(mActivity, bundle);
					}

				}
			});

			// The loading dialog is closed on success, including cached data.
			isLoading().dismiss();
		}

		@Override
		public void doFailure(DataEntity object) {
			WinToast.toast(mActivity, object.getInfo());
			isLoading().dismiss();
		}

		@Override
		public void doCache(LectureEntity object) {
			// Cached data is drawn exactly like live data, so a cached result followed by a live
			// one builds the list twice.
			doSuccess(object);
		}

	};
	
	@Override
	protected void initData() {
		super.initData();

		// The loading dialog shows only while no rows exist; a reload over existing rows refreshes
		// quietly.
		if (list==null||list.size()==0) {
			isLoading().show();
		}
		String networkUrl = "Lecture/lectureList";
		doNetWork(networkUrl);
	}
	
	@Override
	protected void initView() {
		super.initView();
		actionBar.setTitle("开讲");
		// With no stored avatar URL the left button shows the default icon; otherwise the avatar
		// is loaded into mFace.
		String face_url=SharedPreUtils.getString("user_face_url");
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		if (face_url.equals("")) {
			actionBar.SetBtnLImg(R.drawable.personal);
		} else {
			imageLoader.displayImage(face_url,mFace);
		}

		actionBar.SetBtnRImg(R.drawable.serach_title);
		actionBar.setBtnRListener("  ",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SubPageActivity.launch(mActivity,
								SearchFragment.class.getName());
					}
				});
		actionBar.setBtnLListener("  ", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The left button opens the personal page when logged in, and the login screen
				// otherwise.
				if (isLogin()) {
					SubPageActivity.launch(mActivity, PersonalFragment.class
							.getName());
				} else {
					SubPageActivity.launch(mActivity, LoginFragment.class
							.getName());
				}
			}
		});

		hearderViewLayout =  (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.view_viewflow, null);
		// The injected mViewFlow is replaced by the one inside the header, so initBanner fills the
		// banner that scrolls with the list.
		mViewFlow = (ViewFlow) hearderViewLayout.findViewById(R.id.viewflow);
		// The header is added here, and the adapter is set only later in doSuccess, the order
		// older ListViews require.
		lv.addHeaderView(hearderViewLayout);
		lv.setFocusable(false);
		
	}
	@Override
	protected int setLayout() {
		return R.layout.fragment_lecture;
	}
	
	private void doNetWork(String networkUrl){
		RequestParams params = new RequestParams("UTF-8");
		// The page is sent empty; responses are cached under the key "Lecture" and replayed
		// through doCache.
		params.addBodyParameter("page", "");
		callback.setCacheKey("Lecture");
		Network.doPost(networkUrl, params, callback);
	}
	
	/**
	 * 加载顶部图片滚动栏
	 */
	private void initBanner(List<BannerEntity>list) {

		for (int i = 0; i < list.size(); i++) {
			// Banners with an empty picture are left out of imgUrls, but their link is still
			// added, so the two lists can differ in length; the adapter gets the full banner list.
			if (!list.get(i).getPic().equals("")) {
				imgUrls.add(list.get(i).getPic());
			}
			linkUrlArray.add(list.get(i).getUrl());
		}

		mViewFlow.setAdapter(new ImagePagerAdapter(this, mActivity,list)
				.setInfiniteLoop(true));

		mViewFlow.setmSideBuffer(list.size()); // 实际图片张数

		// Once the timer starts, pages advance every 3000 ms.
		mViewFlow.setTimeSpan(3000);
		// Starting at the count times 1000 puts the view deep inside the looped range, so it can
		// also scroll backwards; with 3 banners it starts at 3000, a multiple of the count.
		mViewFlow.setSelection(list.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
	
	
}
