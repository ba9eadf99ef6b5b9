/*
 * Sets or edits a reminder for an item whose id, address, date range, title and status come in the
 * fragment arguments. The form starts with the title as content, the start date as the reminder
 * date and the stored mobile number; when status is "1", an Other/getRemindInfo post replaces
 * those with the saved reminder. The date row opens DatePickerFragment, a static nested dialog
 * that reads the static calendar and endDate and writes its pick into the static date_set view.
 * Commit checks the phone number and posts the form to one of two endpoints chosen by status.
 */
package com.beldarel.eyesapp.fragment.mine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.CalendarListEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.widgets.WinToast;
import com.beldarel.eyesapp.widgets.calendar.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetRemindersFragment extends BaseFragment {
	@ViewInject(R.id.set_remind_title)
	private TextView titleTv;
	@ViewInject(R.id.set_remind_address)
	private TextView addressTv;
	@ViewInject(R.id.set_remind_date)
	private TextView dateTv;
	@ViewInject(R.id.set_remind_date_set)
	private static TextView date_set;
	@ViewInject(R.id.set_remind_context)
	private EditText content;
	@ViewInject(R.id.set_remind_num)
	private EditText num;
	@ViewInject(R.id.set_remind_cancel)
	private TextView cancel;
	@ViewInject(R.id.set_remind_commit)
	private TextView commit;
	private String title;
	private String startDate;
	/**
	 * Created when the class loads and never updated in this code, so the picker opens on the date
	 * of that moment.
	 */
	static Calendar calendar = Calendar.getInstance();
	/**
	 * This field is static so that the dialog can cap the picker; it is parsed there as
	 * yyyy-MM-dd.
	 */
	private static String endDate;
	private String id;
	private String status;

	@Override
	protected void initView() {
		super.initView();

	}

	@Override
	protected void initData() {
		super.initData();
		Bundle bundle = getArguments();
		// Without arguments, the fields keep their previous values, and endDate keeps whatever the
		// last instance stored.
		if (bundle != null) {
			id = bundle.getString("id");
			String address = bundle.getString("address");
			startDate = bundle.getString("startDate");
			endDate = bundle.getString("endDate");
			title = bundle.getString("title");
			status = bundle.getString("status");
			titleTv.setText(title);
			addressTv.setText(address);
			dateTv.setText(startDate + "至" + endDate);
		}
		// These prefills run before any saved reminder is loaded, so for status "1" the response
		// later overwrites all three fields.
		this.content.setText(this.title);
		date_set.setText(this.startDate);
		this.num.setText(SharedPreUtils.getString("mobile"));
		// Status "1" selects the edit path: the saved reminder is loaded here, and commit posts to
		// Other/saveRemindInfo instead of Other/setRemind.
		if (status.equals("1")) {
			doGetDataNetWork();
			setTitleText("修改提醒");
		} else {
			setTitleText("设置提醒");
		}
	}

	@OnClick(R.id.set_remind_commit)
	private void clickCommit(View v) {
		// Both branches check the phone number the same way; only the endpoint passed to doNetWork
		// differs.
		if (status.equals("1")) {
			if (!(Utils.isMobileNO(num.getText().toString()))) {
				WinToast.makeText(mActivity, "请输入正确的手机号").show();
			} else {
				doNetWork("Other/saveRemindInfo");
			}
		} else {
			if (!(Utils.isMobileNO(num.getText().toString()))) {
				WinToast.makeText(mActivity, "请输入正确的手机号").show();
			} else {
				doNetWork("Other/setRemind");
			}
		}

	}

	@OnClick(R.id.set_remind_cancel)
	private void clickCancel(View v) {
		this.mActivity.finish();
	}

	@OnClick(R.id.set_remind_date)
	private void clickDate(View v) {
		showDatePickerDialog();
	}

	public void showDatePickerDialog() {
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), "datePicker");
	}

	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker opens on the shared static calendar's day, not on the text currently in
			// date_set.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
					year, month, day);

			// 可选日期范围：今天到会议结束日期
			DatePicker datePicker = dialog.getDatePicker();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// The max date is endDate parsed as yyyy-MM-dd, and the min date is today as built
				// by DateUtil. If parsing fails, both limits are skipped, because setMinDate comes
				// after it in the same try block.
				datePicker
						.setMaxDate(sdf.parse(endDate).getTime());
				datePicker
						.setMinDate( DateUtil.getDateFromString(
								DateUtil.getYear(),
								DateUtil.getMonth(),
								DateUtil.getCurrentMonthDay()).getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear counts from zero, hence the +1, and nothing is zero-padded: month index
			// 2 and day 5 give year-3-5.
			date_set.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.fragment_set_reminders;
	}

	private void doNetWork(String path) {
		RequestParams params = new RequestParams("UTF-8");
		// The date is sent as the text shown, so it may be the start date, the loaded rmdate or
		// the picker's unpadded form.
		params.addBodyParameter("mid", id);
		params.addBodyParameter("rmdate", date_set.getText()
				.toString());
		params.addBodyParameter("uid",
				SharedPreUtils.getString("userId"));
		params.addBodyParameter("phone", num.getText().toString());
		params.addBodyParameter("content", content.getText().toString());
		Network.doPost(path, params, new CallBack1<DataEntity>() {

			@Override
			public void doSuccess(DataEntity entity) {
				WinToast.toast(mActivity, "设置提醒成功！");
				// On success the caller gets RESULT_OK and the page closes; on failure nothing is
				// shown and the page stays open.
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			}

			@Override
			public void doFailure(DataEntity entity) {
			}
		});
	}

	private void doGetDataNetWork() {
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("mid", id);
		params.addBodyParameter("uid",
				SharedPreUtils.getString("userId"));
		Network.doPost("Other/getRemindInfo", params,
				new CallBack1<CalendarListEntity.CalendarEntity>() {

					@Override
					public void doSuccess(CalendarListEntity.CalendarEntity entity) {
						// The saved reminder's date, phone and content replace the prefilled
						// values.
						date_set.setText(entity.getRmdate());
						num.setText(entity.getPhone());
						content.setText(entity.getContent());
					}

					@Override
					public void doFailure(DataEntity entity) {

					}

				});
	}
}
