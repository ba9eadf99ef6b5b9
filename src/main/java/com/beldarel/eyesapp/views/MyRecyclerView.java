/*
 * RecyclerView that tracks the last visible adapter position while scrolling and asks a registered
 * LoadingData callback for more data when scrolling stops on the final item. onScrolled works out
 * the layout manager kind once and then refreshes lastVisibleItemPosition on every scroll.
 * onScrollStateChanged reads that shared field, so the load trigger depends on onScrolled having
 * run first.
 */
package com.beldarel.eyesapp.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;

public class MyRecyclerView extends RecyclerView{


	public enum LAYOUT_MANAGER_TYPE{
		LINEAR,GRID,STAGGERED_GRID
	}
	
	 /**
	  * Optional; while it is null, reaching the end does nothing.
	  */
	 private LoadingData loadingData;
	    
	    public void setLoadingData(LoadingData loadingData) {
	        this.loadingData = loadingData;
	    }

	    public interface LoadingData{
	        void onLoadMore();
	    }




	/**
	 * Resolved on the first scroll and kept for all later scrolls.
	 */
	private LAYOUT_MANAGER_TYPE layoutManagerType;


	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int lastVisibleItemPosition;
	/**
	 * One slot per span, allocated once from the span count of the staggered layout manager.
	 */
	private int[] lastPositions;

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		Log.e("onScrolled",dx+"   "+dy);
		LayoutManager layoutManager = getLayoutManager();
		if(layoutManagerType == null){
			// GridLayoutManager extends LinearLayoutManager, so grid layouts land in this branch
			// and are read as LINEAR; any other manager type throws on the first scroll.
			if(layoutManager instanceof LinearLayoutManager){
				layoutManagerType =LAYOUT_MANAGER_TYPE.LINEAR;
			}else if(layoutManager instanceof StaggeredGridLayoutManager){
				layoutManagerType =LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
			}else{
				throw new RuntimeException
						("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, " +
								"GridLayoutManager and StaggeredGridLayoutManager");
			}
		}

		switch (layoutManagerType){
		case LINEAR:
			lastVisibleItemPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
			break;
		case GRID:
			lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
			break;
		case STAGGERED_GRID:
			StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager)layoutManager;
			if(lastPositions == null){
				lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
			}
			staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
			// A staggered layout reports one last position per span, and the largest is the last
			// visible item: spans ending at 17 and 19 give 19.
			lastVisibleItemPosition = findMax(lastPositions);
			break;
		}


	}

	/**
	 * Needs a non-empty array, because arr[0] seeds the maximum.
	 */
	private int findMax(int[] arr){
		int max = arr[0];
		for (int value : arr){
			if(value > max){
				max = value;
			}
		}
		return max;
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		LayoutManager layoutManager = getLayoutManager();
		int visibleItemCount = layoutManager.getChildCount();
		int totalItemCount = layoutManager.getItemCount();
		Log.i("onScrollStateChanged","visibleItemCount"+visibleItemCount);
		Log.i("onScrollStateChanged","lastVisibleItemPosition"+lastVisibleItemPosition);
		Log.i("onScrollStateChanged","totalItemCount"+totalItemCount);
		// Fires only when scrolling settles to idle, children are attached and the last visible
		// index equals the final adapter index: with 20 items a last visible index of 19 loads
		// more, and 18 does nothing.
		if(visibleItemCount > 0
				&& state == RecyclerView.SCROLL_STATE_IDLE
				&& lastVisibleItemPosition == totalItemCount - 1){
			if(this.loadingData !=null){
				this.loadingData.onLoadMore();
			}
		}
	
	}
	
}
