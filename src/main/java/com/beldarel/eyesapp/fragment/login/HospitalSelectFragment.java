/*
 * Walks the user through a three-level drill-down of provinces, then the cities of the chosen
 * province, then the hospitals of the chosen city, with each level fetched from the server. Each
 * successful response replaces typeList and sets type from the server's own label. The click
 * handler picks the next request from that label, not from a local step counter. Picking a
 * hospital passes its name to AuthenticateFragment or PersonalCenterFragment through a static
 * setter and finishes the activity. A row whose id is "0" opens a dialog that adds a new hospital
 * under the remembered province and city ids.
 */
package com.beldarel.eyesapp.fragment.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.MeetingSearchSpecialAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.HospitalChooseEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalCenterFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.views.CustomDialog;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.ArrayList;
import java.util.List;

public class HospitalSelectFragment extends BaseFragment {

	/**
	 * Rows currently shown; ListView positions index straight into this list, so it must be the
	 * list the current adapter was built from.
	 */
	List<MeetingSearchItemEntity> typeList;

	/**
	 * Kept after each click because addHospital later sends proviceId and cityId together with the
	 * typed name.
	 */
	String proviceId, cityId, hospitalId;

	@ViewInject(R.id.hospital_lv)
	private ListView lv;

	@ViewInject(R.id.hospital_select_title)
	private TextView title;

	/**
	 * Read from the "class" argument: "authenticate" sends the result to AuthenticateFragment, and
	 * any other or missing value sends it to PersonalCenterFragment.
	 */
	private String className;

	/**
	 * Label of the current list as returned by the server; onClickList compares it against
	 * "provice", "city" and "hospital".
	 */
	private String type;
	private String hospital_text;

	private MeetingSearchSpecialAdapter adapter;

	@Override
	protected int setLayout() {
		return R.layout.fragment_hospital_select;
	}

	protected void initView() {
		super.initView();
		setTitleText("医院");
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		// Arguments are optional; without them className stays null and the personal-center route
		// is used.
		if (bundle != null) {
			className = bundle.getString("class");
		}
		doProviceListPost();
	}

	@OnItemClick(R.id.hospital_lv)
	private void onClickList(AdapterView<?> parent, View view, int position, long id) {
		// For example, if the province response carries type "provice", tapping row 2 posts that
		// row's id as pid and the city list replaces the provinces.
		if (type.equals("provice")) {
			proviceId = typeList.get(position).getId();
			doCityListPost(proviceId);
		} else if (type.equals("city")) {

			title.setText("按城市选择医院");
			cityId = typeList.get(position).getId();
			doHospitalListPost(cityId);
		} else if (type.equals("hospital")) {

			hospitalId = typeList.get(position).getId();
			hospital_text = typeList.get(position).getSpecialname();
			// Compared as a string, so a hospital row with id "0" opens the add dialog instead of
			// being selected.
			if (hospitalId.equals("0")) {
				showDlg();
			} else {
				if (className != null && className.equals("authenticate")) {

					AuthenticateFragment.SetHospitalData(hospital_text);
					mActivity.finish();
				} else {
					PersonalCenterFragment.SetHospitalData(hospital_text);
					mActivity.finish();
				}

			}

		}
	}

	private void doProviceListPost() {

		RequestParams params = new RequestParams("UTF-8");

		Network.doPost("Meeting/proviceList", params, new CallBack1<HospitalChooseEntity>() {

			@Override
			public void doSuccess(HospitalChooseEntity entity) {
				// A fresh list replaces the previous level's rows instead of adding to them; only
				// the id and display name of each server item are copied.
				typeList = new ArrayList<MeetingSearchItemEntity>();
				type = entity.getType();
				for (int i = 0; i < entity.newsList.size(); i++) {
					MeetingSearchItemEntity mid = new MeetingSearchItemEntity();
					mid.setId(entity.newsList.get(i).getId());
					mid.setSpecialname((entity.newsList.get(i).getSpecialname()));
					typeList.add(mid);
				}
				// A new adapter over the fresh list is installed each time, so the view never
				// keeps rows from an earlier level.
				adapter = new MeetingSearchSpecialAdapter(2, typeList, mActivity);
				lv.setAdapter(adapter);
			}

			@Override
			public void doFailure(DataEntity entity) {

				WinToast.toast(mActivity, entity.getInfo());
			}
		});
	}

