/*
 * Shows photography entries in a two-column staggered grid loaded by a POST to "/Photo/shootList"
 * with no body parameters. initData starts the request, then builds the padding decoration and the
 * refresh listeners. The success callback builds a new adapter, attaches the decoration and makes
 * item taps open NewsDetailFragment through SubPageActivity. A pull from the top repeats the
 * request, while other pulls and the list's load-more hook only log.
 */
package com.beldarel.eyesapp.fragment.Information;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.StaggeredGridAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.PhotographyListEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.views.MyRecyclerView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

public class PhotographyCornerFragment extends BaseFragment{

  @ViewInject(R.id.recycler)
  private MyRecyclerView recycler;
  @ViewInject(R.id.swiperefresh_layout)
  private SwipyRefreshLayout mSwipyRefreshLayout;
  private final String TAG = " photoActivity";
  public static List<PhotographyListEntity.PhotographyEntity> mDatas;
  StaggeredGridAdapter staggeredGridAdapter;
  private int lastVisibleItem;
  private LinearLayoutManager mLayoutManager;
  SimplePaddingDecoration simplePaddingDecoration;

  @Override
  protected void initView() {
    super.initView();
    setTitleText("摄影天地");
  }

  @Override
  protected void initData() {
    super.initData();
    doNetWork();
    // doSuccess attaches this decoration, so it must be assigned before the callback for the
    // request above runs.
    simplePaddingDecoration = new SimplePaddingDecoration(mActivity);
    initEvent();
  }


  private void doNetWork(){
    RequestParams params = new RequestParams("UTF-8");
    Network.doPost("/Photo/shootList", params, new CallBack1<PhotographyListEntity>() {


      @Override
      public void doSuccess(final PhotographyListEntity entity) {
        // Each successful response replaces the adapter and layout manager, so a refresh rebuilds
        // the grid from the new list rather than appending to the old one.
        staggeredGridAdapter = new StaggeredGridAdapter(mActivity,
        entity.getNewsList());
        recycler.addItemDecoration(simplePaddingDecoration);
        // Items flow down two columns, each placed in whichever column is currently shorter, so
        // items of different heights pack without row gaps.
        recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recycler.setAdapter(staggeredGridAdapter);
        staggeredGridAdapter.setOnItemClickListener(new StaggeredGridAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int postion) {
            Bundle bundle = new Bundle();
            bundle.putString("className", NewsDetailFragment.class.getName());
            // The position indexes the newsList of the response captured by this callback, the
            // same list the adapter was built from; the fixed "class" value is passed through
            // unchanged.
            bundle.putString("id", entity.getNewsList().get(postion).getId());
            bundle.putString("img", entity.getNewsList().get(postion).getPicurl());
            bundle.putString("class", "8");
            SubPageActivity.launch(mActivity, bundle);
          }
        });
      }

      @Override
      public void doFailure(DataEntity entity) {
      }
    });
  }


  private void initEvent() {
    mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP){
          // doSuccess adds the decoration again, and RecyclerView sums the offsets of every
          // decoration it holds, so removing it first keeps one copy instead of doubling the
          // padding on each refresh.
          recycler.removeItemDecoration(simplePaddingDecoration);
          doNetWork();
          Log.i(TAG, "SwipyRefreshLayoutDirection:  " + direction.name());
          // The spinner is hidden right after the request starts, not when the response arrives.
          mSwipyRefreshLayout.setRefreshing(false);
        }else if(direction == SwipyRefreshLayoutDirection.BOTTOM){
          Log.i(TAG, "SwipyRefreshLayoutDirection:  " + direction.name());
          mSwipyRefreshLayout.setRefreshing(false);
        }else{
          Log.i(TAG, "SwipyRefreshLayoutDirection:  " + direction.name());
          mSwipyRefreshLayout.setRefreshing(false);
        }
      }
    });
    // Load-more only logs; no further page is requested.
    recycler.setLoadingData(new MyRecyclerView.LoadingData() {
      @Override
      public void onLoadMore() {
        Log.e("--------","loadmore");
      }
    });
  }



  @Override
  protected int setLayout() {
    return R.layout.fragment_recyclerview;
  }


  /**
   * Gives every item the same margin on all four sides, read once in pixels from
   * R.dimen.recylerview_margin. Neighbours each add their own margin, so a 10px value leaves 20px
   * between columns and 10px at the grid's outer edge.
   */
  public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
    private int dividerHeight;

    public SimplePaddingDecoration(Context context) {
      dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.recylerview_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.bottom = dividerHeight;
      outRect.right = dividerHeight;
      outRect.left = dividerHeight;
      outRect.top = dividerHeight;
    }
  }
}
