/*
 * Builds a tabbed screen for one conference. initView reads the fragment arguments and, for each
 * SECTIONS row, adds one MeetingPlaceFragment page and one equal-width tab TextView. The tabs and
 * pages are then linked both ways: a tab click moves the pager to that tab's index, and each page
 * change recolours the tabs through selectTab. Tab index and page index therefore have to stay
 * equal, which holds because both are added in the same loop.
 */
package com.beldarel.eyesapp.fragment.meeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.MyPagerAdapter;
import com.beldarel.eyesapp.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 会议详情: one conference (arguments "id", "name", optional "year"), titled with its name, with
 * its article sections (Article/articleList by lm) as pages under a tab strip.
 */
public class InternationalConferenceFragment extends BaseFragment {

    /** lm code sent to Article/articleList, and the tab label. */
    private static final String[][] SECTIONS = {
            {"hyxc", "会议现场"},
            {"zjft", "专家访谈"},
            {"bltl", "病例讨论"},
    };

    @ViewInject(R.id.ic_tabs)
    private LinearLayout tabs;
    @ViewInject(R.id.ic_pager)
    private ViewPager pager;

    public InternationalConferenceFragment() {
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_international_conference;
    }

    @Override
    protected void initView() {
        super.initView();
        // The arguments bundle must be set before the view is built. id and year are only passed
        // on to every page, so a missing year reaches MeetingPlaceFragment as null.
        Bundle bundle = getArguments();
        String id = bundle.getString("id");
        String year = bundle.getString("year");
        setTitleText(bundle.getString("name"));

        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        for (int i = 0; i < SECTIONS.length; i++) {
            pages.add(MeetingPlaceFragment.newInstance(SECTIONS[i][0], id, year));
            // A final copy of the loop index, because the anonymous click listener can only
            // capture final locals; each tab keeps its own page number.
            final int page = i;
            TextView tab = new TextView(mActivity);
            tab.setText(SECTIONS[i][1]);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // Zero width with weight 1 splits the strip equally, so three tabs on a 900 px strip
            // get about 300 px each.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Child fragment manager, and a FragmentPagerAdapter: pages off screen are only detached,
        // since a destroyed BaseFragment finishes the activity.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected is not called for the starting page, so the first tab is coloured here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(mActivity,
                    i == position ? R.color.text_blue : R.color.tab_text_normal));
        }
    }
}
