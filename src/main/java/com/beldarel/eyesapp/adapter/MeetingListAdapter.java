/*
 * Binds a list of MeetingItemData to rows built from the meetinglv_item layout. addList appends
 * entries and clearData empties them, and both call notifyDataSetChanged so the list view asks
 * again for getCount and getView. getView reuses row views through a ViewHolder kept as the view
 * tag. It fills the picture with xUtils BitmapUtils and hides or shows the date and label for each
 * row.
 */
package com.beldarel.eyesapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.beldarel.eyesapp.R;
import com.beldarel.eyesapp.entity.MeetingItemData;

import java.util.ArrayList;
import java.util.List;

public class MeetingListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so an adapter built with the one-argument constructor reports a count of 0.
	 * The two-argument constructor replaces it with the caller's list, which addList and clearData
	 * then change in place.
	 */
	private List<MeetingItemData> list=new ArrayList<>();
	private LayoutInflater inflater;
    public MeetingListAdapter(Context mContext) {
		this.mContext=mContext;
		inflater=LayoutInflater.from(mContext);
	}
	public MeetingListAdapter(List<MeetingItemData> list, Context mContext) {
		this.list = list;
		this.mContext=mContext;
		inflater=LayoutInflater.from(mContext);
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
	/**
	 * A null argument is ignored. Otherwise the new entries go to the end: with 10 rows, adding 5
	 * gives positions 10 to 14.
	 */
	public void addList(List<MeetingItemData> list) {
		if(null==list){
			return;
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * 清除数据的方法。
	 */
	public void clearData() {
		// Calls notifyDataSetChanged only when there was something to remove.
		if(null!=list&&list.size()!=0){
			list.clear();
			notifyDataSetChanged();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means a new row: inflate it and cache its child views in a holder. A
		// recycled row already carries its holder as its tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.meetinglv_item, null);
			holder.img=(ImageView) convertView.findViewById(R.id.meetinglv_im);
			holder.black=(ImageView) convertView.findViewById(R.id.vidio_black);
			holder.title=(TextView) convertView.findViewById(R.id.meetinglv_title);
			holder.city=(Button) convertView.findViewById(R.id.meetinglv_city);
			holder.date=(Button) convertView.findViewById(R.id.meetinglv_date);
			holder.label=(TextView) convertView.findViewById(R.id.meetinglv_label);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		BitmapUtils bu=new BitmapUtils(mContext);
		if(list.size()>0){
			bu.display(holder.img, list.get(position).getPic());
			// The title is the name followed by specialname in parentheses, for example "A(B)".
			holder.title.setText(list.get(position).getName()+"("+list.get(position).getSpecialname()+")");
			// The city button is hidden on every row of this adapter.
			holder.city.setVisibility(View.GONE);
			// The date shows only when starttime is not empty, and it is prefixed with two spaces.
			// Both branches set visibility, so a recycled row never keeps the previous row's
			// state.
			if (!(list.get(position).getStarttime()).equals("")) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText("  "+list.get(position).getStarttime());
			}else{
				holder.date.setVisibility(View.GONE);
			}			holder.black.setImageBitmap(null);
			// The label shows only when type is non-null and equals "1". Every other row hides it,
			// which also resets recycled rows.
			if(list.get(position).getType()!=null&&list.get(position).getType().equals("1"))
			{
				holder.label.setVisibility(View.VISIBLE);
				holder.label.setText("最新上线");
			}else{
				holder.label.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	class ViewHolder{
		ImageView img;
		ImageView black;
		TextView title;
		Button city;
		Button date;
		TextView label;
	}
}
