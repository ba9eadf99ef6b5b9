/*
 * Shows one news, slide, case, operation or photo item. initData picks a detail endpoint from the
 * "class" argument, and doNetWork posts the item id and loads the returned page url into the
 * WebView. The same answer fills the shared fields pastId, type, title, img, shareUrl and the
 * comment count. Links clicked inside the page are followed in the same WebView; when their url
 * carries "id/", a new detail request moves comments, collection and sharing to the linked item.
 * Writing a comment, toggling collection and opening the comment list all post pastId and type, so
 * they act on the item described by the last successful detail answer.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.UserInfoEntity;
import com.beldarel.eyesapp.entity.XWSDDetailEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalDataFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.SharePopView;
import com.beldarel.eyesapp.widgets.WinToast;
import com.umeng.socialize.UMShareAPI;

public class NewsDetailFragment extends BaseFragment {

    /**
     * Starts as the launch id. It is replaced by the id in each successful detail answer and by
     * the id cut from a followed link, and it is what comments, collection and the comment list
     * post.
     */
    private String pastId;
    /**
     * Only set from a detail answer, so it stays null until the first one arrives.
     */
    private String type;
    private String id;
    View send;
    /**
     * Launch category: either a word ("operation", "slide") or a numeric code; it chooses the
     * detail endpoint in initData.
     */
    private String className = "";
    /**
     * Share image. An image passed at launch is kept; otherwise a detail answer fills it while it
     * is still empty.
     */
    private String img = "";
    /**
     * Parsed from the detail answer, then raised by one locally after each posted comment instead
     * of being fetched again.
     */
    int countSize;//评论数
    /**
     * Last page url, set both from the detail answer and from each followed link.
     */
    String url_str;
    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.detail_comment_count)
    private Button count;
    @ViewInject(R.id.webview_reload)
    private ImageView reload;
    @ViewInject(R.id.detail_write)
    private ImageView write;
    /**
     * Rebuilt after every detail answer and null until the first one arrives.
     */
    SharePopView shareView;
    /**
     * The launch id, never changed; only the first request uses it.
     */
    private String mId;
    private String shareUrl;
    /**
     * Shown when the view is built and again for each followed link; dismissed in onPageFinished.
     */
    ProgressDialog dialog;
    String title;

    @Override
    protected int setLayout() {
        return R.layout.fragment_information_detail;
    }

    @Override
    protected void initData() {
        super.initData();

        // Without arguments className and img keep their "" initializers, so the checks below still
        // run and fall through to the article endpoint.
        Bundle bundle = getArguments();
        if (bundle != null) {
            pastId = bundle.getString("id");
            mId = bundle.getString("id");
            className = bundle.getString("class", "");
            img = bundle.getString("img", "");
        }
        // Routing example: "operation" or "6" goes to Operation/detail, "slide" or "2" to
        // Article/slideDetail, "7" to Case/detail and "8" to /Photo/shootDetail. "1" and any other
        // value, "" included, go to Article/articleDetail.
        if (className.equals("operation")||className.equals("6")) {
            doNetWork("Operation/detail", mId);
        } else if (className.equals("slide")||className.equals("2")) {
            doNetWork("Article/slideDetail", mId);
        } else if (className.equals("7")) {
            doNetWork("Case/detail", mId);
        }else if (className.equals("1")) {
            doNetWork("Article/articleDetail" , mId);
        }else if (className.equals("8")) {
            doNetWork("/Photo/shootDetail" , mId);
        } else {
            doNetWork("Article/articleDetail", mId);
        }
    }


    @Override
    protected void initView() {
        super.initView();
        setTitleText("");
        // The dialog opens before any request completes and is cancelable, so the back key can
        // dismiss it even if no page finishes loading.
        dialog = ProgressDialog.show(mActivity, null, "正在加载……");
        dialog.setCancelable(true);
        setTitleRightBtnImg(R.drawable.fenxiang, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareView is built by the first detail answer; until then there is nothing to share.
                if (EYESApplication.getInstance().authLoginForToast(mActivity) && shareView != null) {
                    shareView.ShowSharePop(getView());
                }
            }
        });
        WebSettings s = webView.getSettings();
        // JavaScript must be on for page script to reach the "android" bridge registered at the
        // end of initView.
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(false);
        s.setDefaultTextEncodingName("UTF-8"); //设置编码格式
        s.setDomStorageEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // 设置加载进来的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true); //Enable JS here
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only http and https links are handled. Any other scheme, or a null url, is
                // consumed by returning true, so the WebView neither follows nor loads it.
                String scheme = url == null ? null : Uri.parse(url).getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return true;
                }
                // Returning true below stops the WebView from loading the url by itself, so it is
                // loaded explicitly here and the progress dialog is shown again.
                view.loadUrl(url);
                dialog.show();
                // The followed url itself: loadUrl is asynchronous, so getUrl would still give the
                // page being left.
                url_str = url;

                // The new item's id is everything after the first "id/" in the followed url, e.g.
                // ".../detail/id/42" gives "42". A url without one names no item, so the current
                // item's data stay and nothing is fetched.
                if (!url_str.contains("id/")) {
                    return true;
                }
                pastId = url_str.substring(url_str.indexOf("id/") + 3, url_str.length());
                // For followed links only the "operation" category keeps its own endpoint; every
                // other category, including "6", "7" and "8", fetches the linked id through
                // Article/articleDetail.
                if (className.equals("operation")) {
                    doNetWork("Operation/detail", pastId);
                } else {
                    doNetWork("Article/articleDetail", pastId);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {//网页加载完成
                // Runs for every finished page, including those loaded by the reload in onResume
                // or after a posted comment.
                dialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error a reload icon appears; tapping it hides the icon again.
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload.setVisibility(View.GONE);
                    }
                });

            }
        });

        // Exposed to page script as the global "android"; only methods marked @JavascriptInterface
        // can be called from the page.
        webView.addJavascriptInterface(new JsInteration(), "android");
    }

    /**
     * 点击写评论按钮
     *
     * @param view
     */
    @OnClick(R.id.detail_write)
    private void clickWrite(View view) {
        // The comment box is only offered when authLoginForToast returns true.
        if (EYESApplication.getInstance().authLoginForToast(mActivity)) {
            showPop();
        }
    }

    /**
     * 点击评论列表
     *
     * @param view
     */
    @OnClick(R.id.detail_look)
    private void toCommentList(View view) {
        // type and pastId come from the last detail answer (pastId is the launch id before one
        // arrives), so the list belongs to the item currently shown.
        Bundle bundle = new Bundle();
        bundle.putString("className", CommentListFragment.class.getName());
        bundle.putString("type", type);
        bundle.putString("pastId", pastId);
        SubPageActivity.launch(mActivity, bundle);
    }

    @ViewInject(R.id.colletion)
    private ImageView colletion;

    @OnClick(R.id.lecture_lin2)
    private void clickColletion(View v) {
        if (EYESApplication.getInstance().authLoginForToast(mActivity)) {
            // The flag and icon flip before the request is sent. The failure path in
            // doCollectNetWork flips them back, and its success toast reads the flag to say which
            // way it went.
            isCollect = !isCollect;
            if (isCollect) {
                colletion.setImageResource(R.drawable.lecture_collection_yellow);
            } else {
                colletion.setImageResource(R.drawable.lecture_collection);
            }
            doCollectNetWork();
        }
    }


    /**
     * Set to null by closePopupWindow. A popup dismissed by an outside touch stays referenced but
     * is no longer showing, so the next showPop builds a fresh one.
     */
    private PopupWindow mPopupWindow;

    private void showPop() {

        // A second tap while the box is up does nothing, so only one comment box exists at a time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popWin_view = mLayoutInflater.inflate(R.layout.detail_comment_write, null);
        View cancle = popWin_view.findViewById(R.id.write_cancle);
        send = popWin_view.findViewById(R.id.write_send);
        final EditText content = (EditText) popWin_view.findViewById(R.id.write_comment_et);
        send.setFocusable(true);
        mPopupWindow = new PopupWindow(popWin_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The soft input is asked to show so the keyboard opens for the comment field; adjust-pan
        // keeps the box visible above it.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String contentStr = content.getText().toString();
                if (Utils.isNotBlank(contentStr)) {
                    // The send button stays disabled until the request fails. A success closes the
                    // popup, and the next showPop inflates a new, clickable button.
                    send.setClickable(false);
                    sendContentNetWork(contentStr);
                } else {
                    WinToast.toast(mActivity, "请输入您的评论");
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // A transparent background together with outside-touchable lets a tap outside the box
        // dismiss it.
        ColorDrawable dw = new ColorDrawable(0x0);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(popWin_view);
    }

    private void closePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Posts the text for the current pastId and type, with the user id stored under "userId".
     */
    private void sendContentNetWork(String contentStr) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("pastid", pastId);
        params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
        params.addBodyParameter("type", type);
        params.addBodyParameter("content", contentStr);
        Network.doPost("Comment/addComment", params, new CallBack1<UserInfoEntity>() {
            @Override
            public void doSuccess(UserInfoEntity entity) {
                WinToast.toast(mActivity, "评论成功！");
                // On success the page reloads to show the new comment, the counter rises locally
                // (12 becomes 13) and the box closes.
                webView.reload();
                countSize++;
                count.setText("  " + countSize);
                closePopupWindow();
            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.getInfo());
                // Re-enabled so the user can retry; the text is still in the open box.
                send.setClickable(true);
            }
        });
    }

    /**
     * Whether the current item is collected. It is set from each detail answer's collection field
     * and flipped by clickColletion.
     */
    private boolean isCollect;

    /**
     * Loads detail metadata for the given item id, then loads the returned
     * page url into the WebView. Network failures are ignored without a message.
     */
    private void doNetWork(String url, String itemId) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("id", itemId);
        params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
        Network.doPost(url, params, new CallBack1<XWSDDetailEntity>() {
            @Override
            public void doSuccess(XWSDDetailEntity entity) {

                // error_code 0 marks a usable answer. Any other code only shows the server's
                // message and leaves the previous page and fields as they were.
                if (entity.getError_code() == 0) {
                    shareUrl = entity.getShareurl();
                    url_str = entity.getUrl();
                    webView.loadUrl(entity.getUrl());
                    if(entity.getCount()!=null){
                        // A missing count keeps the previous number on the button.
                        countSize = Integer.parseInt(entity.getCount());
                        count.setText("  " + countSize);
                    }
                    // From here on, comments, collection and the comment list use the id and type
                    // the server returned, not the launch id.
                    pastId = entity.getId();
                    type = entity.getType();
                    title = entity.getTitle();
                    //如果图片为空，则获取后台数据中提供的图片
                    if (img.equals("")) {
                        img = entity.getPiclurl();
                    }
                    // Only the string "1" marks the item as collected; null or any other value
                    // shows the empty icon.
                    if (null != entity.getCollection() && entity.getCollection().equals("1")) {
                        isCollect = true;
                        colletion.setImageResource(R.drawable.lecture_collection_yellow);
                    } else {
                        isCollect = false;
                        colletion.setImageResource(R.drawable.lecture_collection);
                    }
                } else {
                    WinToast.toast(mActivity, entity.getInfo());
                }

                // Rebuilt after every answer, error answers included, from whatever shareUrl,
                // title and img hold at that moment.
                shareView = new SharePopView(mActivity, shareUrl, title, img);
            }

            @Override
            public void doFailure(DataEntity entity) {

            }
        });
    }

    /**
     * The same endpoint and parameters serve both collecting and uncollecting; the outcome is
     * announced from isCollect, which clickColletion has already flipped.
     */
    private void doCollectNetWork() {

        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("pastid", pastId);
        params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
        params.addBodyParameter("type", type);
        Network.doPost("Collection/doCollection", params, new CallBack1<UserInfoEntity>() {
            @Override
            public void doSuccess(UserInfoEntity entity) {
                if (isCollect) {
                    WinToast.toast(mActivity, "收藏成功！");
                } else {
                    WinToast.toast(mActivity, "取消收藏成功！");
                }

            }

            @Override
            public void doFailure(DataEntity entity) {
                WinToast.toast(mActivity, entity.getInfo());
                // Nothing changed on the server: the flag and icon go back.
                isCollect = !isCollect;
                colletion.setImageResource(isCollect ? R.drawable.lecture_collection_yellow : R.drawable.lecture_collection);
            }
        });
    }

    private UMShareAPI mShareAPI;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the UMeng share SDK so share flows started from shareView can
        // finish.
        UMShareAPI.get(getContext()).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current page each time the fragment resumes, for example after returning
        // from the comment list.
        webView.reload();
    }

    /**
     * Bridge object registered under "android"; its one method lets page script open a user's
     * profile.
     */
    public class JsInteration {

        @JavascriptInterface
        public String skiptohomepage(String id) {
            Bundle b = new Bundle();
            b.putString("className", PersonalDataFragment.class.getName());
            b.putString("object_id", id);
            SubPageActivity.launch(mActivity,b);
            return id;
        }
    }
}
