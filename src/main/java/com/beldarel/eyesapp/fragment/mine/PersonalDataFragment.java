/*
 * Shows a user's profile: a header with avatar, name, duty and unit, verification badge, fan and
 * follow counts and a follow toggle, above a two-tab pager holding an introduction page and a
 * dynamic page. initView reads the profile id from the arguments, falling back to the stored
 * userId, then wires the tab labels, the cursor image and the pager. initData then posts to
 * /User/myIntro and fills the header from the reply. The follow button posts /User/doFocus and
 * flips the local status flag, and a scroll listener keeps the middle panel pinned once the title
 * background has scrolled away.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MyFragmentPagerAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.views.CustomViewPager;
import com.beldarel.eyesapp.views.ObservableScrollView;
import com.beldarel.eyesapp.views.bannerview.MyScrollViewPerson;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 个人资料
 */
public class PersonalDataFragment extends BaseFragment implements
		ObservableScrollView.ScrollViewListener {

	private ImageView image;
	private TextView view1, view2;
	/**
	 * Both are set in InitImage and read when MyOnPageChangeListener is constructed, so InitImage
	 * must run first.
	 */
	private int offset, bmpW;// 动画图片偏移量,横线图片宽度
	/**
	 * Used as the start of the next cursor animation before it is overwritten with the newly
	 * selected page.
	 */
	private int currIndex;// 当前页卡编号
	private ArrayList<Fragment> fragmentList;
	/**
	 * Kept so onPageSelected can reach the introduction page's list.
	 */
	private IntroductionFragment zr;

	private CustomViewPager mPager;
	@ViewInject(R.id.person_mFace)
	private CircleImageView mFace;
	@ViewInject(R.id.person_name)
	private TextView name;
	@ViewInject(R.id.person_authenticate)
	private ImageView auth;
	@ViewInject(R.id.person_title)
	private TextView title;
	@ViewInject(R.id.personal_fans)
	private TextView fans;
	@ViewInject(R.id.personal_follow)
	private TextView follow;
	@ViewInject(R.id.person_item)
	private ImageView toCenter;
	@ViewInject(R.id.follow_iv)
	private ImageView follow_btn;
	@ViewInject(R.id.scrollView)
	private MyScrollViewPerson scrollView;
	@ViewInject(R.id.middlePanel)
	private LinearLayout middlePanel;
	@ViewInject(R.id.personal_bg)
	private LinearLayout titleBg;

	/**
	 * Set from the server's status in doPostNetwork and flipped locally after each successful
	 * doFocus call.
	 */
	private int status;// 0为未关注，1为已关注
	private String objectId;
	private ImageLoader imageLoader;

	@Override
	protected int setLayout() {
		return R.layout.fragment_personal_data;
	}

	@Override
	protected void initView() {
		super.initView();

		// The fragment must be created with an arguments bundle; without "object_id" the page
		// shows the current user's own profile.
		objectId = getArguments().getString("object_id",
				SharedPreUtils.getString("userId"));

		// On one's own profile there is nothing to follow, so the button gives way to the entry
		// into the personal center.
		if (objectId.equals(SharedPreUtils.getString("userId"))) {
			follow_btn.setVisibility(View.GONE);
			toCenter.setVisibility(View.VISIBLE);
		}
		setTitleText("个人资料");

		// These views are looked up through the activity's view tree, so their ids must be
		// reachable there when initView runs.
		view1 = (TextView) getActivity().findViewById(R.id.tv_guid1);
		view2 = (TextView) getActivity().findViewById(R.id.tv_guid2);
		view1.setOnClickListener(new txListener(0));
		view2.setOnClickListener(new txListener(1));

		InitImage();
		InitViewPager();
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnScrollListener(new MyScrollViewPerson.OnScrollListener() {
			@Override
			public void onScrollchanged(int scrollY) {
				// Example: titleBg 300px high and scrollY 450 gives a translation of 150, so the
				// panel stays at the top of the viewport; at 300 or less it sits in place.
				if (scrollY > titleBg.getHeight()) {
					middlePanel.setTranslationY(scrollY - titleBg.getHeight());
				} else {
					middlePanel.setTranslationY(0);
				}
			}

			@Override
			public void onEnd() {
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();

		// Assigned before the request starts because doSuccess uses it to load the avatar.
		imageLoader = ImageLoader.getInstance();

		doPostNetwork();

	}

	@OnClick(R.id.person_item)
	private void onClickPerson(View view) {
		SubPageActivity.launch(mActivity,
				PersonalCenterFragment.class.getName());
	}

	@OnClick(R.id.follow_iv)
	private void onClickFollowBtn(View view) {
		if (!isLogin()) {
			SubPageActivity.launch(mActivity, LoginFragment.class.getName());
			return;
		}

		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid",
				SharedPreUtils.getString("userId"));
		params.addBodyParameter("object_id", objectId);

		// On success the icon and status are flipped without reading the returned entity.
		Network.doPost("/User/doFocus", params,
				new CallBack1<PersonalDataEntity>() {

					@Override
					public void doSuccess(PersonalDataEntity entity) {
						if (status == 0) {
							status = 1;
							follow_btn.setImageResource(R.drawable.yiguan);
						} else {
							status = 0;
							follow_btn.setImageResource(R.drawable.jiaguan);
						}
					}

					@Override
					public void doFailure(DataEntity error) {
						WinToast.toast(mActivity, error.getInfo());
					}
				});
	}

	@OnClick(R.id.personal_follow)
	private void onClickFollow(View view) {
		// The list opened is for the profile being viewed (objectId), not for the logged-in user.
		Bundle bundle = new Bundle();
		bundle.putString("className", FollowFragment.class.getName());
		bundle.putString("object_id", objectId);
		SubPageActivity.launch(mActivity, bundle);
	}

	@OnClick(R.id.personal_fans)
	private void onClickFans(View view) {
		Bundle bundle = new Bundle();
		bundle.putString("className", MyFansFragment.class.getName());
		bundle.putString("object_id", objectId);
		SubPageActivity.launch(mActivity, bundle);
	}

	/**
	 * Each tab label gets one listener with a fixed page index (0 introduction, 1 dynamic).
	 * Changing the page fires onPageSelected, which moves the cursor.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public void InitImage() {
		image = (ImageView) getActivity().findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers the cursor within half the screen. Example: 1080px wide and a 60px bitmap give
		// (540 - 60) / 2 = 240.
		offset = (dm.widthPixels / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);// 设置动画初始化位置
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * This is the distance between the cursor positions in the two halves. With the numbers
		 * above, 240 * 2 + 60 = 540. It is computed once, when the listener is built.
		 */
		private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			// Returning to the introduction page makes its list view unfocusable once the list
			// exists.
			if (position == 0) {
				if (zr.getList() != null) {
					zr.lv.setFocusable(false);

				}
			}
			// Slides the cursor from the old tab's x to the new one's. Example: going from 0 to 1
			// moves it from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(200);
			image.startAnimation(animation);

			// Both labels are reset first so that only the selected one ends up highlighted.
			view1.setTextColor(ContextCompat.getColor(mActivity,
					R.color.tab_text_normal));
			view2.setTextColor(ContextCompat.getColor(mActivity,
					R.color.tab_text_normal));

			switch (currIndex) {
			case 0:
				view1.setTextColor(ContextCompat.getColor(mActivity,
						R.color.text_blue));

				break;
			case 1:
				view2.setTextColor(ContextCompat.getColor(mActivity,
						R.color.text_blue));
				break;
			}

		}

	}

	public void InitViewPager() {
		mPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);
		// The page order must match the txListener indices and the cases in onPageSelected.
		fragmentList = new ArrayList<Fragment>();
		zr = IntroductionFragment.newInstance(objectId);
		DynamicFragment dt = DynamicFragment.newInstance(objectId);
		fragmentList.add(zr);
		fragmentList.add(dt);
		mPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(),
				fragmentList));
		// The change listener is attached afterwards, so this initial selection starts no
		// animation and changes no colors.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void doPostNetwork() {

		// Sends both the viewer's id (uid) and the profile id (object_id), so the reply's status
		// can say whether the viewer follows this profile.
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid",
				SharedPreUtils.getString("userId"));
		params.addBodyParameter("object_id", objectId);

		Network.doPost("/User/myIntro", params,
				new CallBack1<PersonalDataEntity>() {

					@Override
					public void doSuccess(PersonalDataEntity entity) {

						final Drawable drawable = mActivity.getResources()
								.getDrawable(R.drawable.personal);

						// A null or blank URL shows the default avatar. Otherwise that same
						// drawable is shown while loading and kept if loading fails.
						if (entity.getUserfaceurl() == null
								|| entity.getUserfaceurl().trim().equals("")) {
							mFace.setImageDrawable(drawable);
						} else {
							imageLoader.displayImage(entity.getUserfaceurl(),
									mFace, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											mFace.setImageDrawable(drawable);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											mFace.setImageDrawable(drawable);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						}

						// A blank real name falls back to a fixed placeholder label.
						name.setText(Utils.isBlank(entity.getRealname()) ? "姓名"
								: entity.getRealname());
						title.setText(entity.getDuty() + "   " + entity.getUnit());

						// An auth value of exactly "0" gets the renzheng icon; any other value
						// gets renzhenghui.
						if (entity.getAuth().equals("0")) {
							auth.setImageResource(R.drawable.renzheng);
						} else {
							auth.setImageResource(R.drawable.renzhenghui);
						}

						fans.setText("粉丝  " + entity.getFans());
						follow.setText("关注  " + entity.getFocus());

						// Own profile: the follow button stays hidden. For anyone else, status "1"
						// means already followed, and any other value means not followed.
						if (objectId.equals(SharedPreUtils
								.getString("userId"))) {
							follow_btn.setVisibility(View.GONE);

						} else {
							if (entity.getStatus().equals("1")) {
								status = 1;
								follow_btn.setImageResource(R.drawable.yiguan);
							} else {
								status = 0;
								follow_btn.setImageResource(R.drawable.jiaguan);
							}

						}

					}

					@Override
					public void doFailure(DataEntity error) {
						WinToast.toast(mActivity, error.getInfo());
					}
				});

	}

	/**
	 * Left empty; scroll handling goes through the MyScrollViewPerson listener set in initView.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
	}
}
