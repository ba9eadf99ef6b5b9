/*
 * ListView that measures tall enough to show every row, so that it can sit inside another
 * scrolling container.
 */
package com.beldarel.eyesapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
	    // AT_MOST with a huge bound lets the list grow to its full content height; shifting right
	    // by 2 keeps the size inside the bits MeasureSpec keeps for size, because the top two bits
	    // hold the mode.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
