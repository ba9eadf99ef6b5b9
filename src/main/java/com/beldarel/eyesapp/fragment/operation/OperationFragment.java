/*
 * Shows a paged list of operation items fetched by POST from "Operation/operationList", filtered
 * by a category id and a field id kept in SelectEntity. initData resets the page to 1, shows the
 * loading dialog and fires two requests: the list itself, and "Operation/operationGroup", which
 * fills typeList and fieldList for the two filter popups. Tapping a filter header highlights it
 * and opens a popup of its options. Picking an option stores its id in SelectEntity, renames the
 * header and reloads from page 1. The shared callback merges each list response into
 * operationAdapter, advancing mPage and toggling load-more by page size; tapping a row opens one
 * of two detail screens depending on the row's type.
 */
package com.beldarel.eyesapp.fragment.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.beldarel.eyesapp.adapter.OperationAdapter;
import com.beldarel.eyesapp.adapter.OperationSpecialAdapter;
import com.beldarel.eyesapp.entity.CaseGroupEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.SelectEntity;
import com.beldarel.eyesapp.entity.XWSDEntity;
import com.beldarel.eyesapp.entity.XWSDListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CircleImageView;
import com.beldarel.eyesapp.widgets.ActionBar;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.xListView.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class OperationFragment extends BaseFragment {
    private String Tag = this.getClass().getName();

    private ImageLoader imageLoader = ImageLoader.getInstance();

    @ViewInject(R.id.personal_face)
    private CircleImageView mFace;

    @ViewInject(R.id.actionBar)
    ActionBar actionBar;

    @ViewInject(R.id.case_lv)
    private XListView Lv;
    @ViewInject(R.id.noData)
    private TextView myEmpty;

    @ViewInject(R.id.cases_category)
    private LinearLayout category;

    @ViewInject(R.id.cases_desease)
    private LinearLayout desease;

    @ViewInject(R.id.cases_desease)
    private LinearLayout case_screen;

    @ViewInject(R.id.category_icon)
    private ImageView category_iv;

    @ViewInject(R.id.desease_icon)
    private ImageView desease_iv;

    @ViewInject(R.id.category_text)
    private TextView category_tv;

    @ViewInject(R.id.desease_text)
    private TextView desease_tv;

    @ViewInject(R.id.category_arrow)
    private ImageView category_arrow;

    @ViewInject(R.id.desease_arrow)
    private ImageView desease_arrow;

    /**
     * Which filter popup is in use: 1 for category, 2 for field. The click handlers set it and
     * pass it to showPop.
     */
    int type;

    private PopupWindow mPopupWindow;

    /**
     * Next page to request, starting at 1. Refresh, initData and a filter pick reset it to 1;
     * hadleData advances it after each non-empty page.
     */
    private int mPage = 1;

    private OperationAdapter operationAdapter;

    /**
     * Snapshot of the stored filter ids taken in initData for the first list request.
     */
    int get_category;
    int get_field;

    private OperationSpecialAdapter adapter;
    /**
     * Options for the category and field popups. They stay empty until doCategoryNetwork succeeds,
     * so a popup opened before then lists nothing.
     */
    List<MeetingSearchItemEntity> typeList = new ArrayList<>();

    List<MeetingSearchItemEntity> fieldList = new ArrayList<>();


    List<XWSDEntity> list;


    @Override
    protected void initView() {
        super.initView();
        actionBar.setTitle("手术");
        // An empty stored face URL keeps the default personal icon; any other value is loaded into
        // mFace by the image loader, which is initialised just before.
        String imgurl = SharedPreUtils.getString("user_face_url");
        imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
        if (imgurl.equals("")) {
            actionBar.SetBtnLImg(R.drawable.personal);
        } else {
            imageLoader.displayImage(imgurl, mFace);
        }
        actionBar.SetBtnRImg(R.drawable.serach_title);
        actionBar.setBtnRListener("  ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubPageActivity.launch(mActivity, SearchFragment.class.getName());
            }
        });
        actionBar.setBtnLListener("  ", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button opens the personal page for a logged-in user and the login page
                // otherwise.
                if (isLogin()) {
                    SubPageActivity.launch(mActivity, PersonalFragment.class.getName());
                } else {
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
                // Refresh resets to page 1 and reuses onLoadMore, so both gestures send the same
                // request and hadleData replaces rows when mPage is 1.
                mPage = 1;
                onLoadMore();
            }

            @Override
            public void onLoadMore() {
                // Sends the chosen category and field, together with the current page.
                doNetWork("Operation/operationList",SelectEntity.getCategory_operation()+"",SelectEntity.getField_operation()+"",mPage);
            }
        });
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_operation;
    }

    /**
     * Highlights the category header (up arrow, lit icon, blue text) before opening its popup; the
     * popup's dismiss listener restores it.
     */
    @OnClick({R.id.cases_category})
    private void clickCategory(View view) {
        category_arrow.setImageResource(R.drawable.screen_up);
        category_iv.setImageResource(R.drawable.category_light);
        category_tv.setTextColor(getResources().getColor(R.color.text_blue));
        type = 1;
        showPop(type);
    }

    /**
     * Same as clickCategory for the field header, with type 2.
     */
    @OnClick({R.id.cases_desease})
    private void clickDesease(View view) {
        desease_arrow.setImageResource(R.drawable.screen_up);
        desease_iv.setImageResource(R.drawable.desease_light);
        desease_tv.setTextColor(getResources().getColor(R.color.text_blue));
        type = 2;
        showPop(type);
    }

    private void showPop(int type) {
        // A popup is only built when none is showing, so a second tap while one is open does not
        // stack another popup.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.case_screen_item, null);
            ListView listView = (ListView) popupView.findViewById(com.beldarel.eyesapp.R.id.case_screen_lv);
            View close_pop = popupView.findViewById(R.id.pop_close);
            // Type 1 lists typeList and any other value lists fieldList; the adapter's third
            // argument matches the type.
            if (type == 1) {
                adapter = new OperationSpecialAdapter(typeList, mActivity, 1);
            } else {
                adapter = new OperationSpecialAdapter(fieldList, mActivity, 2);
            }
            listView.setAdapter(adapter);
            mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            // Anchors the popup directly below the case_screen bar.
            mPopupWindow.showAsDropDown(mainLayout.findViewById(com.beldarel.eyesapp.R.id.case_screen));
            close_pop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closePopupWindow();
                }
            });
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The captured type parameter selects which header to reset, so whichever
                    // header opened this popup returns to its normal arrow, icon and text colour.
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
            // A background drawable is set together with outside-touchable, so a touch outside the
            // popup dismisses it.
            ColorDrawable dw = new ColorDrawable(0);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAsDropDown(popupView);
            mPopupWindow.setTouchable(true);
            // Any touch on the popup's root view closes it; returning false leaves the event
            // unconsumed.
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closePopupWindow();
                    return false;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String categoryId = null;
                    String fieldId = null;

                     // Both ids start from the stored selection, so only the tapped filter
                     // changes. Example: with category 3 stored, picking field id 5 sends type=3
                     // and field=5.
                     categoryId=SelectEntity.getCategory_operation()+"";
                     fieldId=SelectEntity.getField_operation()+"";

                    // Reset to page 1 so hadleData clears the old rows before adding the filtered
                    // ones.
                    mPage = 1;

                    if (type == 1) {
                        categoryId = typeList.get(position).getId();
                         // The option id must be a numeric string; Integer.parseInt throws
                         // NumberFormatException otherwise.
                         SelectEntity.setCategory_operation(Integer.parseInt(categoryId));
                        category_tv.setText(typeList.get(position).getSpecialname());
                        doNetWork("Operation/operationList",categoryId,fieldId,mPage);
                    } else if (type == 2) {
                        fieldId = fieldList.get(position).getId();
                        SelectEntity.setField_operation(Integer.parseInt(fieldId));
                        desease_tv.setText(fieldList.get(position).getSpecialname());
                        doNetWork("Operation/operationList",categoryId,fieldId,mPage);
                    }
                    closePopupWindow();

                }
            });
        }
    }

    //关闭弹窗
    private void closePopupWindow() {
        // Dismissing fires the dismiss listener that resets the header. Nulling the field lets the
        // next showPop build a fresh popup.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
    
    /**
     * Posts type, field and page as string body parameters; the page number is sent as text, e.g.
     * 2 becomes "2".
     */
    private void doNetWork(String netUrl,String type,String field ,int page) {

        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("type", type);
        params.addBodyParameter("field", field);
        params.addBodyParameter("page", page+"");

        // The cache key is set on the shared callback before every post; doCache below uses a
        // cached list only while the adapter has no rows.
        callback.setCacheKey("Operation");
        Network.doPost(netUrl, params, callback);
    }

    /**
     * One callback serves every list request, whether from initData, refresh, load-more or a
     * filter pick. It reads mPage to decide whether to replace or append rows.
     */
    private CallBack1 callback = new CallBack1<XWSDListEntity>(){

        @Override
        public void doSuccess(XWSDListEntity res) {

            // Stops the pull-refresh and load-more indicators before handling data, so they never
            // stay spinning on success.
            onCompleted();

            hadleData(res);
        }

       // 失败
        @Override
        public void doFailure(DataEntity res) {
            onCompleted();
            // A failed first page empties the list and shows the empty view with load-more off; a
            // failed later page keeps the rows loaded. Pull-refresh stays on, so the list can be
            // refreshed again.
            if (mPage == 1) {
                operationAdapter.clearData();
                Lv.setEmptyView(myEmpty);
                Lv.setPullLoadEnable(false);
            }
            Lv.setPullRefreshEnable(true);
            isLoading().dismiss();
        }

        @Override
        public void doCache(XWSDListEntity res) {
            // Cached rows fill only an empty adapter, so they never replace rows already loaded
            // from the network; load-more stays off for cached data.
            if( operationAdapter.getCount()==0){
                operationAdapter.addList(res.getNewsList());

                Lv.setPullLoadEnable(false);
                Lv.setAdapter(operationAdapter);
            }
        }
    };

    private void onCompleted() {
        // Called on success and failure alike so both list indicators are always stopped.
        Lv.stopRefresh();
        Lv.stopLoadMore();
    }

    private void hadleData(XWSDListEntity dataEntity) {

        // Page 1 replaces the list and later pages append to it.
        if(mPage==1) {
            operationAdapter.clearData();
        }

        operationAdapter.addList(dataEntity.getNewsList());

        // 非空判断
        if (dataEntity.getNewsList() != null && dataEntity.getNewsList().size() == 10) { // 有下一页
            mPage += 1;
            Lv.setPullLoadEnable(true);
        } else if (dataEntity.getNewsList() != null && dataEntity.getNewsList().size() > 0) { // 无下一页
            mPage += 1;
            Lv.setPullLoadEnable(false);
        } else { // 空Data or Null
            Lv.setPullLoadEnable(false);
        }
        // Re-setting the adapter moves the list back to the top, so the selection jumps to the
        // first row of the newest page: (mPage-2)*10. After page 2 above, that is (3-2)*10 = 10,
        // the first row of page 2.
        Lv.setAdapter(operationAdapter);
        Lv.setSelection((mPage-2)*10);


        // The row-click listener is reinstalled on every response. It reads each row from the
        // list's adapter rather than from operationAdapter directly.
        Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                              View view, int position, long id) {
                // Type "6" opens NewsDetailFragment through SubPageActivity with a bundle carrying
                // id, image, title and class "6". Any other type starts LectureDetailsFragment
                // with the "Operation/detail" endpoint.
                if (((XWSDEntity) parent.getAdapter().getItem(position)).getType().equals("6")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("className", NewsDetailFragment.class.getName());
                    bundle.putString("id", ((XWSDEntity) parent.getAdapter().getItem(position)).getId());
                    bundle.putString("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
                    bundle.putString("title", ((XWSDEntity) parent.getAdapter().getItem(position)).getTitle());
                    bundle.putString("class", "6");
                    SubPageActivity.launch(mActivity, bundle);
                } else {
                    Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                    intent.putExtra("id", ((XWSDEntity) parent.getAdapter().getItem(position)).getId());
                    intent.putExtra("networkUrl", "Operation/detail");
                    intent.putExtra("img", ((XWSDEntity) parent.getAdapter().getItem(position)).getPicurl());
                    intent.putExtra("title", ((XWSDEntity) parent.getAdapter().getItem(position)).getTitle());
                    startActivity(intent);
                }
            }
        });

        // Closes the loading dialog that initData showed.
        isLoading().dismiss();

    }

    @Override
    protected void initData() {
        super.initData();
         mPage = 1;
        isLoading().show();

         get_category=SelectEntity.getCategory_operation();
          get_field=SelectEntity.getField_operation();
        // The adapter must exist before the first request, since every callback writes into it.
        operationAdapter = new OperationAdapter(mActivity, false);
        // The list and group requests are sent back to back, and either may finish first; the list
        // does not depend on the group data.
        doNetWork("Operation/operationList", get_category+"",get_field+"",mPage);
        doCategoryNetwork("Operation/operationGroup");
    }

    private void doCategoryNetwork(String networkUrl) {
        RequestParams params = new RequestParams("UTF-8");

        // The group request sends no body parameters and is handled by its own callback, separate
        // from the shared list callback.
        CallBack1 call=new CallBack1<CaseGroupEntity>() {

            @Override
            public void doSuccess(CaseGroupEntity dataEntity) {
                // typeList and fieldList stay empty until this request succeeds. Each success
                // rebuilds both lists from scratch.
                typeList = new ArrayList<>();
                fieldList = new ArrayList<>();
                MeetingSearchItemEntity searchItemEntity;
                // Copies only the id and name of each group entry into a MeetingSearchItemEntity,
                // which is the item type the popup adapter takes.
                for (int i = 0; i < dataEntity.getTypeList().size(); i++) {
                    searchItemEntity = new MeetingSearchItemEntity();
                    searchItemEntity.setId(dataEntity.getTypeList().get(i).getId());
                    searchItemEntity.setSpecialname(dataEntity.getTypeList().get(i).getSpecialname());
                    typeList.add(searchItemEntity);
                }
                for (int i = 0; i < dataEntity.getFieldList().size(); i++) {
                    searchItemEntity = new MeetingSearchItemEntity();
                    searchItemEntity.setId(dataEntity.getFieldList().get(i).getId());
                    searchItemEntity.setSpecialname(dataEntity.getFieldList().get(i).getSpecialname());
                    fieldList.add(searchItemEntity);
                }
            }

            @Override
            public void doFailure(DataEntity res) {
                // A failure shows the server's info text in a toast; when that text is empty, an
                // empty string is passed instead.
                if (res.getInfo().equals("")) {
                    WinToast.toast(mActivity, "");
                } else {
                    WinToast.toast(mActivity, res.getInfo());
                }
            }
        };

        Network.doPost(networkUrl, params, call);
    }
}
