/*
 * Shows one web page in a WebView, either from a URL passed in the arguments or from a URL fetched
 * by id. With a non-empty "url" argument it loads that address at once, sets the title and builds
 * the share popup from the passed url, title and img. Otherwise it posts the "id" to
 * "Tools/drugDetail" when "type" is 1, or to "Lecture/detail" for any other type, and loads the
 * URL returned in the response. The back button walks back through the page history before it
 * leaves, and the WebView is destroyed together with the fragment's view.
 */
package com.beldarel.eyesapp.fragment.tools;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.EYESApplication;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DrugDetailEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.views.SharePopView;
import com.beldarel.eyesapp.widgets.WinToast;

public class DrugDetailsFragment extends BaseFragment {

    @ViewInject(R.id.webView)
    WebView webView;
    /**
     * Sent as the "id" body parameter when no URL is passed.
     */
    private String mId;
    /**
     * 1 selects the drug-detail request; any other value selects the lecture request, including 0
     * when the key or the whole Bundle is absent.
     */
    private int type;
    private String url = "";
    private String img;
    private String title;
    /**
     * Stays null until the direct-URL path or a successful drug-detail response creates it; the
     * lecture path never sets it, so the share button does nothing there.
     */
    private SharePopView shareView;

    @Override
    protected void initData() {
        super.initData();
        setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Links followed inside the page stack up in the WebView history, so back first
                // steps through them and only leaves on the first page.
                if (webView.canGoBack()) {
                    webView.goBack();

                } else {
                    onDestroy();
                }
            }
        });

        setTitleRightBtnImg(R.drawable.fenxiang, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is shown only when this call returns true.
                boolean res = EYESApplication.getInstance().authLoginForToast(mActivity);
                if (res) {
                    // Covers a tap before the drug-detail response arrives and the lecture path,
                    // where no popup exists.
                    if (shareView != null)
                        shareView.ShowSharePop(getView());
                }
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            mId = bundle.getString("id");
            // getInt returns 0 for a missing key, which sends the request to the lecture endpoint.
            type = bundle.getInt("type");
            // Missing keys default to "" rather than null, as url does without arguments; the
            // emptiness check below relies on it.
            url = bundle.getString("url", "");
            img = bundle.getString("img", "");
            title = bundle.getString("title", "");
        }
        Log.e("000000000", "id" + mId);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);
        // A passed URL skips the network request entirely; only an empty one falls through to the
        // fetch by id.
        if (!url.equals("")) {
            shareView = new SharePopView(mActivity, url, title, img);
            setTitleText(title);
            webView.loadUrl(url);
            // Loading the link in the same view and returning true keeps navigation inside this
            // WebView instead of handing the link to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        } else {
            // Exactly 1 picks the drug endpoint; DrugListFragment passes 1, and every other value
            // goes to the lecture endpoint.
            if (type == 1) {
                doNetWork(mId);
            } else {
                doNetWork_lecture(mId);
            }
        }


    }

    @Override
    protected void initView() {
        super.initView();
        // The title starts empty; of the three loading paths, only the direct-URL one sets a
        // title.
        setTitleText("");
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_drug_details;
    }

    private void doNetWork_lecture(String id) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("id", id);

        // Unlike the drug request, this success path sets neither a title nor a share popup.
        Network.doPost("Lecture/detail", params,
                new CallBack1<DrugDetailEntity>() {

                    @Override
                    public void doSuccess(DrugDetailEntity entity) {

                        webView.loadUrl(entity.getUrl());
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        // The failure entity's info text is shown to the user as a toast.
                        WinToast.toast(mActivity, entity.getInfo());
                    }
                });
    }

    private void doNetWork(String id) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("id", id);

        Network.doPost("Tools/drugDetail", params,
                new CallBack1<DrugDetailEntity>() {

                    @Override
                    public void doSuccess(DrugDetailEntity entity) {
                        // The share link, title and picture come from their own response fields,
                        // separate from the URL that is displayed.
                        shareView = new SharePopView(mActivity, entity.getShareurl(), entity.getTitle(), entity.getPicurl());
                        webView.loadUrl(entity.getUrl());
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });

                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        WinToast.toast(mActivity, entity.getInfo());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying the WebView once its view is gone releases the page it holds; the field is
        // not used again afterwards.
        webView.destroy();
    }
}
