/*
 * Filter screen for meetings. It fetches year and special lists from Meeting/specialList and shows
 * them in two grids. Taps record the chosen date and special id. Confirm opens
 * MeetingSearchResultFragment with them as year and specialId and closes this screen; cancel just
 * closes it. The shared callback carries the cache key meetingSearch, and a cached answer goes
 * through doCache into doSuccess, so cached and fresh answers fill the grids the same way.
 */
package com.beldarel.eyesapp.fragment.meeting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.adapter.MeetingSearchSpecialAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.DateEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.MeetingSearchSpecialEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议查询
 */
public class MeetingSearchFragment extends BaseFragment {

    @ViewInject(R.id.meeting_search_time_gv)
    private GridView gridView_time;
    private MeetingSearchSpecialAdapter sim_adapter_year;
    /**
     * Holds copies of the dates in grid order, so a clicked position maps to its date. It is
     * cleared and refilled on each answer.
     */
    private List<DateEntity> time_list = new ArrayList<>();


    @ViewInject(R.id.meeting_search_special_gv)
    private GridView gridView_special;
    private MeetingSearchSpecialAdapter sim_adapter_special;
    /**
     * Null until the first answer and replaced by a new list on each answer. Its order matches the
     * special grid.
     */
    private List<MeetingSearchItemEntity> special_list;

    @ViewInject(R.id.confirm)
    private TextView confirm;
    @ViewInject(R.id.cancel)
    private TextView cancel;

    /**
     * Both stay null until a grid item is tapped, and confirm passes them on even then.
     */
    private String dateCheck;       //年份选择的日期
    private String specialCheck;   //专题选择的ID




    @Override
    protected int setLayout() {
        return R.layout.fragment_serch_metting;
    }

    @Override
    protected void initData() {
        super.initData();
        // The key is set on the callback before the request that uses it is posted.
        callBack.setCacheKey("meetingSearch");
        doNetWork("Meeting/specialList");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText("筛选");

        // A transparent selector leaves the highlighting to the adapter's setSeclection.
        gridView_time.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped position in the adapter, redraws the grid and reads the date at
                // the same position.
                sim_adapter_year.setSeclection(position);
                sim_adapter_year.notifyDataSetChanged();
                dateCheck = time_list.get(position).getDate();
            }
        });

        // 专题
        gridView_special.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sim_adapter_special.setSeclection(position);
                sim_adapter_special.notifyDataSetChanged();
                specialCheck = special_list.get(position).getId();
            }
        });

    }

    @OnClick(R.id.confirm)
    private void confirm(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("className", MeetingSearchResultFragment.class.getName());
        bundle.putString("year", dateCheck);
        bundle.putString("specialId", specialCheck);
        SubPageActivity.launch(mActivity, bundle);
        // Closes the filter screen once the result page has been launched.
        getActivity().finish();
    }

    @OnClick(R.id.cancel)
    private void cancel(View v) {
        getActivity().finish();
    }

    private void doNetWork(String busType) {
        RequestParams params = new RequestParams("UTF-8") ;
        Network.doPost(busType,params,callBack);
    }


    /**
     * Created along with the fragment, so it exists before initData sets its cache key.
     */
    private CallBack1 callBack = new CallBack1<MeetingSearchSpecialEntity>(){

        @Override
        public void doSuccess(MeetingSearchSpecialEntity bean) {
            special_list = new ArrayList<>();
            // A cached answer may have filled the year list already; it follows this answer only.
            time_list.clear();
            // The year adapter takes bean.dateList itself, while time_list holds copies of the
            // dates for click lookup.
            sim_adapter_year = new MeetingSearchSpecialAdapter(mActivity, 1,bean.dateList);
            gridView_time.setAdapter(sim_adapter_year);
            for (int i = 0; i < bean.dateList.size(); i++) {
                DateEntity item_time = new DateEntity();
                item_time.setDate(bean.dateList.get(i).getDate());
                time_list.add(item_time);
            }

            // 专题
            for (int i = 0; i < bean.specialList.size(); i++) {
                // Copies the name and id of each special into a new entry for special_list.
                MeetingSearchItemEntity item_special = new MeetingSearchItemEntity();
                item_special.setSpecialname(bean.specialList.get(i).getSpecialname());
                item_special.setId(bean.specialList.get(i).getId());
                special_list.add(item_special);
            }
            // A new adapter is built and set on every answer, replacing any earlier one.
            sim_adapter_special = new MeetingSearchSpecialAdapter(1, special_list, mActivity);
            gridView_special.setAdapter(sim_adapter_special);

        }

        @Override
        public void doFailure(DataEntity data) {
            WinToast.toast(mActivity,data.getInfo());
        }

        @Override
        public void doCache(MeetingSearchSpecialEntity bean) {
            doSuccess(bean);
        }
    };


}
