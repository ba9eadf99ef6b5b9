/*
 * Page that only shows the fragment_guide layout; its img field is never assigned here.
 */
package com.beldarel.eyesapp.fragment;

import android.widget.ImageView;

import com.beldarel.eyesapp.R;

public class GuideFragment extends BaseFragment {
    @Override
    protected int setLayout() {
        return R.layout.fragment_guide;
    }


    private ImageView img;


}
