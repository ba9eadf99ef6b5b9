package com.beldarel.eyesapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarel.eyesapp.adapter.MyFragmentPagerAdapter;
import com.beldarel.eyesapp.fragment.Information.InformationFragment;
import com.beldarel.eyesapp.fragment.cases.CasesFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureFragment;
import com.beldarel.eyesapp.fragment.operation.OperationFragment;
import com.beldarel.eyesapp.fragment.tools.ToolsFragment;
import com.beldarel.eyesapp.utils.SharedPreUtils;

import java.util.ArrayList;

/**
 * The launcher: the five tab pages in a pager under a bottom tab bar. The pages are kept for the
 * activity's whole life, since a destroyed BaseFragment finishes its activity.
 */
public class MainActivity extends FragmentActivity {
    private static final String[] TABS = {"资讯", "开讲", "病例", "手术", "工具"};

    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout tabBar;
    /** The login the tab headers were built for; they are built again when it changes. */
    private String shownLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.main_pager);
        tabBar = (LinearLayout) findViewById(R.id.main_tabs);
        fragments.add(new InformationFragment());
        fragments.add(new LectureFragment());
        fragments.add(new CasesFragment());
        fragments.add(new OperationFragment());
        fragments.add(new ToolsFragment());
        pager.setOffscreenPageLimit(TABS.length - 1);
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        for (int i = 0; i < TABS.length; i++) {
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
        shownLogin = login();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            ((TextView) tabBar.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.text_blue : R.color.tab_text_normal));
        }
    }

    private static String login() {
        return SharedPreUtils.getString(SharedPreUtils.USER_ID) + "|"
                + SharedPreUtils.getString(SharedPreUtils.USER_FACE_URL);
    }

    /**
     * The pages read the login only when their views are made, so after a login or logout their
     * views are made again (detached and attached; the pages themselves stay).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!login().equals(shownLogin)) {
            shownLogin = login();
            for (Fragment fragment : fragments) {
                getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
                getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            }
        }
    }
}
