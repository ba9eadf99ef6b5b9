/*
 * Base for the app's pages. It inflates the layout a subclass names in setLayout and fills
 * @ViewInject fields through xUtils. It then calls initView from onViewCreated and initData from
 * onActivityCreated, in that order. A page also gets lazyLoad once its view exists and it is
 * visible, whichever comes last, so loading can wait until a pager shows it. Resume and pause
 * report the page to MobclickAgent under the name setUmengPage returns. The rest are helpers that
 * reach the host's title bar when it is a SubPageActivity, show loading and alert dialogs, open
 * links and size ListViews to their content.
 */
package com.beldarel.eyesapp.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.utils.D;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.ta.utdid2.android.utils.AESUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Three consecutive codes, 217, 218 and 219, each derived from the one before so they stay
     * distinct if the first one changes.
     */
    public static final int REQUESTD_DETAIL = 217;
    public static final int NEED_REFRESH = REQUESTD_DETAIL + 1;
    public static final int PUBLISH = NEED_REFRESH + 1;
    /**
     * Page counter starting at 1 for subclasses that page their data; nothing in this class reads
     * it.
     */
    protected int mPage = 1;
    /**
     * Root view inflated in onCreateView; null before then.
     */
    public View mainLayout;
    /**
     * Host captured once in onCreate; it stays null if there was no host then, and the setup steps
     * below skip their work in that case.
     */
    protected FragmentActivity mActivity;
    protected LayoutInflater mInflater;
    /**
     * True only between onViewCreated and onDestroyView, so lazyLoad never runs without a view.
     */
    private boolean isPrepared;
    /**
     * Fragment当前状态是否可见
     **/
    protected boolean isVisible;
    /**
     * Created by the first isLoading call and kept for reuse.
     */
    ProgressDialog dialog;
    AESUtils aesUtils;
    private String title;
    private int iconId;

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化布局
     */
    protected void initView() {

    }

    /**
     * 懒加载
     */
    protected void lazyLoad() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            if (isPrepared) {
                lazyLoad();
            }
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page its host removes leaves the host open. Otherwise the host is finished too, which
        // callers rely on when they call onDestroy on another page to close it.
        if (!isRemoving())
            mActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause: the same name from setUmengPage marks the start and the end of the
        // page, so an override must return a stable value.
        MobclickAgent.onResume(mActivity);
        MobclickAgent.onPageStart(setUmengPage());
        D.debug("统计页面-->" + setUmengPage());
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mActivity);
        MobclickAgent.onPageEnd(setUmengPage());
    }

    /**
     * Defaults to the subclass's simple name, e.g. SearchFragment.
     */
    public String setUmengPage() {
        return getClass().getSimpleName();
    }

    /**
     * @return 返回该fragment布局 @LayoutRes
     */
    protected abstract int setLayout();


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflates against container without attaching, since the fragment manager attaches the
        // returned view. inject then fills the subclass's @ViewInject fields from this layout, so
        // they are usable from initView on.
        mainLayout = mInflater.inflate(setLayout(), container, false);
        ViewUtils.inject(this, mainLayout);
        return mainLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view must pass through onViewCreated again before lazyLoad may run.
        isPrepared = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host, initView is skipped and isPrepared stays false, so lazyLoad is never
        // triggered.
        if (mActivity == null)
            return;
        initView();
        isPrepared = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null)
            return;
        // Runs after initView, so view fields are already set up when initData fills them.
        initData();

        // Covers the case where the page was marked visible before its view existed.
        if (isVisible && isPrepared) {
            lazyLoad();
        }
    }


    /**
     * 设置标题
     *
     * @param text
     */
    public void setTitleText(Object text) {
        // Each title bar helper acts only when the host is a SubPageActivity; under any other host
        // it does nothing.
        if (mActivity instanceof SubPageActivity) {
            ((SubPageActivity) mActivity).setTitleTextStr(text);
        }
    }

    /**
     * 设置右侧按钮文字
     *
     * @param text
     * @param listener
     */
    public void setTitleRightBtnText(String text, View.OnClickListener listener) {
        if (mActivity instanceof SubPageActivity) {
            ((SubPageActivity) mActivity).setButtonRight(text, listener);
        }
    }

    /**
     * 设置右侧按钮图片
     *
     * @param background res
     * @param listener
     */
    public void setTitleRightBtnImg(int background, View.OnClickListener listener) {
        if (mActivity instanceof SubPageActivity) {
            ((SubPageActivity) mActivity).setButtonRightImg(background, listener);
        }
    }

    /**
     * 返回按钮监听
     *
     * @param listener
     */
    public void setBackListener(View.OnClickListener listener) {
        if (mActivity instanceof SubPageActivity) {
            ((SubPageActivity) mActivity).setBackListener(listener);
        }
    }

    /**
     * 获取titlebar
     *
     * @return
     */
    public ActionBar getCustomActionBar() {
        // Callers must handle null when the host is not a SubPageActivity.
        if (mActivity instanceof SubPageActivity) {
            return ((SubPageActivity) mActivity).getCustomActionBar();
        } else {
            return null;
        }
    }

    /**
     * 显示加载中dialog
     *
     * @return
     */
    public ProgressDialog isLoading() {
        // ProgressDialog.show creates and shows the dialog in one call. Later calls return the
        // same instance without showing it again, and back can cancel it.
        if (dialog == null) {
            dialog = ProgressDialog.show(mActivity, null, "正在加载……");
            dialog.setCancelable(true);
        }
        return dialog;
    }

    /**
     * 显示弹出框
     *
     * @param title              标题
     * @param message            内容
     * @param positiveButtomText
     * @param positiveListener
     * @param negativeButtomText
     * @param negativeListener
     */
    public void showAlertDialog(String title, String message,
                                String positiveButtomText, DialogInterface.OnClickListener positiveListener,
                                String negativeButtomText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtomText, positiveListener);
        builder.setNegativeButton(negativeButtomText, negativeListener);
        // Only the two buttons close it, not back or touches outside it.
        builder.setCancelable(false);
        // Skips showing on a host that is closing, where adding a dialog window would fail.
        if (!mActivity.isFinishing())
            builder.create().show();
    }

    /**
     * click event
     */
    @Override
    public void onClick(View v) {
        // No ids are handled here; subclasses that register this fragment as a click listener
        // override this method.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 判断登录
     *
     * @return
     */
    public boolean isLogin() {
        // Login state is read from the stored userId string alone.
        return Utils.isNotBlank(SharedPreUtils.getString("userId"));
    }

    /**
     * Both overloads return false by default; subclasses override them.
     */
    protected boolean giveUpTouchEvent(int eventcode) {
        //是否拦截
        return false;
    }

    protected boolean giveUpTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * 打开浏览器
     **/
    protected void openBrower(String url) {

        // Blank urls are ignored; any other url opens in whichever app handles ACTION_VIEW for
        // that uri.
        if (Utils.isNotBlank(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Sets the list's height to the sum of its rows plus dividers, so it shows every row at once.
     * It builds a fresh view for every row, so the cost grows with the item count.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec of size 0 in both directions, so each row
            // reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 50px with 2px dividers give 150 + 2 * 2 =
        // 154. An empty list gives 0, since max keeps the divider count from going negative.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Same computation as the instance method, usable without a fragment, and it returns the
     * height it set; it returns 0 when there is no adapter.
     */
    public static int setListViewHeightBasedOnChildren1(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        // Reads the count once rather than on every pass.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        return params.height;
    }

}