	private void doCityListPost(String pid) {

		RequestParams params = new RequestParams("UTF-8");

		params.addBodyParameter("pid", pid);

		Network.doPost("Meeting/cityList", params, new CallBack1<HospitalChooseEntity>() {

			@Override
			public void doSuccess(HospitalChooseEntity entity) {
				typeList = new ArrayList<MeetingSearchItemEntity>();
				type = entity.getType();
				for (int i = 0; i < entity.newsList.size(); i++) {
					MeetingSearchItemEntity mid = new MeetingSearchItemEntity();
					mid.setId(entity.newsList.get(i).getId());
					mid.setSpecialname((entity.newsList.get(i).getSpecialname()));
					typeList.add(mid);
				}
				adapter = new MeetingSearchSpecialAdapter(2, typeList, mActivity);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
			}
		});
	}

	private void doHospitalListPost(String cityid) {

		RequestParams params = new RequestParams("UTF-8");

		params.addBodyParameter("cityid", cityid);
		params.addBodyParameter("page", "");

		Network.doPost("Meeting/hospitalList", params, new CallBack1<HospitalChooseEntity>() {

			@Override
			public void doSuccess(HospitalChooseEntity entity) {
				typeList = new ArrayList<MeetingSearchItemEntity>();
				type = entity.getType();
				for (int i = 0; i < entity.newsList.size(); i++) {
					MeetingSearchItemEntity mid = new MeetingSearchItemEntity();
					mid.setId(entity.newsList.get(i).getId());
					mid.setSpecialname((entity.newsList.get(i).getSpecialname()));
					typeList.add(mid);
				}
				adapter = new MeetingSearchSpecialAdapter(2, typeList, mActivity);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
			}
		});
	}

	/**
	 * Posts the province and city ids remembered from the earlier clicks together with the typed
	 * name. On success the typed name, not a server value, becomes the selected hospital; on
	 * failure only a toast is shown and the dialog stays open.
	 */
	private void addHospital(final DialogInterface dialog, String province_id, String city_id,
			final String full_name) {

		RequestParams params = new RequestParams("UTF-8");

		params.addBodyParameter("province_id", province_id);
		params.addBodyParameter("city_id", city_id);
		params.addBodyParameter("full_name", full_name);

		Network.doPost("Meeting/newHospital", params, new CallBack1<HospitalChooseEntity>() {

			@Override
			public void doSuccess(HospitalChooseEntity entity) {
				WinToast.toast(mActivity, "添加成功");
				// The dialog is dismissed before the activity finishes.
				dialog.dismiss();
				if (className != null && className.equals("authenticate")) {
					AuthenticateFragment.SetHospitalData(full_name);
					mActivity.finish();
				} else {
					PersonalCenterFragment.SetHospitalData(full_name);
					mActivity.finish();
				}
			}

			@Override
			public void doFailure(DataEntity entity) {
				WinToast.toast(mActivity, entity.getInfo());
			}
		});
	}

	private void showDlg() {
		final CustomDialog.Builder build = new CustomDialog.Builder(mActivity);
		// The input field starts with a single space, and whatever it holds when "添加" is pressed
		// becomes full_name.
		build.setETMessage(" ");
		build.setTitle("请添加医院");
		build.setPositiveButton("添加", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// The text is read when the button is pressed, so later edits in the field are
				// included.
				addHospital(dialog, proviceId, cityId, build.getETMessage());
			}
		});
		build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isLoading().dismiss();
				dialog.dismiss();
			}
		});
		build.create().show();
	}
}
