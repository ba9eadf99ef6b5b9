/*
 * Lists the user's collected items from "Collection/collectionList" in a swipe-menu list. Swiping
 * a row reveals a delete button that calls "Collection/deleteCollection". The list field is state
 * shared by the load, the click handler and the delete: the load appends each server row to it,
 * clicks read rows from it by position, and a successful delete removes the entry and refreshes
 * the adapter. Tapping a row uses its type string to choose between LectureDetailsFragment, opened
 * with an Intent that names an endpoint, and NewsDetailFragment, opened through SubPageActivity.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.HotListAdapter;
import com.beldarel.eyesapp.entity.CollectionEntity;
import com.beldarel.eyesapp.entity.CollectionListEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenu;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuCreator;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuItem;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionFragment extends BaseFragment {
    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noData)
    private TextView myEmpty;
    /**
     * Rows are added only by doCollectNetWork and removed only by a successful delete; the list
     * view's positions are used to index this list directly.
     */
    private List<CollectionEntity> list = new ArrayList<>();
    private HotListAdapter mAdapter;


    @Override
    protected int setLayout() {
        return R.layout.fragment_my_collection;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("我的收藏");
    }

    @Override
    protected void initData() {
        super.initData();
        myEmpty.setText("正在加载……");
        // Shows the loading text until the response arrives; doFailure or a delete changes it to
        // the no-data text.
        mListView.setEmptyView(myEmpty);
        doCollectNetWork();
        // Each row's swipe menu gets exactly one delete item, so the index passed to
        // onMenuItemClick can only be 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mActivity.getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // The width is given in dp and converted for the screen density, so 90 dp becomes
                // 180 px at density 2.0.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The entry object is passed along with its id, so the success callback removes
                // that exact entry even if positions have shifted by the time the reply arrives.
                deleteCollectNetWork(list.get(position).getCollection_id(), list.get(position));

            }
        });
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int i) {
            }
        });
    }

            /**
             * Copies each field of every server row into a new CollectionEntity and appends it to
             * list without clearing the list first, so each call adds to the rows already there.
             */
            private void doCollectNetWork() {
                RequestParams params = new RequestParams("UTF-8");
                params.addBodyParameter("userid", SharedPreUtils.getString("userId"));
                Network.doPost("Collection/collectionList", params, new CallBack1<CollectionListEntity>() {
                    @Override
                    public void doSuccess(CollectionListEntity entity) {
                        for (int i = 0; i < entity.getNewsList().size(); i++) {
                            CollectionEntity ce = new CollectionEntity();
                            ce.setCollection_id(entity.getNewsList().get(i).getCollection_id());
                            ce.setCreate_time(entity.getNewsList().get(i).getCreate_time());
                            ce.setId(entity.getNewsList().get(i).getId());
                            ce.setPicurl(entity.getNewsList().get(i).getPicurl());
                            ce.setTime(entity.getNewsList().get(i).getTime());
                            ce.setTitle(entity.getNewsList().get(i).getTitle());
                            ce.setType(entity.getNewsList().get(i).getType());
                            list.add(ce);
                        }
                        // A new adapter and a new click listener are installed on each successful
                        // load.
                        mAdapter = new HotListAdapter(list, mActivity);
                        mListView.setAdapter(mAdapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent(mActivity, LectureDetailsFragment.class);
                                // 取当前显示的列表项，删除过的条目不再参与
                                CollectionEntity item = list.get(i);
                                // Maps the type string to a route: "3" to 0, "4" to 1, "5" to 2,
                                // "6" to 3, and any other value stays -1 and takes the default
                                // branch. A null type throws NullPointerException in the String
                                // switch.
                                String type = item.getType();
                                int indext = -1;
                                switch (type) {
                                    case "3":
                                        indext = 0;
                                        break;
                                    case "4":
                                        indext = 1;
                                        break;
                                    case "5":
                                        indext = 2;
                                        break;
                                    case "6":
                                        indext = 3;
                                        break;
                                }
                                // Routes 0 to 2 share one Intent aimed at LectureDetailsFragment
                                // and differ only in the networkUrl extra; for example, type "4"
                                // sends "Lecture/detail" with the item's id.
                                switch (indext) {
                                    case 0:
                                        intent.putExtra("networkUrl", "Operation/detail");
                                        intent.putExtra("id", item.getId());
                                        startActivity(intent);
                                        break;
                                    case 1://跳转课程详情
                                        intent.putExtra("networkUrl", "Lecture/detail");
                                        intent.putExtra("id", item.getId());
                                        startActivity(intent);
                                        break;
                                    case 2://跳经典查看
                                        intent.putExtra("networkUrl", "Article/articleDetail");
                                        intent.putExtra("id", item.getId());
                                        startActivity(intent);
                                        break;
                                    case 3://跳转资讯
                                        // Type "6" also passes the image and title and always sets
                                        // class to "3", while the default branch passes only the
                                        // id and the raw type; there, "" + turns a null value into
                                        // the text "null".
                                        bundle.putString("className", NewsDetailFragment.class.getName());
                                        bundle.putString("id", item.getId());
                                        bundle.putString("img", item.getPicurl());
                                        bundle.putString("title", item.getTitle());
                                        bundle.putString("class", "3");
                                        SubPageActivity.launch(mActivity, bundle);
                                        break;
                                    default://跳转资讯
                                        bundle.putString("className", NewsDetailFragment.class.getName());
                                        bundle.putString("id", "" + item.getId());
                                        bundle.putString("class", "" + item.getType());
                                        SubPageActivity.launch(mActivity, bundle);
                                        break;

                                }

                            }
                        });
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        // Only the exact info text 无数据 switches the empty view to its no-data
                        // text; any other failure shows the info in a toast.
                        if (entity.getInfo().equals("无数据")) {
                            myEmpty.setText("暂无数据");
                            mListView.setEmptyView(myEmpty);
                        } else {
                            WinToast.toast(mActivity, entity.getInfo());
                        }
                    }
                });
            }

            /**
             * Sends only the collection id. On success, List.remove(Object) drops the first entry
             * equal to item, and the adapter is notified. The empty text is set to the no-data
             * message so that removing the last row shows that message and not the loading text.
             * On failure the list is left unchanged.
             */
            private void deleteCollectNetWork(String collectionId, final CollectionEntity item) {
                RequestParams params = new RequestParams("UTF-8");
                params.addBodyParameter("collection_id", collectionId);
                Network.doPost("Collection/deleteCollection", params, new CallBack1<CollectionListEntity>() {
                    @Override
                    public void doSuccess(CollectionListEntity entity) {
                        list.remove(item);
                        mAdapter.notifyDataSetChanged();
                        myEmpty.setText("暂无数据");
                        WinToast.toast(mActivity, "删除成功");
                    }

                    @Override
                    public void doFailure(DataEntity entity) {
                        WinToast.toast(mActivity, entity.getInfo());
                    }
                });
            }

    /**
     * applyDimension returns a float and the cast truncates it, so 90 dp at density 1.5 gives 135
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
