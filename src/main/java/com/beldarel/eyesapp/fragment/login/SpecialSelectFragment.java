/*
 * Lets the user pick academic fields from a server list and hands the chosen names back to the
 * screen that opened it. initData reads "selected" and "fragmentName" from the arguments and
 * requests the list; the success callback fills list, the public static checkList and the
 * adapter's static selection map, marking items whose status is "1". In "cases" mode a tap returns
 * that single name at once; otherwise taps toggle checkboxes and the title button joins checkList
 * with "|" and passes it on.
 */
package com.beldarel.eyesapp.fragment.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.adapter.SpecialSelectAdapter;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.SpecialEntity;
import com.beldarel.eyesapp.entity.SpecialListentity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalCenterFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.widgets.WinToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专业选择
 */
public class SpecialSelectFragment extends BaseFragment {
	private SpecialSelectAdapter adapter;
	@ViewInject(R.id.sepcial_select_lv)
	private ListView lv;
	/**
	 * Public and static, holding the chosen names in the order they were checked, starting with
	 * those the server marked as selected.
	 */
	public static ArrayList<String> checkList;
	private ArrayList<SpecialEntity> list;
	String speicalname = "";
	/**
	 * Incremented or decremented on each checkbox toggle outside "cases" mode.
	 */
	private int checkNum;// 记录选中的条目数量
	/**
	 * "cases" and "authenticate" choose the receiver of the result; null or any other value sends
	 * it to PersonalCenterFragment.
	 */
	String fragmentName;

	@Override
	protected int setLayout() {
		return R.layout.fragment_special_select;
	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		String selected = "";
		// Without arguments, selected stays "" and fragmentName stays null.
		if (bundle != null) {
			selected = bundle.getString("selected");
			fragmentName = bundle.getString("fragmentName");
		}
		doListPost(selected);
		// adapter is assigned in doListPost's success callback, which sets it on the ListView
		// again once the data arrives.
		lv.setAdapter(adapter);

	}

	private void dataChanged() {
		// 通知listView刷新
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleText("学术领域");
		setTitleRightBtnText("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins names with "|" and no trailing separator: ["A", "B"] gives "A|B"; with
				// nothing checked the loop adds nothing.
				for (int i = 0; i < checkList.size(); i++) {
					String name = checkList.get(i);
					if (i == checkList.size() - 1) {
						speicalname += name;
					} else {
						speicalname += name + "|";
					}
				}
				// Picks the receiver by fragmentName: "cases" goes to BasicInformationFragment,
				// "authenticate" to AuthenticateFragment, anything else including null to
				// PersonalCenterFragment.
				if (fragmentName != null && fragmentName.equals("cases")) {
					BasicInformationFragment.SetCategory(speicalname);
				} else if(fragmentName != null && fragmentName.equals("authenticate")){
					AuthenticateFragment.SetSpecialData(speicalname);
				}else
					PersonalCenterFragment.SetSpecialData(speicalname);
				mActivity.finish();
			}
		});

		// list and checkList are created here because doListPost's success callback appends to
		// both.
		list = new ArrayList<SpecialEntity>();
		checkList = new ArrayList<String>();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判断是否是病历调用
				if (fragmentName != null && fragmentName.equals("cases")) {
					// In "cases" mode a tap picks exactly one field and closes at once, without
					// touching checkboxes or checkList.
					BasicInformationFragment.SetCategory(list.get(position).getName());
					mActivity.finish();
				} else {
					SpecialSelectAdapter.ViewHolder holder = (SpecialSelectAdapter.ViewHolder) view.getTag();

					// 改变CheckBox的状态
					holder.cb.toggle();
					// 将CheckBox的选中状况记录下来
					SpecialSelectAdapter.getIsSelected().put(list.get(position).getId(),
							holder.cb.isChecked());

					// 调整选定条目
					if (holder.cb.isChecked() == true) {
						// list.get(position) relies on list holding the server items in the same
						// order as the adapter's data, which doListPost ensures by building both
						// from one list.
						checkList.add(list.get(position).getName());
						SpecialSelectAdapter.getIsSelected().put(
								list.get(position).getId(),
								holder.cb.isChecked());
						checkNum++;
					} else {
						SpecialSelectAdapter.getIsSelected().remove(Integer.valueOf(position));
						// List.remove(Object) drops the first entry equal to this name.
						checkList.remove(list.get(position).getName());
						checkNum--;
					}
				}
			}
		});
	}

	/***
	 * 专业领域
	 * 
	 * @param selected
	 */
	private void doListPost(String selected) {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("selected", selected);
		Network.doPost("Meeting/fieldsList", params,
				new CallBack1<SpecialListentity>() {

					@Override
					public void doSuccess(SpecialListentity entity) {
						// A fresh map is installed on the adapter class before filling it, so
						// selections from an earlier load do not carry over; it maps an item id to
						// true for preselected items.
						HashMap<String, Boolean> hashMap = new HashMap<>();
						SpecialSelectAdapter.setIsSelected(hashMap);
						for (int j = 0; j < entity.getList().size(); j++) {
							SpecialEntity specialEntity = new SpecialEntity();
							specialEntity.setId(entity.getList().get(j).getId());
							specialEntity.setName(entity.getList().get(j)
									.getName());
							specialEntity.setStatus(entity.getList().get(j)
									.getStatus());
							// Status "1" marks a field as already selected: its name goes into
							// checkList and its id into the map.
							if (entity.getList().get(j).getStatus()
									.equals("1")) {
								checkList.add(entity.getList().get(j).getName());
								hashMap.put(entity.getList().get(j).getId(),
										true);
								Log.e("------", "true----"
										+ entity.getList().get(j).getName());

							}
							list.add(specialEntity);

						}

						// The adapter is built from the server's own list, while list holds copies
						// of the same items in the same order.
						adapter = new SpecialSelectAdapter(entity.getList(),
								mActivity);
						adapter.notifyDataSetChanged();
						lv.setAdapter(adapter);
					}

					@Override
					public void doFailure(DataEntity entity) {
						WinToast.toast(mActivity, entity.getInfo());
					}
				});
	}
}
