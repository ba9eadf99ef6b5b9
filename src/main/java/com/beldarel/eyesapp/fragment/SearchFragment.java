/*
 * Keyword search page. The keyboard's search action or a pull-to-refresh posts the keyword and a
 * page number to Search/search, and results arrive ten rows to a page. mPage and searchText are
 * shared by the list listeners, doNetWork and hadleData. A full page of ten moves mPage on and
 * enables loading more, while a shorter page stops it. Tapping a result opens a detail page chosen
 * by the result's type.
 */
package com.beldarel.eyesapp.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;
import com.umeng.socialize.utils.Log;

public class SearchFragment extends BaseFragment {

    @ViewInject(R.id.actionBar)
    ActionBar actionBar;
    /**
     * Hides BaseFragment's mPage; all code here reads and writes this one. It holds the next page
     * to request.
     */
    private int mPage = 1;
    private HotListAdapter hotListAdapter;
    /**
     * Keyword of the last submitted search; refresh and load more reuse it.
     */
    private String searchText = "";
    @ViewInject(R.id.serch_lv)
    private XListView lv;
    @ViewInject(R.id.searchEdit)
    private EditText search;

    @Override
    protected void initData() {
        super.initData();
        // BaseFragment calls initData after initView, so this adapter does not exist yet while the
        // listeners below are set. They only use it when they fire.
        hotListAdapter = new HotListAdapter(mActivity);
    }

    @Override
    protected void initView() {
        super.initView();

        // Load more stays off until a full page has arrived.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and reuses the load path; hadleData clears the old
                // rows when page 1 comes back.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                Log.e("----", "search ==step------1");
                // Requests mPage, which hadleData has already advanced past the last full page.
                doNetWork(searchText, mPage);
            }
        });

        actionBar.setImgBtnLListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mActivity.
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggling hides the keyboard, which is showing while the user types.
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    searchText = v.getText().toString();
                    Log.e("----", "search ==step------2");
                    // Old results are cleared at once, before the new response arrives.
                    hotListAdapter.clearData();
                    mPage = 1;
                    doNetWork(searchText, mPage);
                    // Consumes the search action; other actions return false so the default
                    // handling still runs.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void doNetWork(String keyword, int page) {
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("keyword", keyword);
        // The page goes as a string body parameter, e.g. "2".
        params.addBodyParameter("page", "" + page);
        Log.e("----", "search ==page------" + page);
        // Both outcomes stop the list's indicators. A failure also shows the response's info
        // message and turns load more off, leaving mPage unchanged.
        Network.doPost("Search/search", params, new CallBack1<XWSDListEntity>() {
            @Override
            public void doSuccess(XWSDListEntity object) {
                onCompleted();
                hadleData(object);
            }

            @Override
            public void doFailure(DataEntity object) {
                WinToast.toast(mActivity, object.getInfo());
                onCompleted();
                lv.setPullLoadEnable(false);
            }
        });
    }

    /**
     * 处理数据
     *
     * @param object
     */
    private void hadleData(XWSDListEntity object) {
        // Also covers refresh, which does not clear the rows before requesting.
        if (mPage == 1) {
            hotListAdapter.clearData();
        }
        hotListAdapter.addList(object.getNewsList());
        int start = (mPage - 1) * 10; // the first row of the page just loaded, read before mPage moves on
        // Exactly ten rows means more may follow. If page 1 brings 10 rows, mPage becomes 2 and
        // load more is enabled. If page 2 then brings 4 rows, load more is disabled and mPage
        // stays 2. A null list also disables it.
        if (null == object.getNewsList() || object.getNewsList().size() != 10) {
            lv.setPullLoadEnable(false);
        } else {
            mPage++;
            lv.setPullLoadEnable(true);
        }
        // Setting the adapter again returns the list to its top, which is why the selection below
        // is needed to keep the new rows in view.
        lv.setAdapter(hotListAdapter);
        // Selects the first row of the page just loaded, full or short: loading page 2 selects
        // row 10.
        lv.setSelection(start);
        //为列表项目点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                /**
                 * 根据type分发，来走哪个界面.
                 */
                String type = ((XWSDEntity) adapterView.getAdapter().getItem(i)).getType(), id = ((XWSDEntity) adapterView.getAdapter().getItem(i)).getId();
                Bundle bundle;
                // Types 1, 2, 6 and 7 open NewsDetailFragment inside a SubPageActivity. Types 3, 4
                // and 5 start LectureDetailsFragment as an activity. Any other type does nothing.
                switch (type) {
                    case "1":
                    case "2":
                    case "6":
                    case "7":
                        // SubPageActivity.launch receives the fragment's class name plus the id,
                        // the picture and the type, which goes under the key class.
                        bundle = new Bundle();
                        bundle.putString("className", NewsDetailFragment.class.getName());
                        bundle.putString("id", id);
                        bundle.putString("img", ((XWSDEntity) adapterView.getAdapter().getItem(i)).getPicurl());
                        bundle.putString("class", type);
                        SubPageActivity.launch(mActivity, bundle);
                        break;
                    case "3":
                    case "4":
                    case "5":
                        Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                        //把图片、标题传给LectureDetailsFragment界面
                        intent.putExtra("img", ((XWSDEntity) adapterView.getAdapter().getItem(i)).getPicurl());
                        intent.putExtra("title", ((XWSDEntity) adapterView.getAdapter().getItem(i)).getTitle());
                        // Only the detail endpoint differs by type: 3 uses Operation/detail, 4
                        // uses Lecture/detail and 5 uses Article/articleDetail.
                        switch (type) {
                            case "3":
                                intent.putExtra("id", id);
                                intent.putExtra("networkUrl", "Operation/detail");
                                startActivity(intent);
                                break;
                            case "4":
                                intent.putExtra("id", id);
                                intent.putExtra("networkUrl", "Lecture/detail");
                                startActivity(intent);
                                break;
                            case "5":
                                intent.putExtra("id", id);
                                intent.putExtra("networkUrl", "Article/articleDetail");
                                startActivity(intent);
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stops both indicators, since either a refresh or a load more may have started the request.
     */
    private void onCompleted() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }


    @Override
    protected int setLayout() {
        return R.layout.fragment_search;
    }
}
