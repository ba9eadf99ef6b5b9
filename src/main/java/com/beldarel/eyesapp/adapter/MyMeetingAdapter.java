/*
 * Shows CalendarListEntity.CalendarEntity rows with a title, an address, a date range and a
 * reminder button. Clicking the button opens a page through SubPageActivity.launch. If
 * MyMeetingFragment reports no login, it opens LoginFragment. Otherwise it opens
 * SetRemindersFragment with the meeting's fields in a Bundle. The list comes from the caller and
 * is only read here.
 */
package com.beldarel.eyesapp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.SubPageActivity;
import com.beldarel.eyesapp.entity.CalendarListEntity;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.MyMeetingFragment;
import com.beldarel.eyesapp.fragment.mine.SetRemindersFragment;

import java.util.List;

/**
 * Function:   The adapter of MyMeetingFragment.
 */
public class MyMeetingAdapter extends BaseAdapter {
	/**
	 * The list is never given a default, so the constructor's list must be non-null: getCount
	 * calls size on it.
	 */
	private List<CalendarListEntity.CalendarEntity> list;
	private LayoutInflater inflater;
	private Activity context;
	private MyMeetingFragment fragment;

	public MyMeetingAdapter(MyMeetingFragment fragment,
			List<CalendarListEntity.CalendarEntity> list, Activity context) {
		super();
		this.list = list;
		this.context = context;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mymeeting, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.mymeeting_title);
			holder.city = (TextView)  convertView
					.findViewById(R.id.mymeeting_place);
			holder.date = (TextView) convertView
					.findViewById(R.id.mymeeting_date);
			holder.remind = (TextView) convertView
					.findViewById(R.id.mymeeting_remind);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is the full name followed by the English name in parentheses. The date is the
		// start date, a joining character and the end date.
		holder.title.setText(list.get(position).getFullname()
				+ "(" + list.get(position).getEnglishname() + ")");
		holder.city.setText(list.get(position).getAddress());
		holder.date.setText(list.get(position).getStartdate() + "至"
				+ list.get(position).getEnddate());
		// Visibility is reset first because a recycled row may have been hidden by the
		// finished-meeting branch.
		holder.remind.setVisibility(View.VISIBLE);
		// status is checked before over. A row with status "1" keeps the button, with the
		// red-background label, even when over is also "1".
		if(list.get(position).getStatus().equals("1")){
			holder.remind.setText("修改提醒");
			holder.remind.setBackgroundResource(R.drawable.shape_red_bg);
		}else if(list.get(position).getOver().equals("1")){
			holder.remind.setVisibility(View.GONE);
		}else{
			holder.remind.setText("设置提醒");
			holder.remind.setBackgroundResource(R.drawable.shape_login_bg_solid);
		}
		// The listener is set on each bind and captures the final position, so a recycled row acts
		// on the meeting it now shows.
		holder.remind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is checked at click time, not when the row is bound.
				if(!fragment.isLogin()){
					Bundle bl = new Bundle();
					bl.putString("className", LoginFragment.class.getName());
					SubPageActivity.launch(context, bl);
				}else{
				Bundle bl = new Bundle();
				bl.putString("className", SetRemindersFragment.class.getName());
				// The bundle title joins the two names without the parentheses used in the row
				// text.
				bl.putString("title", list.get(position).getFullname()
						+ list.get(position).getEnglishname());
				bl.putString("address", list.get(position).getAddress());
				bl.putString("startDate", list.get(position).getStartdate());
				bl.putString("endDate", list.get(position).getEnddate());
				bl.putString("id", list.get(position).getId());
				bl.putString("status", list.get(position).getStatus());
				SubPageActivity.launch(fragment, bl);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView city;
		TextView date;
		TextView remind;
	}
}
