/*
 * Shows one fragment, chosen by class name from the launch extras, under a custom action bar, and
 * lets that fragment adjust the bar through public setters. The static launch overloads build the
 * intent and start this activity for a result with REQUEST_CODE. titleArray keeps one title per
 * back-stack depth: changeFragment resets it to the root title, onBackPressed trims it, and the
 * back-stack listener reads the title for the new depth.
 */
package com.beldarel.eyesapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.utils.D;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewUtils.inject in onCreate sets this layout and fills the actionBar field.
 */
@ContentView(R.layout.activity_sub)
public class SubPageActivity extends FragmentActivity {
    /**
     * Bundle keys read by changeFragment: CLASS_NAME names the fragment class, TITLE gives the
     * action bar title, and a blank TITLE hides the bar.
     */
    public static final String CLASS_NAME = "className";
    public final static String TITLE = "title";
    public static final String ARG0 = "arg0";
    /**
     * Every launch overload starts this activity with this code, so callers can match it in their
     * own onActivityResult.
     */
    public final static int REQUEST_CODE = 217;

    @ViewInject(R.id.actionBar)
    private ActionBar actionBar;

    /**
     * Index n holds the title for back-stack depth n, so index 0 is the root page.
     */
    private List<String> titleArray = new ArrayList<>();

    public ActionBar getCustomActionBar() {
        return actionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any use of actionBar, which stays null until injection.
        ViewUtils.inject(this);
        // The left button pops one back-stack entry, or closes the activity when only the root
        // page is showing.
        actionBar.setImgBtnLListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
        // Without extras, changeFragment returns at once and the container stays empty.
        changeFragment(getIntent().getExtras());
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        D.debug("" +
                                getSupportFragmentManager().getBackStackEntryCount());
                        // Index 0 holds the root page's title; a page with no entry of its own
                        // keeps the title shown now.
                        if (titleArray.size() > getSupportFragmentManager().getBackStackEntryCount()) {
                            // With titles ["Root","Detail"], the count dropping from 1 to 0
                            // selects "Root".
                            String title = titleArray.get(getSupportFragmentManager()
                                    .getBackStackEntryCount());
                            actionBar.setTitle(title);
                        }
                    }
                });

    }

    public void send() {}

    public void setTitleTextStr(Object resid) {
        actionBar.setTitle(resid);
    }


    public void setButtonRight(String string, View.OnClickListener listener) {
        actionBar.setBtnRListener(string, listener);
    }

    public void setButtonRightImg(int resId, View.OnClickListener listener) {
        actionBar.SetBtnRImg(resId);
        actionBar.setBtnRListener(listener);
    }

    public void hideBackBtn() {
        actionBar.showBtnL(false);
    }

    public void setBackListener(View.OnClickListener listener) {
        actionBar.setImgBtnLListener(listener);
    }

    public void setHideActionbar() {
        actionBar.setVisibility(View.GONE);
    }

    /**
     * Returns without change on a null bundle or a missing or blank class name, so nothing is
     * replaced in those cases.
     */
    public void changeFragment(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String className = bundle.getString(CLASS_NAME);
        if ("".equals(className) || className == null) {
            return;
        }

        if (getSupportFragmentManager().getFragments() != null) {
            getSupportFragmentManager().getFragments().clear();
        }
        // The whole bundle becomes the fragment's arguments, so any extra keys reach it.
        // Fragment.instantiate needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(SubPageActivity.this, className, bundle);
        FragmentTransaction transcation = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, so the new fragment becomes the root page.
        transcation.replace(R.id.container, fragment);
        transcation.commit();
        titleArray.clear();
        String title = bundle.getString(TITLE);
        // With a blank title, titleArray stays empty, so the back-stack listener never changes the
        // title.
        if (Utils.isNotBlank(title)) {
            actionBar.setTitle(title);
            titleArray.add(title);
        } else {
            setHideActionbar();
        }
    }

    public void setOrientation() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    public static void launch(Activity context, Bundle bundle) {
        if (context == null || bundle == null) {
            return;
        }
        final Intent intent = new Intent(context, SubPageActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Starting through the fragment sends the result to the fragment's onActivityResult rather
     * than the activity's.
     */
    public static void launch(Fragment fragment, Bundle bundle) {
        if (fragment == null || bundle == null) {
            return;
        }
        final Intent intent = new Intent(fragment.getActivity(), SubPageActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Passes no TITLE, so the opened page has its action bar hidden.
     */
    public static void launch(Fragment fragment, String className) {
        if (fragment == null || !Utils.isNotBlank(className)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(CLASS_NAME, className);
        launch(fragment, bundle);
    }

    public static void launch(Activity activity, String className) {
        if (activity == null || !Utils.isNotBlank(className)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putString(CLASS_NAME, className);
        launch(activity, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * The title is removed before the pop so the list size matches the depth once the listener
     * runs. With ["Root","Detail"] at depth 1, index 1 is removed, the pop brings the depth to 0,
     * and "Root" is shown.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (titleArray != null && titleArray.size() > 0) {
                if (titleArray.size() > getSupportFragmentManager()
                        .getBackStackEntryCount()) {
                    titleArray.remove(getSupportFragmentManager()
                            .getBackStackEntryCount());
                }
            }
            getSupportFragmentManager().popBackStack();
        } else
            super.onBackPressed();
    }

}
