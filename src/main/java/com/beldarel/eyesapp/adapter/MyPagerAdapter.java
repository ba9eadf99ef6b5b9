package com.beldarel.eyesapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The same pager of a fixed fragment list as MyFragmentPagerAdapter, under the name ToolsFragment uses.
 */
public class MyPagerAdapter extends MyFragmentPagerAdapter {

    public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        super(fm, list);
    }
}
