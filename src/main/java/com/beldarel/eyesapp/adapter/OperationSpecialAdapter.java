/*
 * Backs a list of operation category or specialty rows and paints the row whose numeric id matches
 * the current selection blue, the rest black. The selection ids are copied from SelectEntity once
 * in the constructor, so a later change there shows only in a newly built adapter. The type passed
 * in picks the comparison: 1 uses the category id, 2 the field id, and any other value leaves
 * every row black.
 */
package com.beldarel.eyesapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.SelectEntity;

import java.util.ArrayList;
import java.util.List;

public class OperationSpecialAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;

	private List<MeetingSearchItemEntity> list = new ArrayList<MeetingSearchItemEntity>();

	public OperationSpecialAdapter(List<MeetingSearchItemEntity> list, Context c, int type) {
		this.type = type;
		this.list = list;
		this.mContext = c;
		inflater = LayoutInflater.from(c);
		// Primitive copies taken at construction; getView compares against these, not against
		// SelectEntity's current values.
		category_id = SelectEntity.getCategory_operation();
		field_id = SelectEntity.getField_operation();
	}

	private class ViewHolder {
		TextView title;
		ImageView next;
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

	private int type;

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_items, null);

			vh.title = (TextView) convertView.findViewById(R.id.text);
			vh.next = (ImageView) convertView.findViewById(R.id.next_btn);
			// The arrow icon is hidden at inflation, and recycled rows keep that state.
			vh.next.setVisibility(View.GONE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (list.size() > 0) {

			vh.title.setText(list.get(position).getSpecialname());
			// Each branch sets a colour so a recycled row never keeps the previous row's blue. The
			// row id must parse as an int, or Integer.parseInt throws NumberFormatException.
			// Example: type 2, field_id 7, row ids "5" and "7" give black then blue.
			switch (type) {
			case 1:
				// 显示手术大类当前选中并变色
				if (Integer.parseInt(list.get(position).getId()) == category_id) {
					vh.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
				} else {
					vh.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
				break;
			case 2:
				// 显示手术专科，当前选中并变色
				if (Integer.parseInt(list.get(position).getId()) == field_id) {
					vh.title.setTextColor(mContext.getResources().getColor(R.color.text_blue));
				} else {
					vh.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				}
				break;
			default:
				vh.title.setTextColor(mContext.getResources().getColor(R.color.text_black));
				break;

			}
		}

		return convertView;
	}

	private int category_id;
	private int field_id;

}
