/*
 * Builds the home information screen: it shows a banner carousel, a classroom image, two article
 * lists and a "may know" people list, all filled from one "Article/index" post. initData starts
 * that post, and the shared callBack fills every view in doSuccess; a cached response for the key
 * "information" is drawn through the same doSuccess. Tapping an article goes through intentNew,
 * which picks the detail page from the article's type string. The action bar, the scroll position
 * and the calendar button's placement are set up in initView. The people list can be refetched
 * from "/User/myRecommend", which replaces its adapter and its click behaviour.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.adapter.ImagePagerAdapter;
import com.beldarel.eyesapp.adapter.RecommendListAdapter;
import com.beldarel.eyesapp.entity.BannerEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.InformationEntity;
import com.beldarel.eyesapp.entity.PersonalListEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.meeting.MeetingFragment;
import com.beldarel.eyesapp.fragment.mine.MyMeetingFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalDataFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.ScreenUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment {
    private String Tag = this.getClass().getName();
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    @ViewInject(R.id.home_hot_lv)
    private ListView hotLv;
    @ViewInject(R.id.home_metting_lv)
    private ListView mettingLv;
    @ViewInject(R.id.may_knowlv)
    private ListView knowlv;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    @ViewInject(R.id.personal_face)
    private CircleImageView mFace;
    /**
     * Holds whichever HotListAdapter was created last; after doSuccess that is the interest list's
     * adapter, not the recommend list's.
     */
    private HotListAdapter hotListAdapter;

    @ViewInject(R.id.lecture_room)
    private ImageView room;
    @ViewInject(R.id.home_scroll)
    ScrollView scrollView;

    private RecommendListAdapter recommendListAdapter;

    @ViewInject(R.id.viewflow)
    private ViewFlow mViewFlow;

    /**
     * Filled by initBanner with one picture per banner; onResume restarts the carousel timer only
     * when this list is non-empty.
     */
    private ArrayList<String> imgUrls = new ArrayList<>();
    @ViewInject(R.id.home_calender)
    private ImageView calenderIv;
    /**
     * Shared by the first load and its cache path; every view filled here reads from the same
     * entity captured by the listeners below.
     */
    private CallBack1<InformationEntity> callBack = new CallBack1<InformationEntity>() {
        @Override
        public void doSuccess(final InformationEntity entity) {
            if (entity.getClassroom_image() != null) {
                new BitmapUtils(mActivity).display(room, entity.getClassroom_image());
            }

            // An empty banner list leaves the carousel unset, and imgUrls stays empty, so onResume
            // never starts the timer.
            if (entity.getBanner().size() > 0) {
                initBanner(entity.getBanner());
            }

            // The bundle is built on every tap but only launched when the classroom URL is
            // non-blank after trimming; a blank URL makes the tap do nothing.
            room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", DrugDetailsFragment.class.getName());
                    bundle.putString("url", entity.getClassroom_url());
                    if (entity.getClassroom_url().trim().length() > 0) {
                        SubPageActivity.launch(mActivity, bundle);
                    }
                }
            });
            // The same field is reused for both lists, so the recommend adapter is no longer
            // referenced once the interest adapter is assigned.
            hotListAdapter = new HotListAdapter(mActivity,entity.getRecommend());
            hotLv.setAdapter(hotListAdapter);
            hotListAdapter = new HotListAdapter(mActivity,entity.getInterest());
            mettingLv.setAdapter(hotListAdapter);
            recommendListAdapter = new RecommendListAdapter(entity.getMaybeknow(), mActivity, InformationFragment.this);
            knowlv.setAdapter(recommendListAdapter );

            // Heights are set only after all three adapters are attached, so each list is sized
            // from the rows it actually has.
            setListViewHeightBasedOnChildren(knowlv);
            setListViewHeightBasedOnChildren(hotLv);
            setListViewHeightBasedOnChildren(mettingLv);

            knowlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", PersonalDataFragment.class.getName());
                    // The row position indexes straight into the maybe-know list that backs the
                    // adapter, so the two must stay the same list.
                    bundle.putString("object_id", entity.getMaybeknow().get(position).getUid());
                    SubPageActivity.launch(mActivity, bundle);
                }
            });

            hotLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                intentNew(entity.getRecommend(),position);

                }
            });

            mettingLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    intentNew(entity.getInterest(),position);
                }
            });

            // Dismissed only after all views are filled; doFailure dismisses it too, so the dialog
            // closes on either outcome.
            isLoading().dismiss();
        }

        @Override
        public void doFailure(DataEntity entity) {
            WinToast.toast(mActivity, entity.getInfo());
            isLoading().dismiss();
        }

        @Override
        public void doCache(InformationEntity entity) {
            // A cached entity is rendered exactly like a fresh one, so the listeners and adapters
            // are rebuilt each time either arrives.
            doSuccess(entity);
        }
    };

    @Override
    protected void initView() {
        super.initView();
        // An empty saved face URL keeps the default left-button icon; otherwise the picture is
        // loaded into the round face view.
        actionBar.setTitle("资讯");
        String url = SharedPreUtils.getString("user_face_url");
        imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
        if (url.equals("")) {
            actionBar.SetBtnLImg(R.drawable.personal);
        } else {
            imageLoader.displayImage(url, mFace);
        }
        actionBar.SetBtnRImg(R.drawable.serach_title);

        actionBar.setBtnRListener("  ", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SubPageActivity.launch(mActivity,
                        SearchFragment.class.getName());
            }
        });
        // Routes to the personal page when isLogin() is true, else to the login page; the check
        // runs at tap time, not at setup.
        actionBar.setBtnLListener("  ", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    SubPageActivity.launch(mActivity,
                            PersonalFragment.class.getName());
                } else {
                    SubPageActivity.launch(mActivity,
                            LoginFragment.class.getName());
                }
            }
        });
        // The calendar button is placed on the right edge, with its top margin derived from half
        // the screen height.
        scrollView.smoothScrollTo(0,20);

        // 计算日历按钮的大小和位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                calenderIv.getMaxHeight() + 700, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        params.setMargins(0,ScreenUtils.getScreenHeight(mActivity)/2-220,20,0);

        calenderIv.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the adapter last held by hotListAdapter is notified; the other two lists are not
        // refreshed here.
        if (hotListAdapter!=null){
            hotListAdapter.notifyDataSetChanged();
        }

        scrollView.smoothScrollTo(0,0);
        // The timer is restarted only if initBanner has run, since imgUrls is filled there.
        if (imgUrls.size() > 0) {
            mViewFlow.startAutoFlowTimer();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The loading dialog is shown only when hotLv has not been injected yet; doNetWorkPost
        // runs in either case.
        if (hotLv == null) {
            isLoading().show();
        }
        doNetWorkPost();
    }

    @OnClick(R.id.personal_lecture_cancle)
    private void onClickMeeting(View view) {
        doRecommendNetWork();
    }

    private void doNetWorkPost() {
        Log.e(Tag, "资讯");
        // The cache key is set before each post so doCache can deliver the last saved
        // "information" response.
        callBack.setCacheKey("information");
        String id = SharedPreUtils.getString("userId", "");
        String keys = SharedPreUtils.getString("fields", "");
        RequestParams params = new RequestParams("UTF-8");
        // A saved user id wins: with an id only "uid" is sent, and without one the saved "fields"
        // value is sent instead, so exactly one of the two is posted.
        if (id.equals("")) {
            params.addBodyParameter("fields", keys);
        } else {
            params.addBodyParameter("uid", id);
        }
        Network.doPost("Article/index", params, callBack);
    }

    private void doRecommendNetWork() {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", SharedPreUtils.getString("userId"));
        // Replaces the maybe-know list from the first load; unlike that load, no loading dialog is
        // shown or dismissed here.
        Network.doPost("/User/myRecommend", params, new CallBack1<PersonalListEntity>() {
            @Override
            public void doSuccess(final PersonalListEntity entity) {
                recommendListAdapter = new RecommendListAdapter(entity.getNewsList(), mActivity, InformationFragment.this);
                knowlv.setAdapter(recommendListAdapter);
                setListViewHeightBasedOnChildren(knowlv);
                knowlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only users whose auth is "0" open a profile page; any other value shows
                        // a toast instead.
                        if (entity.getNewsList().get(position).getAuth().equals("0")){
                            Bundle bundle = new Bundle();
                            bundle.putString("className", PersonalDataFragment.class.getName());
                            bundle.putString("object_id", entity.getNewsList().get(position).getUid());
                            SubPageActivity.launch(mActivity, bundle);
                        }else {
                            WinToast.toast(mActivity,"此用户暂未开通个人主页！");
                        }
                    }
                });
            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.getInfo());
            }
        });
    }


    /**
     * 判断类型意图传过去,进入不同的详情页面
     * @param entities
     * @param position
     */
    private void intentNew(List<XWSDEntity> entities, int position) {

        String id=entities.get(position).getId();

        // Types "1", "2", "6" and "7" open NewsDetailFragment through SubPageActivity, passing the
        // type as "class"; the remaining types use an Intent whose networkUrl names the detail
        // endpoint.
        if(entities.get(position).getType().equals("1")||entities.get(position).getType().equals("2")
                ||entities.get(position).getType().equals("6")||entities.get(position).getType().equals("7")){
            Bundle b = new Bundle();
            b.putString("className", NewsDetailFragment.class.getName());
            b.putString("id",id);
            b.putString("class",entities.get(position).getType());
            b.putString("img",entities.get(position).getPicurl());
            SubPageActivity.launch(mActivity, b);
        }else {
            Intent rIntent=new Intent(mActivity, LectureDetailsFragment.class);
            rIntent.putExtra("img", entities.get(position).getPicurl());
            rIntent.putExtra("title", entities.get(position).getTitle());

            // For example, type "4" posts id, img and title with networkUrl "Lecture/detail"; a
            // type outside "3" to "5" matches no case, so no activity starts.
            switch (entities.get(position).getType()){
                case "3":

                    rIntent.putExtra("id",id);
                    rIntent.putExtra("networkUrl", "Operation/detail");
                    startActivity(rIntent);
                    break;

                case "4":

                    rIntent.putExtra("id", id);
                    rIntent.putExtra("networkUrl", "Lecture/detail");
                    startActivity(rIntent);
                    break;

                case "5":

                    rIntent.putExtra("id", id);
                    rIntent.putExtra("networkUrl", "Article/articleDetail");
                    startActivity(rIntent);
                    break;
            }
        }
    }

    /**
     * 初始化轮播图
     * @param bannerEntities
     */
    private void initBanner(List<BannerEntity> bannerEntities) {
        // Picture URLs are appended to imgUrls, not replacing it, so a second banner load adds to
        // the earlier entries.
        for (int i = 0; i < bannerEntities.size(); i++) {
            imgUrls.add(bannerEntities.get(i).getPic());
        }
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(InformationFragment.this, mActivity,bannerEntities).setInfiniteLoop(true);
        mViewFlow.setAdapter(mAdapter);
        // The side buffer is set to the real banner count while the adapter loops without end.
        mViewFlow.setmSideBuffer(bannerEntities.size()); // 实际图片张数
        mViewFlow.setTimeSpan(3000);
        // The start index is the banner count times 1000, so 3 banners start at 3000, a multiple
        // of the count, leaving room to scroll back far before index zero.
        mViewFlow.setSelection(bannerEntities.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
    }

    /**
     * Opens the same search page as the action bar's right button.
     */
    public void search(View view) {
        SubPageActivity.launch(mActivity, SearchFragment.class.getName());
    }

    @OnClick(R.id.home_every_day_rl)
    public void xwsd(View view) {
        SubPageActivity.launch(mActivity, NewsExpressFragment.class.getName());
    }

    @OnClick(R.id.home_metting_rl)
    public void hyxc(View view) {
        SubPageActivity.launch(mActivity, MeetingFragment.class.getName());
    }

    @OnClick(R.id.home_qa_rl)
    public void dfdh(View view) {
        SubPageActivity.launch(mActivity, DialogueFragment.class.getName());
    }

    @OnClick(R.id.home_picture_rl)
    public void sytd(View view) {
        SubPageActivity.launch(mActivity, PhotoFragment.class.getName());
    }

    /**
     * The calendar button opens the user's meeting list, not a calendar view.
     */
    @OnClick(R.id.home_calender)
    public void breakCanlender(View view) {
        SubPageActivity.launch(mActivity, MyMeetingFragment.class.getName());
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_home;
    }
}
