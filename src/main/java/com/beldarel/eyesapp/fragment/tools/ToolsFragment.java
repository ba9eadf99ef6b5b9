/*
 * Builds the two-tab tools screen: a ViewPager whose page 0 is DrugTypeListFragment and page 1 a
 * NewsExpressFragment, plus two tab labels and a cursor image that underlines the active tab.
 * initData sets up the cursor before the pager, and the page-change listener then reads the
 * cursor's offset and width to slide it by half a screen per page and recolour the labels. Tapping
 * a label sets the pager's page, which runs the same listener. The action bar's left button opens
 * the personal page or the login page depending on isLogin, and the right button opens search.
 * onResume refreshes the pager adapter, so InitViewPager must have run before the first resume.
 */
package com.beldarel.eyesapp.fragment.tools;

import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MyPagerAdapter;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsExpressFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ToolsFragment extends BaseFragment {
    private String Tag = getClass().getName();

    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private ImageView image;
    /**
     * Index of the page selected last, 0 or 1; the next cursor animation starts from it.
     */
    private int currIndex;
    /**
     * Cursor picture width in pixels, used for both the centring offset and the step size.
     */
    private int bmpW;
    /**
     * Left margin that centres the cursor under a half-screen tab.
     */
    private int offset;
    /**
     * Tab labels for page 0 and page 1.
     */
    private TextView view1, view2;
    private MyPagerAdapter mAdapter;
    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @ViewInject(R.id.personal_face)
    private CircleImageView mFace;

    @Override
    protected void initData() {
        super.initData();
        InitImage();
        InitViewPager();

    }

    @Override
    public void onResume() {
        // The adapter is refreshed before the superclass resumes.
        update();
        super.onResume();
    }

    private void update() {
        Log.e("-----", "updata");
        // mAdapter is created in InitViewPager, so this call requires that method to have run.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        super.initView();
        actionBar.setTitle("工具");

        // An empty stored URL keeps the default personal icon on the left button; any other value
        // is loaded into mFace instead.
        String faceUrl = SharedPreUtils.getString("user_face_url");
        // The image loader is initialised with a default configuration before the display call
        // below uses it.
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(mActivity));
        if (faceUrl.equals(""))
            actionBar.SetBtnLImg(R.drawable.personal);
        else
            imageLoader
                    .displayImage(
                            faceUrl, mFace);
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
                // Logged-in users go to their personal page, everyone else goes to the login page.
                if (isLogin())
                    SubPageActivity.launch(mActivity, PersonalFragment.class.getName());
                else
                    SubPageActivity.launch(mActivity, LoginFragment.class.getName());
            }
        });

        // The labels are found through the activity's view tree, so they must be attached by the
        // time initView runs.
        view1 = (TextView) getActivity().findViewById(R.id.tv_guid1);
        view2 = (TextView) getActivity().findViewById(R.id.tv_guid2);
        // The label indices 0 and 1 are the pager positions of the two fragments added in
        // InitViewPager.
        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));

    }

    public void InitImage() {
        image = (ImageView) getActivity().findViewById(R.id.cursor);
        // The cursor picture's own width, known before the view is laid out. On a 1080 px screen
        // a picture 64 px wide gets the offset (540 - 64) / 2 = 238, which centres it under a tab.
        bmpW = image.getDrawable().getIntrinsicWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        offset = (screenW / 2 - bmpW) / 2;// 光标在半屏宽度内居中的偏移量
        // The cursor view is half the screen wide and 5 px tall, so it spans exactly one tab.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(screenW / 2, 5);
        image.setLayoutParams(para);
        Matrix matrix = new Matrix();
        // The picture is drawn shifted right by offset inside its half-width view.
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);// 将平移加入到矩阵
    }

    public void InitViewPager() {
        Log.e(Tag, "工具");
        mPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        fragmentList = new ArrayList<Fragment>();
        // Page order matters: index 0 here is the first label and gets the blue text in
        // onPageSelected.
        DrugTypeListFragment drugTypes = new DrugTypeListFragment();
        NewsExpressFragment news = NewsExpressFragment.newInstance("hzjy");
        fragmentList.add(drugTypes);
        fragmentList.add(news);
        mAdapter = new MyPagerAdapter(getChildFragmentManager(), fragmentList);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The pager starts on page 0, which matches currIndex's initial value of 0.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_tools;
    }

    /**
     * Slides the cursor and recolours the labels whenever the selected page changes.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is created. offset * 2 + bmpW is about half the screen,
         * e.g. 238 * 2 + 64 = 540 on 1080 px, so one step moves the cursor by one tab.
         */
        private int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageSelected(int position) {
            // The animation runs from the old tab's position to the new one; on 1080 px going from
            // page 0 to 1 moves it from 0 to 540 px, and the move back runs from 540 to 0.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * position, 0, 0);// 平移动画
            // Updated only after the animation is built, so the start position uses the previous
            // index.
            currIndex = position;
            // Without fill-after the cursor would jump back to its start once the 200 ms animation
            // ends.
            animation.setFillAfter(true);// 图片停在动画结束位置
            animation.setDuration(200);
            image.startAnimation(animation);

            // The selected tab's label turns blue and the other returns to the normal colour.
            if (currIndex == 0) {
                view1.setTextColor(getResources().getColor(R.color.text_blue));
                view2.setTextColor(getResources().getColor(
                        R.color.tab_text_normal));
            } else {
                view1.setTextColor(getResources().getColor(
                        R.color.tab_text_normal));
                view2.setTextColor(getResources().getColor(R.color.text_blue));
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Click listener that moves the pager to a fixed page.
     */
    public class txListener implements View.OnClickListener {
        /**
         * Pager position this label selects.
         */
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // A change of page triggers onPageSelected, which moves the cursor and updates the
            // colours.
            mPager.setCurrentItem(index);
        }
    }
}
